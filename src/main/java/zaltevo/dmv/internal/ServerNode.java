package zaltevo.dmv.internal;

import zaltevo.shared.BytesToHexString;

import java.net.InetAddress;
import java.util.Vector;

/**
 * A host whose agent reports the storage arrays attached to it.
 */
public class ServerNode extends DomainNode
{
    private static final long serialVersionUID = 2086042810736263381L;

    private final Vector<InetAddress> m_Addresses = new Vector<InetAddress>();
    private final byte[] m_AgentId;
    private final boolean m_IsComplex;

    /**
     * @param nodeProvider The node provider.
     * @param address      The address the agent answered at.
     * @param hostName     The name of the host.
     * @param agentId      The identifier of the agent.
     * @param isComplex    Whether the agent reports a storage complex.
     */
    public ServerNode(NodeProvider nodeProvider, InetAddress address, String hostName, byte[] agentId,
        boolean isComplex)
    {
        super(nodeProvider, hostName);
        m_Addresses.add(address);
        m_AgentId = agentId;
        m_IsComplex = isComplex;
    }

    @Override
    public int getNodeType()
    {
        return m_IsComplex ? 9 : 1;
    }

    @Override
    protected String getNodeKey()
    {
        return "HOST:" + (m_AgentId != null && m_AgentId.length > 0
            ? BytesToHexString.getHexString(m_AgentId) : getName().toLowerCase());
    }

    /**
     * @return the addresses of the host, an InetAddress[].
     */
    @Override
    public Object[] getNodeInfo()
    {
        return m_Addresses.toArray(new InetAddress[m_Addresses.size()]);
    }

    /**
     * Adds the addresses of the newer copy to the ones known.
     */
    @Override
    public void updateStates(DomainNode newNode)
    {
        super.updateStates(newNode);
        for (InetAddress address : ((ServerNode) newNode).m_Addresses)
        {
            if (!m_Addresses.contains(address))
            {
                m_Addresses.add(address);
            }
        }
    }
} // End class ServerNode
