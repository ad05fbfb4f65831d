package zaltevo.dmv.internal;

import zaltevo.dmv.NetworkLinkPath;
import zaltevo.shared.LinkPath;

import java.io.Serializable;
import java.util.Vector;

/**
 * The link from a node to one of its parents, with the management paths that
 * make it up. Its status follows the paths: 0 all up, 1 some down, 4 all down.
 */
public class Edge implements Serializable
{
    private static final long serialVersionUID = 2086042810736263382L;

    private transient NodeProvider m_NodeProvider;
    private final DomainNode m_FromNode;
    private DomainNode m_ToNode;
    private final Vector<LinkPath> m_LinkPaths = new Vector<LinkPath>();
    private int m_EdgeStatus = 0;

    /**
     * @param nodeProvider The node provider.
     * @param fromNode     The child.
     * @param toNode       The parent, or null until it is known.
     */
    public Edge(NodeProvider nodeProvider, DomainNode fromNode, DomainNode toNode)
    {
        m_NodeProvider = nodeProvider;
        m_FromNode = fromNode;
        m_ToNode = toNode;
    }

    public DomainNode getFromNode()
    {
        return m_FromNode;
    }

    public DomainNode getToNode()
    {
        return m_ToNode;
    }

    public void setToNode(DomainNode toNode)
    {
        m_ToNode = toNode;
    }

    /**
     * Adds a path unless an equal one is held already.
     */
    public void addLinkPath(LinkPath linkPath)
    {
        if (!m_LinkPaths.contains(linkPath))
        {
            m_LinkPaths.add(linkPath);
        }
        updateEdgeStatus();
    }

    public boolean hasLinkPath(LinkPath linkPath)
    {
        return m_LinkPaths.contains(linkPath);
    }

    public LinkPath[] getLinkPath()
    {
        return m_LinkPaths.toArray(new LinkPath[m_LinkPaths.size()]);
    }

    public int getEdgeStatus()
    {
        return m_EdgeStatus;
    }

    /**
     * Derives the status of the edge from the status of its paths.
     */
    public void updateEdgeStatus()
    {
        int down = 0;
        LinkPath[] paths = getLinkPath();
        for (LinkPath path : paths)
        {
            int status = (path instanceof SALinkPathImpl) ? ((SALinkPathImpl) path).getLinkPathStatus()
                : ((NetworkLinkPath) path).getLinkPathStatus();
            if (status != 0)
            {
                down++;
            }
        }
        m_EdgeStatus = (down == 0) ? 0 : ((down == paths.length) ? 4 : 1);
    }

    /**
     * Takes the paths of an equal edge.
     *
     * @param newEdge The edge read again.
     * @param merge   Whether the new paths are added to the ones held, or replace them.
     */
    public void updateStates(Edge newEdge, boolean merge)
    {
        if (!merge)
        {
            m_LinkPaths.clear();
        }
        for (LinkPath linkPath : newEdge.getLinkPath())
        {
            addLinkPath(linkPath);
        }
        updateEdgeStatus();
    }

    NodeProvider getNodeProvider()
    {
        return m_NodeProvider;
    }

    void setNodeProvider(NodeProvider nodeProvider)
    {
        m_NodeProvider = nodeProvider;
    }

    /**
     * Edges are equal when they link the same child to the same parent.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof Edge))
        {
            return false;
        }
        Edge edge = (Edge) other;
        return m_FromNode.equals(edge.m_FromNode)
            && (m_ToNode == null ? edge.m_ToNode == null : m_ToNode.equals(edge.m_ToNode));
    }

    @Override
    public int hashCode()
    {
        return m_FromNode.hashCode() * 31 + (m_ToNode == null ? 0 : m_ToNode.hashCode());
    }

    @Override
    public String toString()
    {
        return "Edge " + m_FromNode + " -> " + m_ToNode + " status " + m_EdgeStatus + " paths " + m_LinkPaths;
    }
} // End class Edge
