package zaltevo.v1086api28.shared.wizard;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The body of a DialogPanel. Whether its data is valid decides whether the
 * dialog's OK and Apply buttons are enabled; a subclass whose validity changes
 * calls dataValidChanged().
 */
public class ContentPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /** The property fired when the validity may have changed. */
    static final String DATA_VALID_PROPERTY = "dataValid";

    private String m_HelpString;
    private JComponent m_FocusedComponent;

    /**
     * An empty body, which the subclass or the caller fills.
     */
    protected ContentPanel()
    {
    }

    /**
     * @param panel      The body.
     * @param scrollable Whether the body scrolls when the dialog is smaller.
     */
    public ContentPanel(JPanel panel, boolean scrollable)
    {
        super(new BorderLayout());
        add(scrollable ? new JScrollPane(panel) : panel, BorderLayout.CENTER);
    }

    /**
     * @param helpString The help topic of the dialog's Help button and F1 key.
     */
    public void setHelpString(String helpString)
    {
        m_HelpString = helpString;
    }

    /**
     * @param component The component that has the focus when the dialog opens.
     */
    public void setFocusedComponent(JComponent component)
    {
        m_FocusedComponent = component;
    }

    /**
     * @return whether the data entered is valid; true here.
     */
    public boolean isDataValid()
    {
        return true;
    }

    /**
     * Tells the dialog to enable or disable its OK and Apply buttons again by
     * isDataValid().
     */
    protected void dataValidChanged()
    {
        firePropertyChange(DATA_VALID_PROPERTY, null, Boolean.valueOf(isDataValid()));
    }

    String getHelpString()
    {
        return m_HelpString;
    }

    JComponent getFocusedComponent()
    {
        return m_FocusedComponent;
    }
} // End class ContentPanel
