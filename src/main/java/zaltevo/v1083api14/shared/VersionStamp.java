/*
 * Reports this package's fixed version label and build-time text through static getters.
 */
package zaltevo.v1083api14.shared;

public class VersionStamp
{
    private static String m_Version = "10.83.G5.24";
    /**
     * The version label matches the sam package's stamp, but this build-time text differs from it.
     */
    private static String m_BuildTime = "Sat Aug 10 13:05:02 CDT 2013";

    public static String getVersion()
    {
        return m_Version;
    }

    public static String getBuildTime()
    {
        return m_BuildTime;
    }
}
