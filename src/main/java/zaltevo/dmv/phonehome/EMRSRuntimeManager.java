/*
 * Loads and saves the phone-home runtime settings (enabled flag, proxy mode of direct, host/port
 * or PAC script, and proxy credentials) kept in an XML file under the data directory, and hands
 * out an EMRSProxy for a given URL. One shared instance is created lazily by getInstance; its
 * constructor makes sure the state folder and DTD exist, writes a disabled default file when none
 * is present, then reads the file and walks its elements with traverseNode to fill the fields.
 * setEMRSRuntime rewrites the whole file, stamps the data store and replaces the shared instance,
 * and refresh performs the same reload and then notifies the registered listeners. Because each
 * reload builds a new object, callers must call getInstance again to see new values; references
 * taken earlier keep the old ones.
 */
package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStoreException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 *
 * EMRS Run-time Manager class 
 *
 */
public class EMRSRuntimeManager 
{

    /**
     * Built from the zaltevo.datadir system property; if that property is unset, string
     * concatenation yields "null/monitor/EMRSState", a relative path.
     */
    private static final String EMRSRUNTIME_FILE_BASE_FOLDER = System.getProperty("zaltevo.datadir")
            + "/monitor/EMRSState";
    private static final String SEP = System.getProperty("file.separator");
    private static final String EMRSRUNTIME_FILENAME = "EMRSRuntimeConfig.xml";

	/** Proxy Type */
    public static final int PROXY_TYPE_DIRECT = 1;
	public static final int PROXY_TYPE_HOSTPORT = 2;
	public static final int PROXY_TYPE_PAC = 3;

	/**
	 * The shared instance; a reload replaces it with a new object rather than updating its fields.
	 */
	private static EMRSRuntimeManager m_EMRSRuntimeManager;
	/**
	 * Handed by reference to each replacing instance in createEMRSRuntimeManager, so registrations
	 * survive reloads.
	 */
	private List<EMRSRuntimeChangeListener> m_EMRSRuntimeChangeListener;
	/**
	 * Last proxy built by getProxy; it persists between calls on the same instance and starts null
	 * on every new one.
	 */
	private EMRSProxy m_EMRSProxy;

	private boolean m_EMRSEnabled = false;
	/**
	 * Stays false until the enabled element holds the enabled or the disabled value; the
	 * unconfigured value, or any other text, leaves it false.
	 */
	private boolean m_EMRSFeatureConfigured = false;
        private String m_EMRSRuntimeConfigVersion;

        private String m_ProxyUsername;
        private String m_ProxyPassword;
        private String m_ProxyHost;
        /**
         * Only set, and only used by getProxy, when the file holds a PAC element.
         */
        private String m_PACURL;
        /**
         * Kept as the text setEMRSRuntime wrote, never parsed back into a date.
         */
        private String m_ModificationTime;

	private int m_ProxyPort;
	/**
	 * Starts as direct and changes only when traverseNode meets a host/port element or a PAC
	 * element; credentials alone leave it direct.
	 */
	private int m_ProxyType = PROXY_TYPE_DIRECT;

    private XMLManager m_XMLManager;

    /**
     * 
     * @throws IOException
     * @throws DataStoreException
     */
	private EMRSRuntimeManager() throws IOException, DataStoreException
	{   
        Trace.println(111 , Level.INFO, "Inside the EMRSRuntimeManager constructor");
		m_EMRSRuntimeChangeListener = new ArrayList<EMRSRuntimeChangeListener>();
        File emrsRuntimeConfigFile = new File(EMRSRUNTIME_FILE_BASE_FOLDER + SEP + EMRSRUNTIME_FILENAME);
        m_XMLManager = new XMLManager(emrsRuntimeConfigFile);
        // The state folder and the DTD the file is validated against come with the first use.
        File dtdFile = new File(EMRSRUNTIME_FILE_BASE_FOLDER, Resource.getString("EMRSRUNTIME_CONFIG_FILE_DTD_DECLARATION"));
        // The DTD sits directly in the base folder, so this creates the state folder itself.
        dtdFile.getParentFile().mkdirs();
        if (!dtdFile.exists()) {
            // Copied from the class resource of the same name, and only when absent, because
            // Files.copy refuses to overwrite an existing target.
            Files.copy(getClass().getResourceAsStream(dtdFile.getName()), dtdFile.toPath());
        }
        Document doc; 
        // With no file yet, a disabled default with no proxy is written first. setEMRSRuntime then
        // reloads, building a second, nested instance that becomes the shared one; when this outer
        // constructor returns, the outer createEMRSRuntimeManager overwrites it with this object.
        // Since the default holds the disabled value, the first parse sets enabled false and
        // configured true.
        if( false == emrsRuntimeConfigFile.exists() ) {
            setEMRSRuntime(false, null, null, null, null, null);
        }
        doc = m_XMLManager.read();
        // Fields start at their defaults and are filled only for elements present in the file.
        parseDoc(doc);
	}

