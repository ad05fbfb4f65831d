/*
 * Gives the shared package its own fixed version label and build-time text, read through static
 * getters without creating an instance.
 */
package zaltevo.v0960api00.shared;

public class VersionStamp 
{
    private static String m_Version = "09.60.G0.56";
    private static String m_BuildTime = "Tue Jun 29 00:15:17 CDT 2010";

    public static String getVersion()
    {
        return(m_Version);
    }

	public static String getBuildTime() 
	{
        return(m_BuildTime);
	}

}
