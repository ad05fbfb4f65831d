package zaltevo.v1086api28.symbol;

import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRDecoder;
import zaltevo.v1086api28.jrpc.XDREncoder;
import zaltevo.v1086api28.jrpc.XDRType;

/**
 * The reference of one controller within its array, as the array issues it.
 * XDR: opaque&lt;&gt;.
 */
public class ControllerRef implements XDRType
{
    private byte[] m_RefToken = new byte[0];

    /**
     * @return the reference token.
     */
    public byte[] getRefToken()
    {
        return m_RefToken;
    }

    /**
     * @param refToken The reference token.
     */
    public void setRefToken(byte[] refToken)
    {
        m_RefToken = refToken;
    }

    @Override
    public void xdrEncode(XDREncoder encoder)
    {
        encoder.encodeOpaque(m_RefToken);
    }

    @Override
    public void xdrDecode(XDRDecoder decoder) throws RPCError
    {
        m_RefToken = decoder.decodeOpaque();
    }
} // End class ControllerRef
