package zaltevo.v1086api28.jrpc;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;

import zaltevo.trace.Trace;

/**
 * An ONC RPC version 2 client over one TCP connection, with record marking.
 * Calls are made one at a time.
 */
public class RPCClientTCP
{
    /** Time allowed to open the connection, in milliseconds. */
    private static final int CONNECT_TIMEOUT = 30000;

    /** Time a call waits for its reply unless set otherwise, in seconds. */
    private static final int DEFAULT_TIMEOUT = 120;

    private final Socket m_Socket;
    private final InputStream m_Input;
    private final OutputStream m_Output;
    private final int m_Program;
    private final int m_Version;
    private int m_Xid = ThreadLocalRandom.current().nextInt();

    /**
     * Opens the connection.
     *
     * @param host    The server.
     * @param program The RPC program number.
     * @param version The program version.
     * @param port    The server's TCP port.
     * @exception IOException when the connection cannot be opened (for
     *            example java.net.ConnectException when nothing listens).
     */
    public RPCClientTCP(InetAddress host, int program, int version, int port) throws IOException
    {
        m_Program = program;
        m_Version = version;
        m_Socket = new Socket();
        try
        {
            m_Socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            m_Socket.setTcpNoDelay(true);
            m_Socket.setSoTimeout(DEFAULT_TIMEOUT * 1000);
            m_Input = m_Socket.getInputStream();
            m_Output = m_Socket.getOutputStream();
        }
        catch (IOException e)
        {
            m_Socket.close();
            throw e;
        }
        Trace.println(20, Level.FINE, "RPC connection opened to {0}:{1}", host.getHostAddress(), String.valueOf(port));
    }

    /**
     * Switches TCP keep-alive of the connection on or off.
     */
    public void setKeepAlive(boolean keepAlive) throws IOException
    {
        m_Socket.setKeepAlive(keepAlive);
    }

    /**
     * @param seconds The time a call waits for its reply.
     */
    public void setTimeout(int seconds) throws IOException
    {
        m_Socket.setSoTimeout(seconds * 1000);
    }

    /**
     * Calls a procedure and waits for its reply. Replies to earlier calls that
     * timed out are skipped.
     *
     * @param procedure The procedure number.
     * @param args      The arguments to send.
     * @param result    Receives the decoded result.
     * @exception RPCError CONNECTION_LOST when the connection closes or breaks,
     *            TIMEOUT when no reply comes in time, or the reason the server
     *            gave (for example PROC_UNAVAILABLE).
     * @exception IOException on other faults of the connection.
     */
    public synchronized void call(int procedure, XDRType args, XDRType result) throws IOException, RPCError
    {
        int xid = ++m_Xid;
        try
        {
            RecordMarking.writeRecord(m_Output, RPCMessage.encodeCall(xid, m_Program, m_Version, procedure, args));
            while (true)
            {
                XDRDecoder decoder = new XDRDecoder(RecordMarking.readRecord(m_Input));
                if (decoder.decodeInt() == xid)
                {
                    RPCMessage.decodeReply(decoder, result);
                    return;
                }
            }
        }
        catch (SocketTimeoutException e)
        {
            throw new RPCError(RPCError.TIMEOUT);
        }
        catch (EOFException | SocketException e)
        {
            Trace.println(20, Level.INFO, "RPC connection to {0} lost: {1}", m_Socket.getInetAddress(), e);
            close();
            throw new RPCError(RPCError.CONNECTION_LOST);
        }
    }

    /**
     * @return the server address.
     */
    public InetAddress getAddress()
    {
        return m_Socket.getInetAddress();
    }

    /**
     * @return the server port.
     */
    public int getPort()
    {
        return m_Socket.getPort();
    }

    /**
     * Closes the connection.
     */
    public void close()
    {
        try
        {
            m_Socket.close();
        }
        catch (IOException e)
        {
            Trace.printStackTrace(20, Level.FINE, e);
        }
    }
} // End class RPCClientTCP
