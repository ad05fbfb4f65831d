package zaltevo.dmv.phonehome;

import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.xml.bind.DatatypeConverter;

/**
 * Minimal HTTPS client that writes raw HTTP/1.1 requests over an SSL socket, optionally tunnelled
 * through a proxy with CONNECT. The last call's response headers live in instance state, so an
 * instance should serve one request at a time. A concurrent call overwrites the other call's
 * headers.
 */
@SuppressWarnings("nls")
public class HTTPClient {

	// HTTP Response codes
	public static final String HTTP_OK = "200";
	public static final String HTTP_AUTHENTICATION_REQUIRED = "407"; //proxy authentication required

	public static final String HTTP_NOT_FOUND = "404";
	public static final String HTTP_SERVER_ERROR = "500";

	// Status code
	public static final String STATUS_CODE = "status";
	public static final String STATUS_DESCRIPTION = "description";

	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_LENGTH = "Content-Length";

	private static final int SSL_PORT = 443;
	private static final String CR_LF = "\r\n";
	private static final String TWO_DASH = "--";
	private static final String BOUNDARY = "NOTIFICATION_PART_BOUNDARY";
	private static final int CHUNK_SIZE = 1024;


	/* Setting timeout for socket */
	private static final int TIME_OUT = 180000; // 3 minutes
	/**
	 * Each readHeaders call replaces this map rather than refilling it. After a refused proxy
	 * handshake it holds the proxy's reply, which is how callers get to see a 407.
	 */
	private Map<String,String> m_HeaderMap;
	private final EMRSProxy m_Proxy;

	public HTTPClient(EMRSProxy proxy) {
		m_Proxy = proxy;
		m_HeaderMap= new HashMap<String,String>();
	}

