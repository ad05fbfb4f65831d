package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.pm.PMConstants;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStoreException;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Creates the phone home scheduler for the EMRSServers configured in the web server while EMRS is enabled. Any
 * domain changes are registered on so that newly discovered nodes can be taken into account when the phone home
 * schedule is being generated.
 */
public class PhoneHomeManager implements DomainChangeListener, PMConstants, EMRSRuntimeChangeListener 
{
	private volatile PhoneHomeScheduler m_Scheduler;	
	private final NodeProvider m_NodeProvider;
	private final EMRSWebServerConfig m_WebServerConfig;
		
	/**
	 * Registers for domain and runtime changes before any scheduler exists; the scheduler starts
	 * here only if EMRS is already enabled, otherwise on a later runtime change.
	 */
	public PhoneHomeManager(NodeProvider nodeProvider) throws IOException, DataStoreException 
	{
		this.m_NodeProvider = nodeProvider;
		m_NodeProvider.addDomainChangeListener(this);	
		m_WebServerConfig = new	EMRSWebServerConfig();
		
		EMRSRuntimeManager runtimeManager = EMRSRuntimeManager.getInstance();
		runtimeManager.addEMRSRuntimeListener(this);
			
        if (runtimeManager.getEMRSEnabled())
        {            
          initScheduler(); 
        }        
	}

	/**
	 * Listens to node changed events. This informs the scheduler that a new node has been discovered and it should take
	 * it into account while scheduling the next phone home event. 
	 */
	@Override
	public void domainChanged(DomainChangeEvent event) 
	{
		Trace.println(111, Level.INFO,
				"PhoneHomeManager received DomainChangeEvent" + event);
	    // Domain events are ignored until EMRS has created a scheduler.
	    if (m_Scheduler == null)
	    {
	    	return;
	    }
		
		if (event.getEventType() == 4)
		{
			Trace.println(111, Level.INFO,
					"The discovered node is not a new node.");
			return;
		}
		
		// Only event type 6 goes on past this point; type 4 was filtered just above with its own
		// trace.
		if (event.getEventType() != 6) 
		{
			Trace.println(111, Level.INFO,
					"The device discovery is over.");
			return;
		}
		
		if (! (event.getSource() instanceof NodeProvider)) 
		{
			Trace.println(111, Level.INFO,
					"The source is not an instance of NodeProvider.");
			return;
		}

		if (event.getSource() instanceof NodeProvider) 
		{
			DomainNode newNode = null;
			DomainNodeFamilyPair[] pairs = event.getDiscoveredNodePairs();
			if (null == pairs || pairs.length <= 0) 
			{
				Trace.println(111, Level.INFO,
						"The discoverd node pair is null");
				return;
			}
			// Take the last discovered array; every discovered array is handed to the scheduler
			for (DomainNodeFamilyPair pair : pairs)
			{
				if (pair.getTheNode() instanceof SADeviceNode)
				{
					newNode = pair.getTheNode();
				}
			}
			
			if (!(newNode instanceof SADeviceNode)) 
			{
				Trace.println(111, Level.INFO,
						"No discovered node is an instance of SADeviceNode");
				return;
			}

			// Pause for 10 seconds before handing the nodes to the scheduler.

			try {
				// This blocks the calling thread for 10 seconds; an interrupt ends the wait early,
				// keeps the thread's interrupt status and the nodes are still handed on.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				Trace.println(79, Level.WARNING,
						"Exception occurred while sleeping the thread" + e);
				Thread.currentThread().interrupt();
			}
			// Checked again because EMRS may have been disabled during the sleep, which sets the
			// scheduler to null; read once, since that may happen on another thread at any time.
			PhoneHomeScheduler scheduler = m_Scheduler;
			if( null != scheduler)
			{
				if( scheduler.isSchedulerActive())
			    {
			       for (DomainNodeFamilyPair pair : pairs)
			       {
			          if (pair.getTheNode() instanceof SADeviceNode)
			          {
			             scheduler.nodeAdded((SADeviceNode) pair.getTheNode());
			          }
			       }
			    }
			    else
			    {
			      // An inactive scheduler has left its loop, so a restart rescans every node from
			      // the provider, the new ones included.
			      scheduler.startScheduler();
			    }
			}
		}
	}

	@Override
	public void EMRSRuntimeChanged() 
	{
		Trace.println(111, Level.FINE, "EMRSRuntime Changed");
        try
        {
          EMRSRuntimeManager emrsRuntimeConfiguration = EMRSRuntimeManager.getInstance();
          // Enabling while a scheduler exists does nothing; disabling stops and drops it, so a
          // later enable builds a fresh one.
          if(m_Scheduler == null && emrsRuntimeConfiguration.getEMRSEnabled())
          {
            Trace.println(111, Level.FINE, "EMRSEnabled. Initializing scheduler");
            EMRSLogger.getInstance().log(Level.FINE, "EMRSEnabled. Initializing scheduler");             
            initScheduler();
          }
          else if (!emrsRuntimeConfiguration.getEMRSEnabled())
          {
            Trace.println(111, Level.FINEST, "EMRSDisabled. Stopping scheduler");
            EMRSLogger.getInstance().log(Level.FINE, "EMRSDisabled. Stopping scheduler");             
           deInitScheduler();           
          }
        }
        catch (Exception e)
        {
            Trace.printStackTrace(111, Level.SEVERE, e);
            EMRSLogger.getInstance().log(Level.SEVERE, "", "", "", "Error during runtime retrieval: ", e);
        } 		
	}

	/**
	 * Stops the uploads: the scheduler ends and no domain or runtime change is heard any more.
	 * The event monitor calls it when it stops.
	 */
	public void shutdown()
	{
		m_NodeProvider.removeDomainChangeListener(this);
		try
		{
			EMRSRuntimeManager.getInstance().removeEMRSRuntimeListener(this);
		}
		catch (IOException | DataStoreException e)
		{
			Trace.printStackTrace(111, Level.WARNING, e);
		}
		deInitScheduler();
	}

	private void initScheduler()
	{
		// The server list is read only here, so server config changes reach scheduling only when
		// the scheduler is rebuilt.
		m_Scheduler = new PhoneHomeScheduler(m_WebServerConfig.getEMRSServers(), m_NodeProvider);
		m_Scheduler.startScheduler();
	}

	private void deInitScheduler()
	{
		if (m_Scheduler != null)
		{
			m_Scheduler.stopScheduler();
			m_Scheduler = null;
		}
	}
}
