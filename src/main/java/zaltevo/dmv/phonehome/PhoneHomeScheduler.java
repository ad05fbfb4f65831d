package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.task.TaskFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * Runs phone home uploads per server and device on its own thread, sleeping between rounds for the
 * interval EMRSStateFileManager works out. Each pair has at most one upload in flight, tracked by
 * its upload ID in m_RunningUploadsList.
 */
public class PhoneHomeScheduler implements PhoneHomeTaskChangeListener
{
    /**
     * Sleep length in ms (one minute) until a scheduling round or a reschedule sets another.
     */
    private static final long INITIAL_INTERVAL = 60000;

    private final List<EMRSServer> m_EMRSServers;
    private final NodeProvider m_NodeProvider;
    private volatile boolean m_IsSchedulerActive = false;
    private volatile CopyOnWriteArrayList<String> m_RunningUploadsList;
    private volatile Thread m_SchedulerThread;
    private long m_NextSchedulingInterval;
    private long m_SchedulerBedTime;
    
    public PhoneHomeScheduler(List<EMRSServer> emrsServers, NodeProvider nodeProvider)
    {
        m_EMRSServers = emrsServers;
        m_NodeProvider = nodeProvider;
        m_RunningUploadsList = new CopyOnWriteArrayList<String>();
        setNextSchedulingInterval(INITIAL_INTERVAL);
    }

    /**
     * Starting an active scheduler does nothing; each start makes a new thread, so a stopped
     * scheduler can be started again.
     */
    public synchronized void startScheduler()
    {
        Trace.println(111, Level.FINER, "starting scheduler" );
        if (m_IsSchedulerActive == false)
        {
            m_IsSchedulerActive = true;
            m_SchedulerThread = new Thread() 
            {
               public void run()
               {
                  Trace.println(111, Level.FINER, "calling performSchedule" );
                  performSchedule(); 
               };
            };
            m_SchedulerThread.start();
        }
    }

    /**
     * Clearing the flag ends the loop after its current round; the interrupt only cuts the current
     * sleep short.
     */
    public synchronized void stopScheduler()
    {
        m_IsSchedulerActive = false;
        if (m_SchedulerThread.isAlive())
        {
           Trace.println(111, Level.FINER, "stopping the scheduler" );
           m_SchedulerThread.interrupt(); 
        }
    }

    public boolean isSchedulerActive()
    {
         return m_IsSchedulerActive;
        
    }

    /**
     * Checks the node provider and EMRSServer lists to service due nodes and determine the next sleep interval.
     * Runs until the scheduler is stopped or nothing is left to service.
     */
    private void performSchedule()
    {
        HashMap<EMRSServer, ArrayList<SADeviceNode>> uniqueNodesToBeServicedMap = new HashMap<EMRSServer, ArrayList<SADeviceNode>>();
        boolean interrupted = false;
        // After an interrupt or error a round skips the node scan and only sleeps, using whatever
        // interval is set, so a shorter interval from a reschedule takes effect. A thread that a
        // stop and a new start have replaced leaves its loop.
        while (m_IsSchedulerActive && m_SchedulerThread == Thread.currentThread())
        {
                try
                {
                    uniqueNodesToBeServicedMap.clear();
                    // interrupted is true when the sleep was cut short or an error occurred
                    if (interrupted == false)
                    {
                       uniqueNodesToBeServicedMap = getIdleCandidates(m_NodeProvider.getNodes());
                       if (uniqueNodesToBeServicedMap.isEmpty() == false)
                       {
                          HashMap<EMRSServer, ArrayList<SADeviceNode>> nodesToBeServiced = new HashMap<EMRSServer, ArrayList<SADeviceNode>>();
                          long interval = EMRSStateFileManager.getNextSchedulingInterval(uniqueNodesToBeServicedMap ,nodesToBeServiced);
                          Trace.println(111, Level.FINER, "Next sleeptime:"+interval);
                          servicePhoneHomeTask(nodesToBeServiced);
                          setNextSchedulingInterval(interval);
                       }
                    }
                    // The scheduler stops itself only when no node is due, no upload is running
                    // and the last sleep ran to the end; a running upload keeps it alive so a
                    // failed upload can still ask for a retry.
                    if (uniqueNodesToBeServicedMap.isEmpty() && m_RunningUploadsList.isEmpty() && (interrupted == false))
                    {
                        m_IsSchedulerActive = false;
                        continue;
                    }
                    try
                    {
                        Trace.println(111, Level.FINER, "Starting sleep for:"+getNextSchedulingInterval());
                        interrupted = false;
                        // The bed time lets reScheduleIfRequired work out how much of this sleep
                        // is left.
                        setSchedulerBedTime(System.currentTimeMillis());
                        Thread.sleep(getNextSchedulingInterval());
                    }
                    catch (InterruptedException e)
                    {
                        Trace.println(111, Level.FINE, "Scheduler interrupted");
                        interrupted = true;
                    }
                }
                catch (Exception e)
                {
                    Trace.printStackTrace(111, Level.SEVERE, e);
                    EMRSLogger.getInstance().log(Level.SEVERE, "", "", "", "Error in scheduling: ", e);
                    // After an error the next round only sleeps, so a failing scan is retried once
                    // per interval rather than in a tight loop.
                    interrupted = true;
                }
        }
        Trace.println(111, Level.FINE, "Scheduler stopped");
    }

