package zaltevo.dmv;

import java.util.EventListener;

/**
 * Receives the log messages of the node provider and the alert manager.
 */
public interface DMVLogListener extends EventListener
{
    void logEventOccurred(DMVLogEvent event);
} // End interface DMVLogListener
