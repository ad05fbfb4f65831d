package zaltevo.logger.unix;

/**
 * Thrown when the syslog client cannot be set up.
 */
public class UNIXSyslogException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UNIXSyslogException(String message, Throwable cause)
    {
        super(message, cause);
    }
} // End class UNIXSyslogException
