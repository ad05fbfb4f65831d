package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.pm.PMConstants;
import zaltevo.trace.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The event monitor's AutoSupport listener on the model of arrays. It keeps the schedule in step
 * with arrays added and removed (ASUPScheduleDataManager.updateScheduleInfo), and when an array
 * comes to need attention while AutoSupport is on, it delivers the array at once (an event
 * delivery), at most PMConstants.AUTOSUPPORT_MAX_EVENT_BUNDLES times per array within
 * PMConstants.AUTOSUPPORT_COLLECT_TIME_INTERVAL.
 */
public class ASUPEventListener implements DomainChangeListener, NodeStateChangeListener
{
    /** The status of an array that needs attention. */
    private static final int NEEDS_ATTENTION = 2;

    private final NodeProvider m_NodeProvider;

    /** The times of the recent event deliveries, by array world wide name. */
    private final Map<String, List<Long>> m_EventDeliveries = new HashMap<String, List<Long>>();

    /**
     * Starts listening to the model, and makes it the model the AutoSupport schedule delivers.
     */
    public ASUPEventListener(NodeProvider nodeProvider)
    {
        m_NodeProvider = nodeProvider;
        ASUPScheduleDataManager.getInstance().setNodeProvider(nodeProvider);
        m_NodeProvider.addDomainChangeListener(this);
        m_NodeProvider.addNodeStateChangeListener(this);
    }

    @Override
    public void domainChanged(DomainChangeEvent event)
    {
        if (event.getSource() instanceof NodeProvider)
        {
            ASUPScheduleDataManager.getInstance().updateScheduleInfo(event);
        }
    }

    @Override
    public void nodeStateChanged(NodeStateChangeEvent event)
    {
        if (!(event.getSource() instanceof SADeviceNode))
        {
            return;
        }
        SADeviceNode array = (SADeviceNode) event.getSource();
        if (array.getStatus() != NEEDS_ATTENTION || event.getOldStatus() == NEEDS_ATTENTION)
        {
            return;
        }
        try
        {
            if (!ASUPRuntimeConfigManager.getInstance().getASUPState())
            {
                return;
            }
        }
        catch (IOException e)
        {
            Trace.println(111, Level.SEVERE, "The AutoSupport runtime file cannot be read: {0}", e.getMessage());
            return;
        }
        deliverEvent(array);
    }

    /**
     * Delivers the array now unless its event deliveries are used up; a delivery started is counted.
     */
    private synchronized void deliverEvent(SADeviceNode array)
    {
        long now = System.currentTimeMillis();
        List<Long> deliveries = m_EventDeliveries.computeIfAbsent(array.getWorldWideName(), key -> new ArrayList<Long>());
        deliveries.removeIf(time -> now - time >= PMConstants.AUTOSUPPORT_COLLECT_TIME_INTERVAL);
        if (deliveries.size() >= PMConstants.AUTOSUPPORT_MAX_EVENT_BUNDLES)
        {
            Trace.println(111, Level.INFO, "{0} needs attention; its event deliveries are used up.", array.getName());
        }
        else if (ASUPScheduleManager.getInstance().deliverEvent(array))
        {
            Trace.println(111, Level.INFO, "{0} needs attention: event delivery.", array.getName());
            deliveries.add(now);
        }
    }

    /**
     * Stops listening to the model.
     */
    public void removeAllListeners()
    {
        m_NodeProvider.removeDomainChangeListener(this);
        m_NodeProvider.removeNodeStateChangeListener(this);
    }
} // End class ASUPEventListener
