/*
 * Gets a session key from the server with an HTTPS GET, then uploads a file (or a test payload)
 * with a multipart POST whose URI carries that key, all through one HTTPClient. Each public method
 * builds its URI and JSON descriptor from Resource patterns, the server's access points and the
 * device node. At most one EMRSException is gathered, from a bad URI, from handleException's
 * mapping of a thrown exception, or from createHTTPException's mapping of the status left in the
 * HTTPClient's response headers, and it is thrown after the attempt. The key from getSession or
 * getTestSession is what callers pass to the upload methods.
 */
package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.trace.Trace;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

@SuppressWarnings("nls")
public class PhoneHomeClient implements EMRSConstants {

	private final EMRSServer m_Server;
	/**
	 * Owned by this client; every call here goes through it and then reads its headers, so those
	 * headers always describe this instance's latest request.
	 */
	private final HTTPClient m_HTTPClient;
	private final SADeviceNode m_SADeviceNode;

	public PhoneHomeClient(EMRSServer server, EMRSProxy proxy,SADeviceNode saDeviceNode) {
		m_Server = server;
		m_HTTPClient = new HTTPClient(proxy);
		m_SADeviceNode = saDeviceNode;
	}

	/**
	 * Returns a non-null key or throws; a null key with no thrown exception is turned into an
	 * exception from the status the server or proxy answered with.
	 */
	public String getSession() throws EMRSException {
		String sessionKey = null;
		URI sessionKeyURI = null;
		EMRSException emrsException = null;
		Trace.println(111,Level.FINEST,"Creating getSession uri");
		try {
			// The pattern gets the session-key access point, the filer host name from getFiler and
			// the device's world wide name, in that order.
			sessionKeyURI = new URI(MessageFormat.format(Resource.getString("SESSION_KEY_URI"),
					 								 m_Server.getSessionKeyAccessPoint(),
					 								 getFiler(m_SADeviceNode),
					 								 m_SADeviceNode.getWorldWideName()));
			sessionKey = getSession(sessionKeyURI);
		} catch (URISyntaxException use) {
			Trace.println(111,Level.SEVERE,"Incorrect URI for session key request");
			Trace.printStackTrace(111,Level.SEVERE,use);
			EMRSLogger.getInstance().log(Level.SEVERE, m_SADeviceNode.getName(),m_SADeviceNode.getWorldWideName(),
									m_Server.getName(), "Incorrect URI for get:", use);
			emrsException = new EMRSException(EMRSException.ERROR_URI_SYNTAX,Resource.getString("ERROR_URI_SYNTAX"));
		} catch (Exception e) {
			Trace.println(111,Level.SEVERE,"Generic exception in getSession");
			Trace.printStackTrace(111,Level.SEVERE,e);
			EMRSLogger.getInstance().log(Level.SEVERE, m_SADeviceNode.getName(),m_SADeviceNode.getWorldWideName(),
									m_Server.getName(), "Exception during getSession:", e);
			// handleException returns null for exception types it does not list, and the null-key
			// check below then builds the exception from the response headers instead.
			emrsException = handleException(e);
		}

		if (sessionKey == null && emrsException == null) { //Blank response. Server didn't return session .
			Trace.println(111,Level.SEVERE,"Server didn't returned a session key");
			// If the proxy CONNECT failed, no request reached the server and these headers are the
			// proxy's, so a 407 from the proxy is reported here as proxy authentication required.
			emrsException = createHTTPException(m_HTTPClient.getResponseHeaders(),m_Server.getSessionKeyAccessPoint());
		}
		//throw exception if set
		if (emrsException != null) {
			throw emrsException;
		}

		Trace.println(111,Level.FINEST,"Session Key received");
		return sessionKey;
	}

	/**
	 * Works like getSession, but the local host name takes the filer's place and a literal "WWN"
	 * stands for the world wide name, so no device link path is needed.
	 */
	public String getTestSession() throws EMRSException {
		String sessionKey = null;
		URI sessionKeyURI = null;
		EMRSException emrsException = null;
		Trace.println(111,Level.FINEST,"Creating getTestSession uri");
		try {
			// If the local host name cannot be resolved, getLocalHost throws UnknownHostException,
			// which handleException maps to ERROR_UNKNOWN_HOST.
			sessionKeyURI = new URI(MessageFormat.format(Resource.getString("TEST_SESSION_KEY_URI"),
					 								 m_Server.getSessionKeyAccessPoint(),
					 								 InetAddress.getLocalHost().getHostName(),"WWN"));
			sessionKey = getSession(sessionKeyURI);
		} catch (URISyntaxException use) {
			Trace.println(111,Level.SEVERE,"Incorrect URI for test session key.");
			Trace.printStackTrace(111,Level.SEVERE,use);
			EMRSLogger.getInstance().log(Level.SEVERE, "Test","Test",m_Server.getName(), "Incorrect URI for getTestSession:", use);
			emrsException = new EMRSException(EMRSException.ERROR_URI_SYNTAX,Resource.getString("ERROR_URI_SYNTAX"));
		} catch (Exception e) {
			Trace.println(111,Level.SEVERE,"Generic exception in getTestSession");
			Trace.printStackTrace(111,Level.SEVERE,e);
			EMRSLogger.getInstance().log(Level.SEVERE, "Test","Test",m_Server.getName(), "Exception during getTestSession:", e);
			emrsException = handleException(e);
		}

		if (sessionKey == null && emrsException == null) { //Blank response. Server didn't return session .
			Trace.println(111,Level.SEVERE,"Server didn't returned a test session");
			emrsException = createHTTPException(m_HTTPClient.getResponseHeaders(),m_Server.getSessionKeyAccessPoint());
		}
		//throw exception if set
		if (emrsException != null) {
			throw emrsException;
		}

		Trace.println(111,Level.FINEST,"Test Session Key received");
		return sessionKey;
	}

