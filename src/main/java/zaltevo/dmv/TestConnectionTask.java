/*
 * Checks in the background, through the task framework, that each configured notification server
 * can be reached. For each server it picks a proxy, asks PhoneHomeClient for a test session, then
 * tests an upload using the protocol that session returned. The inner handler does nothing with
 * exceptions, so callers learn of a failure through the task's property change events, which the
 * remote status notification panel listens for.
 */
package zaltevo.dmv;

import zaltevo.dmv.phonehome.EMRSProxy;
import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.dmv.phonehome.EMRSServer;
import zaltevo.dmv.phonehome.PhoneHomeClient;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.task.AbstractTask;
import zaltevo.v1084api04.shared.task.TaskExceptionHandler;

import java.net.URL;
import java.util.List;
import java.util.logging.Level;

public class TestConnectionTask extends AbstractTask<Void> {
	
	private String m_ProxyHostName;
	
	private String m_ProxyHostPort;
	
	private String m_ProxyPACUrl;
	
	private String m_ProxyUserName;
	
	private String m_ProxyPassword; 
	
	private List<EMRSServer> m_Servers;
	
	private class TestConnectionTaskExceptionHandler 
	implements TaskExceptionHandler
	{
		
		public void exception(Exception exception)
		{
			/* Exception handling is done in the property change listener */
		}
		
		public void finish()
		{/* DO NOTHING */
		}
		
		public void show()
		{/* DO NOTHING */
		}
	}
	
	public TestConnectionTask(List<EMRSServer> servers, String proxyHostName, String proxyHostPort, String proxyPACUrl, String proxyUserName, String proxyPassword) {
		
		super(true, true);
		Trace.println(111, Level.INFO, "Inside the TestConnectionTask constructor");
		
		m_ProxyHostName= proxyHostName;
		m_ProxyHostPort = proxyHostPort;
		m_ProxyPACUrl = proxyPACUrl;
		m_ProxyUserName = proxyUserName;
		m_ProxyPassword = proxyPassword;
		m_Servers = servers;
		setExceptionHandler(new TestConnectionTaskExceptionHandler());
		}
	
	/**
	 * With this constructor every proxy field stays null, so doTask connects to each server
	 * without a proxy.
	 */
	public TestConnectionTask(List<EMRSServer> servers) {
		
		super(true, true);
		Trace.println(111, Level.INFO, "Inside the TestConnectionTask constructor");
		m_Servers = servers;
		setExceptionHandler(new TestConnectionTaskExceptionHandler());
		}
	 
	@Override
	protected Void doTask(boolean interruptible, boolean hideProgress) throws Exception {
		/* Check for a connection */
		EMRSProxy proxyLookUp = null;
		EMRSRuntimeManager emrsRuntimeManager = EMRSRuntimeManager.getInstance();
		Trace.println(111, Level.INFO, "Inside the TestConnectionTask -- doTask method");

		// A server that fails throws out of the loop, so later servers are not tried; an empty
		// list returns without making any connection.
		for (EMRSServer server: m_Servers) {
		// A PAC url takes precedence over an explicitly given proxy host
		if (null != m_ProxyPACUrl)
		{	
			// PAC urls are resolved against the session key url first
			proxyLookUp = emrsRuntimeManager.getPacFromURL(
					new URL(server.getSessionKeyAccessPoint()), m_ProxyPACUrl);
			if (null != proxyLookUp) {
				proxyLookUp.setUserName(m_ProxyUserName);
				proxyLookUp.setPassword(m_ProxyPassword);
				}		
		}
		else if (null != m_ProxyHostName) {
			// The port string must parse as a decimal int; a null or non-numeric port throws
			// NumberFormatException and fails the task.
			proxyLookUp = new EMRSProxy(m_ProxyHostName,
					Integer.valueOf(m_ProxyHostPort).intValue(),m_ProxyUserName,m_ProxyPassword);
			}
		
		PhoneHomeClient client = new PhoneHomeClient(server, proxyLookUp, null);
		String protocol = client.getTestSession();
		// A PAC script may pick a different proxy for the upload point, so a new client is built
		// only when the two access points differ.
		if (null != m_ProxyPACUrl &&
				!server.getSessionKeyAccessPoint().equals(server.getUploadAccessPoint())) {
			proxyLookUp = emrsRuntimeManager.getPacFromURL(
					new URL(server.getUploadAccessPoint()), m_ProxyPACUrl);
			if (null != proxyLookUp) {
				proxyLookUp.setUserName(m_ProxyUserName);
				proxyLookUp.setPassword(m_ProxyPassword);
				}
			client = new PhoneHomeClient(server, proxyLookUp, null);
			}
		client.testUploadContent(protocol);
		Trace.println(111, Level.INFO, "Inside the TestConnectionTask -- doTask methodThe testing is success");
		}
		return null;
	}
}
