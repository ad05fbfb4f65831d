package zaltevo.v1086api28.symbol;

import java.nio.charset.StandardCharsets;

/**
 * Converts the Unicode text an array keeps (UTF-16, big-endian, possibly
 * padded with zero characters) to and from Java strings.
 */
public final class UnicodeTranslator
{
    private UnicodeTranslator()
    {
    }

    /**
     * @return the text up to the first zero character; empty for null.
     */
    public static String getString(byte[] value)
    {
        if (value == null)
        {
            return "";
        }
        String text = new String(value, 0, value.length & ~1, StandardCharsets.UTF_16BE);
        int end = text.indexOf('\0');
        return (end < 0) ? text : text.substring(0, end);
    }

    /**
     * @return the text as the array keeps it.
     */
    public static byte[] getBytes(String text)
    {
        return text.getBytes(StandardCharsets.UTF_16BE);
    }
} // End class UnicodeTranslator
