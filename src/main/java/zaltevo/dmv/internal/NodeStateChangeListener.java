package zaltevo.dmv.internal;

import java.util.EventListener;

/**
 * Told when the state of a node changes.
 */
public interface NodeStateChangeListener extends EventListener
{
    void nodeStateChanged(NodeStateChangeEvent event);
} // End interface NodeStateChangeListener
