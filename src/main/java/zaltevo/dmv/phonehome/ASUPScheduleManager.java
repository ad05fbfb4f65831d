package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.task.TaskFactory;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Runs the AutoSupport deliveries of the event monitor on the phone-home scheduler. Each server of
 * the server list (EMRSWebServerConfig) is one delivery with its own collection interval and
 * content, for example a daily profile (24 hours) or a weekly support bundle (168 hours), delivered
 * at the daily or weekly time kept by ASUPScheduleDataManager; the scheduler delivers each array to
 * each server when it is due by its state file and sleeps until the next one is due. The scheduler
 * runs while AutoSupport is on (ASUPRuntimeConfigManager) and stops when it is switched off or the
 * manager is shut down.
 */
public class ASUPScheduleManager implements ASUPRuntimeChangeListener
{
    private static ASUPScheduleManager m_ASUPScheduleManager;

    private PhoneHomeScheduler m_Scheduler;
    private List<EMRSServer> m_Servers;
    private boolean m_ListeningToRuntime = false;
    /** The daily and weekly AutoSupport times the running scheduler was started with. */
    private String m_ScheduledTimes;

    private ASUPScheduleManager()
    {
        PreferenceStore.getInstance().addChangeListener(this::scheduleChanged);
    }

    public static synchronized ASUPScheduleManager getInstance()
    {
        if (m_ASUPScheduleManager == null)
        {
            m_ASUPScheduleManager = new ASUPScheduleManager();
        }
        return m_ASUPScheduleManager;
    }

    /**
     * Starts the deliveries that are pending when AutoSupport is on: the scheduler's first round
     * delivers at once every array that was never delivered, whose last delivery failed and whose
     * wait for a retry is over, or whose interval has passed.
     *
     * @param bootUp Whether the event monitor is starting.
     * @exception IOException when the runtime file or the server list cannot be read.
     */
    public synchronized void initiatePendingASUPDelivery(boolean bootUp) throws IOException
    {
        Trace.println(111, Level.INFO, "Pending AutoSupport deliveries requested (boot up {0}).", bootUp);
        if (ASUPRuntimeConfigManager.getInstance().getASUPState())
        {
            startScheduler();
        }
    }

    /**
     * Schedules the deliveries of the server list for the arrays of the model while AutoSupport is
     * on, and from now on follows AutoSupport being switched on and off.
     *
     * @param bootUp Whether the event monitor is starting.
     * @exception IOException when the runtime file or the server list cannot be read.
     */
    public synchronized void initiateASUPScheduleTask(boolean bootUp) throws IOException
    {
        Trace.println(111, Level.INFO, "AutoSupport schedule requested (boot up {0}).", bootUp);
        ASUPRuntimeConfigManager runtimeConfigManager = ASUPRuntimeConfigManager.getInstance();
        if (!m_ListeningToRuntime)
        {
            runtimeConfigManager.addASUPRuntimeListener(this);
            m_ListeningToRuntime = true;
        }
        if (runtimeConfigManager.getASUPState())
        {
            startScheduler();
        }
    }

    /**
     * Stops the scheduler and no longer follows the runtime configuration. Uploads under way end
     * by themselves.
     */
    public synchronized void shutdownASUPScheduleManager() throws IOException
    {
        Trace.println(111, Level.INFO, "Shutting down the AutoSupport schedule.");
        stopScheduler();
        if (m_ListeningToRuntime)
        {
            m_ListeningToRuntime = false;
            ASUPRuntimeConfigManager.getInstance().removeASUPRuntimeListener(this);
        }
    }

    /**
     * Starts the scheduler when AutoSupport was switched on and stops it when it was switched off.
     */
    @Override
    public synchronized void ASUPRuntimeChanged()
    {
        try
        {
            if (ASUPRuntimeConfigManager.getInstance().getASUPState())
            {
                Trace.println(111, Level.INFO, "AutoSupport switched on: starting the schedule.");
                startScheduler();
            }
            else
            {
                Trace.println(111, Level.INFO, "AutoSupport switched off: stopping the schedule.");
                stopScheduler();
            }
        }
        catch (IOException e)
        {
            Trace.printStackTrace(111, Level.SEVERE, e);
            EMRSLogger.getInstance().log(Level.SEVERE, "", "", "", "Error during runtime retrieval: ", e);
        }
    }

    /**
     * Hands arrays added to the model to the running schedule: each is delivered at once to the
     * servers it is due for. A scheduler that stopped because the model had no array starts again.
     */
    synchronized void arraysAdded(Set<SADeviceNode> arrays)
    {
        if (m_Scheduler == null)
        {
            return;
        }
        if (!m_Scheduler.isSchedulerActive())
        {
            m_Scheduler.startScheduler();
            return;
        }
        for (SADeviceNode array : arrays)
        {
            m_Scheduler.nodeAdded(array);
        }
    }

    /**
     * Delivers an AutoSupport-capable array to every server now, for an event on the array, when
     * the schedule runs. The state files record the deliveries as the scheduled ones do.
     *
     * @return whether deliveries were started.
     */
    synchronized boolean deliverEvent(SADeviceNode array)
    {
        if (m_Scheduler == null || !array.isASUPSupportCapable())
        {
            return false;
        }
        for (EMRSServer server : m_Servers)
        {
            Trace.println(111, Level.INFO, "Event delivery of {0} to {1}.", array.getName(), server.getName());
            PhoneHomeTask task = new PhoneHomeTask(server, array);
            task.addPhoneHomeTaskChangeListener(m_Scheduler);
            TaskFactory.createBackgroundTaskNoDecorator(task, null).run();
        }
        return true;
    }

    /**
     * Starts the running scheduler again when another program changed the daily or weekly
     * AutoSupport times, so that its next wake-up follows them.
     */
    private synchronized void scheduleChanged()
    {
        if (m_Scheduler != null && !getScheduledTimes().equals(m_ScheduledTimes))
        {
            Trace.println(111, Level.INFO, "The AutoSupport times changed: starting the schedule again.");
            stopScheduler();
            try
            {
                startScheduler();
            }
            catch (IOException e)
            {
                Trace.printStackTrace(111, Level.SEVERE, e);
            }
        }
    }

    private static String getScheduledTimes()
    {
        ASUPScheduleDataManager schedule = ASUPScheduleDataManager.getInstance();
        return schedule.getDailyTime() + " " + schedule.getWeeklyDay() + " " + schedule.getWeeklyTime();
    }

    private void startScheduler() throws IOException
    {
        if (m_Scheduler == null)
        {
            NodeProvider nodeProvider = ASUPScheduleDataManager.getInstance().getNodeProvider();
            if (nodeProvider == null)
            {
                Trace.println(111, Level.WARNING, "No model of arrays to schedule AutoSupport deliveries for.");
                return;
            }
            m_Servers = new EMRSWebServerConfig().getEMRSServers();
            m_Scheduler = new PhoneHomeScheduler(m_Servers, nodeProvider);
            m_ScheduledTimes = getScheduledTimes();
        }
        m_Scheduler.startScheduler();
    }

    private void stopScheduler()
    {
        if (m_Scheduler != null)
        {
            m_Scheduler.stopScheduler();
            m_Scheduler = null;
        }
    }
} // End class ASUPScheduleManager
