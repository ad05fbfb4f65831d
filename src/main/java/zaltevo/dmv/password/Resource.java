package zaltevo.dmv.password;

import zaltevo.shared.SharedBaseResource;

/**
 * The texts of the password session dialog, from its PasswordStrings bundle.
 */
final class Resource extends SharedBaseResource
{
    /** the resource bundle that contains messages and other resources */
    private static final String BUNDLE_NAME = "zaltevo/dmv/password/PasswordStrings";

    /**
     * Class Constructor. Private since all accessor methods are static.
     */
    private Resource()
    {
    }

    /**
     * @param key the key to the value associated with the key
     * @return the text of the key
     */
    public static String getString(String key)
    {
        return getString(key, BUNDLE_NAME);
    }
} // End class Resource
