package zaltevo.logger.windows;

import zaltevo.dmv.pm.PMUtilities;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;

import java.net.InetAddress;
import java.util.logging.Level;

/**
 * This class implements a SystemLoggerV2 that sends a message to the
 * Windows event log. It can only be used from a Windows platform.
 *
 */
public class WindowsEventLogger implements SystemLoggerV2
{
    //
    // These are syslog-style log levels.
    //
    private static final int LOG_INFO = 6;
    private static final int LOG_ERR = 3;

    //
    // These are values used by the Windows native event logger.
    //
    private static final int EVENTLOG_ERROR_TYPE = 1;
    private static final int EVENTLOG_WARNING_TYPE = 2;
    private static final int EVENTLOG_INFORMATION_TYPE = 4;

    // The name of the source for log entries in the event log.
    private final String m_SourceName;

    /**
     * Loads the native library. Events can then be written to the
     * event log.
     */
    static
    {
        // Runs at class load. If the library cannot be found, the first use of the class throws
        // UnsatisfiedLinkError, and later uses fail with NoClassDefFoundError.
        System.loadLibrary("SMEventLog");
    }

    /**
     * Initializes the EventLogger.
     */
    public WindowsEventLogger(String sourceName)
    {
        // sourceName is not checked; it is handed to the native call on every write.
        m_SourceName = sourceName;
    }

    /**
     * Logs an event to the system log.
     */
    @Override
    public void log(String message, int priority)
    {
        // The converted priority selects the event type; timestamp and source are ignored by this
        // logger.
        log(message, PMUtilities.convertIntToLogPriority(priority), 0, null);
    }

    /**
     * Logs an event to the system log.
     */
    @Override
    public synchronized void log(String message, LogPriority priority,
        long timestamp, InetAddress source)
    {
        // Only the source name, event type and message reach the native call. writeLogEvent is
        // static synchronized, so writes from all instances are serialized on the class.
        writeLogEvent(m_SourceName, getEventType(priority), message);
    }

    /**
     * Converts a log priority to a native level needed by Windows to
     * write to the native event log.
     *
     * @param   priority   The log message's priority.
     *
     * @return  The event type to use.
     */
    private int getEventType(LogPriority priority)
    {
        int eventType;

        // The top three priorities map to the error type, ERROR and WARNING to the warning type,
        // and the rest to information; an unmatched one is traced and written as a warning.
        switch (priority)
        {
            case EMERGENCY:
                eventType = EVENTLOG_ERROR_TYPE;
                break;

            case ALERT:
                eventType = EVENTLOG_ERROR_TYPE;
                break;
 
            case CRITICAL:
                eventType = EVENTLOG_ERROR_TYPE;
                break;
 
            case ERROR:
                eventType = EVENTLOG_WARNING_TYPE;
                break;

            case WARNING:
                eventType = EVENTLOG_WARNING_TYPE;
                break;

            case NOTICE:
                eventType = EVENTLOG_INFORMATION_TYPE;
                break;

            case INFO:
                eventType = EVENTLOG_INFORMATION_TYPE;
                break;

            case DEBUG:
                eventType = EVENTLOG_INFORMATION_TYPE;
                break;

            default:
                Trace.println(46,
                    Level.WARNING,
                    "WindowsEventLogger: Unknown log level {0}.",
                    priority);
                eventType = EVENTLOG_WARNING_TYPE;
                break;
        }

        return eventType;
    }

    /**
     * Writes a log event.
     *
     * @param sourceName The name of the event source for this event.
     * @param eventType The event type.
     * @param message Any details for this event.
     */
    private synchronized static native void writeLogEvent(String sourceName,
        int eventType, String message);

    /**
     * Writes a log event.
     *
     * @param sourceName The name of the event source for this event.
     * @param eventType The event type.
     */
    private synchronized static native void writeEvent(String sourceName,
        int eventType);
} // End class WindowsEventLogger
