/*
 * Carries the same fixed version and build-time strings as the sam package's VersionStamp, and
 * returns each through a static getter.
 */
package zaltevo.v1035api01.shared;

public class VersionStamp
{
    private static String m_Version = "10.35.G5.86";
    private static String m_BuildTime = "Mon Aug 27 12:33:18 CDT 2012";

    public static String getVersion ()
    {
        return m_Version;
    }

    public static String getBuildTime()
    {
        return m_BuildTime;
    }

}
