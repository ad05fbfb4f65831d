package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;

import java.text.MessageFormat;

import javax.swing.tree.DefaultMutableTreeNode;

// Tree node used by DeviceTable.
// It contains a reference to the domain node metadata, which is also kept as the user object.
//
class DeviceNode extends DefaultMutableTreeNode
{
	private DomainNode m_DomainNode;
	/**
	   * Specifies the current link status of the connections to this device.
	   * Defaults to 0.
	   */
	private int m_NodeLinkStatus = 0;
  
	DeviceNode(DomainNode graphNode)
	{
		// allowsChildren is true so this node can hold child nodes; isDisplayable depends on that
		// child count.
		super(graphNode, true);
		m_DomainNode = graphNode;
		userObject = graphNode;
	}
	  
	DomainNode getDomainNode()
	{
		return m_DomainNode;
	}
	  
	/**
	 * Node types 4, 5, 6, 8 and 10 are hidden while this tree node has no children. Every other
	 * type is always displayable.
	 */
	boolean isDisplayable()
	{
		boolean isDisplayable = true;
		int nodeType = getDomainNode().getNodeType();
		// these node types are only shown when they have children
		if (nodeType == 5 || 
			nodeType == 6 ||
			nodeType == 8 ||
			nodeType == 10 ||
			nodeType == 4)	
		{
			if (getChildCount() == 0)
			{
				isDisplayable = false;
			}
		}
		return isDisplayable;
	}
	  
	int getType()
	{
		return m_DomainNode.getNodeType();
	}
	   
	String getName()
	{
		return m_DomainNode.getName();
	}

	/**
	 * Only stored here. It stays 0 until setParentLinkStatus is called.
	 */
	int getParentLinkStatus()
	{
		return m_NodeLinkStatus;
	}

	void setParentLinkStatus(int nodeLinkStatus)
	{
		m_NodeLinkStatus = nodeLinkStatus;
	}

	String getDisplayName()
	{
		String displayedString = null;
		String s;

		s = m_DomainNode.getName();

		// A null name is replaced first, so the prefixed text never holds the literal "null".
		if(s == null) 
		{
			s = SalsaResource.getString("NODE_NULL_NAME");
		}

		if (m_DomainNode.getNodeType() == 2 ||
				m_DomainNode.getNodeType() == 7)
		{
			displayedString = SalsaResource.getString("TREE_PREFIX_STORAGE_ARRAY") + s;
		}
		else if (m_DomainNode.getNodeType() == 3) 
		{
			displayedString = SalsaResource.getString("TREE_PREFIX_UNIDENTIFIED") + s;
		}
		else if (m_DomainNode.getNodeType() == 1 ||
		            m_DomainNode.getNodeType() == 9 )
		{
			displayedString = SalsaResource.getString("TREE_PREFIX_SERVER") + s;
		}
		else if (m_DomainNode.getNodeType() == 10)
		{
			// Counts the domain node's children, not this tree node's. For example, name "Group"
			// with 3 children passes {"Group", 3} to the pattern.
			displayedString = MessageFormat.format(
								Resource.getString("NODE_ALL_ARRAYS_ORGANIZER_SUMMARY"),
								new Object[]{s, Integer.valueOf(m_DomainNode.getChildCount())});
		}
		else
		{
			displayedString = s;
		}
		return displayedString;
	}
}
