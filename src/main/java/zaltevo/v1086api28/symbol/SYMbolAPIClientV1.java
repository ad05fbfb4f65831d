package zaltevo.v1086api28.symbol;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;

import zaltevo.trace.Trace;
import zaltevo.v1086api28.jrpc.RPCClientTCP;
import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRvoid;

/**
 * A session with a storage-array controller or host agent over TCP. The
 * session remembers the controller that bindToController selected; pingController
 * and getSAData ask that controller.
 */
public class SYMbolAPIClientV1
{
    private final RPCClientTCP m_Client;

    /**
     * Opens the session.
     *
     * @param address The controller or host agent.
     * @param port    Its TCP port, normally 2463.
     * @param verify  true to make the NULL call at once, so that a peer that
     *                does not serve the protocol fails here; the connection then
     *                also keeps itself alive.
     * @exception IOException when the connection cannot be opened (nothing
     *            listens, no route).
     * @exception RPCError when the peer does not answer the NULL call as an
     *            array does.
     */
    public SYMbolAPIClientV1(InetAddress address, int port, boolean verify) throws IOException, RPCError
    {
        m_Client = new RPCClientTCP(address, SYMbolConstants.PROGRAM, SYMbolConstants.VERSION, port);
        if (verify)
        {
            try
            {
                m_Client.setKeepAlive(true);
                m_Client.call(SYMbolConstants.PROC_NULL, new XDRvoid(), new XDRvoid());
            }
            catch (IOException | RPCError e)
            {
                Trace.println(20, Level.WARNING, "{0} did not answer the NULL call: {1}", this, e);
                m_Client.close();
                throw e;
            }
        }
    }

    /**
     * @return the controllers reachable at this address.
     */
    public DiscoveryResponse discoverControllers() throws IOException, RPCError
    {
        DiscoveryResponse response = new DiscoveryResponse();
        m_Client.call(SYMbolConstants.PROC_DISCOVER_CONTROLLERS, new XDRvoid(), response);
        return response;
    }

    /**
     * Selects the controller that the following calls of this session ask.
     *
     * @return 1 when the controller is served here.
     */
    public ReturnCode bindToController(ControllerDescriptor controller) throws IOException, RPCError
    {
        ReturnCode code = new ReturnCode();
        m_Client.call(SYMbolConstants.PROC_BIND_TO_CONTROLLER, controller, code);
        Trace.println(20, Level.FINE, "{0} bindToController returned {1}", this, code.getValue());
        return code;
    }

    /**
     * @return 1 when the bound controller answers.
     * @exception RPCError PROC_UNAVAILABLE when the controller does not serve
     *            the call (it is locked down).
     */
    public ReturnCode pingController() throws IOException, RPCError
    {
        ReturnCode code = new ReturnCode();
        m_Client.call(SYMbolConstants.PROC_PING_CONTROLLER, new XDRvoid(), code);
        return code;
    }

    /**
     * @return the data of the bound controller's array.
     */
    public SAData getSAData() throws IOException, RPCError
    {
        SAData data = new SAData();
        m_Client.call(SYMbolConstants.PROC_GET_SA_DATA, new XDRvoid(), data);
        return data;
    }

    /**
     * Ends the session.
     */
    public void close()
    {
        m_Client.close();
    }

    @Override
    public String toString()
    {
        return "SYMbolAPIClientV1[" + m_Client.getAddress().getHostAddress() + ":" + m_Client.getPort() + "]";
    }
} // End class SYMbolAPIClientV1
