package zaltevo.dmv.util;

import zaltevo.dmv.phonehome.ASUPScheduleDataManager;
import zaltevo.shared.PreferenceStore;
import zaltevo.v1086api28.symbol.SAData;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helpers of the management applications.
 */
public final class DmvUtilities
{
    /** The array attribute that names the one client allowed to manage the array. */
    private static final String MANAGEMENT_CLIENT_ATTRIBUTE = "managementClient=";

    private DmvUtilities()
    {
    }

    /**
     * @return whether this client may manage the array: an array that names the
     *         client allowed to manage it in its attributes is manageable only
     *         by that client.
     */
    public static boolean isArrayDiscoveryManageable(SAData saData, String client)
    {
        for (Object attribute : saData.getArrayAttributes())
        {
            String text = String.valueOf(attribute);
            if (text.startsWith(MANAGEMENT_CLIENT_ATTRIBUTE)
                && !text.substring(MANAGEMENT_CLIENT_ATTRIBUTE.length()).equals(client))
            {
                return false;
            }
        }
        return true;
    }

    // AutoSupport and phone home: the installation folder, server time zones, the ASUP gates.

    /** The system property naming the installation folder (the start commands pass it). */
    private static final String INSTALLATION_FOLDER_PROPERTY = "zaltevo.installdir";

    /** The preference set once an AutoSupport-capable array is managed from this station. */
    private static final String ASUP_FEATURE_AVAILABLE_KEY = "zaltevo.dmv.MainScreen_asup_feature_available";

    /**
     * @return the installation folder, which holds the files shipped with the programs
     *         (monitor/EMRSConfig: the support server list and the certificates it trusts).
     * @exception IOException when the system property zaltevo.installdir names no folder.
     */
    public static String getInstallationFolder() throws IOException
    {
        String folder = System.getProperty(INSTALLATION_FOLDER_PROPERTY);
        if (folder == null || !new File(folder).isDirectory())
        {
            throw new IOException("The installation folder " + folder + " (system property "
                + INSTALLATION_FOLDER_PROPERTY + ") is not a folder.");
        }
        return folder;
    }

    /**
     * @param date       The date.
     * @param dateFormat The format; it is not changed.
     * @param timeZoneId The time zone, as TimeZone.getTimeZone reads it.
     * @return the date as the format writes it in the time zone.
     */
    public static String getDateConvertedToTimeZone(Date date, DateFormat dateFormat, String timeZoneId)
    {
        DateFormat format = (DateFormat) dateFormat.clone();
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(date);
    }

    /**
     * @return whether AutoSupport applies to this station: an AutoSupport-capable array has been
     *         added to it.
     */
    public static boolean isASUPFeatureApplicable()
    {
        return Boolean.TRUE.equals(PreferenceStore.getInstance().get(ASUP_FEATURE_AVAILABLE_KEY));
    }

    /**
     * @return whether AutoSupport is switched on for this station.
     */
    public static boolean isASUPEnabledAtEMWLevel()
    {
        return ASUPScheduleDataManager.getInstance().getEMWFeatureState();
    }
} // End class DmvUtilities
