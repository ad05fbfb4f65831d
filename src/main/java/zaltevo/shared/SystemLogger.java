package zaltevo.shared;

/**
 * Receives the product's log messages.
 */
public interface SystemLogger
{
    /**
     * Logs a message.
     *
     * @param message  The text to log.
     * @param priority The syslog priority, 0 (emergency) to 7 (debug).
     */
    void log(String message, int priority);
} // End interface SystemLogger
