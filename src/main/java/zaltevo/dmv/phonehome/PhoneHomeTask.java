package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.task.AbstractTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * PhoneHomeTask uploads either a 'storage_profiles.txt' gotten using the script engine 
 * or a support_bundle based on the configuration on the server
 *
 */
public class PhoneHomeTask extends AbstractTask<Void> 
{
	
	/**
	 * Read once at class load; each upload works in a folder under this base named after the
	 * device and the upload host.
	 */
	private static final String TEMP_BASE_FOLDER = System.getProperty("zaltevo.datadir") + "/monitor/EMRSState";
	private static final String SEP = System.getProperty("file.separator");
    private static final String SHOW_STORAGE_ARRAY_PROFILE_COMMAND = "Show StorageArray profile;";
    
    private final EMRSServer m_Server;
    private final SADeviceNode m_SADeviceNode;
    private PhoneHomeTaskChangeListener m_PhoneHomeTaskChangeListener;
    
	public PhoneHomeTask(EMRSServer server, SADeviceNode sadeviceNode) 
	{
		m_Server = server;
		m_SADeviceNode = sadeviceNode;
	}
	
	/**
	 * Check the current state of the node and if the node is not unresponsive, do a sessioncall to get the sessionkey
	 * with the server specified. use the sessionkey to upload the content to the session access point
	 */
	
	@Override
	protected Void doTask(boolean skipNotification, boolean isLinuxSystem) 
	{
		// Stays "Failed" unless the upload call returns without throwing.
		String status = "Failed";
		String errorMsg = null;
		PhoneHomeClient phoneHomeClient = null;
		
		try
		{
    	    int nodeState = m_SADeviceNode.queryCurrentStatus();
    	    // 4: the node is unresponsive
    	    if (nodeState == 4)
            {
            	errorMsg = MessageFormat.format(Resource.getString("NODE_UNRESPONSIVE"), m_SADeviceNode.getName());
            }
    	    else
    	    {
                EMRSRuntimeManager emrsRuntimeManager = EMRSRuntimeManager.getInstance();                
                // This proxy is chosen for the session key access point.
                EMRSProxy emrsProxy = emrsRuntimeManager.getProxy(new URL(m_Server.getSessionKeyAccessPoint()));
                phoneHomeClient = new PhoneHomeClient(m_Server, emrsProxy,
    	               m_SADeviceNode);
                Trace.println(111, Level.FINE, "Created PhoneHomeTask for "+m_SADeviceNode.getWorldWideName()+ " Proxy for getSession:"+emrsProxy);
    	       
    	        String sessionKey = phoneHomeClient.getSession();
    	        Trace.println(111, Level.FINE, "sessionKey "+sessionKey);
    	        if (null != sessionKey)
    	        {
                    File uploadFile = createUploadFile();
                    Trace.println(111, Level.FINE, "uploadFile "+uploadFile);
                    if (uploadFile != null)
                    {
                        // proxy type 3 resolves the proxy per URL, so the upload access point needs its own
                        if ((emrsRuntimeManager.getProxyType() == EMRSRuntimeManager.PROXY_TYPE_PAC)
                                && (!m_Server.getSessionKeyAccessPoint().equals(m_Server.getUploadAccessPoint())))
                        {
                            emrsProxy = emrsRuntimeManager.getProxy(new URL(m_Server.getUploadAccessPoint()));
                            phoneHomeClient = new PhoneHomeClient(m_Server, emrsProxy, m_SADeviceNode);
                        }
                        Trace.println(111, Level.FINE, "Created upload file for "+m_SADeviceNode.getWorldWideName()+ " Proxy for upload:"+emrsProxy);
                        phoneHomeClient.uploadContent(sessionKey, uploadFile);
                        status = "OK";
                    }
                    else
                    {
                        errorMsg = MessageFormat.format(Resource.getString("FAILED_UPLOAD_FILE_CREATION"), m_Server.getUploadAccessPoint());
                    }
    	        }
                else
                {
                    errorMsg = MessageFormat.format(Resource.getString("SESSION_KEY_NULL"), m_Server.getSessionKeyAccessPoint());
                }    	           
    	    }
		}
        catch(Exception e)
        {
            Trace.printStackTrace(111, Level.SEVERE, e);
            EMRSLogger.getInstance().log(Level.SEVERE, m_SADeviceNode.getName(), m_SADeviceNode.getWorldWideName(), m_Server.getName(), "Runtime Error", e);
            errorMsg = MessageFormat.format(Resource.getString("RUNTIME_ERROR"), "Error accessing:" + m_Server.getSessionKeyAccessPoint() + " " + e.getMessage());
        }
		finally
		{
            // The finally block always deletes the working folder and reports the status, so the
            // scheduler frees this pair even when the task fails or throws.
            removeFolderFor(m_SADeviceNode.getWorldWideName(), m_Server.getUploadAccessPoint());
		    m_PhoneHomeTaskChangeListener.phoneHomeTaskChanged(m_SADeviceNode, m_Server, status);
            if (null != errorMsg)
            {
                // The last successful upload time is read after the listener call above has
                // updated the state file.
                EMRSLogger.getInstance().logError(m_SADeviceNode.getName(), m_SADeviceNode.getWorldWideName(), m_Server.getName(), 
                                                  EMRSStateFileManager.getLastSuccessfulUploadTime(m_SADeviceNode.getWorldWideName(), m_Server),
                                                  "Error:" + errorMsg);
            }
		    // Dropped after the single report so the task no longer refers to its listener.
		    removePhoneHomeTaskChangeListener();
		}
		return null;
	}
	
	
	/**
	 * Registers the PhoneHomeTaskChangeListener which will listen to 
	 * the phoneHomeTaskChanged which is called when task completes its phone home task
	 * 
	 * @param phoneHomeTaskChangeListener
	 */
	public void addPhoneHomeTaskChangeListener(PhoneHomeTaskChangeListener phoneHomeTaskChangeListener)
	{
		// Holds one listener; a second call replaces the first. It must be set before doTask runs,
		// which calls it without a check.
		m_PhoneHomeTaskChangeListener  = phoneHomeTaskChangeListener;
	}
	
