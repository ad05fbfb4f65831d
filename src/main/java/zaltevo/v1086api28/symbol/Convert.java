package zaltevo.v1086api28.symbol;

/**
 * Conversions of array data for display.
 */
public final class Convert
{
    private Convert()
    {
    }

    /**
     * Writes a version kept as one byte per part, each part as an unsigned
     * number of at least two digits: {7, 86, 28, 0} gives "07.86.28.00".
     *
     * @return the version text; empty for null.
     */
    public static String toVersionString(byte[] version)
    {
        StringBuilder text = new StringBuilder();
        if (version == null)
        {
            return "";
        }
        for (int i = 0; i < version.length; i++)
        {
            if (i > 0)
            {
                text.append('.');
            }
            int part = version[i] & 0xff;
            if (part < 10)
            {
                text.append('0');
            }
            text.append(part);
        }
        return text.toString();
    }
} // End class Convert
