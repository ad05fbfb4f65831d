package zaltevo.dmv.internal;

import zaltevo.dmv.pm.PMConstants;
import zaltevo.dmv.pm.PMUtilities;
import zaltevo.trace.Trace;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Level;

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
     * Makes the folder where the event monitor keeps the history of the
     * arrays it collects (PMConstants.MONITOR_DIR under the data folder).
     */
    public static void defineESMHistoryDatabaseDirectory()
    {
        Trace.println(46, Level.INFO, "Monitor history folder {0}", PMUtilities.getDataFolder(PMConstants.MONITOR_DIR));
    }

    /**
     * @return whether the monitor follows the configuration that the other
     *         programs write: always, as the monitor starts the change
     *         detection of its data store.
     */
    public static boolean determineEsmSyncMode()
    {
        return true;
    }

    /**
     * Traces whether the monitor follows the configuration of the other
     * programs.
     */
    public static void displayAutoSyncMode(boolean isAutoSyncEnabled)
    {
        Trace.println(46, Level.INFO, "Automatic synchronization with the stored configuration: {0}", isAutoSyncEnabled);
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
