package zaltevo.dmv;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The message label of the main window's status bar: it shows the last message it was given.
 */
class ProgressLabel extends JLabel
{
    private static final long serialVersionUID = 1L;

    ProgressLabel()
    {
        super(" ");
        setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
    }

    /**
     * Shows the message; it may be called from any thread.
     *
     * @param message the text shown, or null to clear it
     */
    public void setMessage(final String message)
    {
        final String text = (message == null || message.length() == 0) ? " " : message;
        if (SwingUtilities.isEventDispatchThread())
        {
            setText(text);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    setText(text);
                }
            });
        }
    }

    /**
     * @return the message shown; empty when there is none.
     */
    public String getMessage()
    {
        return getText().trim();
    }
} // End class ProgressLabel
