package zaltevo.dmv.pm;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings of the event monitor, from its PMStrings bundle
 * (PMConstants.PM_STRINGS).
 */
final class Resource extends SharedBaseResource
{
    private static final String BUNDLE_NAME = "zaltevo/dmv/" + PMConstants.PM_STRINGS;

    // Prevents this class from being instantiated.
    private Resource()
    {
    }

    /**
     * Get the string corresponding to key.
     *
     * @param key The name identifying the string.
     */
    public static String getString(String key)
    {
        return getString(key, BUNDLE_NAME);
    }
} // End final class Resource
