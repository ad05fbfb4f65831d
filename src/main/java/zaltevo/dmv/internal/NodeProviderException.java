package zaltevo.dmv.internal;

/**
 * Thrown when the device model cannot reach or read a device. The codes: 1 no
 * connection, 2 protocol error while connecting, 3 the device did not answer
 * a request or cannot be managed, 4 input or output error, 7 unknown host,
 * 9 the array at the address has changed.
 */
public class NodeProviderException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final int m_ErrorCode;

    public NodeProviderException(int errorCode)
    {
        super("Node provider error " + errorCode);
        m_ErrorCode = errorCode;
    }

    public int getErrorCode()
    {
        return m_ErrorCode;
    }
} // End class NodeProviderException
