/*
 * Holds a fixed version string and build time as static fields and returns them through static
 * getters.
 */
package zaltevo.dmv;

public class VersionStamp
{
    private static String m_BuildTime = "Thu Oct 10 13:33:04 CDT 2013";

    private static String m_Version = "10.86.0G05.0043";

    /**
     *Constructor
     */
    public VersionStamp()
    {
        super();
    }

    public static String getVersion()
    {
        return m_Version;
    }

    public static String getBuildTime()
    {
        return m_BuildTime;
    }
}
