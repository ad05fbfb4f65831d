package zaltevo.v1086api28.symbol;

import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRDecoder;
import zaltevo.v1086api28.jrpc.XDREncoder;
import zaltevo.v1086api28.jrpc.XDRType;

/**
 * The answer of discoverControllers: the controllers reachable at the address
 * asked, and whether a host agent (which reports the arrays attached to its
 * host) answered rather than a controller.
 * XDR: bool responseFromAgent; opaque agentId&lt;&gt;; AccessibleController controllers&lt;&gt;.
 */
public class DiscoveryResponse implements XDRType
{
    private boolean m_ResponseFromAgent = false;
    private byte[] m_AgentId = new byte[0];
    private AccessibleController[] m_Controllers = new AccessibleController[0];

    /**
     * @return true when a host agent answered.
     */
    public boolean getResponseFromAgent()
    {
        return m_ResponseFromAgent;
    }

    /**
     * @param responseFromAgent true when a host agent answers.
     */
    public void setResponseFromAgent(boolean responseFromAgent)
    {
        m_ResponseFromAgent = responseFromAgent;
    }

    /**
     * @return the host agent's identity; empty when a controller answered.
     */
    public byte[] getAgentId()
    {
        return m_AgentId;
    }

    /**
     * @param agentId The host agent's identity.
     */
    public void setAgentId(byte[] agentId)
    {
        m_AgentId = agentId;
    }

    /**
     * @return the reachable controllers.
     */
    public AccessibleController[] getControllers()
    {
        return m_Controllers;
    }

    /**
     * @param controllers The reachable controllers.
     */
    public void setControllers(AccessibleController[] controllers)
    {
        m_Controllers = controllers;
    }

    @Override
    public void xdrEncode(XDREncoder encoder)
    {
        encoder.encodeBoolean(m_ResponseFromAgent);
        encoder.encodeOpaque(m_AgentId);
        encoder.encodeInt(m_Controllers.length);
        for (AccessibleController controller : m_Controllers)
        {
            controller.xdrEncode(encoder);
        }
    }

    @Override
    public void xdrDecode(XDRDecoder decoder) throws RPCError
    {
        m_ResponseFromAgent = decoder.decodeBoolean();
        m_AgentId = decoder.decodeOpaque();
        m_Controllers = new AccessibleController[decoder.decodeArrayLength()];
        for (int i = 0; i < m_Controllers.length; i++)
        {
            m_Controllers[i] = new AccessibleController();
            m_Controllers[i].xdrDecode(decoder);
        }
    }
} // End class DiscoveryResponse
