package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * Progress of an operation: type 0 started, 1 in progress, 2 finished.
 */
public class OperationProgressEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final int m_Progress;
    private final int m_EventType;

    /**
     * @param source   The node or the node provider the operation runs on.
     * @param progress The percentage done.
     * @param type     The event type.
     */
    public OperationProgressEvent(Object source, int progress, int type)
    {
        super(source);
        m_Progress = progress;
        m_EventType = type;
    }

    public int getProgress()
    {
        return m_Progress;
    }

    public int getEventType()
    {
        return m_EventType;
    }
} // End class OperationProgressEvent
