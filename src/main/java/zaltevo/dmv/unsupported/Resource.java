package zaltevo.dmv.unsupported;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings of the unsupported-array coupler and its script engine, from the
 * UnsupportedStrings bundle. The keywords of the firmware download script are
 * values of this bundle.
 */
final class Resource extends SharedBaseResource
{
    private static final String BUNDLE_NAME = "zaltevo/dmv/unsupported/UnsupportedStrings";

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
