package zaltevo.v1030api12.sam;

/**
 * The class which contains all the methods which provide information about
 * the version of the sam build.
 */

public class VersionStamp
{
	
	/** The string indicating the sam build version */
    private static String m_Version="10.30.G5.20";
    
    /** The string indicating the sam build time */
    private static String m_BuildTime="Thu Sep 17 23:17:35 CDT 2009";
    
	/**
	 * Returns the sam version.
	 */
    public static String getVersion()
    {
    	// No code here reassigns the field, so every call returns the same string.
    	return m_Version;
    }
    
    /**
	 * Returns the sam build time.
	 */
    public static String getBuildTime()
    {
    	// Raw text, never parsed here.
    	return m_BuildTime;
    }
}
