package zaltevo.dmv.internal;

/**
 * A node and one of its parents: the node view of an edge.
 */
public class DomainNodeFamilyPair
{
    private final DomainNode m_TheNode;
    private final DomainNode m_ParentNode;

    public DomainNodeFamilyPair(DomainNode theNode, DomainNode parentNode)
    {
        m_TheNode = theNode;
        m_ParentNode = parentNode;
    }

    public DomainNode getTheNode()
    {
        return m_TheNode;
    }

    public DomainNode getParentNode()
    {
        return m_ParentNode;
    }

    @Override
    public String toString()
    {
        return m_TheNode + " under " + m_ParentNode;
    }
} // End class DomainNodeFamilyPair