    /**
     * 
     * @throws IOException
     * @throws DataStoreException
     */
	private static void createEMRSRuntimeManager() throws IOException, DataStoreException {
		// Captured before construction, because the constructor itself can replace the shared
		// instance through setEMRSRuntime.
		EMRSRuntimeManager previousManager = m_EMRSRuntimeManager;
		m_EMRSRuntimeManager = new EMRSRuntimeManager();
		if( previousManager != null ) {
			// if we had a previous instance of the EMRSRuntimeManager, lets
			// go ahead and associate the same listeners
			m_EMRSRuntimeManager.setEMRSRuntimeListeners( previousManager.getEMRSRuntimeListeners() );
		}

	}

    /**
     * 
     * @return
     * @throws IOException
     * @throws DataStoreException
     */
	public static synchronized EMRSRuntimeManager getInstance() throws IOException, DataStoreException
	{
		// The class lock makes the null check and lazy creation one step, so concurrent first
		// callers share one instance.
		if( m_EMRSRuntimeManager == null )
		{
			createEMRSRuntimeManager();
		}
		return m_EMRSRuntimeManager;
	}

	/**
	 * 
	 * @param url
	 * @return
	 * @throws EMRSException
	 */
	synchronized public EMRSProxy getProxy( URL url )
        throws EMRSException
	{

		// Picks the proxy by the parsed type. A direct type runs neither branch, so the field
		// keeps what it held, which is null on a fresh instance.
		if( getProxyType() == PROXY_TYPE_PAC )
		{
			// May be null when the PAC script returns no "PROXY" entry, for example just "DIRECT";
			// credentials are then skipped below.
			m_EMRSProxy = getPacFromURL( url, m_PACURL );
		}else if( getProxyType() == PROXY_TYPE_HOSTPORT ) {
			// A fresh object each call, so changes a caller makes to an earlier result do not
			// carry over.
			m_EMRSProxy = new EMRSProxy();
			m_EMRSProxy.setHost( m_ProxyHost );
			m_EMRSProxy.setPort( m_ProxyPort );
		}

		if( null != m_EMRSProxy ) {
			// Both values are copied when either is present; for example a stored user name with
			// an empty password element gives that name and a null password.
			if( null != m_ProxyUsername || null != m_ProxyPassword ) {
				m_EMRSProxy.setUserName( m_ProxyUsername );
				m_EMRSProxy.setPassword( m_ProxyPassword );
			}

        }

		return m_EMRSProxy;
	}
	
