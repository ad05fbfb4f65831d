package zaltevo.shared;

/**
 * A device coupler could not reach its array or load what manages it.
 */
public class DeviceCouplerCreationException extends Exception
{
    private static final long serialVersionUID = -2294517206346830562L;

    /**
     * @param message The text shown to the user.
     */
    public DeviceCouplerCreationException(String message)
    {
        super(message);
    }

    /**
     * @param message The text shown to the user.
     * @param cause   What failed.
     */
    public DeviceCouplerCreationException(String message, Throwable cause)
    {
        super(message, cause);
    }
} // End class DeviceCouplerCreationException
