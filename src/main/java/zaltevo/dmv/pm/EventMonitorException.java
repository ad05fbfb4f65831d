package zaltevo.dmv.pm;

/**
 * Thrown when the event monitor cannot start; the message is the one the
 * monitor logged.
 */
public class EventMonitorException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message The text that tells why the monitor did not start.
     */
    public EventMonitorException(String message)
    {
        super(message);
    }
} // End class EventMonitorException
