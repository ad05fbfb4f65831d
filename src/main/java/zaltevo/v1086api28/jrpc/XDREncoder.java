package zaltevo.v1086api28.jrpc;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds XDR data (RFC 4506): big-endian four-byte units, variable-length
 * opaque data and strings with a length word and zero padding.
 */
public class XDREncoder
{
    private final ByteArrayOutputStream m_Buffer = new ByteArrayOutputStream();

    /**
     * Appends a signed 32-bit integer.
     */
    public void encodeInt(int value)
    {
        m_Buffer.write(value >>> 24);
        m_Buffer.write(value >>> 16);
        m_Buffer.write(value >>> 8);
        m_Buffer.write(value);
    }

    /**
     * Appends a boolean as the integer 1 or 0.
     */
    public void encodeBoolean(boolean value)
    {
        encodeInt(value ? 1 : 0);
    }

    /**
     * Appends variable-length opaque data; null is sent as empty data.
     */
    public void encodeOpaque(byte[] data)
    {
        byte[] bytes = (data == null) ? new byte[0] : data;
        encodeInt(bytes.length);
        m_Buffer.write(bytes, 0, bytes.length);
        for (int pad = bytes.length; (pad % 4) != 0; pad++)
        {
            m_Buffer.write(0);
        }
    }

    /**
     * Appends a string in UTF-8; null is sent as the empty string.
     */
    public void encodeString(String value)
    {
        encodeOpaque((value == null) ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the data encoded so far.
     */
    public byte[] toByteArray()
    {
        return m_Buffer.toByteArray();
    }
} // End class XDREncoder
