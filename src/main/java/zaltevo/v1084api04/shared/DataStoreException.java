package zaltevo.v1084api04.shared;

/**
 * Thrown when the data store cannot be read or written. The error code tells
 * what went wrong: 1, 4, 10 and 14 are permission failures, 6 to 9 a corrupted
 * store, 13 a store that does not exist, 15 a folder that cannot be used; any
 * other code is a miscellaneous failure.
 */
public class DataStoreException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final int m_ErrorCode;

    /**
     * @param errorCode What went wrong, as listed above.
     * @param message   The detail text.
     */
    public DataStoreException(int errorCode, String message)
    {
        super(message);
        m_ErrorCode = errorCode;
    }

    /**
     * @return the code of what went wrong.
     */
    public int getErrorCode()
    {
        return m_ErrorCode;
    }
} // End class DataStoreException
