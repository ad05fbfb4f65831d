/*
 * Stand-in for an old generation's management library (10.83): the failure
 * of a facade operation (<prefix>sam.jal.ManagementOperationFailedException).
 */
package zaltevo.v1083api14.sam.jal;

/**
 * A facade operation failed with a return code.
 */
public class ManagementOperationFailedException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final JALReturnCode m_ReturnCode;

    public ManagementOperationFailedException(JALReturnCode returnCode, Throwable cause)
    {
        super("return code " + returnCode.getValue(), cause);
        m_ReturnCode = returnCode;
    }

    public JALReturnCode getJALReturnCode()
    {
        return m_ReturnCode;
    }
} // End class ManagementOperationFailedException
