package zaltevo.v1086api28.shared;

/**
 * Thrown when the data store cannot be read or written. It extends the
 * earlier version's exception, so code that declares that one (the remote
 * status notification classes) may call data store code that throws this one.
 * The error codes are those of the earlier version.
 */
public class DataStoreException extends zaltevo.v1084api04.shared.DataStoreException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param errorCode What went wrong; see the earlier version's class.
     * @param message   The detail text.
     */
    public DataStoreException(int errorCode, String message)
    {
        super(errorCode, message);
    }
} // End class DataStoreException
