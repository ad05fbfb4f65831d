package zaltevo.dmv.internal;

import java.util.EventListener;

/**
 * Told when the state of the link between a node and its parent changes.
 */
public interface NodeLinkStateChangeListener extends EventListener
{
    void linkStateChanged(NodeLinkStateChangeEvent event);
} // End interface NodeLinkStateChangeListener
