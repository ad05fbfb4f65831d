/*
 * Stand-in for the vendor's support server, which AutoSupport and remote status notification
 * deliver to over HTTPS: the host this machine lacks. It listens on a loopback address only. A GET
 * answers "sessionKey=<new key>"; a POST carrying a key it gave out is a multipart upload (a JSON
 * descriptor and an optional file), stored in a folder. Its certificate is made with the JDK's
 * keytool when it starts, and written as a .pem file into the folder the client trusts.
 */
package zaltevo.stubs.phonehome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * The support-server stand-in. Start it with
 * {@code java -cp <classes> zaltevo.stubs.phonehome.SupportServer <installation folder> [port] [upload folder]}:
 * it writes its certificate to {@code <installation folder>/monitor/EMRSConfig/support-server.pem},
 * listens on 127.0.0.1 (port 18443 by default, the port of the shipped server list, which names it as
 * 127.0.0.1 and as localhost; the certificate covers both) and stores
 * uploads in the upload folder (target/support-uploads by default) until it is stopped.
 * <p>
 * Each upload is stored as {@code <n>-<wwn>.json} (the descriptor) and, when a file came with it,
 * {@code <n>-<wwn>-<fileName>}. The answers carry exactly the status line and headers the client
 * reads: "HTTP/1.1 200 OK" and "Content-Length: n".
 */
public class SupportServer
{
    private static final String KEY_STORE_PASSWORD = "changeit";

    private final File m_UploadFolder;
    private final File m_CertificateFolder;
    private final List<String> m_Requests = new CopyOnWriteArrayList<String>();
    private final Set<String> m_SessionKeys = ConcurrentHashMap.newKeySet();
    private int m_Uploads = 0;
    private SSLServerSocket m_ServerSocket;

    /**
     * @param uploadFolder      Where uploads are stored.
     * @param certificateFolder Where the certificate is written as support-server.pem, or null to
     *                          keep it to itself (a server the client does not trust).
     */
    public SupportServer(File uploadFolder, File certificateFolder)
    {
        m_UploadFolder = uploadFolder;
        m_CertificateFolder = certificateFolder;
    }