	/**
	 * Returns true only when the POST answers 200; any other outcome throws, so false is never
	 * returned.
	 */
	public boolean uploadContent(String sessionKey,File file) throws EMRSException {
		boolean result = false;
		// Starts as a non-status value so that, when the post throws, the HTTP_OK check fails and
		// the exception already set is the one thrown.
		String response = " ";
		URI postURI = null;
		EMRSException emrsException = null;

		//Add upload file details to hashmap
		Map<String,String> uploadMapping = getUploadDetails(file);
		// The upload kind ("get") picks the server path, while partDesc and fileName describe the
		// file inside the JSON part.
		try {
			String uploadRequest = MessageFormat.format(Resource.getString("UPLOAD_REQUEST_URI"),
																			m_Server.getUploadAccessPoint(),
																			uploadMapping.get("get"),
																			getFiler(m_SADeviceNode),
																			m_SADeviceNode.getWorldWideName(),
																			sessionKey);

			String jsonPayload = MessageFormat.format(Resource.getString("UPLOAD_CONTENT_DESCRIPTOR"),
																			new Date(),
																			m_SADeviceNode.getWorldWideName(),
																			InetAddress.getLocalHost().getHostName(),
																			InetAddress.getLocalHost().getHostAddress(),
																			m_SADeviceNode.getName(),
																			uploadMapping.get("partDesc"),
																			uploadMapping.get("fileName"));

			postURI = new URI(uploadRequest);
			// The file is sent as the second multipart part after the JSON; the returned value is
			// the status code, or null if the headers held none.
			response = m_HTTPClient.post(postURI, jsonPayload,file);
		} catch (URISyntaxException use) {
			Trace.println(111,Level.SEVERE,"Incorrect URI for upload request");
			Trace.printStackTrace(111,Level.SEVERE,use);
			EMRSLogger.getInstance().log(Level.SEVERE, m_SADeviceNode.getName(),m_SADeviceNode.getWorldWideName(),
									m_Server.getName(),"Incorrect URI for upload:", use);
			emrsException = new EMRSException(EMRSException.ERROR_URI_SYNTAX,Resource.getString("ERROR_URI_SYNTAX"));
		} catch (Exception e) {
			Trace.println(111,Level.SEVERE,"Generic error during upload");
			Trace.printStackTrace(111,Level.SEVERE,e);
			EMRSLogger.getInstance().log(Level.SEVERE, m_SADeviceNode.getName(),m_SADeviceNode.getWorldWideName(),
									m_Server.getName(), "Exception during upload:", e);
			emrsException = handleException(e);
		}

		if (HTTPClient.HTTP_OK.equals(response)) {
			Trace.println(111,Level.FINE,"Upload successful");
			result = true;
		} else {
			// An exception from the catch blocks wins; only a clean call with a non-200 status is
			// mapped from the headers.
			if (emrsException == null) {
				Trace.println(111,Level.SEVERE,"Upload failed. Creating exception");
				emrsException = createHTTPException(m_HTTPClient.getResponseHeaders(),m_Server.getUploadAccessPoint());
			}
		}
		//throw exception if set
		if (emrsException != null) {
			throw emrsException;
		}
		return result;
	}

