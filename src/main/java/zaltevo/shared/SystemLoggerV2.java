package zaltevo.shared;

import java.net.InetAddress;

/**
 * A system logger that also takes the priority as a constant, the time of the
 * event and the address it came from.
 */
public interface SystemLoggerV2 extends SystemLogger
{
    /**
     * The log priorities, in the order of the syslog severities 0 to 7.
     */
    enum LogPriority
    {
        EMERGENCY, ALERT, CRITICAL, ERROR, WARNING, NOTICE, INFO, DEBUG
    }

    /**
     * Logs a message.
     *
     * @param message   The text to log.
     * @param priority  The priority of the message.
     * @param timestamp The time of the event in milliseconds, or 0 for now.
     * @param source    The address the event came from, or null for this host.
     */
    void log(String message, LogPriority priority, long timestamp, InetAddress source);
} // End interface SystemLoggerV2
