package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * The state of a node, its source, has changed. The types: 1 the status
 * changed, 5 the status changed and the parents need a refresh too.
 */
public class NodeStateChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final int m_EventType;
    private final int m_OldStatus;

    public NodeStateChangeEvent(DomainNode source, int type, int oldStatus)
    {
        super(source);
        m_EventType = type;
        m_OldStatus = oldStatus;
    }

    public int getEventType()
    {
        return m_EventType;
    }

    public int getOldStatus()
    {
        return m_OldStatus;
    }
} // End class NodeStateChangeEvent