	 /**
     * Removes the PhoneHomeTaskChangeListener which will listen to 
     * the phoneHomeTaskChanged which is called when task completes its phone home task
     */
	public void removePhoneHomeTaskChangeListener()
	{
		m_PhoneHomeTaskChangeListener = null;
	}
	
	/**
	 * According to the server configuration, if the uploadContentType is 2 then support bundle is created and uploaded
	 * or if its 1 then storage array profile is created and uploaded 
	 * 
	 * @return File upload file
	 */
	private File createUploadFile() throws IOException 
	{
        File uploadFile = null;
        int returncode = -1;

        // Keyed by world wide name and upload host, and removed again in doTask's finally block.
        File folderObject = getFolderObject(m_SADeviceNode.getWorldWideName(), m_Server.getUploadAccessPoint());
        folderObject.mkdirs();       
        // A content type other than 1 or 2 leaves returncode at -1, so no file is returned.
        if (m_Server.getUploadContentType() == EMRSServer.EMRS_UPLOAD_CONTENT_SUPPORTBUNDLE)
        {
           Trace.println(111, Level.FINER, "Creating support_bundle.zip");
           uploadFile = new File(folderObject.getCanonicalPath(),"support_bundle.zip");
           returncode = m_SADeviceNode.createSupportBundle(uploadFile);
        }
        else if (m_Server.getUploadContentType() == EMRSServer.EMRS_UPLOAD_CONTENT_STORAGE_ARRAY_PROFILE)
        {
           Trace.println(111, Level.FINER, "Creating storage_profiles.txt");
           uploadFile = new File(folderObject.getCanonicalPath(),"storage_profiles.txt");
           returncode = createStorageArrayProfile(m_SADeviceNode, uploadFile);
        }
        
        // Any nonzero code means no file; doTask then reports FAILED_UPLOAD_FILE_CREATION.
        if (returncode != 0)
        {
        	uploadFile = null;
        }
        
        Trace.println(111, Level.FINE, "upload file returncode:" + returncode);
        return uploadFile;

    }	

	
	/**
	 * Runs the storage array profile command through the node's script engine
	 * and writes its output to the given file.
	 *  
	 * @param sadeviceNode
	 * @param uploadFile
	 * @return int 0 on success, -1 on failure
	 */
	
