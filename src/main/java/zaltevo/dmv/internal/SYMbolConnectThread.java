package zaltevo.dmv.internal;

import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.symbol.SYMbolAPIClientV1;
import zaltevo.v1086api28.symbol.SYMbolConstants;

import java.net.InetAddress;

/**
 * Opens a connection to a controller on a thread of its own, so that the
 * caller can give up after a time.
 */
class SYMbolConnectThread extends Thread
{
    private final InetAddress m_Address;
    private final Thread m_Caller;
    private SYMbolAPIClientV1 m_Client;
    private Exception m_Failure;

    /**
     * @param address The address of the controller.
     * @param caller  The thread that waits for the connection.
     */
    SYMbolConnectThread(InetAddress address, Thread caller)
    {
        m_Address = address;
        m_Caller = caller;
        setDaemon(true);
    }

    @Override
    public void run()
    {
        try
        {
            SYMbolAPIClientV1 client = new SYMbolAPIClientV1(m_Address, SYMbolConstants.PORT, true);
            synchronized (this)
            {
                m_Client = client;
            }
        }
        catch (Exception e)
        {
            synchronized (this)
            {
                m_Failure = e;
            }
        }
    }

    /**
     * Waits for the connection.
     *
     * @param timeout The longest wait in milliseconds.
     * @return the client, or null when the time ran out.
     * @exception RPCError when the controller refused the connection at the protocol level.
     * @exception Exception when the connection failed otherwise.
     */
    SYMbolAPIClientV1 waitForConnection(long timeout) throws RPCError, Exception
    {
        join(timeout);
        synchronized (this)
        {
            if (m_Failure != null)
            {
                throw m_Failure;
            }
            return m_Client;
        }
    }

    @Override
    public String toString()
    {
        return "SYMbolConnectThread to " + m_Address + " for " + m_Caller.getName();
    }
} // End class SYMbolConnectThread
