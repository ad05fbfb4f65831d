package zaltevo.v1086api28.shared;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JDialog;

/**
 * A dialog that, while it shows, keeps its parent window from taking input.
 * Unlike a modal JDialog, showing it does not wait for it to close: the caller
 * goes on at once and learns of the close through a window listener. Closing
 * it from the title bar disposes it, so windowClosed follows.
 */
public class ParentModalDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    /** How many showing dialogs keep each parent disabled. */
    private static final Map<Window, Integer> m_BlockCounts = new WeakHashMap<Window, Integer>();

    private final Window m_Parent;
    private final boolean m_Modal;
    private boolean m_Blocking;
    private boolean m_Placed;
    private Component m_InitialFocus;

    /**
     * A fixed-size dialog that blocks its parent.
     *
     * @param parent The parent window, or null.
     */
    public ParentModalDialog(Window parent)
    {
        this(parent, false, true, false);
    }

    /**
     * @param parent    The parent window, or null.
     * @param resizable Whether the user may resize the dialog.
     * @param modal     Whether the parent is kept from taking input while the
     *                  dialog shows.
     */
    public ParentModalDialog(Window parent, boolean resizable, boolean modal)
    {
        this(parent, resizable, modal, false);
    }

    /**
     * @param parent      The parent window, or null.
     * @param resizable   Whether the user may resize the dialog.
     * @param modal       Whether the parent is kept from taking input while
     *                    the dialog shows.
     * @param undecorated Whether the dialog has no title bar and border.
     */
    public ParentModalDialog(Window parent, boolean resizable, boolean modal, boolean undecorated)
    {
        super(parent);
        m_Parent = parent;
        m_Modal = modal;
        setResizable(resizable);
        setUndecorated(undecorated);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent event)
            {
                if (m_InitialFocus != null)
                {
                    m_InitialFocus.requestFocusInWindow();
                }
            }
        });
    }

    /**
     * @param component The component that has the focus when the dialog opens.
     */
    public void setInitialFocusTo(Component component)
    {
        m_InitialFocus = component;
    }

    /**
     * Closes and disposes the dialog.
     */
    public void closeWindow()
    {
        dispose();
    }

    /**
     * Shows the dialog, the first time centred on its parent, and returns at
     * once; hiding it lets the parent take input again.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            if (!m_Placed)
            {
                setLocationRelativeTo(m_Parent);
                m_Placed = true;
            }
            block(true);
        }
        super.setVisible(visible);
        if (!visible)
        {
            block(false);
        }
    }

    @Override
    public void dispose()
    {
        block(false);
        super.dispose();
    }

    private void block(boolean block)
    {
        if (!m_Modal || m_Parent == null || m_Blocking == block)
        {
            return;
        }
        m_Blocking = block;
        synchronized (m_BlockCounts)
        {
            int count = m_BlockCounts.getOrDefault(m_Parent, 0) + (block ? 1 : -1);
            if (count > 0)
            {
                m_BlockCounts.put(m_Parent, count);
            }
            else
            {
                m_BlockCounts.remove(m_Parent);
            }
            m_Parent.setEnabled(count == 0);
        }
    }
} // End class ParentModalDialog
