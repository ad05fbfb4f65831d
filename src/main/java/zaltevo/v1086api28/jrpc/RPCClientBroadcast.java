package zaltevo.v1086api28.jrpc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;

import zaltevo.trace.Trace;

/**
 * Calls one procedure of an ONC RPC program by UDP on every server of the
 * local networks at once, and hands each reply to a handler.
 * <p>
 * The call goes to the addresses in the system property
 * {@value #BROADCAST_ADDRESS_PROPERTY} (a comma list of addresses); when it is
 * not set, to the broadcast address of each local network.
 */
public class RPCClientBroadcast
{
    /** The system property with the addresses to send to. */
    public static final String BROADCAST_ADDRESS_PROPERTY = "zaltevo.broadcast.address";

    /** The largest reply datagram read. */
    private static final int MAX_DATAGRAM = 8800;

    private final DatagramSocket m_Socket;
    private final int m_Program;
    private final int m_Version;
    private final int m_Port;
    private int m_TimeoutSeconds = 5;

    /**
     * Opens the UDP socket.
     *
     * @param program The RPC program number.
     * @param version The program version.
     * @param port    The servers' UDP port.
     * @exception IOException when the socket cannot be opened.
     */
    public RPCClientBroadcast(int program, int version, int port) throws IOException
    {
        m_Program = program;
        m_Version = version;
        m_Port = port;
        m_Socket = new DatagramSocket();
        m_Socket.setBroadcast(true);
    }

    /**
     * @param seconds How long a broadcast collects replies.
     * @exception IOException when the socket is closed.
     */
    public void setTimeout(int seconds) throws IOException
    {
        if (m_Socket.isClosed())
        {
            throw new IOException("socket closed");
        }
        m_TimeoutSeconds = seconds;
    }

    /**
     * Sends the call once to every target and collects replies for the
     * timeout. Each successful reply is decoded into result and passed to the
     * handler; replies of other calls and failed replies are skipped.
     *
     * @param procedure The procedure number.
     * @param args      The arguments.
     * @param result    Receives each reply's result before the handler sees it.
     * @param handler   Receives each reply.
     * @exception RPCError TIMEOUT when no server replied.
     * @exception IOException when the call could be sent to no target.
     */
    public void broadcast(int procedure, XDRType args, XDRType result, RPCBroadcastReplyHandler handler)
        throws RPCError, IOException
    {
        int xid = ThreadLocalRandom.current().nextInt();
        byte[] call = RPCMessage.encodeCall(xid, m_Program, m_Version, procedure, args);
        IOException sendFailure = null;
        int sent = 0;
        for (InetAddress target : getTargets())
        {
            try
            {
                m_Socket.send(new DatagramPacket(call, call.length, target, m_Port));
                sent++;
                Trace.println(20, Level.FINE, "RPC broadcast sent to {0}", target.getHostAddress());
            }
            catch (IOException e)
            {
                Trace.println(20, Level.WARNING, "RPC broadcast to {0} failed: {1}", target.getHostAddress(), e);
                sendFailure = e;
            }
        }
        if (sent == 0)
        {
            throw (sendFailure != null) ? sendFailure : new IOException("no broadcast address");
        }

        int replies = 0;
        long deadline = System.currentTimeMillis() + m_TimeoutSeconds * 1000L;
        byte[] buffer = new byte[MAX_DATAGRAM];
        for (long left = m_TimeoutSeconds * 1000L; left > 0; left = deadline - System.currentTimeMillis())
        {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            m_Socket.setSoTimeout((int) left);
            try
            {
                m_Socket.receive(packet);
            }
            catch (SocketTimeoutException e)
            {
                break;
            }
            XDRDecoder decoder = new XDRDecoder(Arrays.copyOf(packet.getData(), packet.getLength()));
            try
            {
                if (decoder.decodeInt() != xid)
                {
                    continue;
                }
                RPCMessage.decodeReply(decoder, result);
            }
            catch (RPCError e)
            {
                Trace.println(20, Level.INFO, "RPC broadcast reply from {0} skipped: {1}",
                    packet.getAddress().getHostAddress(), e.getMessage());
                continue;
            }
            replies++;
            handler.processReply(packet.getAddress(), result);
        }
        if (replies == 0)
        {
            throw new RPCError(RPCError.TIMEOUT);
        }
    }

    /**
     * Closes the socket.
     */
    public void close()
    {
        m_Socket.close();
    }

    /**
     * @return the addresses named by the system property, or else the
     *         broadcast addresses of the local networks that are up.
     */
    private List<InetAddress> getTargets() throws IOException
    {
        List<InetAddress> targets = new ArrayList<InetAddress>();
        String configured = System.getProperty(BROADCAST_ADDRESS_PROPERTY);
        if ((configured != null) && (configured.trim().length() > 0))
        {
            for (String name : configured.split(","))
            {
                if (name.trim().length() > 0)
                {
                    targets.add(InetAddress.getByName(name.trim()));
                }
            }
            return targets;
        }
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            if (network.isUp() && !network.isLoopback())
            {
                for (InterfaceAddress address : network.getInterfaceAddresses())
                {
                    if ((address.getBroadcast() != null) && !targets.contains(address.getBroadcast()))
                    {
                        targets.add(address.getBroadcast());
                    }
                }
            }
        }
        return targets;
    }
} // End class RPCClientBroadcast
