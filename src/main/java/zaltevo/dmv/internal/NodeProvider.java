package zaltevo.dmv.internal;

import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.DMVLogListener;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.DataStoreException;

import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * The device model: the graph of the management domain, read from and kept in
 * the data store, the device factories that discover and watch the devices,
 * and the listeners told of every change.
 */
public class NodeProvider
{
    /** The data store key of the graph. */
    private static final String GRAPH_KEY = "DomainGraph";

    private final DmvDataStore m_DataStore;
    private final Vector<DomainNode> m_Nodes = new Vector<DomainNode>();
    private final Vector<DeviceFactory> m_DeviceFactories = new Vector<DeviceFactory>();

    private final List<DomainChangeListener> m_DomainChangeListeners = new CopyOnWriteArrayList<DomainChangeListener>();
    private final List<NodeStateChangeListener> m_NodeStateChangeListeners = new CopyOnWriteArrayList<NodeStateChangeListener>();
    private final List<NodeLinkStateChangeListener> m_NodeLinkStateChangeListeners = new CopyOnWriteArrayList<NodeLinkStateChangeListener>();
    private final List<OperationProgressListener> m_OperationProgressListeners = new CopyOnWriteArrayList<OperationProgressListener>();
    private final List<DMVLogListener> m_DMVLogListeners = new CopyOnWriteArrayList<DMVLogListener>();

    /**
     * Reads the graph from the data store; a new store gets the management
     * station and its organizers.
     */
    public NodeProvider(DmvDataStore dataStore) throws NodeProviderException, DataStoreException
    {
        m_DataStore = dataStore;
        DomainNode[] storedNodes = (DomainNode[]) dataStore.get(GRAPH_KEY);
        if (storedNodes == null)
        {
            DomainNode root = new DMVHostNode(this);
            m_Nodes.add(root);
            addEdge(new OrganizerNode(this, 5), root);
            addEdge(new OrganizerNode(this, 6), root);
        }
        else
        {
            for (DomainNode node : storedNodes)
            {
                adopt(node);
                m_Nodes.add(node);
            }
        }
        dataStore.addChangeListener(new Runnable()
        {
            @Override
            public void run()
            {
                reloadGraph();
            }
        });
    }

    public synchronized DomainNode[] getNodes()
    {
        return m_Nodes.toArray(new DomainNode[m_Nodes.size()]);
    }

    /**
     * @return every edge of the graph, each once.
     */
    public synchronized Edge[] getEdges()
    {
        Vector<Edge> edges = new Vector<Edge>();
        for (DomainNode node : m_Nodes)
        {
            for (Edge edge : node.getConnectivity().getOutEdges())
            {
                edges.add(edge);
            }
        }
        return edges.toArray(new Edge[edges.size()]);
    }