	public int createStorageArrayProfile(SADeviceNode sadeviceNode, File uploadFile)
    {	    
        BufferedReader fileReader = null;	
        BufferedWriter fileWriter = null;
        int returnCode = -1;

        try
        {
            // The script engine reads its commands from this reader, so the single profile command
            // runs as an in-memory script and its output goes to the upload file.
            fileReader = new BufferedReader(new StringReader(SHOW_STORAGE_ARRAY_PROFILE_COMMAND));
            fileWriter = new BufferedWriter(new FileWriter(uploadFile));
            // The profile counts as retrieved only when no statement of the script failed and its
            // text is flushed into the file.
            if (sadeviceNode.getScriptEngine(fileReader, fileWriter, false, false).execute(false) == 0)
            {
                fileWriter.flush();
                returnCode = 0;
            }
        }
        catch(Exception e)
        {
            Trace.printStackTrace(111, Level.SEVERE, e);  
            EMRSLogger.getInstance().log(Level.SEVERE, m_SADeviceNode.getName(), m_SADeviceNode.getWorldWideName(), m_Server.getName(), "Failed to retrieve profile", e);  
        }

        closeReader(fileReader);
        // The profile text is flushed above, so closing the writer only releases the file.
        closeWriter(fileWriter);

        return returnCode;
    }
	
    private void closeReader(BufferedReader reader)
    {
        try
        {
            reader.close();
        }
        catch(IOException ioe)
        {
            Trace.printStackTrace(111, Level.SEVERE, ioe);
            EMRSLogger.getInstance().log(Level.SEVERE, m_SADeviceNode.getName(), m_SADeviceNode.getWorldWideName(), m_Server.getName(), "Failed to close reader", ioe);
        }
    }

    private void closeWriter(BufferedWriter writer)
    {
        if (writer == null)
        {
            return;
        }
        try
        {
            writer.close();
        }
        catch(IOException ioe)
        {
            Trace.printStackTrace(111, Level.SEVERE, ioe);
            EMRSLogger.getInstance().log(Level.SEVERE, m_SADeviceNode.getName(), m_SADeviceNode.getWorldWideName(), m_Server.getName(), "Failed to close writer", ioe);            
        }
    }
	   
    /**
     * This method deletes the folder where the upload file
     * as been created   
     * @param worldWideName
     * @param uploadAccessPoint
     */
    private void removeFolderFor(String worldWideName, String uploadAccessPoint) 
    {
        
        try
        {
            File folderObject = getFolderObject(worldWideName, uploadAccessPoint);
            if (folderObject.exists())
            {
                removeFileOrFolder(folderObject);
            }
        }
        catch(Exception e)
        {
            Trace.printStackTrace(111, Level.SEVERE, e);
            EMRSLogger.getInstance().log(Level.SEVERE, m_SADeviceNode.getName(), m_SADeviceNode.getWorldWideName(), m_Server.getName(), "Failed to delete file", e);
        }
    }
	    
    /**
     * Deletes children first, since File.delete fails on a non-empty directory; delete results are
     * not checked.
     */
    private void removeFileOrFolder(File folderObject)
    {
        if (folderObject != null)
        {           
           if (folderObject.isDirectory())
            {
                File[] files = folderObject.listFiles();
                if (files != null)
                {
                    for (File file : files)
                    {
                    	removeFileOrFolder(file);
                    }
                }
            }
            folderObject.delete();    
        }    
    }
   

    private File getFolderObject(String worldWideId, String uploadAccessPoint)
    {
    
        String resolvedFqdn = null;
        String folderPath;
        try
        {
            URL url = new URL(uploadAccessPoint);
            resolvedFqdn = url.getHost();
        }
        catch(MalformedURLException murle)
        {
            // An unparseable access point falls back to the literal host "fqdn", so all such
            // uploads of one device share one folder.
            resolvedFqdn = "fqdn";
            Trace.printStackTrace(111, Level.SEVERE, murle);
            EMRSLogger.getInstance().log(Level.SEVERE, m_SADeviceNode.getName(), m_SADeviceNode.getWorldWideName(), m_Server.getName(), "Error in resolving fqdn", murle);
        }
        // e.g. world wide name "600A" with upload host "h1" gives the folder "600A.h1" under
        // TEMP_BASE_FOLDER.
        folderPath = TEMP_BASE_FOLDER + SEP + worldWideId + "." + resolvedFqdn;
        return new File(folderPath);
    }
}
