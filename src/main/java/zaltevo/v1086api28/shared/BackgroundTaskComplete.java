package zaltevo.v1086api28.shared;

/**
 * Told on the event thread how a BackgroundTask ended.
 */
public interface BackgroundTaskComplete
{
    /**
     * The task's operation returned normally.
     */
    void done();

    /**
     * The task's operation threw.
     */
    void handleException(Exception e);
} // End interface BackgroundTaskComplete