    public synchronized boolean hasAtLeastOneArray()
    {
        for (DomainNode node : m_Nodes)
        {
            if (node instanceof SADeviceNode)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the arrays managed through fewer paths than they have controllers.
     */
    public synchronized SAPathInfo[] getIncompletePath()
    {
        Vector<SAPathInfo> incomplete = new Vector<SAPathInfo>();
        for (DomainNode node : m_Nodes)
        {
            if (node instanceof SADeviceNode && ((SADeviceNode) node).hasIncompletePath())
            {
                incomplete.add(new SAPathInfo((SADeviceNode) node));
            }
        }
        return incomplete.toArray(new SAPathInfo[incomplete.size()]);
    }

    /**
     * @return the parent that new nodes of the type are put under: the
     *         organizer of directly managed arrays for arrays, the host
     *         organizer for hosts, the management station for the rest.
     */
    public synchronized DomainNode getPreferredToNode(int nodeType)
    {
        int organizerType = (nodeType == 2 || nodeType == 7) ? 5 : ((nodeType == 1 || nodeType == 9) ? 6 : 0);
        for (DomainNode node : m_Nodes)
        {
            if (node.getNodeType() == organizerType)
            {
                return node;
            }
        }
        return null;
    }

    /**
     * Adds a factory; a second factory of the same class is ignored.
     */
    public synchronized void addDeviceFactory(DeviceFactory factory)
    {
        for (DeviceFactory known : m_DeviceFactories)
        {
            if (known.getClass() == factory.getClass())
            {
                return;
            }
        }
        m_DeviceFactories.add(factory);
    }

    /**
     * Discovers the devices at an address, merges them into the graph and has
     * their links watched.
     *
     * @exception NodeProviderException when no factory found a device there.
     */
    public void discoverDevices(InetAddress address) throws NodeProviderException
    {
        NodeProviderException failure = new NodeProviderException(1);
        boolean found = false;
        for (DeviceFactory factory : getFactories())
        {
            DomainNode[] nodes;
            try
            {
                nodes = factory.discoverDevices(address);
            }
            catch (NodeProviderException e)
            {
                failure = e;
                continue;
            }
            if (nodes != null && nodes.length > 0)
            {
                found = true;
                Edge[] edges = mergeGraph(nodes[0], false);
                watchLinks(edges);
                fireDomainChangeEvent(new DomainChangeEvent(this, edges.length > 0 ? 6 : 4, edges, null, factory));
            }
        }
        if (!found)
        {
            throw failure;
        }
    }

    /**
     * Runs the automatic discovery of every factory, keeps the result and ends
     * with the closing progress event (100, type 2).
     */
    public void startAutoDiscovery() throws DataStoreException
    {
        try
        {
            for (DeviceFactory factory : getFactories())
            {
                factory.startAutoDiscovery();
            }
            flush();
        }
        finally
        {
            fireOperationProgressEvent(new OperationProgressEvent(this, 100, 2));
        }
    }

    /**
     * Reads again the arrays a host reports and merges them into the graph.
     */
    public void refreshNode(DomainNode serverNode) throws NodeProviderException
    {
        for (DeviceFactory factory : getFactories())
        {
            DomainNode[] nodes = factory.refreshNode(serverNode);
            if (nodes != null && nodes.length > 0)
            {
                Edge[] edges = mergeGraph(nodes[0], true);
                watchLinks(edges);
                fireDomainChangeEvent(new DomainChangeEvent(this, edges.length > 0 ? 6 : 4, edges, null, factory));
            }
        }
    }

    /**
     * Reads again the state of an array over its paths.
     */
    public void refreshArray(SADeviceNode array)
    {
        for (DeviceFactory factory : getFactories())
        {
            factory.refreshArray(array);
        }
    }

    /**
     * Merges a discovered node, with its edges and, for a host, the arrays
     * behind it, into the graph. Known nodes take the state of the discovered
     * copies and keep their identity.
     *
     * @param discoveredNode The node to merge.
     * @param flush          Whether the graph is written to the data store now.
     * @return the edges added to the graph or given new paths.
     */
    public Edge[] mergeGraph(DomainNode discoveredNode, boolean flush)
    {
        Vector<Edge> changedEdges = new Vector<Edge>();
        synchronized (this)
        {
            Edge[] inEdges = discoveredNode.getConnectivity().getInEdges();
            mergeNode(discoveredNode, changedEdges);
            for (Edge inEdge : inEdges)
            {
                mergeNode(inEdge.getFromNode(), changedEdges);
            }
        }
        if (flush)
        {
            flushOrLog();
        }
        return changedEdges.toArray(new Edge[changedEdges.size()]);
    }

    /**
     * Removes a node with its edges; children left without a parent go too.
     * The removal is written to the data store.
     *
     * @param node   The node to remove.
     * @param source The object that asks for the removal.
     */
    public void removeNode(DomainNode node, Object source)
    {
        Vector<DomainNodeFamilyPair> removedPairs = new Vector<DomainNodeFamilyPair>();
        synchronized (this)
        {
            removeNodeInternal(node, removedPairs);
        }
        if (!removedPairs.isEmpty())
        {
            fireDomainChangeEvent(new DomainChangeEvent(this, 5, null,
                removedPairs.toArray(new DomainNodeFamilyPair[removedPairs.size()]), source));
            flushOrLog();
        }
    }

    /**
     * Writes the graph to the data store.
     */
    public void flush() throws DataStoreException
    {
        m_DataStore.put(GRAPH_KEY, getNodes(), true);
    }

    /**
     * Starts the factories: the links of the arrays are watched from now on.
     */
    public void fastStart()
    {
        for (DeviceFactory factory : getFactories())
        {
            factory.start();
        }
    }

    public void stop()
    {
        for (DeviceFactory factory : getFactories())
        {
            factory.stop();
        }
    }

    public void addDomainChangeListener(DomainChangeListener listener)
    {
        m_DomainChangeListeners.add(listener);
    }

    public void removeDomainChangeListener(DomainChangeListener listener)
    {
        m_DomainChangeListeners.remove(listener);
    }

    public void addNodeStateChangeListener(NodeStateChangeListener listener)
    {
        m_NodeStateChangeListeners.add(listener);
    }

    /**
     * Stops telling a listener of node state changes (the AutoSupport event listener on shutdown).
     */
    public void removeNodeStateChangeListener(NodeStateChangeListener listener)
    {
        m_NodeStateChangeListeners.remove(listener);
    }

    public void addNodeLinkStateChangeListener(NodeLinkStateChangeListener listener)
    {
        m_NodeLinkStateChangeListeners.add(listener);
    }

    public void addOperationProgressListener(OperationProgressListener listener)
    {
        m_OperationProgressListeners.add(listener);
    }

    public void removeOperationProgressListener(OperationProgressListener listener)
    {
        m_OperationProgressListeners.remove(listener);
    }

    public void addDMVLogListener(DMVLogListener listener)
    {
        m_DMVLogListeners.add(listener);
    }

    public void fireDomainChangeEvent(DomainChangeEvent event)
    {
        for (DomainChangeListener listener : m_DomainChangeListeners)
        {
            listener.domainChanged(event);
        }
    }

    public void fireNodeStateChangeEvent(NodeStateChangeEvent event)
    {
        for (NodeStateChangeListener listener : m_NodeStateChangeListeners)
        {
            listener.nodeStateChanged(event);
        }
    }

    public void fireNodeLinkStateChangeEvent(NodeLinkStateChangeEvent event)
    {
        for (NodeLinkStateChangeListener listener : m_NodeLinkStateChangeListeners)
        {
            listener.linkStateChanged(event);
        }
    }

    public void fireOperationProgressEvent(OperationProgressEvent event)
    {
        for (OperationProgressListener listener : m_OperationProgressListeners)
        {
            listener.operationProgressed(event);
        }
    }

    public void fireDMVLogEvent(DMVLogEvent event)
    {
        for (DMVLogListener listener : m_DMVLogListeners)
        {
            listener.logEventOccurred(event);
        }
    }

    /**
     * @return the node of the graph equal to the given one, or null.
     */
    synchronized DomainNode findNode(DomainNode node)
    {
        int index = m_Nodes.indexOf(node);
        return index < 0 ? null : m_Nodes.get(index);
    }

    private synchronized DeviceFactory[] getFactories()
    {
        return m_DeviceFactories.toArray(new DeviceFactory[m_DeviceFactories.size()]);
    }

    /**
     * Adds a node to the graph, or has the known node take its state, then
     * adds its out-edges with their parents resolved to the nodes of the graph.
     *
     * @return the node of the graph.
     */
    private DomainNode mergeNode(DomainNode newNode, Vector<Edge> changedEdges)
    {
        Edge[] outEdges = newNode.getConnectivity().getOutEdges();
        DomainNode node = findNode(newNode);
        if (node == null)
        {
            node = newNode;
            adopt(node);
            node.setConnectivity(new Connectivity());
            m_Nodes.add(node);
        }
        else if (node != newNode)
        {
            node.updateStates(newNode);
        }
        for (Edge newEdge : outEdges)
        {
            DomainNode parent = newEdge.getToNode() == null
                ? getPreferredToNode(node.getNodeType()) : findNode(newEdge.getToNode());
            if (parent == null)
            {
                parent = mergeNode(newEdge.getToNode(), changedEdges);
            }
            Edge edge = new Edge(this, node, parent);
            edge.updateStates(newEdge, true);
            Edge existing = findEdge(node.getConnectivity().getOutEdges(), edge);
            if (existing == null)
            {
                node.getConnectivity().addOutEdge(edge);
                parent.getConnectivity().addInEdge(edge);
                changedEdges.add(edge);
            }
            else
            {
                int pathCount = existing.getLinkPath().length;
                existing.updateStates(edge, true);
                if (existing.getLinkPath().length != pathCount)
                {
                    if (node instanceof SADeviceNode)
                    {
                        ((SADeviceNode) node).edgeChanged(true);
                    }
                    changedEdges.add(existing);
                }
            }
        }
        return node;
    }

    /**
     * Removes a node and its edges, then the children left without parents.
     */
    private void removeNodeInternal(DomainNode node, Vector<DomainNodeFamilyPair> removedPairs)
    {
        DomainNode existing = findNode(node);
        if (existing == null || existing.getNodeType() == 0)
        {
            return;
        }
        for (Edge edge : existing.getConnectivity().getOutEdges())
        {
            edge.getToNode().getConnectivity().removeInEdge(edge);
            existing.getConnectivity().removeOutEdge(edge);
            removedPairs.add(new DomainNodeFamilyPair(existing, edge.getToNode()));
            unwatchLink(edge);
        }
        for (Edge edge : existing.getConnectivity().getInEdges())
        {
            DomainNode child = edge.getFromNode();
            child.getConnectivity().removeOutEdge(edge);
            existing.getConnectivity().removeInEdge(edge);
            removedPairs.add(new DomainNodeFamilyPair(child, existing));
            unwatchLink(edge);
            if (child.getDirectParentNodes().length == 0)
            {
                removeNodeInternal(child, removedPairs);
            }
        }
        m_Nodes.remove(existing);
    }

    /**
     * Takes the graph that another program wrote to the data store: new nodes
     * and paths are merged in, nodes no longer there are removed, and known
     * nodes take the stored state.
     */
    void reloadGraph()
    {
        DomainNode[] storedNodes;
        try
        {
            storedNodes = (DomainNode[]) m_DataStore.get(GRAPH_KEY);
        }
        catch (DataStoreException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e);
            return;
        }
        if (storedNodes == null)
        {
            return;
        }
        Vector<Edge> addedEdges = new Vector<Edge>();
        Vector<DomainNodeFamilyPair> removedPairs = new Vector<DomainNodeFamilyPair>();
        synchronized (this)
        {
            Vector<DomainNode> stored = new Vector<DomainNode>();
            for (DomainNode node : storedNodes)
            {
                stored.add(node);
                adopt(node);
            }
            for (DomainNode node : getNodes())
            {
                if (!stored.contains(node))
                {
                    removeNodeInternal(node, removedPairs);
                }
            }
            for (DomainNode node : storedNodes)
            {
                DomainNode known = findNode(node);
                if (known != null)
                {
                    known.updateStates(node);
                }
                if (node.getNodeType() != 0 && node.getNodeType() != 5 && node.getNodeType() != 6)
                {
                    mergeNode(node, addedEdges);
                }
            }
        }
        Edge[] edges = addedEdges.toArray(new Edge[addedEdges.size()]);
        watchLinks(edges);
        if (!removedPairs.isEmpty())
        {
            fireDomainChangeEvent(new DomainChangeEvent(this, 5, null,
                removedPairs.toArray(new DomainNodeFamilyPair[removedPairs.size()]), m_DataStore));
        }
        if (edges.length > 0)
        {
            fireDomainChangeEvent(new DomainChangeEvent(this, 6, edges, null, m_DataStore));
        }
    }

    /**
     * Sets this provider on a node read from the store or discovered, and on its edges.
     */
    private void adopt(DomainNode node)
    {
        node.setNodeProvider(this);
        for (Edge edge : node.getConnectivity().getOutEdges())
        {
            edge.setNodeProvider(this);
        }
        for (Edge edge : node.getConnectivity().getInEdges())
        {
            edge.setNodeProvider(this);
        }
    }

    private void addEdge(DomainNode child, DomainNode parent)
    {
        Edge edge = new Edge(this, child, parent);
        child.getConnectivity().addOutEdge(edge);
        parent.getConnectivity().addInEdge(edge);
        m_Nodes.add(child);
    }

    private static Edge findEdge(Edge[] edges, Edge edge)
    {
        for (Edge candidate : edges)
        {
            if (candidate.equals(edge))
            {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Has the links of the array edges watched by the factories.
     */
    private void watchLinks(Edge[] edges)
    {
        for (DeviceFactory factory : getFactories())
        {
            if (factory instanceof SYMbolDeviceFactory)
            {
                for (Edge edge : edges)
                {
                    if (edge.getFromNode() instanceof SADeviceNode)
                    {
                        ((SYMbolDeviceFactory) factory).addLinkEdge(edge);
                    }
                }
            }
        }
    }

    private void unwatchLink(Edge edge)
    {
        for (DeviceFactory factory : getFactories())
        {
            if (factory instanceof SYMbolDeviceFactory)
            {
                ((SYMbolDeviceFactory) factory).removeLinkEdge(edge);
            }
        }
    }

    /**
     * Writes the graph; a failure is logged as a data store error.
     */
    private void flushOrLog()
    {
        try
        {
            flush();
        }
        catch (DataStoreException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e);
            String message = MessageFormat.format(Resource.getString("DATA_STORE_ERROR"),
                DmvDataStore.getFileName(), DmvDataStore.getBackupFileName());
            fireDMVLogEvent(new DMVLogEvent(this, message, 7));
        }
    }

    /** The broker of the device couplers' services (see getServiceBroker). */
    private final EMWServiceBroker m_ServiceBroker = new EMWServiceBroker();

    /**
     * @return the broker that hands the services of the couplers loaded for
     *         this model's arrays to their users.
     */
    public EMWServiceBroker getServiceBroker()
    {
        return m_ServiceBroker;
    }
} // End class NodeProvider
