package zaltevo.v1086api28.symbol;

import java.util.Arrays;

import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRDecoder;
import zaltevo.v1086api28.jrpc.XDREncoder;
import zaltevo.v1086api28.jrpc.XDRType;

/**
 * The identity of a storage array: its world wide name. XDR: opaque&lt;&gt;.
 */
public class SAIdentifier implements XDRType
{
    private byte[] m_WorldWideName = new byte[0];

    /**
     * @return the world wide name.
     */
    public byte[] getWorldWideName()
    {
        return m_WorldWideName;
    }

    /**
     * @param worldWideName The world wide name.
     */
    public void setWorldWideName(byte[] worldWideName)
    {
        m_WorldWideName = worldWideName;
    }

    /**
     * @return a hash of the world wide name, the same for the same array in every run.
     */
    @Override
    public int hashCode()
    {
        return Arrays.hashCode(m_WorldWideName);
    }

    @Override
    public void xdrEncode(XDREncoder encoder)
    {
        encoder.encodeOpaque(m_WorldWideName);
    }

    @Override
    public void xdrDecode(XDRDecoder decoder) throws RPCError
    {
        m_WorldWideName = decoder.decodeOpaque();
    }
} // End class SAIdentifier
