package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * The status of an edge, its source, has changed. Type 0 is a change of the
 * link status.
 */
public class NodeLinkStateChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final int m_EventType;

    public NodeLinkStateChangeEvent(int eventType, Edge edge)
    {
        super(edge);
        m_EventType = eventType;
    }

    public int getEventType()
    {
        return m_EventType;
    }

    public DomainNode getTheNode()
    {
        return ((Edge) getSource()).getFromNode();
    }

    public DomainNode getParent()
    {
        return ((Edge) getSource()).getToNode();
    }

    /**
     * @return the edge status: 0 all paths up, 1 some down, 4 all down.
     */
    public int getNodeLinkStatus()
    {
        return ((Edge) getSource()).getEdgeStatus();
    }
} // End class NodeLinkStateChangeEvent