    /**
     * This will take the current Node and check if the EMRS is due for this node. If so the phone home task is
     * started and the running scheduler is interrupted if the schedule needs re-evaluation.
     * 
     * @param node the new node.
     */
    public void nodeAdded(SADeviceNode node)
    {
       Trace.println(111, Level.FINEST, "New node:"+node.getWorldWideName());
       // Only the new node is checked, against every configured server.
       HashMap<EMRSServer, ArrayList<SADeviceNode>> uniqueNodesToBeServicedMap = getIdleCandidates(new DomainNode[] {node});
       if (uniqueNodesToBeServicedMap.isEmpty() == false)
       {
          HashMap<EMRSServer, ArrayList<SADeviceNode>> nodesToBeServiced = new HashMap<EMRSServer,ArrayList<SADeviceNode>>();
          long interval = EMRSStateFileManager.getNextSchedulingInterval(uniqueNodesToBeServicedMap ,nodesToBeServiced);
          Trace.println(111, Level.FINEST, "Sleep time for current node:"+interval);
          servicePhoneHomeTask(nodesToBeServiced);
          // Wakes the scheduler only if this node's interval ends before its current sleep would.
          reScheduleIfRequired(interval);
       }
    }
    
    /**
     * This will be used as an callback method where when the phonehome task is completed then it informs
     * the scheduler to update the statefile and does some house keeping activity.
     */
    @Override
    public void phoneHomeTaskChanged(SADeviceNode sadeviceNode, EMRSServer emrsServer, String status)
    {
       try
       {
          Trace.println(111, Level.FINEST, "Phonehome task completed for:"+sadeviceNode.getWorldWideName());
          EMRSStateFileManager.updateEMRSStateFile(sadeviceNode.getWorldWideName(), emrsServer,status,System.currentTimeMillis());
       }
       catch(IOException e)
       {
          Trace.printStackTrace(111, Level.SEVERE, e);
          EMRSLogger.getInstance().logError(sadeviceNode.getName(), sadeviceNode.getWorldWideName(), emrsServer.getName(), 0, "Error during statefile updation. Task status:"+status+". Error message:"+e.getMessage());
       }
       finally
      {
           Trace.println(111, Level.FINEST, "Removing node from running list:"+sadeviceNode.getWorldWideName());
           // Frees the pair for later rounds whether or not the state file update worked.
           m_RunningUploadsList.remove(getUploadID(emrsServer,sadeviceNode));
           Trace.println(111, Level.FINEST, "Removed node from running list:"+sadeviceNode.getWorldWideName());
           if (status == "Failed")
           {
               // A failed upload asks for a retry after INTERVAL_BETWEEN_RETRIES, which only takes
               // effect if that is sooner than the current wake-up.
               reScheduleIfRequired(Long.valueOf(Resource.getString("INTERVAL_BETWEEN_RETRIES")));
           }
       }
    }
    
