/*
 * Returns the same version label as the sam package stamp, with its own build-time text, from
 * static getters.
 */
package zaltevo.v1050api07.shared;

public class VersionStamp
{
	private static String m_Version   = "10.50.G5.63"; 
	private static String m_BuildTime = "Tue Oct 19 07:10:12 CDT 2010";
	
	public static String getVersion()
	{
		return m_Version;
	}
	
	public static String getBuildTime()
	{
		return m_BuildTime;
	}
}
