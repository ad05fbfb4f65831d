package zaltevo.dmv.phonehome;

import zaltevo.dmv.util.DmvUtilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

/**
* This class represents the entity of a remote server running the enterprise management service
*/
public class EMRSServer
{
	// Define the types of contents that can be uploaded to the server
	public static final int EMRS_UPLOAD_CONTENT_STORAGE_ARRAY_PROFILE = 1;
	public static final int EMRS_UPLOAD_CONTENT_SUPPORTBUNDLE = 2;

	private String m_SessionKeyAccessPoint;
	private String m_UploadAccessPoint;
	/**
	 * Stays 0, which matches neither upload content constant, until a setter assigns it; the
	 * setter accepts any int.
	 */
	private int m_UploadContentType;
	private long m_CollectionInterval;
	// server time zone and maintenance day
	private String m_ServerTimeZone;
	private String m_ServerMaintenanceDay;

	public EMRSServer()
	{
	}
	
	/**
	 * @return the m_SessionKeyAccessPoint
	 */
	public String getSessionKeyAccessPoint() {
		return m_SessionKeyAccessPoint;
	}
	/**
	 * @return the m_UploadAccessPoint
	 */
	public String getUploadAccessPoint() {
		return m_UploadAccessPoint;
	}
	/**
	 * @return the m_UploadContentType
	 */
	public int getUploadContentType() {
		return m_UploadContentType;
	}
	
	/**
	 * @return the time zone
	 */
	public String getServerTimeZone() {
		return m_ServerTimeZone;
	}
	/**
	 * @return maintenance day
	 */
	public String getServerMaintenanceDay() {
		return m_ServerMaintenanceDay;
	}
	
	/**
	 * @return the m_CollectionInterval
	 */
	public long getCollectionInterval() {
		return m_CollectionInterval;
	}

	/**
	 * @param m_SessionKeyAccessPoint the m_SessionKeyAccessPoint to set
	 */
	public void setSessionKeyAccessPoint(String m_SessionKeyAccessPoint) {
		this.m_SessionKeyAccessPoint = m_SessionKeyAccessPoint;
	}

	/**
	 * @param m_UploadAccessPoint the m_UploadAccessPoint to set
	 */
	public void setUploadAccessPoint(String m_UploadAccessPoint) {
		this.m_UploadAccessPoint = m_UploadAccessPoint;
	}

	/**
	 * @param m_UploadContentType the m_UploadContentType to set
	 */
	public void setUploadContentType(int m_UploadContentType) {
		this.m_UploadContentType = m_UploadContentType;
	}

	/**
	 * Collection interval in milliseconds
	 * @param m_CollectionInterval the m_CollectionInterval to set
	 */
	public void setCollectionInterval(long m_CollectionInterval) {
		this.m_CollectionInterval = m_CollectionInterval;
	}

	/**
	 * @param m_ServerTimeZone the m_ServerTimeZone to set
	 */
	public void setServerTimeZone(String m_ServerTimeZone) {
		this.m_ServerTimeZone = m_ServerTimeZone;
	}

	/**
	 * @param m_ServerMaintenanceDay the m_ServerMaintenanceDay to set
	 */
	public void setServerMaintenanceDay(String m_ServerMaintenanceDay) {
		this.m_ServerMaintenanceDay = m_ServerMaintenanceDay;
	}

	/**
	 * @return the name of the server. To be used for logging purposes
	 */
	public String getName()
	{
		// Prefers the upload access point's host. A malformed upload URL does not fall back to the
		// session key access point. The method returns null when neither URL is set or the chosen
		// one is malformed.
		String serverName = null;
		
		try 
		{
			if(m_UploadAccessPoint != null)
			{
				serverName = new URL(m_UploadAccessPoint).getHost();
			}
			else if(m_SessionKeyAccessPoint != null)
			{
				serverName = new URL(m_SessionKeyAccessPoint).getHost();
			}
		}
		catch (MalformedURLException e)
		{
			EMRSLogger.getInstance().log(Level.SEVERE,"","","","Failed to resolve server name",e);
		}
		
		return serverName;
	}
	
	// check whether the server is currently in maintenance
	// if the configured server maintenance information is null, then the server is assumed always
	// available for upload
	/**
	 * @return whether the server is currently in maintenance
	 */
	public boolean isServerInMaintenance ()
	{
		boolean serverInMaintenance = false;
		// Both the time zone and the maintenance day must be set, or the server counts as
		// available.
		if (getServerTimeZone() != null && getServerMaintenanceDay() != null)
		{
			// The fixed en_US full date-time text begins with the English weekday name, such as
			// "Monday, ...". Day-name matching therefore does not depend on the default locale.
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, new Locale("en","US"));
			
			// get current date and time in required time zone
			Date now = new Date();
			String currentDateAndTime = DmvUtilities.getDateConvertedToTimeZone(now, dateFormat, getServerTimeZone());
				
			// Case-insensitive substring test over the whole formatted date-time text, not only
			// the weekday field.
			if (currentDateAndTime.toUpperCase().contains(getServerMaintenanceDay().toUpperCase()))
			{
					EMRSLogger.getInstance().log(Level.WARNING, MessageFormat.format(Resource.getString("SERVER_MAINTENANCE_TIME"), currentDateAndTime));
					serverInMaintenance = true;
			}			
		}
		return serverInMaintenance;
	}
}
