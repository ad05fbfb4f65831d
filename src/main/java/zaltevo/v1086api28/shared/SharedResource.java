package zaltevo.v1086api28.shared;

import zaltevo.shared.SharedBaseResource;

/**
 * The texts of the shared dialog and task library, from its SharedStrings
 * bundle.
 */
public final class SharedResource extends SharedBaseResource
{
    /** The bundle of this package's texts. */
    private static final String BUNDLE_NAME = "zaltevo/v1086api28/shared/SharedStrings";

    // Prevents this class from being instantiated.
    private SharedResource()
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

    /**
     * Get the character corresponding to key, as a mnemonic.
     *
     * @param key The name identifying the character.
     */
    public static char getChar(String key)
    {
        return getCharacter(key, BUNDLE_NAME);
    }
} // End class SharedResource
