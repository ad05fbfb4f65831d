package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * The AutoSupport data of the arrays and of this station. The schedule of an array is kept by the
 * phone-home scheduler in the array's state files (EMRSStateFileManager); this class keeps it in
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
} // End class ASUPScheduleDataManager
