/*
 * Stand-in for a storage array: one network address of the array stand-in,
 * either a controller's management port or a host agent, answering the
 * storage-array protocol (ONC RPC program SYMbolConstants.PROGRAM) on TCP and
 * the NULL ping on UDP.
 */
package zaltevo.stubs.array;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.RPCMessage;
import zaltevo.v1086api28.jrpc.RecordMarking;
import zaltevo.v1086api28.jrpc.XDRDecoder;
import zaltevo.v1086api28.jrpc.XDREncoder;
import zaltevo.v1086api28.jrpc.XDRType;
import zaltevo.v1086api28.jrpc.XDRvoid;
import zaltevo.v1086api28.symbol.AccessibleController;
import zaltevo.v1086api28.symbol.ControllerDescriptor;
import zaltevo.v1086api28.symbol.DiscoveryResponse;
import zaltevo.v1086api28.symbol.ReturnCode;
import zaltevo.v1086api28.symbol.SYMbolConstants;
import zaltevo.v1086api28.symbol.UnicodeTranslator;
import zaltevo.v1086api28.symbol.UserLabel;

/**
 * One address of the stand-in with the controllers it reaches. Each TCP
 * connection remembers the controller it bound.
 */
public class SimulatedEndpoint
{
    /**
     * A controller reached at this address: an array and a slot.
     */
    public static class Slot
    {
        final SimulatedArray m_Array;
        final int m_Slot;

        public Slot(SimulatedArray array, int slot)
        {
            m_Array = array;
            m_Slot = slot;
        }
    }

    private final String m_Name;
    private final InetAddress m_Address;
    private final int m_Port;
    private final List<Slot> m_Slots;
    private final byte[] m_AgentId;
    private final Set<Socket> m_Connections = new HashSet<Socket>();
    private ServerSocket m_ServerSocket;
    private DatagramSocket m_DatagramSocket;
    private Thread m_AcceptThread;
    private Thread m_DatagramThread;

    /**
     * @param name    The array or agent this address belongs to.
     * @param address The address to listen on.
     * @param port    The TCP and UDP port.
     * @param slots   The controllers reached here.
     * @param agentId The host agent's identity, or null for a controller address.
     */
    public SimulatedEndpoint(String name, InetAddress address, int port, List<Slot> slots, byte[] agentId)
    {
        m_Name = name;
        m_Address = address;
        m_Port = port;
        m_Slots = slots;
        m_AgentId = agentId;
    }

    public String getName()
    {
        return m_Name;
    }

    public InetAddress getAddress()
    {
        return m_Address;
    }

    public synchronized boolean isRunning()
    {
        return m_ServerSocket != null;
    }

