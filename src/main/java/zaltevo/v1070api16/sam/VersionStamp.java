/*
 * Returns fixed version and build-time strings through static getters, needing no instance or
 * setup.
 */
package zaltevo.v1070api16.sam;

public class VersionStamp {

	private static String m_Version = "10.70.G5.35";

	private static String m_BuildTime = "Fri Jan 11 09:39:36 CST 2013";

	public static String getVersion() {
		return m_Version;
	}

	public static String getBuildTime() {
		return m_BuildTime;
	}

}
