package zaltevo.shared;

/**
 * Writes bytes, such as a world-wide name, as a string of hexadecimal digits.
 */
public final class BytesToHexString
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private BytesToHexString()
    {
    }

    /**
     * @return two upper-case hexadecimal digits per byte, or an empty string for null.
     */
    public static String getHexString(byte[] bytes)
    {
        if (bytes == null)
        {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
        {
            hex.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
        }
        return hex.toString();
    }
} // End class BytesToHexString
