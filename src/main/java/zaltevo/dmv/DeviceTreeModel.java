package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeLinkStateChangeEvent;
import zaltevo.dmv.internal.NodeLinkStateChangeListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.trace.Trace;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * <p>This is the tree model for the management domain rendering. This is where 
 * all the listeners for state changes in the domain belong. It listens to the
 * <code>NodeStateChange</code> and <code>NodeLinkStateChange</code> events.</p>
 */

public class DeviceTreeModel
        extends DefaultTreeModel
{
    /**
     * Runs on the event dispatch thread. It captures the node and parent from the event so that
     * the tree update uses the values seen when the event fired.
     */
    private class DeviceTreeLinkStateRunnable
            implements Runnable
    {
        private DomainNode m_TheNode = null;
        private DomainNode m_TheParent = null;
        private NodeLinkStateChangeEvent m_Event = null;

        public DeviceTreeLinkStateRunnable (NodeLinkStateChangeEvent event)
        {
            m_TheNode = event.getTheNode();
            m_TheParent = event.getParent();
            m_Event = event;
        }

        public void run()
        {
            DeviceNode childNode = null;

            // There is nothing to update when no tree node matches the pair. The return below also
            // stops before m_TheParent is dereferenced.
            childNode = m_DeviceModel.findDeviceNode(m_TheNode, m_TheParent);
            if (childNode == null)
                return;

            // link status is not tracked below parents of type 10
            if (m_TheParent.getNodeType() == 10)
            {
                return;
            }

            
            childNode.setParentLinkStatus(m_Event.getNodeLinkStatus());
            // The new status is stored first and then nodeChanged is fired, so the renderer
            // re-reads the node's text.
            nodeChanged(childNode);
        }
    }


    private class DeviceTreeNodeLinkStateChangeListener
            implements NodeLinkStateChangeListener
    {

        public void linkStateChanged(NodeLinkStateChangeEvent event)
        {
            // Only link events of type 0 change the tree. The model change is deferred to the
            // event dispatch thread because the provider may call this listener from any thread.
            if (event.getEventType() == 0)
            {
                SwingUtilities.invokeLater(new DeviceTreeLinkStateRunnable(event));
            }
        }
    }
    
    private DeviceTree
            m_DeviceTree;
    private DeviceModel m_DeviceModel = null;

    /**
     * <p>This method constructs the tree model.</p>
     *
     * @param root - the DeviceNode for the root of the model.
     */

    public DeviceTreeModel (DeviceModel deviceModel, DeviceNode root, NodeProvider theNodeProvider)
    {
        super(root);
        m_DeviceModel = deviceModel;
        theNodeProvider.addNodeStateChangeListener(new DeviceTreeNodeStateChangeListener());

		DeviceTreeNodeLinkStateChangeListener listener = new DeviceTreeNodeLinkStateChangeListener();
		theNodeProvider.addNodeLinkStateChangeListener(listener);
    }
    
    /**
     * This method should be called to notify the DeviceTreeModel about the DeviceTree
     * that owns this DeviceTreeModel.
     * 
     * @param deviceTree - pointer to the DeviceTree
     */
    void setTree(DeviceTree deviceTree) 
    {
        // This must be called before removeTreeNodes, which reads the selection and expansion
        // state from m_DeviceTree without a null check.
        m_DeviceTree = deviceTree;
    }
    
    /**
     * <p>This method finds out whether a DomainNode is already represented by a
     * child of a DeviceNode.</p>
     *
     * @param parent the DeviceNode to check under
     * @param child the DomainNode for which to check under parent
     *
     * @return a boolean indicating the result of the check
     */

    private synchronized boolean isChildNodeInPlace (DeviceNode parent, DomainNode child)
    {
        // Children are matched by DomainNode equality, not by identity. A parent with no children
        // always yields false.
        boolean
                isInPlace = false;
        Enumeration
                iterator = parent.children();

        while (iterator.hasMoreElements())
        {
            DeviceNode currentNode =
                    (DeviceNode)iterator.nextElement();

            if (currentNode.getDomainNode().equals(child))
            {
                isInPlace = true;

                break;
            }
        }

        return isInPlace;
    }

    /**
     * <p>This method finds a DeviceNode in the tree.</p>
     *
     * @param node - the node for which to check
     *
     * @return the DeviceNode for node, or null if it is not in the tree
     */

    synchronized DeviceNode findNodeInTree (DomainNode node, DomainNode parent)
    {
        // Only the DomainNode is compared, and the first match in breadth-first order is returned.
        // If one domain node appears at several depths, the shallowest copy wins.
        Enumeration
                iterator =
                ( (DeviceNode)root).breadthFirstEnumeration();

        while (iterator.hasMoreElements())
        {
            DeviceNode currentNode =
                    (DeviceNode)iterator.nextElement();

            DomainNode theNode = currentNode.getDomainNode();

            if (theNode.equals(node))
            {
                return currentNode;

            }
        }
        
        Trace.print(31, "DeviceTreeModel -- findNodeInTreee() can not find node in tree");

        return null;
    }

    private boolean  ignoreThisNode(DomainNode node)
    {
        // Nodes of type 0 and non-displayable nodes never get their own tree node. Their
        // descendants are also left out, because those descendants hang off the dropped
        // DeviceNode.
        if (node.getNodeType() == 0)
            return true;

        if (node.isDisplayable() == false)
            return true;
            
        return false;
    }
    
    /**
     * <p>This method adds a logical device node into the tree. The logical device will 
     * always be added in sorted order under the root node of the tree.</p>
     * 
     * @param node - the device node to be added
     */
    synchronized void addLogicalDeviceNode(DeviceNode node)
    {
    	// A linear scan finds the first child that sorts after the new node. Equal keys therefore
    	// go after existing equals, and an empty root gives index 0. For example, with children A,
    	// C and new node B, the index is 1.
    	int insertIndex = 0;
    	boolean insertIndexfound = false;

    	while (insertIndex < root.getChildCount() && !insertIndexfound)
    	{
    		DomainNode existingLogicalDomainNode = ((DeviceNode) root.getChildAt(insertIndex)).getDomainNode();
    		if (node.getDomainNode().compareTo(existingLogicalDomainNode) < 0)
    			insertIndexfound = true;
    		else
    			insertIndex++;
    	}
    	
    	((DeviceNode) root).insert(node, insertIndex);
    	
    	// The index is read back from the parent after the insert, so the event reports where the
    	// node actually landed.
    	nodesWereInserted(root, new int[] { root.getIndex(node) });
    }
        
    /**
     * <p>This method builds up the sub tree for the root node provided.</p>
     *
     @param rootDeviceNode - the root of the sub tree to be built
     */
    synchronized void populateSubTree (DeviceNode rootDeviceNode)
    {
        DeviceNode childDeviceNode = null;
        DomainNode rootNode =
                rootDeviceNode.getDomainNode();
        DomainNode[] childNodes =
                rootNode.getDirectChildNodes();

        for (int i = 0; i < childNodes.length; i++)
        {
            // The child's subtree is filled before the child is attached. Each node is added at
            // most once per parent, so repeated calls do not duplicate children; a child already
            // in place gets the new descendants under its existing tree node.
            childDeviceNode = new DeviceNode(childNodes[i]);

            if (!childNodes[i].isLeaf())
            {
                populateSubTree(childDeviceNode);
            }

            if (ignoreThisNode(childNodes[i]) == false)
            {
                if (!isChildNodeInPlace(rootDeviceNode, childNodes[i]))

                {
                    
                    rootDeviceNode.add(childDeviceNode);
                    
                    int[] indexOfChild =
                            new int[]
                            {rootDeviceNode.getIndex(childDeviceNode)};
                    nodesWereInserted(rootDeviceNode, indexOfChild);
                }
                else if (!childNodes[i].isLeaf())
                {
                    // The child is shown already: its own tree node takes the new descendants.
                    for (int k = 0; k < rootDeviceNode.getChildCount(); k++)
                    {
                        if (((DeviceNode) rootDeviceNode.getChildAt(k)).getDomainNode().equals(childNodes[i]))
                            populateSubTree((DeviceNode) rootDeviceNode.getChildAt(k));
                    }
                }
            }
        }
    }

    /**
     * <p>This method removes nodes from the tree. Depends on what is being removed,
     * the method will attempt to adapt to the removal event.</p>
     *
     * @param nodePairs
     * @param initiator
     *
     * @return the removed storage array nodes
     */

    synchronized DomainNode[] removeTreeNodes (DomainNodeFamilyPair[] nodePairs, Object initiator)
    {
        int[] indexOfRemovedChild = new int[1];
        
        DeviceNode deviceNodeToRemove[] = new DeviceNode[1];
        DeviceNode parentNode = null;
        DeviceNode parentDeviceNodes[] = new DeviceNode[1];
        Vector removedSADeviceNodesVector = new Vector();
        DomainNode removedDeviceNodes[] = null; 
        
        for (int i = 0; i < nodePairs.length; i++)
        {
            DomainNode theNode = null;
            DomainNode theParent = null;
            deviceNodeToRemove[0] = null;
            theNode = nodePairs[i].getTheNode(); 
			theParent = nodePairs[i].getParentNode();

			// Nodes of type 2 are looked up only when their parent is neither type 1 nor type 5.
			// Nodes of type 3 are always looked up.
			if ((theNode.getNodeType() == 2) &&
				((theParent.getNodeType() != 1) &&
			 	(theParent.getNodeType() != 5)))
				deviceNodeToRemove[0] = findNodeInTree(theNode, theParent);

			if (theNode.getNodeType() == 3)
				deviceNodeToRemove[0] = findNodeInTree(theNode, theParent);         			
            // The selection is read once per pair. When a removed node is the selected one, the
            // path is moved up to its parent.
            TreePath parentPath = m_DeviceTree.getSelectionPath();

            if (deviceNodeToRemove[0] != null)
            {			
				// The node is removed, and then its parent is removed too for as long as the
				// parent is not displayable. The climb stops at the first displayable ancestor or
				// at the root.
				boolean keepGoing = true;
				
				// climb up while the parent is not displayable, removing each level
				while (keepGoing)
				{
					parentNode = (DeviceNode) deviceNodeToRemove[0].getParent();
					parentDeviceNodes[0] = parentNode;

					if (parentNode != null)
					{
						indexOfRemovedChild[0] = parentNode.getIndex(deviceNodeToRemove[0]);
		
						if (parentPath != null && deviceNodeToRemove[0].equals(parentPath.getLastPathComponent()))
						{
							parentPath = parentPath.getParentPath();
						}
					
						deviceNodeToRemove[0].removeFromParent();
	
						// The one-element arrays are reused on every step because nodesWereRemoved
						// takes arrays of indices and children.
						nodesWereRemoved(parentNode, indexOfRemovedChild, deviceNodeToRemove);

                        // The recorded value is the array of the tree node removed at this level.
                        if (deviceNodeToRemove[0].getDomainNode().getNodeType() == 2 ||
                            deviceNodeToRemove[0].getDomainNode().getNodeType() == 7)
                            removedSADeviceNodesVector.addElement(deviceNodeToRemove[0].getDomainNode());
                            

						if (parentNode.isDisplayable())
						{
							keepGoing = false;
	
							TreePath rootPath = parentPath;
	
							// This climbs to the topmost component of the selection path so that
							// the expanded paths can be gathered from the tree root.
							while (rootPath != null && rootPath.getParentPath() != null)
							{
								rootPath = rootPath.getParentPath();
							}

							// reload() fires a structure change, which collapses the JTree. The
							// expanded paths must therefore be captured before it and re-expanded
							// after it.
							Enumeration paths = m_DeviceTree.getExpandedDescendants(rootPath);
							reload();
	
							if (paths != null)
							{
								while (paths.hasMoreElements())
								{
									TreePath thisPath = (TreePath) paths.nextElement();

									if (parentPath == null || !thisPath.equals(parentPath.getLastPathComponent()))
										m_DeviceTree.expandPath(thisPath);
								}
							}
							
							// only restore the selection when the removal was initiated by the model
							if (initiator instanceof DeviceTreeModel)
							{
								// The selection and focus are restored only when another
								// DeviceTreeModel asked for the removal.
								m_DeviceTree.setSelectionPath(parentPath);
								m_DeviceTree.requestFocus();
								m_DeviceTree.repaint();
							}
						}
						else
							deviceNodeToRemove[0] = parentNode;
					}
					else
						keepGoing = false;
				}
            }
            // node is not in the tree; still report removed storage arrays.
            else 
			if ((theNode.getNodeType() == 2) || (theNode.getNodeType() == 7))
			{
				removedSADeviceNodesVector.addElement(theNode);
			}
        }
        
        // The result holds removed nodes of type 2 or 7, including those that were never shown in
        // the tree. It is empty, not null, when there are none.
        removedDeviceNodes = new DomainNode[removedSADeviceNodesVector.size()];
        removedSADeviceNodesVector.copyInto(removedDeviceNodes);
        return removedDeviceNodes;
    }

    /**
     * <p>This method builds up the whole discovered management domain.</p>
     *
     */
    synchronized void populateDeviceTreeModel()
    {
        DeviceNode rootDeviceNode = (DeviceNode)root;
        populateSubTree(rootDeviceNode);
    }

    private class DeviceTreeNodeStateRunnable
            implements Runnable
    {
        private DeviceNode
                m_node;
        private boolean
                m_needParentRefresh;

        public DeviceTreeNodeStateRunnable (DeviceNode aTreeNode, boolean needParentRefresh)
        {
            m_node = aTreeNode;
            m_needParentRefresh = needParentRefresh;
        }

        public void run()
        {
            nodeChanged(m_node);
            if (m_needParentRefresh)
            {
                // Events of type 5 also repaint the parent row.
                nodeChanged(m_node.getParent());
            }
        }
    }

    private class DeviceTreeNodeStateChangeListener
            implements NodeStateChangeListener
    {
        public void nodeStateChanged(NodeStateChangeEvent event)
        {
            boolean needParentRefresh = false;
            // Events with a null source are ignored.
            DomainNode changedNode = (DomainNode)event.getSource();
            if (changedNode != null)
            {
                Trace.printf(31, "Tree model received node state change for %s\n", changedNode.getName());
                // The whole tree is scanned with no break. Every tree node showing the changed
                // domain node is refreshed, since one domain node can appear under several
                // parents.
                Enumeration treeEnumeration = ((DeviceNode)getRoot()).depthFirstEnumeration();
                while (treeEnumeration.hasMoreElements())
                {
                    DeviceNode node = (DeviceNode)treeEnumeration.nextElement();

                    DomainNode compareNode = node.getDomainNode();
                    if (compareNode.equals(changedNode))
                    {
                        // found the node
                        DeviceNode parentNode = (DeviceNode)node.getParent();
                        if (parentNode != null)
                        {
                            Trace.printf(31, "Found tree node under parent %s\n", parentNode.getDisplayName());
                        }
                        else
                        {
                            Trace.println(31, "Found tree node with no parent");
                        }
                        

                        if (event.getEventType() == 5)
                        {
                            needParentRefresh = true;
                        }

                        // update the tree node with this new state on the event thread
                        SwingUtilities.invokeLater(new DeviceTreeNodeStateRunnable(node, needParentRefresh));
                    }
                }
            }
        }
    }
}
