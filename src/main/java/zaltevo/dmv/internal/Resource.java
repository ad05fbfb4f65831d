package zaltevo.dmv.internal;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings of the device model, from its InternalStrings bundle.
 */
final class Resource extends SharedBaseResource
{
    private static final String BUNDLE_NAME = "zaltevo/dmv/internal/InternalStrings";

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
