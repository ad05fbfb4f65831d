package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.trace.Trace;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The model of the management window: the device tree built from the node provider's domain, the
 * table of the devices under the node selected in the tree, and the script windows that are open.
 * Domain changes (nodes added, removed, read again from the data store) are brought into the tree
 * on the event thread.
 */
class DeviceModel
{
    private final NodeProvider m_NodeProvider;
    private final DeviceTreeModel m_DeviceTreeModel;
    private final DeviceTableModel m_DeviceTableModel;
    /** The open script windows by domain node; the same map the menus are given. */
    private final HashMap m_OpenScriptEngineMap = new HashMap();
    private final List<ChangeListener> m_ChangeListeners = new CopyOnWriteArrayList<ChangeListener>();
    private boolean m_IsUpdating = false;

    /**
     * Builds the tree of the provider's domain under its management station (the type 0 node).
     */
    DeviceModel(NodeProvider nodeProvider)
    {
        m_NodeProvider = nodeProvider;
        DomainNode root = null;
        for (DomainNode node : nodeProvider.getNodes())
        {
            if (node.getNodeType() == 0)
            {
                root = node;
            }
        }
        m_DeviceTreeModel = new DeviceTreeModel(this, new DeviceNode(root), nodeProvider);
        m_DeviceTreeModel.populateDeviceTreeModel();
        m_DeviceTableModel = new DeviceTableModel(this, (DeviceNode) m_DeviceTreeModel.getRoot(), nodeProvider);
        nodeProvider.addDomainChangeListener(new DomainChangeListener()
        {
            public void domainChanged(DomainChangeEvent event)
            {
                Trace.println(31, "Device model received " + event);
                onEventThread(new Runnable()
                {
                    public void run()
                    {
                        synchronizeTree();
                    }
                });
            }
        });
    }

    public DeviceTreeModel getDeviceTreeModel()
    {
        return m_DeviceTreeModel;
    }

    public DeviceTableModel getDeviceTableModel()
    {
        return m_DeviceTableModel;
    }

    public NodeProvider getNodeProvider()
    {
        return m_NodeProvider;
    }

    /**
     * @return the open script windows by domain node.
     */
    public HashMap getOpenScriptEngineMap()
    {
        return m_OpenScriptEngineMap;
    }

    public void addChangeListener(ChangeListener listener)
    {
        m_ChangeListeners.add(listener);
    }

    /**
     * @return whether the model is changing the domain (a removal is being written).
     */
    public boolean isUpdating()
    {
        return m_IsUpdating;
    }

    /**
     * The table shows the devices under the node; for a device, those under its parent.
     */
    public void setDeviceTableParentNode(DeviceNode node)
    {
        m_DeviceTableModel.setBaseNode(node);
    }

    /**
     * @param node   the domain node looked for
     * @param parent the domain node of its tree parent, or null for any parent
     * @return the first tree node, breadth first, that shows the node under the parent; null if
     *         there is none
     */
    public DeviceNode findDeviceNode(DomainNode node, DomainNode parent)
    {
        Enumeration nodes = ((DeviceNode) m_DeviceTreeModel.getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            DeviceNode candidate = (DeviceNode) nodes.nextElement();
            DeviceNode candidateParent = (DeviceNode) candidate.getParent();
            if (candidate.getDomainNode().equals(node)
                && (parent == null || (candidateParent != null && candidateParent.getDomainNode().equals(parent))))
            {
                return candidate;
            }
        }
        return null;
    }

    /**
     * @return whether an array is managed through fewer paths than it has controllers.
     */
    public boolean hasIncompletePaths()
    {
        return m_NodeProvider.getIncompletePath().length > 0;
    }

    /**
     * Removes the domain nodes of the tree nodes.
     */
    public void removeNodes(Object requester, DeviceNode[] nodes)
    {
        DomainNode[] domainNodes = new DomainNode[nodes.length];
        for (int i = 0; i < nodes.length; i++)
        {
            domainNodes[i] = nodes[i].getDomainNode();
        }
        removeDomainNodes(requester, domainNodes);
    }

