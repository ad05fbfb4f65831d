package zaltevo.logger;

import zaltevo.dmv.pm.PMUtilities;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;

import java.net.InetAddress;
import java.util.logging.Level;

/**
 * This class implements a SystemLoggerV2 that simply prints messages to the
 * console.
 *
 */
public class ConsoleLogger implements SystemLoggerV2
{
    /**
     * Logs a message to the console.
     */
    @Override
    public synchronized void log(String logText, int logType)
    {
        // Only the priority matters to this logger, so a zero timestamp and a null source are
        // passed and then ignored.
        log(logText, PMUtilities.convertIntToLogPriority(logType), 0, null);
    }

    /**
     * Logs a message to the console.
     */
    @Override
    public synchronized void log(String message, LogPriority priority,
        long timestamp, InetAddress source)
    {
        // WARNING and more severe go to stderr, the rest to stdout; a priority matched by no case
        // is traced and also goes to stderr.
        switch (priority)
        {
            case EMERGENCY:
            case ALERT:
            case CRITICAL:
            case ERROR:
            case WARNING:
                System.err.println(message);
                break;

            case NOTICE:
            case INFO:
            case DEBUG:
                System.out.println(message);
                break;

            default:
                Trace.println(46,
                    Level.WARNING,
                    "Unknown log priority {0}.",
                    priority);
                System.err.println(message);
                break;
        }
    }
} // End class ConsoleLogger
