package zaltevo.v1086api28.shared.task;

/**
 * A background task whose state its listeners follow through "state"
 * property events.
 */
public interface Task
{
    /** The life of a task: not started, running, ended. */
    enum State
    {
        PENDING, STARTED, DONE
    }

    /**
     * @return the state the task is in.
     */
    State getState();
} // End interface Task