    /**
     * Removes the nodes from the domain, which writes the domain to the data store; the tree and
     * table follow.
     */
    public void removeDomainNodes(Object requester, DomainNode[] nodes)
    {
        setUpdating(true);
        try
        {
            for (DomainNode node : nodes)
            {
                m_NodeProvider.removeNode(node, requester);
            }
        }
        finally
        {
            setUpdating(false);
        }
    }

    /**
     * Removes management connections: each pair's edge from the node to its parent. A node left
     * without a parent leaves the domain.
     */
    public void removeConnection(Object requester, DomainNodeFamilyPair[] pairs)
    {
        setUpdating(true);
        try
        {
            for (DomainNodeFamilyPair pair : pairs)
            {
                m_NodeProvider.removeEdge(pair.getTheNode(), pair.getParentNode(), requester);
            }
        }
        finally
        {
            setUpdating(false);
        }
    }

    /**
     * @return the domain nodes of the device, or of the devices under it, whose array management
     *         window is open.
     */
    public ArrayList getOpenManagementAppList(DeviceNode node)
    {
        ArrayList open = new ArrayList();
        for (DomainNode device : getDevices(node))
        {
            if (device.isManagementAppRunning())
            {
                open.add(device);
            }
        }
        return open;
    }

    /**
     * @return the domain nodes of the device, or of the devices under it, whose script window is
     *         showing.
     */
    public ArrayList getOpenScriptEngineList(DeviceNode node)
    {
        ArrayList open = new ArrayList();
        for (DomainNode device : getDevices(node))
        {
            Window frame = (Window) m_OpenScriptEngineMap.get(device);
            if (frame != null && frame.isVisible())
            {
                open.add(device);
            }
        }
        return open;
    }

    /**
     * @return the node and the domain nodes below it, each once.
     */
    private List<DomainNode> getDevices(DeviceNode node)
    {
        List<DomainNode> devices = new ArrayList<DomainNode>();
        Enumeration nodes = node.breadthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            DomainNode domainNode = ((DeviceNode) nodes.nextElement()).getDomainNode();
            if (!devices.contains(domainNode))
            {
                devices.add(domainNode);
            }
        }
        return devices;
    }

    private void setUpdating(boolean updating)
    {
        m_IsUpdating = updating;
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : m_ChangeListeners)
        {
            listener.stateChanged(event);
        }
    }

    /**
     * Brings the tree in line with the domain: tree nodes whose domain node left its parent, or is
     * no longer displayable, are removed; domain nodes not yet shown are added in sorted order.
     */
    void synchronizeTree()
    {
        synchronizeSubTree((DeviceNode) m_DeviceTreeModel.getRoot());
    }

    private void synchronizeSubTree(DeviceNode treeNode)
    {
        List<DomainNode> children = new ArrayList<DomainNode>();
        for (DomainNode child : treeNode.getDomainNode().getDirectChildNodes())
        {
            if (child.getNodeType() != 0 && child.isDisplayable())
            {
                children.add(child);
            }
        }
        for (int i = treeNode.getChildCount() - 1; i >= 0; i--)
        {
            DeviceNode child = (DeviceNode) treeNode.getChildAt(i);
            if (!children.contains(child.getDomainNode()))
            {
                treeNode.remove(i);
                m_DeviceTreeModel.nodesWereRemoved(treeNode, new int[] {i}, new Object[] {child});
            }
        }
        for (DomainNode child : children)
        {
            DeviceNode childNode = findChild(treeNode, child);
            if (childNode == null)
            {
                childNode = new DeviceNode(child);
                int index = 0;
                while (index < treeNode.getChildCount()
                    && ((DeviceNode) treeNode.getChildAt(index)).getDomainNode().compareTo(child) <= 0)
                {
                    index++;
                }
                treeNode.insert(childNode, index);
                m_DeviceTreeModel.nodesWereInserted(treeNode, new int[] {index});
            }
            synchronizeSubTree(childNode);
        }
    }

    private static DeviceNode findChild(DeviceNode parent, DomainNode child)
    {
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            if (((DeviceNode) parent.getChildAt(i)).getDomainNode().equals(child))
            {
                return (DeviceNode) parent.getChildAt(i);
            }
        }
        return null;
    }

    private static void onEventThread(Runnable work)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            work.run();
        }
        else
        {
            SwingUtilities.invokeLater(work);
        }
    }
} // End class DeviceModel
