/*
 * Wraps a domain node as a Swing tree node. The node's label joins a type-based display name, the
 * domain node's status and the status of its link to its parent, each code turned into a word. The
 * link status is kept here and can be changed after construction.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <p>This class encapsulates the expanded presentation of tree nodes. States of the 
 * nodes to be displayed in the tree reside in this class.</p>
 *
 */

public class DeviceTreeNode
        extends DefaultMutableTreeNode
{
    /**
     * Same object as the user object given to super; getDisplayName and getType read this field,
     * while toString reads the user object, so a later setUserObject would make them disagree.
     */
    private DomainNode m_Device;
    /**
     * Stays 0 until set, which toString shows as "unknown", like any code other than 2, 3 or 4.
     */
    private int m_ParentLinkStatus = 0;

    /**
     * <p>This method initializes an object of this class.</p>
     *
     * @param device - the physical node for this device node
     */

    public DeviceTreeNode (DomainNode device)
    {
        // The true flag lets this node have children; device also becomes the user object that
        // toString reads the status from.
        super(device, true);
        m_Device = device;
    }
    
    public DeviceTreeNode (DomainNode device, int linkStatus)
    {
        super(device, true);
        m_Device = device;
        setParentLinkStatus(linkStatus);
    }
    
    /**
     * <p>This method pairs a displayed string to this object.</p>
     */

    public String toString()
    {
        String nodeStatusString = null;
        
        String linkStatusString = null;
        
        // Example: a link status of 3 gives "partial down", and 0 gives "unknown".
        switch (m_ParentLinkStatus)
        {
            case 2:
                linkStatusString = "optimal";
                break;
            
            case 3:
                linkStatusString = "partial down";
                break;
            
            case 4:
                linkStatusString = "down";
                break;
                
            default:
                linkStatusString = "unknown";
                break;
        }
            
        
        DomainNode graphNode = (DomainNode)this.getUserObject();
        // A null user object gives "N/A" for the node status, but the link status is still
        // reported.
        if (graphNode != null)
		{
	        switch(graphNode.getStatus())
	        {
				case 1:
		            nodeStatusString = "fixing";
		            break;
		            
		        case 2:
		            nodeStatusString = "needs attention";
		            break;
		        
		        case 3:
		            nodeStatusString = "optimal";
		            break;
		            
		        case 4:
		            nodeStatusString = "unresponsive";
		            break;
		            
		        default:
		            nodeStatusString = "unknown";
		            break;        
	        }
		}
		else
		{
            nodeStatusString = "N/A";
		}
        
        // Example: status 3 and link status 4 give "<name>(node status=optimal, node link
        // status=down)".
        return getDisplayName() + "(node status=" + nodeStatusString + ", node link status=" + linkStatusString + ")";
    }

    
    public String getDisplayName()
    {
        String displayedString = null;

        // A null name is replaced by a resource string. Types 2 and 7 then get the storage-array
        // prefix, 1 and 9 the server prefix, and 3 the unidentified prefix; any other type shows
        // the bare name.
        String s = m_Device.getName();
        if (s == null)
            s = SalsaResource.getString("NODE_NULL_NAME");

        // Specific prefix as needed, to the String to be displayed;
        if (m_Device.getNodeType() == 2 || m_Device.getNodeType() == 7)
        {
            displayedString =
                SalsaResource.getString("TREE_PREFIX_STORAGE_ARRAY") + s;
        }
            
        else if ((m_Device.getNodeType() == 1) ||
                 (m_Device.getNodeType() == 9))
        {
            displayedString =
                SalsaResource.getString("TREE_PREFIX_SERVER") + s;
        }
            
        else if (m_Device.getNodeType() == 3)
        {
            displayedString =
                SalsaResource.getString("TREE_PREFIX_UNIDENTIFIED") + s;
        }
        else
            displayedString = s;
            
        return displayedString;
    }


    public int getType()
    {
        return m_Device.getNodeType();
    }
    
    public int getParentLinkStatus()
    {
        return m_ParentLinkStatus;
    }
    
    /**
     * Any int is accepted unchecked.
     */
    public void setParentLinkStatus(int parentLinkStatus)
    {
        m_ParentLinkStatus = parentLinkStatus;
    }
}
