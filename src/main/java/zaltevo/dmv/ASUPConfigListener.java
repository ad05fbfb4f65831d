package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.phonehome.ASUPRuntimeChangeListener;
import zaltevo.dmv.phonehome.ASUPRuntimeConfigManager;
import zaltevo.dmv.phonehome.ASUPScheduleDataManager;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1086api28.shared.task.AbstractTask;
import zaltevo.v1086api28.shared.task.TaskFactory;

import java.io.IOException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/*******************************************************************************
 * <p>
 * This class responds to an ASUP EMW runtime configuration change in the ASUPRuntimeConfigManager by checking if the ASUP global feature state in the
 * ASUPScheduleDataManager is different than the value in the runtime configuration and setting the new state if it has changed.
 * </p>
 */
public class ASUPConfigListener implements ASUPRuntimeChangeListener
{
	/** The TraceComponent instance for this class. */
	private static TraceComponent m_TraceComponent = Trace.getComponent(127);
	
	/** The NodeProvider which provides root tree nodes to build/use our Device Tree. */
	private NodeProvider m_NodeProvider;
	
	/** The Model of the Device Tree */
	private DeviceTreeModel m_DeviceTreeModel;
	
	/**
	 * This is the only constructor for the ASUPConfigListener.
	 * 
	 * @param in_NodeProvider A NodeProvider which provides root tree nodes to build/use our Device Tree.
	 * @param in_DeviceTreeModel The Model of the Device Tree.
	 */
	public ASUPConfigListener(NodeProvider in_NodeProvider, DeviceTreeModel in_DeviceTreeModel)
	{
		// Initialize our member variables to the given values.
		m_NodeProvider = in_NodeProvider;
		// Both fields are assigned before the registration below, so a change notification that
		// arrives as soon as this listener is added finds them set.
		m_DeviceTreeModel = in_DeviceTreeModel;
		
		// Register this listener so that it can handle ASUP Runtime changes.
		try
		{
			// If registration throws, the object is still constructed but never receives
			// ASUPRuntimeChanged calls, and the failure is only traced.
			ASUPRuntimeConfigManager.getInstance().addASUPRuntimeListener(this);
		}
		catch (IOException exception)
		{
			// Trace the exception that prevented us from registering this listener for ASUP Runtime changes.
			m_TraceComponent.printStackTrace(Level.SEVERE, exception);
		}
	}//end of ASUPConfigListener
    
    /*******************************************************************************
     * <p>
     * Performs the following functions when an ASUPRuntimeChange is detected:
     * 
     *     * Queries the ASUP Runtime configuration state.
     *     * If the Runtime configuration state is different than the global feature
     *       state of ASUP in our data store, then we update the data store to match
     *       the Runtime configuration state.
     */
	@Override
    public void ASUPRuntimeChanged()
    {
		// Define a return code to indicate if ASUP is enabled or disabled via the RuntimeConfigManager.
		boolean asupEMWFeatureState = false;
		
		// Trace the fact that we detected an ASUP EMW Runtime change.
        m_TraceComponent.println(Level.INFO, "ASUP runtime configuration change detected.");
        
        // If this lookup throws, the state is unknown and the data store is left as it is.
        try
        {
        	// Return ASUP's enabled/disabled state from the ASUPRuntimeConfigManager.
        	asupEMWFeatureState = ASUPRuntimeConfigManager.getInstance().getASUPState();
        }
        catch (IOException exception)
        {
        	// Trace the exception that prevented us from getting the ASUP Runtime Configuration
        	// Manager instance.
        	m_TraceComponent.println(Level.SEVERE, "Error occurred while getting the instance" +
                                                  " of ASUPRuntimeConfigManager. Cause: {0}.",
                                                  exception.getMessage());
        	m_TraceComponent.printStackTrace(Level.SEVERE, exception);
        	return;
        }//end of try/catch
        
        // Trace the state that is reported to us.
        m_TraceComponent.println(Level.INFO, "ASUP EMW feature state is {0}.",
                                 Boolean.toString(asupEMWFeatureState));
        
        // Check if the runtime state is different than the state reported
        // by the ASUP Global Feature State in the data store.
        if (asupEMWFeatureState != ASUPScheduleDataManager.getInstance().getEMWFeatureState())
        {
        	// Trace the fact that the ASUP EMW feature state was toggled.
        	m_TraceComponent.println(Level.INFO, "ASUP EMW feature state was toggled.");
        	
        	// Store the new value of the feature state to the schedule data manager.
        	ASUPScheduleDataManager.getInstance().setEMWFeatureState(asupEMWFeatureState);
        	
        	// Refresh the tree in a background task.
        	AbstractTask<Void> activateUI = new AbstractTask<Void>()
    		{
    			// The domain nodes are searched inside the task, and only the tree model update is
    			// handed to the Swing event thread.
    			@Override
    			protected Void doTask(boolean in_PreventCancel, boolean in_PreventInterrupt) throws Exception
    			{
    		        // Traverse through the top level nodes of all managed domains until we have found
    		        // the root node for our Management Domain (node type 10).
    		        for (DomainNode domainNode : m_NodeProvider.getNodes())
    		        {
    		        	// Only the first node of type 10 is refreshed because the loop stops
    		        	// there. If no node matches, nothing is refreshed.
    		        	if (domainNode.getNodeType() == 10)
    		        	{
    				        // Update our TreeModel so that the ASUP Node will refresh without having to
    				        // collapse and re-expand the node.
    						SwingUtilities.invokeLater(new Runnable()
    						{
    							@Override
    							public void run()
    							{
    								// Update our tree nodes to reflect the change in the ASUP Feature State.
    								DeviceNode tmpNode = m_DeviceTreeModel.findNodeInTree(domainNode, null);
    	                            // nodeChanged notifies the tree's listeners, so it runs on the
    	                            // event thread rather than inside the task.
    	                            m_DeviceTreeModel.nodeChanged(tmpNode);
    							}
    						});
    						
    		        		// We obtained the only Management Domain that we have, so get out of here.
    		        		break;
    		        	}
    		        }//end of for each root node
					
    				// The task produces no result, so its Void value is always null.
    				return null;
    			}//end of doTask method
    		};
    		
    		// Run the task without a decorator.
    		TaskFactory.createBackgroundTaskNoDecorator(activateUI, null).run();
        }//end of if the ASUP feature state was changed
    }//end of ASUPRuntimeChanged method
}//end of ASUPConfigListener class
