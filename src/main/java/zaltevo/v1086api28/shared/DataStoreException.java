package zaltevo.v1086api28.shared;

/**
 * TEMPORARY: replaced by the framework library's class on merge.
 */
public class DataStoreException extends Exception
{
    private static final long serialVersionUID = 1L;
    private final int m_ErrorCode;

    public DataStoreException(int errorCode)
    {
        m_ErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return m_ErrorCode;
    }
}