        /**
         * Saves the EMRS runtime configuration XML file to the local disk
         * @param isEMRSEnabled
         * @param host
         * @param port
         * @param pacURL
         * @param username
         * @param password
         * @throws IOException
         * @throws DataStoreException
         */
        public void setEMRSRuntime(boolean isEMRSEnabled , String host, String port, String pacURL, String username, String password)
        throws IOException, DataStoreException {
            Element emrsRuntimeConfigElement = null;
            Element emrsRuntimeConfigVersionElement;
            Element emrsModificationTimeElement;
            Element proxyConfigElement = null;
            Element emrsEnabledElement;
            Element emrsHostPortProxyElement;
            Element emrsHostElement;
            Element emrsPortElement;
            Element emrsPACProxyElement;
            Element emrsCredentialsElement;
            Element emrsUserNameElement;
            Element emrsPasswordElement;
            Text textNode;
            
            // Builds the whole document from the arguments, so every call replaces all settings;
            // pass the current values again to keep them.
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            
            Trace.println(111, Level.INFO, "Inside the setEMRSRuntime method.. To save"
                    + "the information to the file");
            DocumentBuilder documentBuilder;
            try {
                documentBuilder = documentBuilderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException pce) {
                Trace.println(79, Level.SEVERE, "An exception has occurred" + pce.getMessage());
                // The parser error text goes only to Trace; the IOException thrown carries no
                // message.
                throw new IOException();
            }
            
            Document doc = documentBuilder.newDocument();
            

            // Root element
            emrsRuntimeConfigElement = doc.createElement(Resource.getString("XML_EMRSRUNTIMECONFIG_TAG"));


            // Config version
            emrsRuntimeConfigVersionElement = doc
                    .createElement(Resource
                            .getString("XML_EMRSRUNTIME_CONFIG_VERSION_TAG"));
            // The version written comes from the resource bundle, not from what the old file held.
            textNode = doc
                    .createTextNode(Resource
                            .getString("XML_EMRS_RUNTIME_CONFIG_FILE_VERSION_VALUE"));
            emrsRuntimeConfigVersionElement.appendChild(textNode);
            emrsRuntimeConfigElement.appendChild(emrsRuntimeConfigVersionElement);

           // Modification Time
            emrsModificationTimeElement = doc.createElement(Resource
                    .getString("XML_EMRSRUNTIME_MODIFICATION_TIME_TAG"));
            
            // Short date with long time in the default locale; the text is stored and read back as
            // a plain string.
            DateFormat dateFormat = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.LONG );
            
            textNode = doc.createTextNode(dateFormat.format( new Date() ));
            emrsModificationTimeElement.appendChild(textNode);
            emrsRuntimeConfigElement.appendChild(emrsModificationTimeElement);
            
              // Proxy configuration
            if (null != host && null != port) {
                //Host and port are written only together
                proxyConfigElement = doc.createElement(Resource
                        .getString("XML_PROXY_CONFIG_TAG"));
                // Reached only when host and port are both non-null; this branch wins over pacURL,
                // so a host without a port falls through to the PAC branch.
                emrsHostPortProxyElement = doc.createElement(Resource
                        .getString("XML_HOST_PORT_PROXY_CONFIG_TAG"));

                //host
                emrsHostElement = doc.createElement(Resource
                        .getString("XML_PROXY_HOST_TAG"));
                textNode = doc.createTextNode(host);
                emrsHostElement.appendChild(textNode);
                emrsHostPortProxyElement.appendChild(emrsHostElement);

                //port
                emrsPortElement = doc.createElement(Resource
                        .getString("XML_PROXY_PORT_TAG"));
                // The port string is written unchecked; on load Integer.valueOf parses it, so text
                // such as "80a" makes later loads throw NumberFormatException.
                textNode = doc.createTextNode(port);
                emrsPortElement.appendChild(textNode);
                emrsHostPortProxyElement.appendChild(emrsPortElement);

                proxyConfigElement.appendChild(emrsHostPortProxyElement);
            }else if (null != pacURL) {
                // Reached only when host or port is missing and a PAC URL was given.
                proxyConfigElement = doc.createElement(Resource
                        .getString("XML_PROXY_CONFIG_TAG"));
                emrsPACProxyElement = doc.createElement(Resource
                        .getString("XML_PAC_PROXY_CONFIG_TAG"));
                textNode = doc.createTextNode(pacURL);
                emrsPACProxyElement.appendChild(textNode);
                proxyConfigElement.appendChild(emrsPACProxyElement);  
            }
            
            //username  
            if(null != username) {
                // Credentials are written only when a user name is given; a password passed
                // without a user name is dropped.
                if (null == proxyConfigElement) {
                    // Credentials may be kept with a direct connection too.
                    proxyConfigElement = doc.createElement(Resource.getString("XML_PROXY_CONFIG_TAG"));
                }
                emrsCredentialsElement = doc.createElement(Resource
                    .getString("XML_PROXY_CREDENTIAL_TAG"));

                emrsUserNameElement = doc.createElement(Resource
                        .getString("XML_PROXY_USERNAME_TAG"));
                textNode = doc.createTextNode(username);
                emrsUserNameElement.appendChild(textNode);  
                emrsCredentialsElement.appendChild(emrsUserNameElement);        

                emrsPasswordElement = doc.createElement(Resource
                        .getString("XML_PROXY_PASSWORD_TAG"));
                //password is stored encrypted; the element stays empty when there is none
                if (null != password) {
                    // Stored in encrypted form through MagicSealer; traverseNode decrypts it on
                    // load.
                    String encryptedPassword = MagicSealer.encrypt(password);
                    textNode = doc.createTextNode(encryptedPassword);
                    emrsPasswordElement.appendChild(textNode);
                }
                // An empty password element has no child text, so traverseNode skips it and the
                // loaded password stays null.
                emrsCredentialsElement.appendChild(emrsPasswordElement);
                proxyConfigElement.appendChild(emrsCredentialsElement);
            }
            
