/*
 * Holds one fixed version string and one build-time string as static fields, and returns each
 * unchanged through its own static getter.
 */
package zaltevo.v1035api01.sam;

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
