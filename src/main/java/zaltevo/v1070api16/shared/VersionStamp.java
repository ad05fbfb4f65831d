/*
 * Supplies constant version and build-time text via static getters; nothing in this class
 * reassigns them.
 */
package zaltevo.v1070api16.shared;

public class VersionStamp {

	private static String m_Version = "10.70.G5.35";

	private static String m_BuildTime = "Fri Jan 11 09:39:37 CST 2013";

	public static String getVersion() {
		return m_Version;
	}

	public static String getBuildTime() {
		return m_BuildTime;
	}

}
