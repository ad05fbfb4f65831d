package zaltevo.v1030api12.shared;

/**
 * The class which contains all the methods which provide information about
 * the version of the shared library.
 */
public class VersionStamp
{
	/** The string indicating the shared library's version */
    private static String m_Version="10.30.G5.20";
    
    /** The string indicating the shared library's build time */
    private static String m_BuildTime="Thu Sep 17 23:17:36 CDT 2009";
    
	/**
	 * Returns the shared library's version.
	 */
    public static String getVersion()
    {
    	// This class shares its simple name with the sam stamp, so code using both must qualify
    	// one by package name.
    	return m_Version;
    }
    
    /**
	 * Returns the shared library's build time.
	 */
    public static String getBuildTime()
    {
    	return m_BuildTime;
    }
}
