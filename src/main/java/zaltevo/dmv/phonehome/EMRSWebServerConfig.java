/*
 * Loads the enterprise management server list from an XML file under the installation folder, at
 * construction time. parseDoc walks the document with traverseNode, which recurses through the
 * configuration, server-list and server container elements. Each server element adds a new
 * EMRSServer to the list and makes it current. Leaf elements then fill fields of that current
 * server or set the config version. Tag names come from Resource, not literals.
 */
package zaltevo.dmv.phonehome;

import zaltevo.dmv.util.DmvUtilities;
import zaltevo.trace.Trace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EMRSWebServerConfig 
{
	private static final String DIRNAME = "/monitor/EMRSConfig";
	private static final String SEP = System.getProperty("file.separator");
	private static final String EMRSCONFIG_FILENAME = "EMRSConfig.xml";
	/**
	 * Collection intervals are configured in hours and scaled by this; for example 24 becomes
	 * 86,400,000 ms, matching a daily schedule.
	 */
	private static final int ONE_HOUR_IN_MILLISECONDS = 3600000;

	private List<EMRSServer> m_EMRSServerList;
	/**
	 * The server most recently opened during traversal; leaf tags are written into it, so they
	 * must sit inside a server element.
	 */
	private EMRSServer m_EMRSServer;
	/**
	 * Remains null if the document has no non-empty version element.
	 */
	private String m_EMRSConfigVersion;
	
	public EMRSWebServerConfig () throws IOException
	{
		m_EMRSServerList = new ArrayList<EMRSServer>();
		
		Trace.println(111, Level.INFO, "Inside the EMRSWebServerConfig constructor");
		//Parse the EMRSConfig.xml file
		XMLManager xmlManager = new XMLManager(
			 new File(DmvUtilities.getInstallationFolder(), DIRNAME + SEP + EMRSCONFIG_FILENAME));
		Document doc = xmlManager.read();
		parseDoc(doc);
	}	
	
	public List<EMRSServer> getEMRSServers()
	{
		return m_EMRSServerList;
	}
	
	public String getEMRSConfigVersion()
	{
		return m_EMRSConfigVersion;
	}	
	
	private void parseDoc (Document doc)
	{
		Element rootElement = doc.getDocumentElement();
		traverseNode(rootElement);
	}
	
	 /**
	  * Only element nodes with at least one child are handled, so empty elements and text or
	  * comment nodes are skipped without changing any state.
	  */
	 public void traverseNode(Node currentNode){
		 
		 if (currentNode.getNodeType() == Node.ELEMENT_NODE && null != currentNode.getFirstChild()) 
		 {
			 if (currentNode.getNodeName().equals(Resource.getString("XML_EMRSCONFIG_TAG")) || 
				 currentNode.getNodeName().equals(Resource.getString("XML_EMRSSERVER_TAG")) ||
				 currentNode.getNodeName().equals(Resource.getString("XML_EMRSSERVERLIST_TAG")))
			 {
				 NodeList nodeList = currentNode.getChildNodes();
				 if (currentNode.getNodeName().equals(Resource.getString("XML_EMRSSERVER_TAG")))
				 {
					 // Added to the list before its children are visited, so the list keeps
					 // document order even while fields are still being filled.
					 m_EMRSServer = new EMRSServer();
					 m_EMRSServerList.add(m_EMRSServer);
				 }
				 
				 for (int i=0; i<nodeList.getLength(); i++)
					 traverseNode(nodeList.item(i));
			 }
			 else if (currentNode.getNodeName().equals(Resource.getString("XML_EMRSCONFIG_VERSION_TAG")))
			 {
				 // Takes the text of the first child only; for leaf tags this is the element's
				 // text content.
				 m_EMRSConfigVersion = currentNode.getFirstChild().getNodeValue();
			 }
			 else if (currentNode.getNodeName().equals(Resource.getString("XML_SESSIONKEY_ACCESS_POINT_TAG")))
			 {
				//Get the value of m_SessionKeyAccessPoint
				 m_EMRSServer.setSessionKeyAccessPoint(currentNode.getFirstChild().getNodeValue());
			 }

			 else if (currentNode.getNodeName().equals(Resource.getString("XML_UPLOAD_ACCESS_POINT_TAG")))
			 {
				//Get the value of m_UploadAccessPoint
				 m_EMRSServer.setUploadAccessPoint(currentNode.getFirstChild().getNodeValue());
			 }
			 else if(currentNode.getNodeName().equals(Resource.getString("XML_COLLECTIONINTERVAL_TAG")))
			 {
			 	//Get the collection interval in accordance to millis
			 	m_EMRSServer.setCollectionInterval((Long.valueOf(currentNode.getFirstChild().getNodeValue())) * ONE_HOUR_IN_MILLISECONDS);
			 }
			 else if (currentNode.getNodeName().equals(Resource.getString("XML_UPLOADCONTENT_TAG")))
			 {
				 // "Support_Bundle" maps to type 2 and "Profile" maps to type 1.
				 if (currentNode.getFirstChild().getNodeValue().equals("Support_Bundle"))
				 {
					 m_EMRSServer.setUploadContentType(EMRSServer.EMRS_UPLOAD_CONTENT_SUPPORTBUNDLE);
				 }
				 else
				 {
					 // Any other value leaves the content type unchanged, which is zero for a
					 // newly created server.
					 if (currentNode.getFirstChild().getNodeValue().equals("Profile"))
						 m_EMRSServer.setUploadContentType(EMRSServer.EMRS_UPLOAD_CONTENT_STORAGE_ARRAY_PROFILE);
				 }
			 }
			 // parsing time zone
			 else if(currentNode.getNodeName().equals(Resource.getString("XML_SERVER_TIME_ZONE_TAG")))
			 {
				 m_EMRSServer.setServerTimeZone(currentNode.getFirstChild().getNodeValue());
			 }
			 // parsing maintenance day
			 else if(currentNode.getNodeName().equals(Resource.getString("XML_SERVER_MAINTENANCE_DAY_TAG")))
			 {
				 m_EMRSServer.setServerMaintenanceDay(currentNode.getFirstChild().getNodeValue());
			 }
		}
	 }
}
