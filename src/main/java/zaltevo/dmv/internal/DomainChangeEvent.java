package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * Nodes added to or removed from the domain. The types: 2 discovered by a
 * factory, 4 a known node discovered again, 5 removed, 6 a new node added.
 */
public class DomainChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final int m_EventType;
    private final transient Edge[] m_Edges;
    private final transient DomainNodeFamilyPair[] m_RemovedPairs;
    private final transient Object m_Originator;

    /**
     * @param source       The node provider.
     * @param type         The event type.
     * @param edges        The edges added, for the added types.
     * @param removedPairs The (node, parent) pairs removed, for type 5.
     * @param originator   The object that caused the change.
     */
    public DomainChangeEvent(Object source, int type, Edge[] edges, DomainNodeFamilyPair[] removedPairs,
        Object originator)
    {
        super(source);
        m_EventType = type;
        m_Edges = edges == null ? new Edge[0] : edges;
        m_RemovedPairs = removedPairs == null ? new DomainNodeFamilyPair[0] : removedPairs;
        m_Originator = originator;
    }

    public int getEventType()
    {
        return m_EventType;
    }

    /**
     * @return a (node, parent) pair for each edge added.
     */
    public DomainNodeFamilyPair[] getDiscoveredNodePairs()
    {
        DomainNodeFamilyPair[] pairs = new DomainNodeFamilyPair[m_Edges.length];
        for (int i = 0; i < m_Edges.length; i++)
        {
            pairs[i] = new DomainNodeFamilyPair(m_Edges[i].getFromNode(), m_Edges[i].getToNode());
        }
        return pairs;
    }

    public DomainNodeFamilyPair[] getRemovedNodePairs()
    {
        return m_RemovedPairs;
    }

    public Object getOriginator()
    {
        return m_Originator;
    }

    @Override
    public String toString()
    {
        return "DomainChangeEvent type " + m_EventType + " with " + m_Edges.length + " edges and "
            + m_RemovedPairs.length + " removed pairs";
    }
} // End class DomainChangeEvent
