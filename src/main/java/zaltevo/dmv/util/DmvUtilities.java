package zaltevo.dmv.util;

import zaltevo.v1086api28.symbol.SAData;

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
} // End class DmvUtilities