	/**
	 * This method creates a socket connection to the host using the supplied
	 * URI. It then makes a get request to that host.
	 *
	 * @param uri
	 * @return char[]  Response body returned by the host, or null if there is none.
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public char[] get(URI uri) throws KeyManagementException, NoSuchAlgorithmException, UnknownHostException, IOException {
		// Returns null when the proxy refuses the tunnel, when the status is not 200, or when no
		// Content-Length header is sent.
		char[] response = null;
		SSLSocket socket;
		BufferedReader reader;
		StringBuffer request = new StringBuffer();

		// clear contents of  m_HeaderMap variable
		clearHeaders();

		Trace.println(111,Level.FINE,"URI Path:" + uri.getPath());
		// A URI without an explicit port has getPort() == -1, so the connection goes to 443.
		socket = connect(uri.getHost(), (uri.getPort() == -1 ? SSL_PORT : uri.getPort()));
		// connect returns null only when the proxy refuses the CONNECT. Then no request is sent.
		if (socket != null) {
			Trace.println(111,Level.FINEST,"creating GET request");

			// The request line carries the whole URI, including scheme, host and query, not just
			// the path.
			request.append("GET ").append(uri.toString()).append(" HTTP/1.1").append(CR_LF); //request-line
			request.append("Host: "+uri.getHost() + CR_LF); //host request-header
			request.append(CR_LF); //trailing CR-LF
			Trace.println(111,Level.FINER,"Writing:"+request.toString());
			writeToStream(socket.getOutputStream(), request.toString());

			reader = new BufferedReader (new InputStreamReader(socket.getInputStream()));

			// readHeaders collects header fields only for status 200, so Content-Length can only
			// be present on success.
			m_HeaderMap = readHeaders(reader);

			// Read response body only if HTTP_OK and CONTENT_LENGTH != null
			if (m_HeaderMap.get(CONTENT_LENGTH) != null) {
				// A non-numeric Content-Length makes Integer.valueOf throw NumberFormatException,
				// which is unchecked.
				response = readFromStream(reader, Integer.valueOf(m_HeaderMap.get(CONTENT_LENGTH)));
			}
			reader.close();
			socket.close();
		}
		if (response != null && response.length > 0) {
			Trace.println(111,Level.FINE,"GET response length:"+response.length);
		}
		return response;
	}

	/**
	 * This method creates a socket connection to the host using the supplied
	 * URI. It then makes a post request to that host.
	 *
	 * @param uri
	 * @return String HTTP status code returned by the host.
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public String post(URI uri, String jsonPayload, File file) throws KeyManagementException, NoSuchAlgorithmException, UnknownHostException, IOException {
		// Returns the status code of the last reply read, or null if no status line was read.
		SSLSocket socket;
		BufferedReader reader;
		long contentLength = 0L;

		// clear contents of  m_HeaderMap variable
		clearHeaders();

		Trace.println(111,Level.FINE,"URI Path:" + uri.getPath());
		socket = connect(uri.getHost(), (uri.getPort() == -1 ? SSL_PORT : uri.getPort()));
		if (socket != null) {
			Trace.println(111,Level.FINEST,"creating post request");
			String firstPart = createFirstPart(jsonPayload);
			//closing boundary: "-- + BOUNDARY + --"
			String lastPart = TWO_DASH + BOUNDARY + TWO_DASH;
			if(file != null) {
				// The file bytes are followed by a CRLF before the closing boundary, hence the
				// extra 2.
				contentLength = file.length() + CR_LF.length();
			}

			// This is the body length as sent, in bytes. firstPart is 92 bytes plus the JSON in
			// UTF-8, and lastPart is 30. A 100-byte JSON with a 1000-byte file gives 192 + 1002 + 30 =
			// 1224; without a file it is 222. The ASCII parts go by writeBytes, one byte per char.
			contentLength += (firstPart.getBytes(StandardCharsets.UTF_8).length + lastPart.length());
			Trace.println(111,Level.FINEST,"contentLength:"+contentLength);

			//****** Create request and status header
			String requestHeader = createPOSTRequestHeader(uri,contentLength);

			// The write order must match the length computed above: header, first part, file
			// bytes, CRLF, closing boundary.
			DataOutputStream requestStream = new DataOutputStream(socket.getOutputStream());
			requestStream.writeBytes(requestHeader.toString());
			requestStream.write(firstPart.getBytes(StandardCharsets.UTF_8));
			if(file != null) {
				writeFileToStream(requestStream,file);
				requestStream.writeBytes(CR_LF);
			}
			requestStream.writeBytes(lastPart);

			// Only the status line and, for 200, the header fields are read. Any response body is
			// left unread when the socket closes.
			reader = new BufferedReader (new InputStreamReader(socket.getInputStream()));
			m_HeaderMap = readHeaders(reader);
			reader.close();
			socket.close();

		}
		// After a refused proxy handshake this is the proxy's status, not the target's.
		return m_HeaderMap.get(STATUS_CODE);
	}

	/**
	 * This method creates a socket connection to the host using the supplied
	 * URI. It then makes a post request to that host.
	 *
	 * @param uri
	 * @return String HTTP status code returned by the host.
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public String post(URI uri, String jsonPayload) throws KeyManagementException, NoSuchAlgorithmException, UnknownHostException, IOException {
		return post(uri, jsonPayload,null);
	}

	public Map<String,String> getResponseHeaders() {
		return m_HeaderMap;
	}

	public EMRSProxy getProxy() {
		return m_Proxy;
	}

	private void clearHeaders() {
		m_HeaderMap.clear();
	}

	// SSL support
	private SSLSocket connect(String host, int port) throws KeyManagementException, NoSuchAlgorithmException, UnknownHostException, IOException {
		// A direct connection either returns a socket or throws. Null comes only from a failed
		// tunnel handshake.
		SSLSocket socket = null;
		SSLSocketFactory socketFactory;
		Socket tunnel;
		Trace.println(111,Level.FINE,"connecting to host:" + host + " port:" + port);
		SSLContext sslc = SSLContext.getInstance("SSL");

		sslc.init(PhoneHomeKeyManager.getKeyManagers(), getTrustManagers(), new SecureRandom());
		// This replaces the default factory for every HttpsURLConnection in the JVM, not only for
		// this client. The socket below is taken from that default.
		HttpsURLConnection.setDefaultSSLSocketFactory(sslc.getSocketFactory());

		socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

		if (m_Proxy == null) {
			Trace.println(111,Level.FINEST,"Trying direct connection");
			socket = (SSLSocket) socketFactory.createSocket(host,port);
		} else {
			Trace.println(111,Level.FINEST,"Connection through proxy");
			tunnel = new Socket(m_Proxy.getHost(), m_Proxy.getPort());
			// The timeout also bounds the wait for the proxy's reply to CONNECT, which happens
			// before TLS starts.
			tunnel.setSoTimeout(TIME_OUT);
			if (doTunnelHandshake(tunnel, host, port)) {
				Trace.println(111,Level.FINEST,"Proxy handshake successful. Connecting to host");
				// autoClose is true, so closing the SSL socket also closes the tunnel. Host and
				// port name the target for the TLS handshake, not the proxy.
				socket = (SSLSocket) socketFactory.createSocket(tunnel, host, port, true);
			}
		}
		if (socket != null) {
			socket.setSoTimeout(TIME_OUT);
		}
		return socket;
	}

	public TrustManager[] getTrustManagers() {
		TrustManager tm[] = new PhoneHomeTrustManager[1];
		tm[0] = new PhoneHomeTrustManager();
		return tm;
	}

	//Tunneling through proxy with a CONNECT request
	private boolean doTunnelHandshake(Socket tunnel, String host, int port) throws IOException {
		// Succeeds only when the proxy answers the CONNECT with exactly status 200.
		boolean success = false;

		Trace.println(111,Level.FINEST,"Connecting to proxy");
		Writer out = new OutputStreamWriter(tunnel.getOutputStream(), "US-ASCII");
		//request-line
		String connect = "CONNECT "+ host + ":" + port + " " + "HTTP/1.1"+ CR_LF;
		out.write(connect);

		//http header
		//send auth only if credentials not null
		if ((m_Proxy != null) && (m_Proxy.getUserName() != null && m_Proxy.getPassword() != null)) {
			Trace.println(111,Level.FINEST,"Proxy has username and password");
			String credentials = m_Proxy.getUserName() + ":"+ m_Proxy.getPassword();
			// Basic scheme means Base64 of "user:password", encoded with the platform default
			// charset. It is sent only when both values are non-null.
			out.write("Proxy-Authorization: Basic " + DatatypeConverter.printBase64Binary(credentials.getBytes())+ CR_LF);
		}
		// The blank line ends the CONNECT request, and the proxy will not answer before it
		// arrives.
		out.write(CR_LF);
		out.flush();

		BufferedReader in = new BufferedReader(new InputStreamReader(tunnel.getInputStream(), "US-ASCII"));
		// The proxy's reply stays in m_HeaderMap whether or not the tunnel is established.
		m_HeaderMap = readHeaders(in);

		//HTTP/1.x 200 Connection established
		if (m_HeaderMap.get(STATUS_CODE) != null && m_HeaderMap.get(STATUS_CODE).equals(HTTP_OK)) {
			Trace.println(111,Level.FINEST,"Proxy handshake successful");
			success = true;
		}
		return success;
	}

	private String createFirstPart(String jsonPayload) {
		// Builds the opening of the multipart body: the text/plain JSON part, then the delimiter
		// and empty header block of the file part. With BOUNDARY's 26 characters, the fixed text
		// comes to 92 characters.
		StringBuffer requestContent = new StringBuffer();

		requestContent.append(TWO_DASH).append(BOUNDARY);
		requestContent.append(CR_LF);

		requestContent.append(CONTENT_TYPE).append(": ").append("text/plain");
		requestContent.append(CR_LF);

		// This blank line separates the part headers from the JSON. Without it, the JSON would be
		// parsed as headers.
		requestContent.append(CR_LF); //needed
		requestContent.append(jsonPayload);
		requestContent.append(CR_LF);
		requestContent.append(TWO_DASH).append(BOUNDARY);
		requestContent.append(CR_LF);
		// This is the empty header block of the file part, so the file bytes follow directly.
		requestContent.append(CR_LF);  //needed

		Trace.println(111,Level.FINER,"firstPart:\n"+requestContent.toString());

		return requestContent.toString();
	}

	private String createPOSTRequestHeader(URI uri,long contentLength) {
		// Content-Length must equal the exact body byte count. The boundary named here must match
		// the one written in the body.
		StringBuffer requestHeader = new StringBuffer();

		requestHeader.append("POST ");
		requestHeader.append(uri.toString());
		requestHeader.append(" HTTP/1.1");
		requestHeader.append(CR_LF);  //needed //http request-line

		requestHeader.append("Host: ");
		requestHeader.append(uri.getHost()); //http host header
		requestHeader.append(CR_LF);

		requestHeader.append(CONTENT_TYPE).append(": ");
		requestHeader.append("multipart/mixed; ");
		requestHeader.append("boundary=").append(BOUNDARY);
		requestHeader.append(CR_LF);

		requestHeader.append(CONTENT_LENGTH).append(": ");
		requestHeader.append(contentLength); //http content-length header
		requestHeader.append(CR_LF);

		// The blank line ends the header section, and the body follows immediately.
		requestHeader.append(CR_LF); //needed for last attribute header

		Trace.println(111,Level.FINER,"POST header:\n"+requestHeader.toString());

		return requestHeader.toString();
	}

	private void writeToStream(OutputStream stream, String data) throws IOException {
		Writer out = new OutputStreamWriter(stream, "US-ASCII");
		out.write(data);
		out.flush();
	}

	private void writeFileToStream(DataOutputStream stream,File file) throws FileNotFoundException, IOException {
		// Exactly file.length() bytes must be written, because Content-Length was computed from
		// that value. Each pass moves at most CHUNK_SIZE bytes.
		FileInputStream fileIn = new FileInputStream(file);
		int i = 0;
		int chunk = CHUNK_SIZE;
		byte[] buffer = new byte[CHUNK_SIZE];
		for (long n = 0; n < file.length(); n += chunk) {
			if (fileIn.available() < CHUNK_SIZE) {
				chunk = fileIn.available();
			} else {
				chunk = CHUNK_SIZE;
			}
			fileIn.read(buffer, 0, chunk);
			stream.write(buffer, 0, chunk);
		}
		fileIn.close();
	}

	private char[] readFromStream(BufferedReader reader, int responseLength) throws IOException {
		// Reads the chars of up to responseLength bytes (counted in the charset the reader decodes
		// with) and stops early at end of stream, so the result may be shorter. A length of 0
		// yields an empty array.
		if (responseLength < 0) {
			throw new IOException("Invalid " + CONTENT_LENGTH + ": " + responseLength);
		}
		// Initial capacity is capped so that a large Content-Length is not allocated up front.
		CharArrayWriter b = new CharArrayWriter(Math.min(responseLength, CHUNK_SIZE));
		char[] buffer = new char[CHUNK_SIZE];
		int remaining = responseLength;
		int n;
		while (remaining > 0 && (n = reader.read(buffer, 0, Math.min(remaining, buffer.length))) != -1) {
			b.write(buffer, 0, n);
			remaining -= new String(buffer, 0, n).getBytes().length;
		}

		return b.toCharArray();
	}

	private Map<String, String> readHeaders(BufferedReader reader) throws IOException {
		// For a status other than 200, the map holds only status and description.
		Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		String headerLine = null;

		Trace.println(111,Level.FINEST,"Response Header:"+"\n");
		//Read response status. Example = HTTP/1.1 200 OK
		headerLine = reader.readLine();

		 if (headerLine != null && headerLine.startsWith("HTTP/")) {
			// Pull out actual status code. Example =200
			int statusCodeIndex = headerLine.indexOf(' ');
			// For "HTTP/1.1 200 OK" the first space is at 8. The code is then chars 9 to 11
			// ("200"), and the description starts at 13 ("OK").
			map.put(STATUS_CODE, headerLine.substring(statusCodeIndex + 1,statusCodeIndex + 4));
			map.put(STATUS_DESCRIPTION,headerLine.substring(statusCodeIndex + 5));

			if (map.get(STATUS_CODE).equals(HTTP_OK)) {
				//read the content headers
				while (((headerLine = reader.readLine()) != null) && (headerLine.length() != 0)) {
					int colon = headerLine.indexOf(':');
					// The value is what follows the colon, trimmed, and may be empty. Keys are
					// looked up in any case, as HTTP field names are, so CONTENT_LENGTH matches
					// "content-length" too.
					map.put(headerLine.substring(0, colon),headerLine.substring(colon + 1).trim());
					Trace.println(111,Level.FINEST,headerLine.substring(0, colon) + ":" + headerLine.substring(colon + 1).trim());
				}
			}
		}
		return map;
	}
}
