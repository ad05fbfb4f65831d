/*
 * Returns fixed version and build-time text through static getters; nothing in this class
 * reassigns either private field.
 */
package zaltevo.v1010api33.shared;

/**
 * Holds the version stamp
 */
public class VersionStamp  {
    private static String m_Version   = "10.10.G5.21";
    private static String m_BuildTime = "Thu Oct 21 09:56:58 CDT 2010";

    public static String getVersion () {
        return m_Version;
    }

    public static String getBuildTime () {
        return m_BuildTime;
    }
}
