package zaltevo.v1084api04.shared.task;

/**
 * Reports the error of a task in place of the default report. Its calls come
 * on the event thread, in the order exception, show, finish.
 */
public interface TaskExceptionHandler
{
    /**
     * The task threw this exception.
     */
    void exception(Exception exception);

    /**
     * Shows the error.
     */
    void show();

    /**
     * The report is complete.
     */
    void finish();
} // End interface TaskExceptionHandler
