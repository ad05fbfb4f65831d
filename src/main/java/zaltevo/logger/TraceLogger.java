package zaltevo.logger;

import zaltevo.dmv.pm.PMUtilities;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * This class implements a SystemLoggerV2 that simply sends the event message
 * to the Java logging mechanism.
 *
 */
public class TraceLogger implements SystemLoggerV2
{
    private SimpleDateFormat m_DateFormatter;

    /**
     * Initializes the TraceLogger.
     */
    public TraceLogger()
    {
        // The default pattern and locale mean the date text in each trace line follows the JVM's
        // default locale.
        m_DateFormatter = new SimpleDateFormat();
    }

    /**
     * Logs an event and sends it to the Java logging mechanism.
     */
    @Override
    public void log(String message, int priority)
    {
        // A zero timestamp is replaced with the current time by the four-argument log.
        log(message, PMUtilities.convertIntToLogPriority(priority), 0, null);
    }

    /**
     * Logs an event and sends it to the Java logging mechanism.
     */
    @Override
    public synchronized void log(String message, LogPriority priority, long timestamp,
        InetAddress source)
    {
        // Get the timestamp.
        if (timestamp == 0)
            timestamp = System.currentTimeMillis();

        // Send the event message to the Java logging mechanism.
        Trace.println(46,
            getLevel(priority),
            "TraceLogger: Logged message \"{0}\" from {1} at {2}.",
            message,
            source,
            m_DateFormatter.format(new Date(timestamp)));
    }

    /**
     * Converts a log priority to a Java logging level.
     *
     * @param   priority   The event log message's priority.
     *
     * @return  The Java logging level to use.
     */
    private Level getLevel(LogPriority priority)
    {
        Level level;

        // Only EMERGENCY, ALERT and CRITICAL reach SEVERE; ERROR shares WARNING with WARNING,
        // NOTICE shares INFO with INFO, and DEBUG drops to FINE.
        switch (priority)
        {
            case EMERGENCY:
                level = Level.SEVERE;
                break;

            case ALERT:
                level = Level.SEVERE;
                break;

            case CRITICAL:
                level = Level.SEVERE;
                break;

            case ERROR:
                level = Level.WARNING;
                break;

            case WARNING:
                level = Level.WARNING;
                break;

            case NOTICE:
                level = Level.INFO;
                break;

            case INFO:
                level = Level.INFO;
                break;

            case DEBUG:
                level = Level.FINE;
                break;

            // The unmatched priority is traced, and the message itself is then logged at WARNING.
            default:
                Trace.println(46,
                    Level.WARNING,
                    "TraceLogger: Unknown priority level {0}.",
                    priority);
                level = Level.WARNING;
                break;
        }

        return level;
    }
} // End class TraceLogger
