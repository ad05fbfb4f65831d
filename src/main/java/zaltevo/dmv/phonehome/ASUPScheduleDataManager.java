package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * The AutoSupport data of the arrays and of this station. The schedule of an array is kept by the
 * phone-home scheduler in the array's state files (EMRSStateFileManager), at the daily and weekly
 * AutoSupport times kept here for servers delivering daily or weekly; this class keeps it in
 * step with the domain: an array added to the model is handed to the running schedule, which
 * delivers it at once when it has never been delivered. The station's AutoSupport settings shared
 * by the programs are preferences: the EMW feature state (AutoSupport on, as the window shows it)
 * and whether AutoSupport applies (an AutoSupport-capable array is managed).
 */
public class ASUPScheduleDataManager
{
    /** The preference holding the AutoSupport state at EMW level. */
    private static final String EMW_FEATURE_STATE_KEY = "zaltevo.dmv.phonehome.ASUP_EMW_feature_state";

    /** The preference set once an AutoSupport-capable array is managed from this station. */
    private static final String ASUP_FEATURE_AVAILABLE_KEY = "zaltevo.dmv.MainScreen_asup_feature_available";

    private static ASUPScheduleDataManager m_ASUPScheduleDataManager;

    private NodeProvider m_NodeProvider;

    private ASUPScheduleDataManager()
    {
    }

    public static synchronized ASUPScheduleDataManager getInstance()
    {
        if (m_ASUPScheduleDataManager == null)
        {
            m_ASUPScheduleDataManager = new ASUPScheduleDataManager();
        }
        return m_ASUPScheduleDataManager;
    }

    /**
     * @param nodeProvider The model whose arrays are scheduled.
     */
    public synchronized void setNodeProvider(NodeProvider nodeProvider)
    {
        m_NodeProvider = nodeProvider;
    }

    /**
     * @return the model whose arrays are scheduled, or null when none was set.
     */
    synchronized NodeProvider getNodeProvider()
    {
        return m_NodeProvider;
    }

    /**
     * Brings the schedule in step with a domain change: arrays added (event types 2 and 6) are
     * handed to the running schedule; arrays removed (type 5) drop out of it, since the scheduler
     * takes the arrays from the model in each round.
     *
     * @return the arrays the event adds or removes; empty for other event types.
     */
    public Set<SADeviceNode> updateScheduleInfo(DomainChangeEvent event)
    {
        Set<SADeviceNode> arrays = new LinkedHashSet<SADeviceNode>();
        int type = event.getEventType();
        DomainNodeFamilyPair[] pairs = (type == 5) ? event.getRemovedNodePairs()
            : ((type == 2 || type == 6) ? event.getDiscoveredNodePairs() : new DomainNodeFamilyPair[0]);
        for (DomainNodeFamilyPair pair : pairs)
        {
            if (pair.getTheNode() instanceof SADeviceNode)
            {
                arrays.add((SADeviceNode) pair.getTheNode());
            }
        }
        Trace.println(111, Level.FINE, "Domain change of type {0} concerns {1} arrays.", type, arrays.size());
        if (type != 5 && !arrays.isEmpty())
        {
            ASUPScheduleManager.getInstance().arraysAdded(arrays);
        }
        return arrays;
    }

    /**
     * @return whether AutoSupport is on at EMW level.
     */
    public boolean getEMWFeatureState()
    {
        return Boolean.TRUE.equals(PreferenceStore.getInstance().get(EMW_FEATURE_STATE_KEY));
    }

    /**
     * Records whether AutoSupport is on at EMW level, for every program of this station.
     */
    public void setEMWFeatureState(boolean enabled)
    {
        PreferenceStore.getInstance().put(EMW_FEATURE_STATE_KEY, Boolean.valueOf(enabled));
    }

    /**
     * Registers the station's AutoSupport state in the preference store: the EMW feature state
     * becomes the state of the runtime file. A file that cannot be read leaves it as it is.
     */
    public void doPreferenceStoreRegistration()
    {
        try
        {
            setEMWFeatureState(ASUPRuntimeConfigManager.getInstance().getASUPState());
        }
        catch (IOException e)
        {
            Trace.println(111, Level.SEVERE, "The AutoSupport runtime file cannot be read: {0}", e.getMessage());
        }
    }

