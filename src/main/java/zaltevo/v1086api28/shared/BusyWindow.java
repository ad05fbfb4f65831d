package zaltevo.v1086api28.shared;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.UIManager;

/**
 * A small "please wait" window shown over a window while work runs in the
 * background.
 */
public class BusyWindow extends JWindow
{
    private static final long serialVersionUID = 1L;

    private final Window m_Parent;

    /**
     * @param parent The window it is centred on, or null for the screen.
     */
    public BusyWindow(Window parent)
    {
        super(parent);
        m_Parent = parent;
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(UIManager.getColor("controlShadow")),
            BorderFactory.createEmptyBorder(12, 12, 12, 12)));
        panel.add(new JLabel(SharedResource.getString("BUSY_TEXT")), BorderLayout.NORTH);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        panel.add(progressBar, BorderLayout.CENTER);
        setContentPane(panel);
        pack();
    }

    /**
     * Shows the window centred on its parent, or hides it.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            setLocationRelativeTo(m_Parent);
        }
        super.setVisible(visible);
    }
} // End class BusyWindow