    /**
     * This populates the map with the list of AutoSupport-capable nodes corresponding to each EMRSServer taking into consideration
     * whether there is already an upload underway for this device to this server.
     * 
     * @param nodes all the nodes known.
     * @return HashMap<EMRSServer,ArrayList<SADeviceNode>> that contains the full list of nodes that need servicing.
     */
    private synchronized HashMap<EMRSServer, ArrayList<SADeviceNode>> getIdleCandidates(DomainNode[] nodes)
    {
        // Pairs with an upload in flight are skipped, and a server with no candidate gets no
        // entry, so an empty map means nothing to service.
        HashMap<EMRSServer, ArrayList<SADeviceNode>> uniqueNodesToBeServicedMap = new HashMap<EMRSServer, ArrayList<SADeviceNode>>();
        
        for (EMRSServer emrsServer : m_EMRSServers)
        {
            for (DomainNode node : nodes)
            {
                if (node instanceof SADeviceNode && ((SADeviceNode) node).isASUPSupportCapable())
                {
                    SADeviceNode sadeviceNode = (SADeviceNode) node;
                    String uploadID = getUploadID(emrsServer, sadeviceNode);
                    if (m_RunningUploadsList.contains(uploadID) == false)
                    {
                       Trace.println(111, Level.FINER, "Taking node:"+node.getWorldWideName()+" from NodeProvider for server:"+emrsServer.getName());
                       ArrayList<SADeviceNode> listForEMRSServer = uniqueNodesToBeServicedMap.get(emrsServer);
                       if (null == listForEMRSServer)
                       {
                           listForEMRSServer = new ArrayList<SADeviceNode>();
                           uniqueNodesToBeServicedMap.put(emrsServer, listForEMRSServer);
                       }
                       listForEMRSServer.add(sadeviceNode);
                    }
                }
            }
        }
        return uniqueNodesToBeServicedMap;
    }

    private String getUploadID(EMRSServer emrsServer, SADeviceNode sadeviceNode)
    {
        // e.g. server "s1" and world wide name "600A" give "s1_600A".
        return emrsServer.getName() + "_" + sadeviceNode.getWorldWideName();
    }
    
    /**
     * For each candidate a PhoneHomeTask is created and run through TaskFactory
     * 
     * @param candidateMap map that contains the list of nodes to which the phonehome task has to be run.
     */
    private void servicePhoneHomeTask(HashMap<EMRSServer, ArrayList<SADeviceNode>> candidateMap)
    {
        for (EMRSServer emrsServer : candidateMap.keySet())
        {
            for (SADeviceNode candidateNode : candidateMap.get(emrsServer))
            {
                    Trace.println(111, Level.FINEST, "Creating PhoneHomeTask for node:"+candidateNode.getWorldWideName());
                    // Added before the task runs so a round starting meanwhile can't pick the same
                    // pair, and skipped when another thread added it since the candidates were
                    // taken; phoneHomeTaskChanged removes it.
                    if (!m_RunningUploadsList.addIfAbsent(getUploadID(emrsServer, candidateNode)))
                    {
                        continue;
                    }
                    PhoneHomeTask task = new PhoneHomeTask(emrsServer, candidateNode);
                    task.addPhoneHomeTaskChangeListener(this);
                    TaskFactory.createBackgroundTaskNoDecorator(task, null).run();

            }
        }
    }

    /**
     * Will take a new time delta and if that will be the new sleep time then it will interrupt the running thread
     * and restart the scheduler to re-evaluate the schedule. 
     * 
     * @param newInterval in ms.
     */
    private synchronized void reScheduleIfRequired(long newInterval)
    {
    	// delta is how long the scheduler has slept so far; e.g. a 60000 ms sleep begun 45000 ms
    	// ago has 15000 ms left, so only a new interval under 15000 interrupts it.
    	long delta = System.currentTimeMillis() - getSchedulerBedTime();
    	if ((newInterval < (getNextSchedulingInterval() - delta)))
        {
            setNextSchedulingInterval(newInterval);
            // The interrupt makes the loop skip its node scan and sleep again for the new
            // interval.
            m_SchedulerThread.interrupt();
        }
    }
    
    private synchronized long getNextSchedulingInterval()
    {
        return m_NextSchedulingInterval;
    }

    private synchronized void setNextSchedulingInterval(long nextSchedulingInterval)
    {
        this.m_NextSchedulingInterval = nextSchedulingInterval;
    }
    
    private synchronized long getSchedulerBedTime()
    {
     	return m_SchedulerBedTime;
    }
    
    private synchronized void setSchedulerBedTime(long bedtime)
    {
    	m_SchedulerBedTime = bedtime;
    }
    
}
