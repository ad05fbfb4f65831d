package zaltevo.v1084api04.shared.task;

/**
 * The background task of the current version, whose errors can be reported by
 * a TaskExceptionHandler.
 *
 * @param <V> The type of the task's result.
 */
public abstract class AbstractTask<V> extends zaltevo.v1086api28.shared.task.AbstractTask<V> implements Task
{
    private TaskExceptionHandler m_ExceptionHandler;

    /**
     * A task that a cancel does not interrupt.
     */
    protected AbstractTask()
    {
        super();
    }

    /**
     * @param interruptible Whether a cancel may interrupt the task's thread.
     * @param flag          A setting of the task's own, handed to doTask.
     */
    protected AbstractTask(boolean interruptible, boolean flag)
    {
        super(interruptible, flag);
    }

    /**
     * @param handler Reports the task's errors in place of the default report.
     */
    public void setExceptionHandler(TaskExceptionHandler handler)
    {
        m_ExceptionHandler = handler;
    }

    @Override
    protected void reportException(Exception exception)
    {
        if (m_ExceptionHandler == null)
        {
            super.reportException(exception);
            return;
        }
        m_ExceptionHandler.exception(exception);
        m_ExceptionHandler.show();
        m_ExceptionHandler.finish();
    }
} // End class AbstractTask
