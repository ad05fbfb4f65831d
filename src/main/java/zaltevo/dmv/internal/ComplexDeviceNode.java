package zaltevo.dmv.internal;

import zaltevo.trace.Trace;
import zaltevo.v1086api28.symbol.ControllerRef;

import java.net.InetAddress;
import java.util.Vector;

/**
 * This class is a complex device node representation of a Symbols2 controller pair
 */
public class ComplexDeviceNode extends SADeviceNode 
{
  	/**
  	 * Found on the first call to getVirtualController and reused after that. It stays null while
  	 * no controller has the virtual tray id.
  	 */
  	private ControllerInfo   m_VirtualController;
  	/**
  	 * Built once on the first call to getComplexControllers and then returned as is.
  	 */
  	private ControllerInfo[] m_RealControllers = null;

	// Special trayid that represents the virtual controller
	private final static long VIRTUAL_CONTROLLER_TRAY_ID = -200;
	
	/**
	 * Constructor
	 * @param  theNodeProvider - tree the node lives in
	 * @param saController - the storage array and controller information
	 */
	public ComplexDeviceNode(NodeProvider theNodeProvider, SAandControllerInfo saController)
	{
		super(theNodeProvider, saController);
	}
	
	/**
	 * Get the type of Node.
	 * @return int Node type
	 */
	public int getNodeType()
	{
		// Complex device node type
		return 7;
	}
	
    /**
     * This method returns information based upon the controllers that are 
	 * attached to this SA device node.
     * 
     * @return Object[]  An array of controller address and location information, or null if none
     */
    public Object[] getNodeInfo()
	{
        // Stays null when no link path is a non-server link, so callers get null rather than an
        // empty array.
        SANicAndLocationInfo[] returnValue = null;
        Vector                 theSANicInfoVector = new Vector();
        SALinkPathImpl         currentLinkPath = null;
        SANicAndLocationInfo   currentNicInfo = null;
        ControllerInfo         currentController = null;
        InetAddress            theIp = null;
        String                 hostName = null;
        ControllerRef          controllerReference = null;
        int                    slot = 0;
        int                    tray = 0;
        int                    index = 0;
    	
        Trace.println(19, "Entering ComplexDeviceNode.getNodeInfo()");

    	// Ensure our linkpath list is up to date
    	updateLinkPathList();

    	// Find non-system (server) connections and get parent controller information
        for ( index = 0; index < m_LinkPathList.length; index++)
        {
            // The loop reads m_LinkPathList after updateLinkPathList has refreshed it.
            currentLinkPath = m_LinkPathList[index];
    	
			// Only need to account for non-server link paths
			if ( currentLinkPath.isServerLink() == false )
			{
				theIp = currentLinkPath.getIPAddress();
				hostName = currentLinkPath.getHostName();
				controllerReference = currentLinkPath.getControllerRefObj();
			
				// The slot and tray come from the controller matching the link path's reference,
				// not from the link path itself.
				currentController = refToController( controllerReference );

				slot = currentController.getSlot();
				tray = currentController.getTrayId();

				// Add it
				currentNicInfo = new SANicAndLocationInfo(theIp, hostName, tray, slot);
				theSANicInfoVector.addElement(currentNicInfo);
			}
		}
			
		// Copy to return array
        if (!theSANicInfoVector.isEmpty())
        {
            theSANicInfoVector.trimToSize();
            returnValue = new SANicAndLocationInfo[theSANicInfoVector.size()];
            theSANicInfoVector.copyInto(returnValue);
        }                                                                                                                                
        
        Trace.println(19, "Exiting ComplexDeviceNode.getNodeInfo()");
        return returnValue;
	}
	
    /**
     * This method returns the virtual pair controller (if any).
     * 
     * @return ControllerInfo  The controller info for this object.
     */
    public ControllerInfo  getVirtualController()
    {
		// When no controller matches, the field stays null and the search runs again on the next
		// call.
		if (m_VirtualController == null)
		{
			for ( int i = 0; i < m_Controllers.length; i++ )
			{
				// The int tray id is compared with the long constant -200.
				if ( m_Controllers[i].getTrayId() == VIRTUAL_CONTROLLER_TRAY_ID  )
				{
					m_VirtualController = m_Controllers[i];
					break;
				}
			}
		}
		
        return m_VirtualController; // ok to return null
    }
	
    /**
     * This method returns the controller list belonging to this complex.
     * 
     * @return ControllerInfo[] Array of non-virtual controller info for this object.
     */
    public ControllerInfo[] getComplexControllers()
    {
		if (m_RealControllers == null)
		{
			Vector realControllers = new Vector();

			for ( int i = 0; i < m_Controllers.length; i++ )
			{
				// Every controller whose tray id is not -200 counts as a real one. If all
				// controllers are virtual, the result is an empty array, not null.
				if ( m_Controllers[i].getTrayId() != VIRTUAL_CONTROLLER_TRAY_ID )
				{
					realControllers.add(m_Controllers[i]);
				}
			}
			
			m_RealControllers = new ControllerInfo[realControllers.size()];
			realControllers.copyInto(m_RealControllers);
		}
				
        return m_RealControllers;
    }
}
