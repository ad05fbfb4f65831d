package zaltevo.v1086api28.jrpc;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads XDR data (RFC 4506) in order from a byte array.
 */
public class XDRDecoder
{
    private final byte[] m_Data;
    private int m_Position = 0;

    /**
     * @param data The XDR data to read.
     */
    public XDRDecoder(byte[] data)
    {
        m_Data = data;
    }

    /**
     * @return the next signed 32-bit integer.
     * @exception RPCError CANT_DECODE when fewer than four bytes remain.
     */
    public int decodeInt() throws RPCError
    {
        need(4);
        int value = ((m_Data[m_Position] & 0xff) << 24) | ((m_Data[m_Position + 1] & 0xff) << 16)
            | ((m_Data[m_Position + 2] & 0xff) << 8) | (m_Data[m_Position + 3] & 0xff);
        m_Position += 4;
        return value;
    }

    /**
     * @return the next boolean.
     * @exception RPCError CANT_DECODE when the integer read is neither 0 nor 1.
     */
    public boolean decodeBoolean() throws RPCError
    {
        int value = decodeInt();
        if ((value != 0) && (value != 1))
        {
            throw new RPCError(RPCError.CANT_DECODE);
        }
        return value == 1;
    }

    /**
     * @return the next variable-length opaque data.
     * @exception RPCError CANT_DECODE when the data is cut short.
     */
    public byte[] decodeOpaque() throws RPCError
    {
        int length = decodeInt();
        if (length < 0)
        {
            throw new RPCError(RPCError.CANT_DECODE);
        }
        int padded = (length + 3) & ~3;
        need(padded);
        byte[] value = Arrays.copyOfRange(m_Data, m_Position, m_Position + length);
        m_Position += padded;
        return value;
    }

    /**
     * @return the next string, read as UTF-8.
     * @exception RPCError CANT_DECODE when the data is cut short.
     */
    public String decodeString() throws RPCError
    {
        return new String(decodeOpaque(), StandardCharsets.UTF_8);
    }

    /**
     * @return the number of array elements that follow, checked against the
     *         data left (each element takes at least four bytes).
     * @exception RPCError CANT_DECODE when the count cannot be right.
     */
    public int decodeArrayLength() throws RPCError
    {
        int length = decodeInt();
        if ((length < 0) || (length > (m_Data.length - m_Position) / 4))
        {
            throw new RPCError(RPCError.CANT_DECODE);
        }
        return length;
    }

    private void need(int count) throws RPCError
    {
        if (count > m_Data.length - m_Position)
        {
            throw new RPCError(RPCError.CANT_DECODE);
        }
    }
} // End class XDRDecoder
