/*
 * Stand-in for an HTTP proxy of the customer's network, through which the phone-home client
 * reaches a support server: the host this machine lacks. It answers CONNECT to loopback targets
 * only and then relays the bytes both ways.
 */
package zaltevo.stubs.phonehome;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The proxy stand-in: {@code new ConnectProxy().start()} listens on a free port of 127.0.0.1;
 * getRequests() lists the CONNECT lines it served.
 */
public class ConnectProxy
{
    private final List<String> m_Requests = new CopyOnWriteArrayList<String>();
    private ServerSocket m_ServerSocket;

    public void start() throws IOException
    {
        m_ServerSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() ->
        {
            while (!m_ServerSocket.isClosed())
            {
                try
                {
                    Socket client = m_ServerSocket.accept();
                    Thread handler = new Thread(() -> serve(client));
                    handler.setDaemon(true);
                    handler.start();
                }
                catch (IOException e)
                {
                    // Closed.
                }
            }
        }, "ConnectProxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort()
    {
        return m_ServerSocket.getLocalPort();
    }

    public List<String> getRequests()
    {
        return m_Requests;
    }

    public void stop() throws IOException
    {
        m_ServerSocket.close();
    }

    private void serve(Socket client)
    {
        try (Socket from = client)
        {
            String head = readHead(from.getInputStream());
            String requestLine = head.split("\r\n")[0];
            String[] parts = requestLine.split(" ");
            int colon = parts.length > 1 ? parts[1].lastIndexOf(':') : -1;
            InetAddress target = colon > 0 ? InetAddress.getByName(parts[1].substring(0, colon)) : null;
            // Only a CONNECT whose target resolves to a loopback address goes through. Any other
            // method, including a plain GET that an ordinary proxy would forward, gets 403. The
            // header lines after the request line, such as Proxy-Authorization, are read past and
            // never checked.
            if (!parts[0].equals("CONNECT") || target == null || !target.isLoopbackAddress())
            {
                from.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            m_Requests.add(requestLine);
            // If the port does not parse or the target refuses the connection, the client is
            // closed with no HTTP answer, where a real proxy would typically answer 502.
            try (Socket to = new Socket(target, Integer.parseInt(parts[1].substring(colon + 1))))
            {
                from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread back = new Thread(() -> relay(to, from));
                back.setDaemon(true);
                back.start();
                relay(from, to);
                back.join();
            }
        }
        catch (Exception e)
        {
            // The client or the target went away.
        }
    }

    private static void relay(Socket from, Socket to)
    {
        try
        {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
            {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        }
        catch (IOException e)
        {
            // One side closed.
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
                return text;
            }
        }
        throw new IOException("The request ended in its head.");
    }
} // End class ConnectProxy
