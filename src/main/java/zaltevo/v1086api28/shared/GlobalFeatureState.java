package zaltevo.v1086api28.shared;

import java.util.Set;

/**
 * Tells which optional features this program offers. The menus show an item
 * only when its feature is on.
 */
public final class GlobalFeatureState
{
    /** Controller firmware upgrade, with its health check. */
    public static final String FIRMWARE_UPGRADE_HEALTHCHECK_SUPPORT = "FirmwareUpgradeHealthCheckSupport";

    /** The firmware inventory of the managed arrays. */
    public static final String FIRMWARE_INVENTORY = "FirmwareInventory";

    /** The features this program offers. */
    private static final Set<String> ENABLED_FEATURES =
        Set.of(FIRMWARE_UPGRADE_HEALTHCHECK_SUPPORT, FIRMWARE_INVENTORY);

    private GlobalFeatureState()
    {
    }

    /**
     * @param feature One of the feature names above.
     * @return whether the feature is on; an unknown feature is off.
     */
    public static boolean getFeatureStateBool(String feature)
    {
        return ENABLED_FEATURES.contains(feature);
    }
} // End class GlobalFeatureState