	/**
	 * Sends only the JSON descriptor with no file part, using fixed storage-profile values, to
	 * check that upload with the given key succeeds.
	 */
	public boolean testUploadContent(String sessionKey) throws EMRSException {
		boolean result = false;
		String response = " ";
		URI postURI = null;
		EMRSException emrsException = null;

		try {
			String uploadRequest =
					MessageFormat.format(	Resource.getString("UPLOAD_REQUEST_URI"),
														m_Server.getUploadAccessPoint(),
														"storage_profiles",
														InetAddress.getLocalHost().getHostName(),
														"WWN",
														sessionKey);

			String jsonPayload =
					MessageFormat.format(	Resource.getString("UPLOAD_CONTENT_DESCRIPTOR"),
															new Date(),
															"WWN",
															InetAddress.getLocalHost().getHostName(),
															InetAddress.getLocalHost().getHostAddress(),
															"ArrayLabel",
															"Storage Array Profile",
															"storage_profiles.txt");

			postURI  = new URI(uploadRequest);
			// The two-argument post passes a null file, so the body holds just the JSON part and
			// the closing boundary.
			response = m_HTTPClient.post(postURI, jsonPayload);
		} catch (URISyntaxException use) {
			Trace.println(111,Level.SEVERE,"Incorrect URI for test upload request");
			Trace.printStackTrace(111,Level.SEVERE,use);
			EMRSLogger.getInstance().log(Level.SEVERE, "Test","Test",m_Server.getName(), "Incorrect URI for test upload:", use);
			emrsException = new EMRSException(EMRSException.ERROR_URI_SYNTAX,Resource.getString("ERROR_URI_SYNTAX"));
		} catch (Exception e) {
			Trace.println(111,Level.SEVERE,"Generic error during test upload");
			Trace.printStackTrace(111,Level.SEVERE,e);
			EMRSLogger.getInstance().log(Level.SEVERE, "Test","Test",m_Server.getName(), "Exception during testUpload:", e);
			emrsException = handleException(e);
		}

		if (HTTPClient.HTTP_OK.equals(response)) {
			Trace.println(111,Level.FINE,"Test Upload successful");
			result = true;
		} else {
			if (emrsException == null) {
				Trace.println(111,Level.SEVERE,"Test upload failed. Creating exception");
				emrsException = createHTTPException(m_HTTPClient.getResponseHeaders(),m_Server.getUploadAccessPoint());
			}
		}
		//throw exception if set
		if (emrsException != null) {
			throw emrsException;
		}
		return result;
	}

	//get session key from supplied URI by establishing a HTTP connection
	private String getSession(URI uri) throws KeyManagementException, NoSuchAlgorithmException,UnknownHostException, IOException {
		char response[] = null;
		String sessionKey = null;

		// A null body means the response had no Content-Length header or the connection could not
		// be made.
		response = m_HTTPClient.get(uri);
		if (response != null) {
			String str = new String(response).trim(); //remove unnecessary spaces
			if (str.contains("sessionKey=")) {
				// The key is everything after the first "sessionKey=" in the trimmed body, so
				// "status=ok sessionKey=abc123\n" yields "abc123"; if nothing follows the marker
				// the result is an empty string, which callers accept as a key.
				sessionKey = str.substring(str.indexOf("sessionKey=")+"sessionKey=".length());
			}
		}
		return sessionKey;
	}

	/**
	 * Maps a thrown exception to an EMRSException code; types not listed here give null.
	 */
	private EMRSException handleException(Exception e) {
		EMRSException exception = null;

		if (e instanceof NoSuchAlgorithmException) {
			exception = new EMRSException(EMRSException.ERROR_UNKNOWN,MessageFormat.format(Resource.getString("ERROR_UNKNOWN"),e.getMessage()));
		} else if (e instanceof KeyManagementException) {
			exception = new EMRSException(EMRSException.ERROR_UNKNOWN,MessageFormat.format(Resource.getString("ERROR_UNKNOWN"),e.getMessage()));
		} else if (e instanceof UnknownHostException) {
			// UnknownHostException is an IOException, so it must be tested before the IOException
			// branch or it would be reported as a connection error.
			exception = new EMRSException(EMRSException.ERROR_UNKNOWN_HOST,Resource.getString("ERROR_UNKNOWN_HOST"));
		} else if (e instanceof IOException) {
			// Certificate failures are recognized by the exception message or a CertificateException cause.
			Throwable cause = e;
			// Walks the cause chain; cause ends non-null only if some link is a
			// CertificateException, for example an SSL handshake failure wrapping a certificate
			// check error.
			while (cause != null && !(cause instanceof CertificateException)) {
				cause = cause.getCause();
			}
			if (cause != null || (e.getMessage() != null && e.getMessage().contains("CertificateException"))) {
				Trace.println(111,Level.SEVERE,"CertificateException");
				exception = new EMRSException(EMRSException.ERROR_CERTIFICATE,Resource.getString("ERROR_CERTIFICATE"));
			} else {
				Trace.println(111,Level.SEVERE,"Generic IOException");
				exception = new EMRSException(EMRSException.ERROR_CONNECTION,Resource.getString("ERROR_CONNECTION"));
			}
		}
		return exception;
	}

