package zaltevo.dmv.snmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Basic Encoding Rules for Abstract Syntax Notation.
 *
 */
public class BER
{
    /**
     * The type is always written as exactly one byte; write(int) keeps only the low 8 bits of
     * getType(), and the length sums count one byte for it.
     */
    private static final int TYPE_SIZE = 1;

    private static final int LENGTH_SHORT_FORM_MAX_BITS = 7;

    private static final int BITS_PER_BYTE = 8;

    private static final int BYTES_PER_INT = 4;

    private static final int INTEGER_MAX_BYTES = 8;

    private static final int LONG_FORM_BIT_FIELD = 0x80;

    private static final int BASE_128_BIT_COUNT = 7;

    private static final int BASE_128_MORE_OCTETS_BIT_FIELD = 0x80;

    private static final int LENGTH_SHORT_FORM_SIZE = 1;

    private static final int LENGTH_LONG_FORM_HEADER_SIZE = 1;

    private static final int FIRST_LEVEL_OID_OFFSET = 0;

    private static final int SECOND_LEVEL_OID_OFFSET = 1;

    private static final int THIRD_LEVEL_OID_OFFSET = 2;

    private static final int BASE_128_MAX_BYTE_COUNT = 5;

    private static final int BASE_128_MIN_BYTE_COUNT = 1;

    private static final String ISO_LATIN_STR = "ISO-8859-1";

    /**
     * Gets ASCII byte array by converting a unicode String.
     *
     * @param unistring Unicode string.
     * @return ASCII byte array.
     * @throws EncodingException Thrown on encoding problems.
     */
    public static byte[] getASCII(final String unistring)
        throws EncodingException
    {
        // A null string encodes as an empty array rather than failing.
        if (unistring == null)
        {
            return new byte[0];
        }

        try
        {
            // Each char from U+0000 to U+00FF becomes one byte of the same value.
            return unistring.getBytes(ISO_LATIN_STR);
        }
        catch (final UnsupportedEncodingException e)
        {
            // ISO-8859-1 is one of the charsets every Java platform must support, so this path is
            // not expected in practice.
            throw new EncodingException(
                "UnsupportedEncodingException when converting " + unistring + " to ASCII.  Charset "
                    + ISO_LATIN_STR + " may not be supported.", e);
        }
    }

    /**
     * Gives the BER representation of the ASN1Data
     *
     * @param data
     *            An ASN1Data
     * @return A byte array representing the data in BER format
     * @throws EncodingException
     *             Throws an encoding exception there is a problem encoding the data.
     */
    public static byte[] encode(final ASN1Data data) throws EncodingException
    {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try
        {
            // A ByteArrayOutputStream does not throw on write; the catch only satisfies the
            // checked signature of the stream-based encode.
            encode(outputStream, data);
        }
        catch (final IOException e)
        {
            throw new EncodingException("An IOException occurred during BER encoding.", e);
        }

        return outputStream.toByteArray();
    }

    /**
     * Encodes an ASN.1 data object into an OutputStream using BER
     *
     * @param outputStream
     *            The output stream to write the binary contents
     * @param data
     *            The ASN.1 data to encode
     * @throws IOException
     *             Thrown if there is error writing to the stream
     * @throws EncodingException
     *             Thrown if there is an encoding error caused by the data
     */
    private static void encode(final OutputStream outputStream, final ASN1Data data)
        throws IOException, EncodingException
    {
        // The header is written first, and its length comes from getValueLength, not from the
        // bytes written. Each encode branch must emit exactly that many bytes or every enclosing
        // length goes wrong.
        encodeTypeAndLength(outputStream, data);

        if (data instanceof ASN1Integer)
        {
            encode(outputStream, (ASN1Integer)data);
        }
        else if (data instanceof ASN1OctetString)
        {
            encode(outputStream, (ASN1OctetString)data);
        }
        else if (data instanceof ASN1ObjectIdentifier)
        {
            encode(outputStream, (ASN1ObjectIdentifier)data);
        }
        else if (data instanceof ASN1Sequence)
        {
            encode(outputStream, (ASN1Sequence)data);
        }
        else
        {
            throw new EncodingException("Unable to BER encode unknown ASN1Data class "
                + data.getClass().getName() + " of type " + data.getType() + ")");
        }
    }