    /**
     * Makes the certificate and starts listening.
     *
     * @param address A loopback address.
     * @param port    The port, 0 for any free port.
     */
    public void start(InetAddress address, int port) throws Exception
    {
        if (!address.isLoopbackAddress())
        {
            throw new IllegalArgumentException(address + " is not a loopback address");
        }
        m_UploadFolder.mkdirs();
        File keyStoreFile = new File(m_UploadFolder, "support-server-" + UUID.randomUUID() + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "server", "-keyalg", "EC", "-validity", "30", "-dname", "CN=" + address.getHostAddress(),
            "-ext", "san=ip:" + address.getHostAddress() + ",dns:localhost", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
            "-storepass", KEY_STORE_PASSWORD).redirectErrorStream(true).start();
        String keytoolOutput = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0)
        {
            throw new IOException("keytool failed: " + keytoolOutput);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile))
        {
            keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        keyStoreFile.delete();
        if (m_CertificateFolder != null)
        {
            m_CertificateFolder.mkdirs();
            String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                    .encodeToString(keyStore.getCertificate("server").getEncoded())
                + "\n-----END CERTIFICATE-----\n";
            Files.write(new File(m_CertificateFolder, "support-server.pem").toPath(), pem.getBytes(StandardCharsets.US_ASCII));
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        m_ServerSocket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, address);
        Thread acceptor = new Thread(this::acceptConnections, "SupportServer " + address.getHostAddress());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort()
    {
        return m_ServerSocket.getLocalPort();
    }

    /**
     * @return the request lines received, as "GET <uri>" or "POST <uri>".
     */
    public List<String> getRequests()
    {
        return m_Requests;
    }

    public void stop() throws IOException
    {
        m_ServerSocket.close();
    }

    private void acceptConnections()
    {
        while (!m_ServerSocket.isClosed())
        {
            try
            {
                Socket socket = m_ServerSocket.accept();
                Thread handler = new Thread(() -> serve(socket));
                handler.setDaemon(true);
                handler.start();
            }
            catch (IOException e)
            {
                // Closed.
            }
        }
    }

    private void serve(Socket socket)
    {
        try (Socket connection = socket)
        {
            InputStream in = connection.getInputStream();
            String[] head = readHead(in).split("\r\n");
            String[] requestLine = head[0].split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (int i = 1; i < head.length; i++)
            {
                int colon = head[i].indexOf(':');
                headers.put(head[i].substring(0, colon).trim().toLowerCase(), head[i].substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            m_Requests.add(requestLine[0] + " " + requestLine[1]);
            Map<String, String> query = parseQuery(new URI(requestLine[1]).getRawQuery());
            OutputStream out = connection.getOutputStream();
            if (requestLine[0].equals("GET"))
            {
                String key = UUID.randomUUID().toString().replace("-", "");
                m_SessionKeys.add(key);
                answer(out, "200 OK", "sessionKey=" + key);
            }
            else if (requestLine[0].equals("POST") && m_SessionKeys.contains(query.get("sessionKey")))
            {
                store(query, headers.get("content-type"), body);
                answer(out, "200 OK", "");
            }
            else
            {
                answer(out, "403 Forbidden", "");
            }
        }
        catch (Exception e)
        {
            // A client that left, or one that did not trust the certificate.
        }
    }

    private static String readHead(InputStream in) throws IOException
    {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1)
        {
            head.write(c);
            String text = head.toString(StandardCharsets.ISO_8859_1);
            if (text.endsWith("\r\n\r\n"))
            {
                return text.substring(0, text.length() - 4);
            }
        }
        throw new IOException("The request ended in its head.");
    }

    private static Map<String, String> parseQuery(String query)
    {
        Map<String, String> parameters = new HashMap<String, String>();
        if (query != null)
        {
            for (String parameter : query.split("&"))
            {
                int equals = parameter.indexOf('=');
                if (equals > 0)
                {
                    parameters.put(parameter.substring(0, equals), parameter.substring(equals + 1));
                }
            }
        }
        return parameters;
    }

    /**
     * Stores the JSON part and the file part of a multipart body. The parts are found by their
     * boundary lines; a file part has no headers of its own.
     */
    private synchronized void store(Map<String, String> query, String contentType, byte[] body) throws IOException
    {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int jsonStart = text.indexOf("\r\n\r\n") + 4;
        int jsonEnd = text.indexOf("\r\n" + boundary + "\r\n", jsonStart);
        int fileStart = jsonEnd + ("\r\n" + boundary + "\r\n\r\n").length();
        int fileEnd = text.lastIndexOf("\r\n" + boundary + "--");
        String name = (++m_Uploads) + "-" + query.get("wwn");
        Files.write(new File(m_UploadFolder, name + ".json").toPath(), text.substring(jsonStart, jsonEnd).getBytes(StandardCharsets.ISO_8859_1));
        if (fileEnd > fileStart)
        {
            String fileName = "support_bundle".equals(query.get("get")) ? "support_bundle.zip" : "storage_profiles.txt";
            Files.write(new File(m_UploadFolder, name + "-" + fileName).toPath(),
                text.substring(fileStart, fileEnd).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static void answer(OutputStream out, String status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /**
     * Runs the stand-in until it reads "quit" on standard input (with no input, until it is killed).
     */
    public static void main(String[] args) throws Exception
    {
        if (args.length < 1)
        {
            System.err.println("Usage: SupportServer <installation folder> [port] [upload folder]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18443;
        File uploads = new File(args.length > 2 ? args[2] : "target/support-uploads");
        SupportServer server = new SupportServer(uploads, new File(args[0], "monitor/EMRSConfig"));
        server.start(InetAddress.getByName("127.0.0.1"), port);
        System.out.println("Support server on https://127.0.0.1:" + server.getPort() + ", uploads in " + uploads.getAbsolutePath());
        java.io.BufferedReader commands = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line = commands.readLine(); !"quit".equals(line); line = commands.readLine())
        {
            if (line == null)
            {
                Thread.currentThread().join();
            }
            System.out.println(server.getRequests().size() + " requests");
        }
        server.stop();
    }
} // End class SupportServer
