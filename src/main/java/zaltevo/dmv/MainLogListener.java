package zaltevo.dmv;

import zaltevo.trace.Trace;

import java.util.logging.Level;

/**
 * The log listener of the management window, the window's counterpart of the monitor's log
 * listener: every message of the node provider and the alert manager is traced and shown in the
 * status bar, until shutdown.
 */
class MainLogListener implements DMVLogListener
{
    private final ProgressLabel m_ProgressLabel;
    private volatile boolean m_IsShutdown = false;

    /**
     * @param progressLabel the status bar label that shows the messages
     */
    MainLogListener(ProgressLabel progressLabel)
    {
        m_ProgressLabel = progressLabel;
    }

    public void logEventOccurred(DMVLogEvent event)
    {
        if (m_IsShutdown)
        {
            return;
        }
        Trace.println(8, Level.WARNING, "Log event {0}: {1}", event.getCode(), event.getMessage());
        m_ProgressLabel.setMessage(event.getMessage());
    }

    /**
     * Stops showing messages; the window is closing.
     */
    public void shutdown()
    {
        m_IsShutdown = true;
    }
} // End class MainLogListener
