/*
 * Stand-in for an old generation's management library (10.83): the results
 * of its storage array facade (<prefix>sam.jal.JALReturnCode).
 */
package zaltevo.v1083api14.sam.jal;

/**
 * The ways a facade operation fails.
 */
public class JALReturnCode extends ReturnCode
{
    public static final JALReturnCode COMMUNICATION_ERROR = new JALReturnCode(2);
    public static final JALReturnCode DOWNLOAD_FAILED = new JALReturnCode(3);
    public static final JALReturnCode DOWNLOAD_INCOMPLETE = new JALReturnCode(4);
    public static final JALReturnCode PASSWORD_INVALID = new JALReturnCode(20);

    private JALReturnCode(int value)
    {
        super(value);
    }
} // End class JALReturnCode
