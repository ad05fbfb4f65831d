package zaltevo.shared;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named values that the running application publishes for all its parts.
 */
public final class GlobalProperties
{
    /** The version of the application that runs. */
    public static final String TOP_LEVEL_APP_VERSION = "TopLevelAppVersion";

    private static final ConcurrentHashMap<String, String> m_Properties = new ConcurrentHashMap<String, String>();

    private GlobalProperties()
    {
    }

    public static void setGlobalPropertyString(String key, String value)
    {
        m_Properties.put(key, value);
    }

    public static String getGlobalPropertyString(String key)
    {
        return m_Properties.get(key);
    }
} // End class GlobalProperties
