package zaltevo.dmv.internal;

/**
 * A node that groups other nodes under the root: type 5 holds the directly
 * managed arrays, type 6 the hosts whose agents manage arrays.
 */
public class OrganizerNode extends DomainNode
{
    private static final long serialVersionUID = 2086042810736263380L;

    private final int m_NodeType;

    public OrganizerNode(NodeProvider nodeProvider, int nodeType)
    {
        super(nodeProvider, Resource.getString(nodeType == 5 ? "DIRECT_MANAGED_SA" : "HOST_AGENT_MANAGED_SA"));
        m_NodeType = nodeType;
    }

    @Override
    public int getNodeType()
    {
        return m_NodeType;
    }

    @Override
    protected String getNodeKey()
    {
        return "ORGANIZER" + m_NodeType;
    }

    /**
     * An organizer is shown only while it holds nodes.
     */
    @Override
    public boolean isDisplayable()
    {
        return getChildCount() > 0;
    }
} // End class OrganizerNode