    /**
     * Encodes an ASN.1 integer
     *
     * @param outputStream
     *            The output stream to write the encoded contents to
     * @param data
     *            The ASN.1 integer to encode
     * @throws IOException
     */
    private static void encode(final OutputStream outputStream, final ASN1Integer data) throws IOException
    {
        encodeInteger(outputStream, data.getValue());
    }

    /**
     * Encodes an ASN.1 OctetString
     *
     * @param outputStream
     *            The output stream to write the encoded contents to
     * @param data
     *            The ASN.1 OctetString to encode
     * @throws IOException
     */
    private static void encode(final OutputStream outputStream, final ASN1OctetString data) throws IOException
    {
        final int valueLength = getValueLength(data);

        if (valueLength > 0)
        {
            outputStream.write(data.getValue());
        }

        // otherwise, do nothing, we still have the zero length value encoded
    }

    /**
     * Encodes an ASN.1 ObjectIdentifier
     *
     * @param outputStream
     *            The output stream to write the encoded contents to
     * @param data
     *            The ASN.1 ObjectIdentifier to encode
     * @throws IOException
     */
    private static void encode(final OutputStream outputStream, final ASN1ObjectIdentifier data) throws IOException
    {
        final int[] identifiers = data.getIdentifiers();
        int sidx = 0;

        encodeBase128(outputStream, getOidRootSubidentifier(identifiers[FIRST_LEVEL_OID_OFFSET],
            identifiers[SECOND_LEVEL_OID_OFFSET]));

        // Starts at 2 because the first two sub-identifiers were folded into one above.
        for (sidx = THIRD_LEVEL_OID_OFFSET; sidx < identifiers.length; sidx++)
        {
            encodeBase128(outputStream, identifiers[sidx]);
        }
    }

    /**
     * Encodes an ASN.1 Sequence
     *
     * @param outputStream
     *            The output stream to write the encoded contents to
     * @param data
     *            The ASN.1 Sequence to encode
     * @throws EncodingException
     * @throws IOException
     */
    private static void encode(final OutputStream outputStream, final ASN1Sequence data)
        throws IOException, EncodingException
    {
        for (final ASN1Data listData : data.getValueList())
        {
            encode(outputStream, listData);
        }
    }

    /**
     * Encodes the type and length of an ASN.1 object
     *
     * @param outputStream
     *            The output stream to write the encoded contents to
     * @param data
     *            The ASN.1 object to encode
     * @throws IOException
     */
    private static void encodeTypeAndLength(final OutputStream outputStream, final ASN1Data data)
        throws IOException, EncodingException
    {
        outputStream.write(data.getType());
        encodeLength(outputStream, getValueLength(data));
    }

    /**
     * Gets the length of the value of an ASN.1 object
     *
     * @param data
     *            The ASN.1 object to get the value length of
     * @return The length of the value of the ASN.1 object in bytes
     * @throws EncodingException
     */
    private static int getValueLength(final ASN1Data data) throws EncodingException
    {
        // The type list here must match encode(OutputStream, ASN1Data); since the header is
        // written through this method, an unknown type fails here first.
        int valueLength = 0;

        if (data instanceof ASN1Integer)
        {
            valueLength = getValueLength((ASN1Integer)data);
        }
        else if (data instanceof ASN1OctetString)
        {
            valueLength = getValueLength((ASN1OctetString)data);
        }
        else if (data instanceof ASN1ObjectIdentifier)
        {
            valueLength = getValueLength((ASN1ObjectIdentifier)data);
        }
        else if (data instanceof ASN1Sequence)
        {
            valueLength = getValueLength((ASN1Sequence)data);
        }
        else
        {
            throw new EncodingException("Unable to BER encode unknown ASN1Data class "
                + data.getClass().getName() + " of type " + data.getType() + ")");
        }

        return valueLength;
    }

