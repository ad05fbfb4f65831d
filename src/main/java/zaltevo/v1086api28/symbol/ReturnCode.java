package zaltevo.v1086api28.symbol;

import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRDecoder;
import zaltevo.v1086api28.jrpc.XDREncoder;
import zaltevo.v1086api28.jrpc.XDRType;

/**
 * The result of a procedure that only succeeds or fails; 1 (RETCODE_OK) is
 * success. XDR: int.
 */
public class ReturnCode implements XDRType
{
    private int m_Value = 0;

    public ReturnCode()
    {
    }

    /**
     * @param value One of the RETCODE_ values of SYMbolConstants.
     */
    public ReturnCode(int value)
    {
        m_Value = value;
    }

    /**
     * @return the code; 1 is success.
     */
    public int getValue()
    {
        return m_Value;
    }

    @Override
    public void xdrEncode(XDREncoder encoder)
    {
        encoder.encodeInt(m_Value);
    }

    @Override
    public void xdrDecode(XDRDecoder decoder) throws RPCError
    {
        m_Value = decoder.decodeInt();
    }
} // End class ReturnCode
