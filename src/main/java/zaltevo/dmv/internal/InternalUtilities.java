package zaltevo.dmv.internal;

import java.io.File;
import java.util.Arrays;

/**
 * Helpers of the device model.
 */
public final class InternalUtilities
{
    private InternalUtilities()
    {
    }

    /**
     * @return whether both arrays hold the same bytes; two nulls are equal.
     */
    public static boolean areByteArraysEqual(byte[] first, byte[] second)
    {
        return Arrays.equals(first, second);
    }

    /** The name of the sender contact file of alert e-mails under the data folder. */
    private static final String USER_DATA_TEXT_FILE_NAME = "userdata.txt";

    /**
     * @return the sender contact file of alert e-mails, userdata.txt under the
     *         data folder; it need not exist.
     */
    public static File getUserDataTextFile()
    {
        return new File(System.getProperty("zaltevo.datadir"), USER_DATA_TEXT_FILE_NAME);
    }
} // End class InternalUtilities
