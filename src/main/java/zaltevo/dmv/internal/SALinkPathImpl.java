package zaltevo.dmv.internal;

import zaltevo.shared.BytesToHexString;
import zaltevo.shared.SALinkPath;
import zaltevo.v1086api28.symbol.ControllerDescriptor;
import zaltevo.v1086api28.symbol.ControllerRef;
import zaltevo.v1086api28.symbol.SAIdentifier;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * One management path to an array: the address a controller answers at, or
 * the address of the host agent that reaches it. Status 0 is up, 1 down. The
 * array and controller identifiers are kept as bytes, so the path can be
 * stored.
 */
public class SALinkPathImpl implements SALinkPath, Serializable
{
    private static final long serialVersionUID = 2086042810736263383L;

    private InetAddress m_IPAddress;
    private final String m_HostName;
    private final byte[] m_SAId;
    private final byte[] m_ControllerRef;
    private int m_LinkPathStatus;
    private final boolean m_IsServerLink;
    private transient long m_LastConnectAttempt;
    private transient int m_UnsuccessfulConnectAttempts;

    /**
     * @param address      The address of the controller or the host.
     * @param hostName     The name of that address.
     * @param descriptor   The array and controller the path leads to.
     * @param status       0 when the path is up, 1 when it is down.
     * @param isServerLink Whether the path goes through a host agent.
     */
    public SALinkPathImpl(InetAddress address, String hostName, ControllerDescriptor descriptor, int status,
        boolean isServerLink)
    {
        m_IPAddress = address;
        m_HostName = hostName;
        m_SAId = descriptor.getSaId().getWorldWideName();
        m_ControllerRef = descriptor.getControllerRef().getRefToken();
        m_LinkPathStatus = status;
        m_IsServerLink = isServerLink;
    }

    @Override
    public InetAddress getIPAddress()
    {
        return m_IPAddress;
    }

    public void setIPAddress(InetAddress address)
    {
        m_IPAddress = address;
    }

    public String getHostName()
    {
        return m_HostName;
    }

    @Override
    public byte[] getSAId()
    {
        return m_SAId;
    }

    @Override
    public byte[] getControllerRef()
    {
        return m_ControllerRef;
    }

    public ControllerRef getControllerRefObj()
    {
        ControllerRef controllerRef = new ControllerRef();
        controllerRef.setRefToken(m_ControllerRef);
        return controllerRef;
    }

    /**
     * @return a descriptor of the array and controller, for a bind.
     */
    public ControllerDescriptor getCtlDes()
    {
        SAIdentifier saId = new SAIdentifier();
        saId.setWorldWideName(m_SAId);
        ControllerDescriptor descriptor = new ControllerDescriptor();
        descriptor.setSaId(saId);
        descriptor.setControllerRef(getControllerRefObj());
        return descriptor;
    }

    public boolean isServerLink()
    {
        return m_IsServerLink;
    }

    public int getLinkPathStatus()
    {
        return m_LinkPathStatus;
    }

    public void setLinkPathStatus(int status)
    {
        m_LinkPathStatus = status;
    }

    public long getLastConnectAttempt()
    {
        return m_LastConnectAttempt;
    }

    /**
     * Records that a check of the path starts now.
     */
    public void setLastConnectAttempt()
    {
        m_LastConnectAttempt = System.currentTimeMillis();
    }

    public int getUnsuccessfulConnectAttempts()
    {
        return m_UnsuccessfulConnectAttempts;
    }

    public void setUnsuccessfulConnectAttempts(int attempts)
    {
        m_UnsuccessfulConnectAttempts = attempts;
    }

    /**
     * Paths are equal when they reach the same controller at the same address
     * the same way.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof SALinkPathImpl))
        {
            return false;
        }
        SALinkPathImpl path = (SALinkPathImpl) other;
        return m_IPAddress.equals(path.m_IPAddress) && m_IsServerLink == path.m_IsServerLink
            && InternalUtilities.areByteArraysEqual(m_ControllerRef, path.m_ControllerRef);
    }

    @Override
    public int hashCode()
    {
        return m_IPAddress.hashCode();
    }

    @Override
    public String toString()
    {
        return "SALinkPath " + m_IPAddress.getHostAddress() + " controller "
            + BytesToHexString.getHexString(m_ControllerRef) + " status " + m_LinkPathStatus
            + (m_IsServerLink ? " through host" : "");
    }
} // End class SALinkPathImpl
