package zaltevo.dmv.internal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    /**
     * The user data file: contact information of the station's owner that,
     * when it exists, replaces the sender contact of the alert e-mails.
     *
     * @return the file userdata.txt in the data folder (system property
     *         zaltevo.datadir); it need not exist.
     */
    public static File getUserDataTextFile()
    {
        return new File(System.getProperty("zaltevo.datadir"), "userdata.txt");
    }

    /**
     * @return the text of the user data file; empty when it cannot be read.
     */
    public static String getUserDataText()
    {
        try
        {
            return new String(Files.readAllBytes(getUserDataTextFile().toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            return "";
        }
    }
} // End class InternalUtilities