	/**
	 * Chooses an error from the status code in the last response headers, with the session-key and
	 * upload calls told apart by which access point is passed.
	 */
	private EMRSException createHTTPException(Map<String,String> map, String accessLocation) {
		boolean isSessionKeyCall = false;
		String proxyHost = "";
		String description = null;
		String statusCode = null;
		EMRSException exception = null;

		// Compared by value, so an upload access point equal to the session-key one is treated as
		// a session-key call.
		if (accessLocation.equals(m_Server.getSessionKeyAccessPoint())) {
			isSessionKeyCall = true;
		}

		// Null when the last response had no status line, for example after an exception; that
		// case falls to the generic branch below.
		statusCode = map.get(HTTPClient.STATUS_CODE);

		Trace.println(111,Level.INFO,"Creating HTTP Exception for:"+statusCode);
		if (HTTPClient.HTTP_AUTHENTICATION_REQUIRED.equals(statusCode)) {
			if (m_HTTPClient.getProxy() != null) {
				proxyHost = m_HTTPClient.getProxy().getHost();
			}
			Trace.println(111,Level.SEVERE,"HTTP_AUTHENTICATION_REQUIRED");
			exception = new EMRSException(EMRSException.ERROR_AUTHENTICATION_REQUIRED,MessageFormat.format(Resource.getString("ERROR_AUTHENTICATION_REQUIRED"), proxyHost));
		} else if (HTTPClient.HTTP_NOT_FOUND.equals(statusCode)) {
			Trace.println(111,Level.SEVERE,"HTTP_FORBIDDEN");
			exception = new EMRSException(EMRSException.ERROR_RESOURCE_NOT_FOUND,Resource.getString("ERROR_RESOURCE_NOT_FOUND"));
		} else if (HTTPClient.HTTP_OK.equals(statusCode) && isSessionKeyCall) {
			Trace.println(111,Level.SEVERE,"Session key null");
			exception = new EMRSException(EMRSException.ERROR_SESSION_KEY_NULL,Resource.getString("ERROR_SESSION_KEY_NULL"));
		} else if (HTTPClient.HTTP_SERVER_ERROR.equals(statusCode) && (!isSessionKeyCall)) {
			Trace.println(111,Level.SEVERE,"HTTP_SERVER_ERROR");
			exception = new EMRSException(EMRSException.ERROR_UPLOAD_SERVER_INTERNAL,Resource.getString("ERROR_UPLOAD_SERVER_INTERNAL"));
		} else {
			Trace.println(111,Level.SEVERE,"Generic HTTP Exception");
			description = map.get(HTTPClient.STATUS_DESCRIPTION);
			// The generic message carries the status code, the server's description and the access
			// point, any of which may be null.
			exception = new EMRSException(EMRSException.ERROR_HTTP_GENERIC,MessageFormat.format(Resource.getString("ERROR_HTTP_GENERIC"), statusCode,description,accessLocation));
		}
		return exception;
	}

	/**
	 * Picks the upload kind by file name: a name containing "support_bundle.zip", for example
	 * "array1_support_bundle.zip", becomes kind support_bundle sent as "support_bundle.zip"; a
	 * name containing both markers takes this first branch.
	 */
	private Map<String,String> getUploadDetails(File file) {
		Map<String,String> uploadMap = new HashMap<String,String>(3);
		Trace.println(111,Level.INFO,"Upload file:"+file.getName());

		if (file.getName().contains("support_bundle.zip")) {
			uploadMap.put("get","support_bundle");
			uploadMap.put("fileName","support_bundle.zip");
			uploadMap.put("partDesc","Storage Array Support Bundle");
		} else if (file.getName().contains("storage_profiles.txt")) {
			uploadMap.put("get","storage_profiles");
			uploadMap.put("fileName","storage_profiles.txt");
			uploadMap.put("partDesc","Storage Array Profile");
		} else {
			// Any other file is sent as a storage profile but keeps its own name in the
			// descriptor.
			uploadMap.put("get","storage_profiles");
			uploadMap.put("fileName",file.getName());
			uploadMap.put("partDesc","Storage Array Profile");
		}

		return uploadMap;
	}

	/** Gets the trimmed host name of the device's first link path with status 0, or an empty string. */
	private String getFiler(SADeviceNode saDeviceNode) {
		String filer = "";
		// Reads the link paths of m_SADeviceNode and takes the first one, in array order, whose
		// status is 0; if the list is null or none has status 0, the empty string is returned.
		SALinkPathImpl[] linkPathList = m_SADeviceNode.getLinkPathList();
		if (linkPathList != null) {
			for (SALinkPathImpl linkPath : linkPathList) {
				if (linkPath.getLinkPathStatus() == 0) {
					filer = linkPath.getHostName();
					if (filer != null) {
						filer = filer.trim();
					}
					break;
				}
			}
		}
		Trace.println(111,Level.FINER,"Filer:"+filer);
		return filer;
	}
}
