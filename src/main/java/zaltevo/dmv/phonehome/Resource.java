package zaltevo.dmv.phonehome;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings of the phone-home and AutoSupport classes, from their PhoneHomeStrings bundle: the
 * texts shown or logged, the request templates, the XML tag names and the intervals.
 */
final class Resource extends SharedBaseResource
{
    private static final String BUNDLE_NAME = "zaltevo/dmv/phonehome/PhoneHomeStrings";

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