    /**
     * Starts listening on TCP and UDP.
     */
    public synchronized void start() throws IOException
    {
        if (m_ServerSocket != null)
        {
            return;
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        DatagramSocket datagram = null;
        try
        {
            server.bind(new InetSocketAddress(m_Address, m_Port));
            datagram = new DatagramSocket(new InetSocketAddress(m_Address, m_Port));
        }
        catch (IOException e)
        {
            server.close();
            throw new IOException("cannot listen on " + m_Address.getHostAddress() + ":" + m_Port + ": " + e.getMessage(), e);
        }
        m_ServerSocket = server;
        m_DatagramSocket = datagram;
        m_AcceptThread = startThread("accept", () -> acceptConnections(server));
        DatagramSocket udp = datagram;
        m_DatagramThread = startThread("udp", () -> answerDatagrams(udp));
    }

    /**
     * Stops listening and closes every open connection.
     */
    public synchronized void stop()
    {
        if (m_ServerSocket == null)
        {
            return;
        }
        close(m_ServerSocket);
        m_DatagramSocket.close();
        try
        {
            // The ports are released only once the threads waiting on the closed sockets have left them.
            m_AcceptThread.join();
            m_DatagramThread.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        m_ServerSocket = null;
        m_DatagramSocket = null;
        synchronized (m_Connections)
        {
            for (Socket connection : m_Connections)
            {
                close(connection);
            }
            m_Connections.clear();
        }
    }

    private Thread startThread(String kind, Runnable body)
    {
        Thread thread = new Thread(body, "array-stand-in-" + kind + "-" + m_Address.getHostAddress());
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void acceptConnections(ServerSocket server)
    {
        while (!server.isClosed())
        {
            try
            {
                Socket connection = server.accept();
                synchronized (m_Connections)
                {
                    m_Connections.add(connection);
                }
                startThread("connection", () -> serveConnection(connection));
            }
            catch (IOException e)
            {
                // closed by stop()
            }
        }
    }

    private void serveConnection(Socket connection)
    {
        Slot[] bound = new Slot[1];
        try
        {
            InputStream input = connection.getInputStream();
            OutputStream output = connection.getOutputStream();
            while (true)
            {
                byte[] reply = answer(RecordMarking.readRecord(input), bound);
                if (reply != null)
                {
                    RecordMarking.writeRecord(output, reply);
                }
            }
        }
        catch (IOException e)
        {
            // the client closed the connection, or stop() did
        }
        finally
        {
            synchronized (m_Connections)
            {
                m_Connections.remove(connection);
            }
            close(connection);
        }
    }

    private void answerDatagrams(DatagramSocket socket)
    {
        byte[] buffer = new byte[8800];
        while (!socket.isClosed())
        {
            try
            {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] reply = answer(Arrays.copyOf(packet.getData(), packet.getLength()), null);
                if (reply != null)
                {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            }
            catch (IOException e)
            {
                // closed by stop()
            }
        }
    }

    /**
     * @param bound The controller bound by the connection (element 0), or null over UDP.
     * @return the reply to the call, or null when the message is no call.
     */
    private byte[] answer(byte[] message, Slot[] bound)
    {
        XDRDecoder call = new XDRDecoder(message);
        XDREncoder reply = new XDREncoder();
        try
        {
            int xid = call.decodeInt();
            if (call.decodeInt() != RPCMessage.CALL)
            {
                return null;
            }
            reply.encodeInt(xid);
            reply.encodeInt(RPCMessage.REPLY);
            if (call.decodeInt() != RPCMessage.RPC_VERSION)
            {
                reply.encodeInt(RPCMessage.MSG_DENIED);
                reply.encodeInt(RPCMessage.RPC_MISMATCH);
                reply.encodeInt(RPCMessage.RPC_VERSION);
                reply.encodeInt(RPCMessage.RPC_VERSION);
                return reply.toByteArray();
            }
            int program = call.decodeInt();
            int version = call.decodeInt();
            int procedure = call.decodeInt();
            // The caller's credential and verifier are read and dropped without any check, so
            // every auth flavor is accepted and each accepted reply carries an AUTH_NONE verifier;
            // ONC RPC lets a server refuse a flavor with an AUTH_ERROR denial, which this stub
            // never sends.
            call.decodeInt();
            call.decodeOpaque();
            call.decodeInt();
            call.decodeOpaque();
            reply.encodeInt(RPCMessage.MSG_ACCEPTED);
            reply.encodeInt(RPCMessage.AUTH_NONE);
            reply.encodeOpaque(null);
            if (program != SYMbolConstants.PROGRAM)
            {
                reply.encodeInt(RPCMessage.PROG_UNAVAIL);
                return reply.toByteArray();
            }
            if (version != SYMbolConstants.VERSION)
            {
                reply.encodeInt(RPCMessage.PROG_MISMATCH);
                reply.encodeInt(SYMbolConstants.VERSION);
                reply.encodeInt(SYMbolConstants.VERSION);
                return reply.toByteArray();
            }
            XDRType result;
            try
            {
                result = (procedure == SYMbolConstants.PROC_NULL) ? new XDRvoid()
                    : (bound == null) ? null : call(procedure, call, bound);
            }
            catch (RPCError e)
            {
                reply.encodeInt(RPCMessage.GARBAGE_ARGS);
                return reply.toByteArray();
            }
            catch (IllegalStateException e)
            {
                reply.encodeInt(RPCMessage.SYSTEM_ERR);
                return reply.toByteArray();
            }
            if (result == null)
            {
                reply.encodeInt(RPCMessage.PROC_UNAVAIL);
                return reply.toByteArray();
            }
            reply.encodeInt(RPCMessage.SUCCESS);
            result.xdrEncode(reply);
            return reply.toByteArray();
        }
        catch (RPCError e)
        {
            return null;
        }
    }

    /**
     * Runs a procedure of a TCP connection.
     *
     * @return the result, or null when no such procedure is served.
     * @exception RPCError when the arguments cannot be decoded.
     * @exception IllegalStateException when getSAData is called with no controller bound.
     */
    private XDRType call(int procedure, XDRDecoder args, Slot[] bound) throws RPCError
    {
        if (procedure == SYMbolConstants.PROC_DISCOVER_CONTROLLERS)
        {
            return discover();
        }
        if (procedure == SYMbolConstants.PROC_BIND_TO_CONTROLLER)
        {
            ControllerDescriptor descriptor = new ControllerDescriptor();
            descriptor.xdrDecode(args);
            bound[0] = find(descriptor);
            return new ReturnCode((bound[0] == null) ? SYMbolConstants.RETCODE_UNKNOWN_CONTROLLER : SYMbolConstants.RETCODE_OK);
        }
        if (procedure == SYMbolConstants.PROC_GET_SA_DATA)
        {
            if (bound[0] == null)
            {
                throw new IllegalStateException("no controller bound");
            }
            return bound[0].m_Array.getSAData();
        }
        boolean arrayProcedure = (procedure == SYMbolConstants.PROC_PING_CONTROLLER)
            || ((procedure >= StandInProcedures.PROC_SET_LABEL) && (procedure <= StandInProcedures.PROC_SET_STATUS));
        if (!arrayProcedure)
        {
            return null;
        }
        if (bound[0] == null)
        {
            return new ReturnCode(SYMbolConstants.RETCODE_NOT_BOUND);
        }
        return callOnArray(procedure, args, bound[0].m_Array);
    }

    /**
     * Runs pingController or a stand-in procedure on the bound array.
     */
    private XDRType callOnArray(int procedure, XDRDecoder args, SimulatedArray array) throws RPCError
    {
        int code = SYMbolConstants.RETCODE_OK;
        switch (procedure)
        {
            case StandInProcedures.PROC_SET_LABEL:
                UserLabel label = new UserLabel();
                label.xdrDecode(args);
                array.setLabel(UnicodeTranslator.getString(label.getValue()));
                break;
            case StandInProcedures.PROC_LOCATE:
                array.locate();
                break;
            case StandInProcedures.PROC_GET_STAGED_FIRMWARE:
                StandInProcedures.Opaque staged = new StandInProcedures.Opaque();
                byte[] version = array.getStagedFirmware();
                staged.m_Value = (version == null) ? StandInProcedures.NO_STAGED_FIRMWARE : version;
                return staged;
            case StandInProcedures.PROC_CLEAR_STAGED_FIRMWARE:
                array.setStagedFirmware(null, null);
                break;
            case StandInProcedures.PROC_DOWNLOAD_FIRMWARE:
                StandInProcedures.FirmwareDownload download = new StandInProcedures.FirmwareDownload();
                download.xdrDecode(args);
                array.setStagedFirmware(download.m_Version, download.m_ManagementClassName);
                if (download.m_Activate)
                {
                    array.activateFirmware();
                }
                break;
            case StandInProcedures.PROC_ACTIVATE_FIRMWARE:
                code = array.activateFirmware() ? SYMbolConstants.RETCODE_OK : SYMbolConstants.RETCODE_ERROR;
                break;
            case StandInProcedures.PROC_CHECK_PASSWORD:
                StandInProcedures.PasswordCheck check = new StandInProcedures.PasswordCheck();
                check.xdrDecode(args);
                code = array.isPasswordValid(check.m_Kind, check.m_Password)
                    ? SYMbolConstants.RETCODE_OK : StandInProcedures.RETCODE_PASSWORD_INVALID;
                break;
            case StandInProcedures.PROC_SET_STATUS:
                StandInProcedures.Flag flag = new StandInProcedures.Flag();
                flag.xdrDecode(args);
                array.setNeedsAttention(flag.m_Value);
                break;
            default:
                break;
        }
        return new ReturnCode(code);
    }

    private DiscoveryResponse discover()
    {
        DiscoveryResponse response = new DiscoveryResponse();
        AccessibleController[] controllers = new AccessibleController[m_Slots.size()];
        for (int i = 0; i < controllers.length; i++)
        {
            controllers[i] = m_Slots.get(i).m_Array.getController(m_Slots.get(i).m_Slot);
        }
        response.setControllers(controllers);
        response.setResponseFromAgent(m_AgentId != null);
        if (m_AgentId != null)
        {
            response.setAgentId(m_AgentId);
        }
        return response;
    }

    /**
     * @return the controller reached here that the descriptor names, or null.
     */
    private Slot find(ControllerDescriptor descriptor)
    {
        for (Slot slot : m_Slots)
        {
            if (Arrays.equals(slot.m_Array.getWorldWideName(), descriptor.getSaId().getWorldWideName())
                && Arrays.equals(slot.m_Array.getRefToken(slot.m_Slot), descriptor.getControllerRef().getRefToken()))
            {
                return slot;
            }
        }
        return null;
    }

    private static void close(java.io.Closeable closeable)
    {
        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
            // nothing left to do
        }
    }
} // End class SimulatedEndpoint