            if (null != proxyConfigElement) {
                //add only when something was added for proxy configuration
                emrsRuntimeConfigElement.appendChild(proxyConfigElement);
            }

            // enabled or disabled
            emrsEnabledElement = doc.createElement(Resource
                    .getString("XML_EMRSENABLED_TAG"));
            // Writes the enabled or disabled value only; the unconfigured value that traverseNode
            // also recognises is never produced here.
            if (isEMRSEnabled) {
                textNode = doc.createTextNode(Resource
                        .getString("EMRS_ENABLED"));
            }else {
                textNode = doc.createTextNode(Resource
                        .getString("EMRS_DISABLED"));
            }
            emrsEnabledElement.appendChild(textNode);
            emrsRuntimeConfigElement.appendChild(emrsEnabledElement);
            

            // Children sit in this order: version, modification time, optional proxy settings,
            // enabled flag.
            doc.appendChild(emrsRuntimeConfigElement); 
            
            m_XMLManager.write(doc, Resource
                    .getString("EMRSRUNTIME_CONFIG_FILE_DTD_DECLARATION"));
            
            //The runtime config file is written now. Update the EMRS State Time Stamp
            DmvDataStore dmvDataStore = new DmvDataStore( true );
            dmvDataStore.setEMRSPersistentState(2);
            // Stored in milliseconds since the epoch, taken after the file write has finished.
            dmvDataStore.put("EMRSStateTimeStamp", new Long(System.currentTimeMillis()), true);
            // After this reload the object this method ran on is no longer the shared instance,
            // and its fields still hold the old values.
            createEMRSRuntimeManager();
        }
	
	/**
	 * 
	 * @return
	 */
	synchronized public boolean getEMRSEnabled()
	{
		return m_EMRSEnabled;
	}
	
        /**
         * 
         * @return
         */
        synchronized public boolean isEMRSFeatureConfigured() {
            return m_EMRSFeatureConfigured;
        }
        
        /**
         * 
         * @return
         */
        synchronized public String getEMRSRuntimeConfigVersion() {
            return m_EMRSRuntimeConfigVersion;
        }
        
        /**
         * 
         * @return
         */
        synchronized public String getEMRSPACURL() {
            return m_PACURL;
        }
        
	/**
	 * 
	 * @return
	 */
	synchronized public int getProxyType()
	{
		// One of the type constants above; the direct type unless the file holds a host/port or
		// PAC element.
		return m_ProxyType;
	}

        /**
	 * 
	 * @return
	 */
	synchronized public String getProxyHost() {
            return m_ProxyHost;
        }
        
        /**
         * 
         * @return
         */
        synchronized public int getProxyPort() {
            return m_ProxyPort;
        }

        /**
         * 
         * @return
         */
        synchronized public String getProxyUserName() {
            return m_ProxyUsername;
        }

        /**
         * 
         * @return
         */
        synchronized public String getProxyPassword() {
            return m_ProxyPassword;
        }
        
        /**
         * 
         * @return
         */
        synchronized public String getModificationTime() {
            return m_ModificationTime;
        }
        /**
         * 
         * @param listener
         */
	public void addEMRSRuntimeListener( EMRSRuntimeChangeListener listener ) 
	{
		// Adds to the list shared with later instances, so the listener still fires after reloads;
		// duplicates are kept and notified twice.
		m_EMRSRuntimeChangeListener.add( listener );
	}

	/**
	 * 
	 * @param listener
	 */
	public void removeEMRSRuntimeListener( EMRSRuntimeChangeListener listener )
	{
		m_EMRSRuntimeChangeListener.remove( listener );
	}

	/**
	 * Returns the live list, not a copy, so changes through it affect who is notified.
	 */
	public List<EMRSRuntimeChangeListener> getEMRSRuntimeListeners()
	{
		return m_EMRSRuntimeChangeListener;
	}
	public void setEMRSRuntimeListeners( List<EMRSRuntimeChangeListener> listeners ) 
	{
		// Replaces the list by reference; later adds and removes on either manager affect both.
		m_EMRSRuntimeChangeListener = listeners;
	}

	/**
	 * 
	 * @param doc
	 */
	private void parseDoc( Document doc ) 
	{
		// Starts at the root element; fields are set only from elements traverseNode recognises.
		traverseNode( doc.getDocumentElement() );
	}
	
	/**
	 * 
	 * @param currentNode
	 */
	public void traverseNode(Node currentNode)
	{
		// Skips text, comment and other non-element nodes, and any element without a child, so an
		// empty element never sets its field.
		if (currentNode.getNodeType() == Node.ELEMENT_NODE ) {
			if( currentNode.getFirstChild() != null ) {
				// Container elements hold no value of their own and are only descended into.
				if (currentNode.getNodeName().equals(Resource.getString("XML_EMRSRUNTIMECONFIG_TAG"))
					|| currentNode.getNodeName().equals(Resource.getString("XML_PROXY_CONFIG_TAG"))
					|| currentNode.getNodeName().equals(Resource.getString("XML_HOST_PORT_PROXY_CONFIG_TAG")) 
					|| currentNode.getNodeName().equals(Resource.getString("XML_PROXY_CREDENTIAL_TAG")) ) {
					// Node with nested items
					NodeList list = currentNode.getChildNodes();
                                        if (currentNode.getNodeName().equals(Resource.getString("XML_HOST_PORT_PROXY_CONFIG_TAG"))) {
                                            // Set when the container is met, before its host and
                                            // port children are read.
                                            m_ProxyType = EMRSRuntimeManager.PROXY_TYPE_HOSTPORT;
                                        }
					// Whitespace text between elements is visited here and dropped by the element
					// check at the top.
					for (int i = 0; i < list.getLength(); i++) {
						Node subNode = list.item(i);
						traverseNode(subNode);
					}
                    }else if( currentNode.getNodeName().equals( Resource.getString("XML_PAC_PROXY_CONFIG_TAG") ) )
                    {
                    	m_ProxyType = PROXY_TYPE_PAC;
                        // Reads only the first child, the text node, so the URL must be the
                        // element's only content.
                        m_PACURL = currentNode.getFirstChild().getNodeValue();
                    } else if (currentNode.getNodeName().equals(Resource.getString("XML_EMRSRUNTIME_CONFIG_VERSION_TAG"))) {
                        m_EMRSRuntimeConfigVersion = currentNode.getFirstChild().getNodeValue();
                    } else if (currentNode.getNodeName().equals(Resource.getString("XML_PROXY_HOST_TAG"))) {
                        m_ProxyHost = currentNode.getFirstChild().getNodeValue();
                    } else if (currentNode.getNodeName().equals(Resource.getString("XML_PROXY_PORT_TAG"))) {
                        // Text that is not a whole number throws NumberFormatException, which
                        // leaves the constructor unhandled.
                        m_ProxyPort = Integer.valueOf(currentNode.getFirstChild().getNodeValue());
                    } else if (currentNode.getNodeName().equals(Resource.getString("XML_PROXY_USERNAME_TAG"))) {
                        m_ProxyUsername = currentNode.getFirstChild().getNodeValue();
                    } else if (currentNode.getNodeName().equals(Resource.getString("XML_PROXY_PASSWORD_TAG"))) {
                        // Reverses the MagicSealer.encrypt done in setEMRSRuntime.
                        m_ProxyPassword = MagicSealer.decrypt(
                        currentNode.getFirstChild().getNodeValue());
                    } else if (currentNode.getNodeName().equals(Resource.getString("XML_EMRSENABLED_TAG"))) {
                        // The configured flag is set only for the enabled or disabled value; the
                        // unconfigured value clears it and leaves enabled at its default.
                        if (currentNode.getFirstChild().getNodeValue().equals(Resource.getString("EMRS_ENABLED"))) {
                            m_EMRSEnabled = true;
                            m_EMRSFeatureConfigured = true;
                        }else if (currentNode.getFirstChild().getNodeValue().equals(Resource.getString("EMRS_DISABLED"))) {
                            m_EMRSEnabled = false;
                            m_EMRSFeatureConfigured = true;
                        }else if (currentNode.getFirstChild().getNodeValue().equals(Resource.getString("EMRS_UNCONFIGURED")))  {
                            m_EMRSFeatureConfigured = false;
                        }
                    } else if (currentNode.getNodeName().equals(Resource.getString("XML_EMRSRUNTIME_MODIFICATION_TIME_TAG"))) {
                        m_ModificationTime = currentNode.getFirstChild().getNodeValue();
                    }
            }
        }
    }
	
	/**
	 * 
	 * @throws IOException
	 * @throws DataStoreException
	 */
	public void refresh() 
		throws IOException, DataStoreException
	{
		// Builds a new shared instance that receives the current shared instance's listener list.
		createEMRSRuntimeManager();
		// Fires on this object's list; when this was the shared instance the new one holds the
		// same list, so the same listeners hear the change.
		fireRuntimeChangedEvent();
	}
	
	private void fireRuntimeChangedEvent()
	{
		
		// Listeners must not add or remove listeners during the callback: the list is an ArrayList
		// walked by for-each, which throws ConcurrentModificationException on such a change.
		for( EMRSRuntimeChangeListener listener : m_EMRSRuntimeChangeListener )
		{
			listener.EMRSRuntimeChanged();
		}
		
	}

	/**
	 * This method returns an EMRSProxy object as parsed from the PAC
	 * file.  It uses the "js" script engine for evaluating the PAC file.
	 * @param url
	 * @param pacUrl
	 * @return EMRSProxy -- Proxy as found in the specified pacURL.
	 * @throws EMRSException
	 */
	public EMRSProxy getPacFromURL( URL url, String pacUrl ) 
		throws EMRSException
	{
		String proxies;
		EMRSProxy currentProxy = null;
		URL pacLocationURL = null;
		ScriptEngineManager manager = new ScriptEngineManager();
		// Looks up a JavaScript engine by name; if none is available the null engine fails at
		// eval, inside the try, and becomes an EMRSException.
		ScriptEngine engine = manager.getEngineByName("js");

		try {
			if( null != pacUrl ) {
				pacLocationURL = new URL( pacUrl );
			}
			
			// With a null pacUrl the location stays null and this call throws, which the catch
			// turns into the PAC error code.
			InputStream is = pacLocationURL.openStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String s;
			// Joins the PAC script lines with newlines; blank lines add nothing, since the newline
			// is appended only after non-empty text.
			while ((s = in.readLine()) != null) {
				sb.append(s);
				if (s.length() != 0)
					sb.append("\n");
			}
			in.close();
			is = getClass().getResourceAsStream("PacUtils.js");
			in = new BufferedReader(new InputStreamReader(is));
			// The PacUtils.js resource is appended after the PAC text so both are evaluated as one
			// script.
			while ((s = in.readLine()) != null) {
				sb.append(s);
				if (s.length() != 0)
					sb.append("\n");
			}
			engine.eval(sb.toString());
			Invocable inv = (Invocable) engine;
			// Calls FindProxyForURL with the full URL and its host; a non-string result fails the
			// cast below.
			Object retstring = inv.invokeFunction("FindProxyForURL", url.toString(), url.getHost() );
			in.close();
			proxies = (String) retstring;
			// Uses only the first PROXY entry. For "PROXY proxyhost:8080; DIRECT" the split gives
			// " proxyhost:8080; DIRECT", then host "proxyhost" and port text "8080; DIRECT", which
			// the ';' split reduces to 8080.
			String[] elements = proxies.split( "PROXY" );
			if( elements.length > 1 ) {
				elements = elements[1].split( ":" );
				currentProxy = new EMRSProxy();
				currentProxy.setHost( elements[0].trim() );
				// The port ends at the ';' before any fallback entry, as in "PROXY host:8080; DIRECT"
				currentProxy.setPort( Integer.valueOf(elements[1].split(";")[0].trim()).intValue() );
			}
                } catch (Exception e) {
                	Trace.println (79, Level.SEVERE, "An exception has occurred" + e.getMessage());
                	// Every failure, whether I/O, script, cast or number parsing, is reported as
                	// the single PAC resolution error; the cause is logged only to Trace.
                	throw new EMRSException( EMRSException.ERROR_IN_RESOLVING_PAC_URL, Resource.getString("ERROR_IN_RESOVLING_PAC_URL") );
		}
		// Null when the script result has no PROXY entry, meaning a direct connection.
		return currentProxy;
	}

} // end EMRSRuntimeManager