    /**
     * Gets the length of the value of an ASN.1 integer
     *
     * @param data
     *            The ASN.1 integer to get the value length of
     * @return The length of the value of the ASN.1 integer in bytes
     */
    private static int getValueLength(final ASN1Integer data)
    {
        return getIntegerLength(data.getValue());
    }

    /**
     * Gets the length of the value of an ASN.1 OctetString
     *
     * @param data
     *            The ASN.1 OctetString to get the value length of
     * @return The length of the value of the ASN.1 OctetString in bytes
     */
    private static int getValueLength(final ASN1OctetString data)
    {
        return data.getValue().length;
    }

    /**
     * Gets the length of the value of an ASN.1 ObjectIdentifier
     *
     * @param data
     *            The ASN.1 ObjectIdentifier to get the value length of
     * @return The length of the value of the ASN.1 ObjectIdentifier in bytes
     */
    private static int getValueLength(final ASN1ObjectIdentifier data)
    {
        final int[] identifiers = data.getIdentifiers();
        int sidx = 0;
        // Must mirror encode(OutputStream, ASN1ObjectIdentifier) sub-identifier for
        // sub-identifier, or the length field will not match the bytes written.
        int valueLength = getBase128Length(getOidRootSubidentifier(identifiers[FIRST_LEVEL_OID_OFFSET],
            identifiers[SECOND_LEVEL_OID_OFFSET]));

        for (sidx = THIRD_LEVEL_OID_OFFSET; sidx < identifiers.length; sidx++)
        {
            valueLength += getBase128Length(identifiers[sidx]);
        }

        return valueLength;
    }

    /**
     * Gets the length of the value of an ASN.1 Sequence
     *
     * @param data
     *            The ASN.1 Sequence to get the value length of
     * @return The length of the value of the ASN.1 Sequence in bytes
     * @throws EncodingException
     */
    private static int getValueLength(final ASN1Sequence data) throws EncodingException
    {
        int valueLength = 0;

        for (final ASN1Data listData : data.getValueList())
        {
            // Children count at full size: type byte, length field and value.
            valueLength += getTotalLength(listData);
        }

        return valueLength;
    }

    /**
     * Gets the length of an ASN.1 object including the type and length fields
     *
     * @param data
     *            The ASN.1 object to get the length of
     * @return The length of the ASN.1 object in bytes
     * @throws EncodingException
     */
    private static int getTotalLength(final ASN1Data data) throws EncodingException
    {
        final int valueLength = getValueLength(data);

        // Example: a 200-byte value needs a 2-byte long-form length, so 1 + 2 + 200 = 203.
        return TYPE_SIZE + getLengthLength(valueLength) + valueLength;
    }

    /**
     * Encodes a length field
     *
     * @param outputStream
     *            The output stream to write the encoded contents to
     * @param value
     *            The int representing the length of the ASN.1 object to encode
     * @throws IOException
     */
    private static void encodeLength(final OutputStream outputStream, final int value) throws IOException
    {
        // Example: 300 gives 82 01 2C; the header 0x80 | 2 counts the two length bytes that
        // follow, most significant first.
        final int length = getLengthLength(value);

        if (length == LENGTH_SHORT_FORM_SIZE)
        {
            // short form length
            outputStream.write(value);
        }
        else
        {
            // long form (first write length of the length first followed by the actual length)
            outputStream.write(LONG_FORM_BIT_FIELD | (length - LENGTH_LONG_FORM_HEADER_SIZE));

            for (int sidx = length - 1; sidx > 0; sidx--)
            {
                // write(int) keeps only the low 8 bits, so no mask is needed.
                outputStream.write(value >> ((sidx - 1) * BITS_PER_BYTE));
            }
        }
    }