    /**
     * Collects the basic AutoSupport data of the arrays in the model: when one of them is
     * AutoSupport capable, AutoSupport applies to this station.
     */
    public void startBasicCollection()
    {
        NodeProvider nodeProvider = getNodeProvider();
        if (nodeProvider == null)
        {
            return;
        }
        for (DomainNode node : nodeProvider.getNodes())
        {
            if (node instanceof SADeviceNode && ((SADeviceNode) node).isASUPSupportCapable())
            {
                Trace.println(111, Level.INFO, "{0} is AutoSupport capable; AutoSupport applies.", node.getName());
                PreferenceStore.getInstance().put(ASUP_FEATURE_AVAILABLE_KEY, Boolean.TRUE);
                return;
            }
        }
    }

    // ---- The daily and weekly AutoSupport times (the window's AutoSupport schedule) ----
    /** The preference holding the time of the daily delivery, in minutes after midnight. */
    private static final String DAILY_TIME_KEY = "zaltevo.dmv.phonehome.ASUP_daily_time";

    /** The preference holding the day of the weekly delivery, a Calendar day of the week. */
    private static final String WEEKLY_DAY_KEY = "zaltevo.dmv.phonehome.ASUP_weekly_day";

    /** The preference holding the time of the weekly delivery, in minutes after midnight. */
    private static final String WEEKLY_TIME_KEY = "zaltevo.dmv.phonehome.ASUP_weekly_time";

    private static final long ONE_DAY_IN_MILLISECONDS = 24L * 3600000;

    /**
     * @return the time of the daily AutoSupport delivery, in minutes after midnight; 2:00 when
     *         none was set.
     */
    public int getDailyTime()
    {
        return getIntPreference(DAILY_TIME_KEY, 2 * 60);
    }

    /**
     * @return the day of the weekly AutoSupport delivery (Calendar.SUNDAY to SATURDAY); Sunday
     *         when none was set.
     */
    public int getWeeklyDay()
    {
        return getIntPreference(WEEKLY_DAY_KEY, Calendar.SUNDAY);
    }

    /**
     * @return the time of the weekly AutoSupport delivery, in minutes after midnight; 3:00 when
     *         none was set.
     */
    public int getWeeklyTime()
    {
        return getIntPreference(WEEKLY_TIME_KEY, 3 * 60);
    }

    /**
     * Keeps the AutoSupport times, for every program of this station.
     *
     * @param dailyTime  The time of the daily delivery, in minutes after midnight.
     * @param weeklyDay  The day of the weekly delivery (Calendar.SUNDAY to SATURDAY).
     * @param weeklyTime The time of the weekly delivery, in minutes after midnight.
     */
    public void setSchedule(int dailyTime, int weeklyDay, int weeklyTime)
    {
        PreferenceStore.getInstance().put(DAILY_TIME_KEY, Integer.valueOf(dailyTime));
        PreferenceStore.getInstance().put(WEEKLY_DAY_KEY, Integer.valueOf(weeklyDay));
        PreferenceStore.getInstance().put(WEEKLY_TIME_KEY, Integer.valueOf(weeklyTime));
    }

    /**
     * @param time     A time, in milliseconds.
     * @param interval The collection interval of a server, in milliseconds.
     * @return the last daily AutoSupport time at or before the time for a server delivering daily
     *         (24 hours), the last weekly one for a server delivering weekly (168 hours), and the
     *         time itself for a server with another interval.
     */
    public long getScheduledTimeBefore(long time, long interval)
    {
        boolean weekly = interval == 7 * ONE_DAY_IN_MILLISECONDS;
        if (!weekly && interval != ONE_DAY_IN_MILLISECONDS)
        {
            return time;
        }
        int minutes = weekly ? getWeeklyTime() : getDailyTime();
        Calendar scheduled = Calendar.getInstance();
        scheduled.setTimeInMillis(time);
        if (weekly)
        {
            scheduled.set(Calendar.DAY_OF_WEEK, getWeeklyDay());
        }
        scheduled.set(Calendar.HOUR_OF_DAY, minutes / 60);
        scheduled.set(Calendar.MINUTE, minutes % 60);
        scheduled.set(Calendar.SECOND, 0);
        scheduled.set(Calendar.MILLISECOND, 0);
        while (scheduled.getTimeInMillis() > time)
        {
            scheduled.add(weekly ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_YEAR, -1);
        }
        return scheduled.getTimeInMillis();
    }

    private static int getIntPreference(String key, int defaultValue)
    {
        Object value = PreferenceStore.getInstance().get(key);
        return (value instanceof Integer) ? ((Integer) value).intValue() : defaultValue;
    }
    // ---- End AutoSupport times ----
} // End class ASUPScheduleDataManager
