/*
 * Supplies a fixed version label and build-time text through static getters; nothing in this class
 * reassigns them.
 */
package zaltevo.v0960api00.sam;

public class VersionStamp 
{
    private static String m_Version = "09.60.G5.56";
    private static String m_BuildTime = "Tue Jun 29 04:10:57 CDT 2010";

    public static String getVersion()
    {
        return(m_Version);
    }

	public static String getBuildTime() 
	{
        return(m_BuildTime);
	}

}
