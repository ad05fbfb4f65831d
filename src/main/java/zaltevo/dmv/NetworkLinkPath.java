package zaltevo.dmv;

import zaltevo.shared.LinkPath;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A plain network path to a host, such as the path from the management
 * station to a host agent.
 */
public class NetworkLinkPath implements LinkPath, Serializable
{
    private static final long serialVersionUID = 2086042810736263377L;

    private final InetAddress m_Address;
    private int m_Status;

    /**
     * @param address The address of the host.
     * @param status  0 when the path is up, 1 when it is down.
     */
    public NetworkLinkPath(InetAddress address, int status)
    {
        m_Address = address;
        m_Status = status;
    }

    public InetAddress getIPAddress()
    {
        return m_Address;
    }

    public int getLinkPathStatus()
    {
        return m_Status;
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof NetworkLinkPath) && m_Address.equals(((NetworkLinkPath) other).m_Address);
    }

    @Override
    public int hashCode()
    {
        return m_Address.hashCode();
    }

    @Override
    public String toString()
    {
        return "NetworkLinkPath " + m_Address.getHostAddress() + " status " + m_Status;
    }
} // End class NetworkLinkPath
