package zaltevo.cli;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings of the command-line client, from its CLIStrings bundle: the
 * option spellings, the messages and the usage text.
 */
final class Resource extends SharedBaseResource
{
    private static final String BUNDLE_NAME = "zaltevo/cli/CLIStrings";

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
