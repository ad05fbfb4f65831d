package zaltevo.dmv.snmp;

/**
 * Thrown when a value cannot be BER encoded.
 */
public class EncodingException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EncodingException(String message)
    {
        super(message);
    }

    public EncodingException(String message, Throwable cause)
    {
        super(message, cause);
    }
} // End class EncodingException
