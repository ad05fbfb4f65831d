/*
 * Mutable holder for one proxy's host, port and optional user name and password, filled by
 * EMRSRuntimeManager from the stored host/port settings or from a PAC script result.
 */
package zaltevo.dmv.phonehome;

/**
 * 
 * Proxy Object
 *
 */
public class EMRSProxy 
{

	private String m_ProxyHost;
	private int m_ProxyPort;
	private String m_ProxyUsername;
	/**
	 * Kept as plain text exactly as given; EMRSRuntimeManager passes in the value it has already
	 * decrypted from the settings file.
	 */
	private String m_ProxyPassword;
	
	/**
	 * 
	 * @param host
	 * @param port
	 * @param userName
	 * @param password
	 */
	public EMRSProxy( String host, int port, String userName, String password )
	{
		m_ProxyHost = host;
		m_ProxyPort = port;
		m_ProxyUsername = userName;
		m_ProxyPassword = password;
	}
	
	/**
	 * Leaves host, user name and password null and port 0 until the setters are called.
	 */
	public EMRSProxy()
	{

	}
	
	/**
	 * 
	 * @return
	 */
	public String getHost()
	{
		return m_ProxyHost;
	}
	
	/**
	 * 
	 * @param host
	 */
	public void setHost( String host )
	{
		m_ProxyHost = host;
	}
	
	/**
	 * 
	 * @return
	 */
	public int getPort()
	{
		return m_ProxyPort;
	}
	
	/**
	 * 
	 * @param port
	 */
	public void setPort( int port )
	{
		m_ProxyPort = port;
	}
	
	/**
	 * 
	 * @return
	 */
	public String getUserName()
	{
		return m_ProxyUsername;
	}
	
	/**
	 * 
	 * @param userName
	 */
	public void setUserName( String userName )
	{
		m_ProxyUsername = userName;
	}
	
	/**
	 * 
	 * @return
	 */
	public String getPassword()
	{
		return m_ProxyPassword;
	}
	
	/**
	 * 
	 * @param password
	 */
	public void setPassword( String password )
	{
		m_ProxyPassword = password;
	}
	
}
