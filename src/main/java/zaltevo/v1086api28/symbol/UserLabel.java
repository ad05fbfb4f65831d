package zaltevo.v1086api28.symbol;

import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRDecoder;
import zaltevo.v1086api28.jrpc.XDREncoder;
import zaltevo.v1086api28.jrpc.XDRType;

/**
 * A name given by the user, as the array keeps it: Unicode text in the form
 * UnicodeTranslator reads. XDR: opaque&lt;&gt;.
 */
public class UserLabel implements XDRType
{
    private byte[] m_Value = new byte[0];

    /**
     * @return the label's bytes; UnicodeTranslator.getString gives the text.
     */
    public byte[] getValue()
    {
        return m_Value;
    }

    /**
     * @param value The label's bytes, as UnicodeTranslator.getBytes gives them.
     */
    public void setValue(byte[] value)
    {
        m_Value = value;
    }

    @Override
    public void xdrEncode(XDREncoder encoder)
    {
        encoder.encodeOpaque(m_Value);
    }

    @Override
    public void xdrDecode(XDRDecoder decoder) throws RPCError
    {
        m_Value = decoder.decodeOpaque();
    }
} // End class UserLabel
