package zaltevo.v1086api28.shared.task;

/**
 * What a task shows while it runs, such as a busy or progress window. Both
 * calls come on the event thread.
 */
public interface TaskDecorator
{
    /**
     * The task has started.
     */
    void taskStarted();

    /**
     * The task has ended, before its listeners are told.
     */
    void taskFinished();
} // End interface TaskDecorator
