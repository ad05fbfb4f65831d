/*
 * Supplies a fixed version label and build-time text through static getters.
 */
package zaltevo.v1083api14.sam;

public class VersionStamp 
{
    private static String m_Version = "10.83.G5.24";
    private static String m_BuildTime = "Sat Aug 10 13:05:01 CDT 2013"; 

    public static String getVersion() 
    { 
        return m_Version;
    }

    /**
     * The build time comes back as plain text, not as a parsed date.
     */
    public static String getBuildTime() 
    {
        return m_BuildTime;
    }
}
