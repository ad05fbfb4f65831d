package zaltevo.dmv.pm;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.DMVLogListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.SystemLogger;
import zaltevo.trace.Trace;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Writes what happens to the managed arrays to the system log of the monitor:
 * each status change of an array that the node provider reports, and each
 * DMVLogEvent of the node provider and the alert manager.
 * <p>
 * The syslog priorities: every DMVLogEvent reports a failure (7 data store,
 * 16 discovery socket, 20 e-mail alert, 21 trap) and is logged as an error
 * (3). A status change takes the priority of the alert it sends: needs
 * attention critical (2), unresponsive error (3), optimal again notice (5);
 * any other change is informational (6).
 */
public class PMLogListener implements DMVLogListener, NodeStateChangeListener
{
    private static final int ERROR_PRIORITY = 3;

    private final SystemLogger m_SystemLogger;

    /** Set by shutdown: nothing is logged any more. */
    private volatile boolean m_Shutdown = false;

    /**
     * Listens to the status changes of the arrays of the node provider; the
     * monitor registers this listener for the log events of both.
     *
     * @param nodeProvider The node provider of the monitor.
     * @param alertManager The alert manager of the monitor.
     * @param systemLogger The system log written to.
     */
    public PMLogListener(NodeProvider nodeProvider, AlertManager alertManager, SystemLogger systemLogger)
    {
        m_SystemLogger = systemLogger;
        nodeProvider.addNodeStateChangeListener(this);
    }

    /**
     * Logs the message of the event as an error.
     */
    @Override
    public void logEventOccurred(DMVLogEvent event)
    {
        if (!m_Shutdown)
        {
            Trace.println(46, Level.INFO, "Log event {0}: {1}", event.getCode(), event.getMessage());
            m_SystemLogger.log(event.getMessage(), ERROR_PRIORITY);
        }
    }

    /**
     * Logs the new status of an array.
     */
    @Override
    public void nodeStateChanged(NodeStateChangeEvent event)
    {
        if (m_Shutdown || !(event.getSource() instanceof SADeviceNode))
        {
            return;
        }
        SADeviceNode array = (SADeviceNode) event.getSource();
        int status = array.getStatus();
        int priority = (status == 2) ? 2 : ((status == 4) ? 3 : ((status == 3) ? 5 : 6));
        m_SystemLogger.log(MessageFormat.format(Resource.getString("PM_ARRAY_STATUS_CHANGED"), array.getName(),
            array.getWorldWideName(), Resource.getString("PM_STATUS_" + event.getOldStatus()),
            Resource.getString("PM_STATUS_" + status)), priority);
    }

    /**
     * Logs nothing more.
     */
    public void shutdown()
    {
        m_Shutdown = true;
    }
} // End class PMLogListener
