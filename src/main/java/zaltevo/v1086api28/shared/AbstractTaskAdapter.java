package zaltevo.v1086api28.shared;

import zaltevo.trace.Trace;

import java.awt.Window;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Runs one operation on its own thread, with an optional busy window shown
 * meanwhile. If the operation throws, the error is shown (displayError) and
 * then handled (handleException), both on the event thread.
 */
public abstract class AbstractTaskAdapter
{
    private final Window m_Parent;
    private final BusyWindow m_BusyWindow;

    /**
     * @param parent     The window errors are shown over, or null.
     * @param busyWindow The window shown while the operation runs, or null.
     */
    public AbstractTaskAdapter(Window parent, BusyWindow busyWindow)
    {
        m_Parent = parent;
        m_BusyWindow = busyWindow;
    }

    /**
     * The work, run on the adapter's thread.
     */
    public abstract void performOp() throws Exception;

    /**
     * Hook for an operation that asks for an array password: a subclass calls
     * it when the user cancels that prompt. Empty here.
     */
    public void passwordCancel()
    {
    }

    /**
     * Shows the busy window and starts the operation; returns at once.
     */
    public void start()
    {
        if (m_BusyWindow != null)
        {
            m_BusyWindow.setVisible(true);
        }
        Thread thread = new Thread(() ->
        {
            Exception failure = null;
            try
            {
                performOp();
            }
            catch (Exception e)
            {
                failure = e;
            }
            final Exception error = failure;
            SwingUtilities.invokeLater(() -> finish(error));
        }, "AbstractTaskAdapter");
        thread.start();
    }

    /**
     * Shows an error message over the parent window.
     */
    protected void displayError(Exception e)
    {
        String text = e.getMessage() != null ? e.getMessage() : e.toString();
        new MessageBox(m_Parent, SharedResource.getString("TITLE_ERROR"), text, 0, 4, 10).setVisible(true);
    }

    /**
     * Handles a failed operation after its error was shown; traces it here.
     */
    public void handleException(Exception e)
    {
        Trace.println(79, Level.WARNING, "Background operation failed: {0}", e);
    }

    private void finish(Exception error)
    {
        if (m_BusyWindow != null)
        {
            m_BusyWindow.dispose();
        }
        if (error != null)
        {
            displayError(error);
            handleException(error);
        }
    }
} // End class AbstractTaskAdapter