    /**
     * Gets the number of bytes required to encode a length
     *
     * @param valueLength
     *            The int representing the length of the ASN.1 object you want to know the length of the length of
     * @return The number of bytes required to encode a length
     */
    private static int getLengthLength(final int valueLength)
    {
        // Lengths 0 to 127 fit the short form as a single byte.
        if (valueLength < (LONG_FORM_BIT_FIELD))
        {
            // short form
            return LENGTH_SHORT_FORM_SIZE;
        }

        // Tries 1 to 3 length bytes, covering lengths up to 16,777,215; anything larger gets 5, a
        // header plus four bytes.
        for (int idx = 1; idx < BYTES_PER_INT; idx++)
        {
            // long form, find out how many bytes we need to represent the length
            if (valueLength < (1 << (idx * BITS_PER_BYTE)))
            {
                return idx + 1;
            }
        }

        return BASE_128_MAX_BYTE_COUNT;
    }

    /**
     * Encodes an integer using base 128
     *
     * @param outputStream
     *            The output stream to write the encoded contents to
     * @param value
     *            The integer to encode
     * @throws IOException
     */
    private static void encodeBase128(final OutputStream outputStream, final int value) throws IOException
    {
        int sidx = 0;

        for (sidx = getBase128Length(value); sidx > BASE_128_MIN_BYTE_COUNT; sidx--)
        {
            // Every byte but the last has the high bit set to mark continuation; higher bits need
            // no mask because write(int) keeps only the low 8. Example: 200 becomes 81 48.
            outputStream.write((BASE_128_MORE_OCTETS_BIT_FIELD) | (value >> ((sidx - 1) * BASE_128_BIT_COUNT)));
        }

        outputStream.write((~BASE_128_MORE_OCTETS_BIT_FIELD) & (value));
    }

    /**
     * Encodes an integer value
     *
     * @param outputStream
     *            The output stream to write the encoded contents to
     * @param value
     *            The value to encode
     * @throws IOException
     */
    private static void encodeInteger(final OutputStream outputStream, final long value) throws IOException
    {
        int sidx = 0;

        // Big-endian two's complement in the fewest bytes, so negative values keep their sign.
        for (sidx = getIntegerLength(value); sidx > 0; sidx--)
        {
            outputStream.write((int)(value >> ((sidx - 1) * BITS_PER_BYTE) & (0xffL)));
        }
    }

    /**
     * Gets the number of bytes required to encode an integer value
     *
     * @param value
     *            The value to get the length of
     * @return The number of bytes required to encode the value
     */
    private static int getIntegerLength(final long value)
    {
        for (int sidx = 1; sidx < INTEGER_MAX_BYTES; sidx++)
        {
            // Because - binds tighter than <<, these bounds are -2^(8n-1) and 2^(8n-1), the signed
            // range of n bytes. Example: 127 takes 1 byte, 128 takes 2 (00 80), -128 takes 1 (80).
            if (value < (1L << ((sidx * BITS_PER_BYTE)) - 1)
                && value >= -(1L << ((sidx * BITS_PER_BYTE)) - 1))
            {
                return sidx;
            }
        }

        // Values needing all eight bytes, such as Long.MAX_VALUE, fall through to here.
        return INTEGER_MAX_BYTES;
    }

    /**
     * Gets the number of bytes required to encode an int in base 128
     *
     * @param value
     *            The int to get the length of
     * @return The number of bytes required to encode the int
     */
    private static int getBase128Length(final int value)
    {
        // Each byte carries 7 bits; values from 2^28 up to Integer.MAX_VALUE take 5 bytes.
        // Negative values count as 1 byte.
        for (int sidx = 1; sidx < BASE_128_MAX_BYTE_COUNT; sidx++)
        {
            if (value < (1 << (sidx * BASE_128_BIT_COUNT)))
            {
                return sidx;
            }
        }

        return BASE_128_MAX_BYTE_COUNT;
    }

    /**
     * Combines the first two sub-identifiers of an OID into one sub-identifier
     * as 40 * level1 + level2.
     *
     * @param level1
     *            The first level OID
     * @param level2
     *            The second level OID
     * @return The two OIDs combined into one
     */
    private static int getOidRootSubidentifier(final int level1, final int level2)
    {
        // Example: 1.3 gives 43, written as the single byte 0x2B.
        return level1 * 40 + level2;
    }
}
