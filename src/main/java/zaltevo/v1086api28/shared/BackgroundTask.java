package zaltevo.v1086api28.shared;

import javax.swing.SwingUtilities;

/**
 * A thread that runs one operation and then tells its listener, on the event
 * thread, whether the operation returned or threw.
 */
public abstract class BackgroundTask extends Thread
{
    private final BackgroundTaskComplete m_Listener;

    /**
     * @param listener Told how the operation ended.
     */
    public BackgroundTask(BackgroundTaskComplete listener)
    {
        m_Listener = listener;
    }

    /**
     * The work, run on this thread.
     */
    public abstract void performOp() throws Exception;

    @Override
    public void run()
    {
        try
        {
            performOp();
            SwingUtilities.invokeLater(() -> m_Listener.done());
        }
        catch (Exception e)
        {
            SwingUtilities.invokeLater(() -> m_Listener.handleException(e));
        }
    }
} // End class BackgroundTask
