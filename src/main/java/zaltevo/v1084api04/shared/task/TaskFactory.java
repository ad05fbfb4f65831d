package zaltevo.v1084api04.shared.task;

import java.awt.Window;

/**
 * Makes the actions that start tasks in the background.
 */
public final class TaskFactory
{
    private TaskFactory()
    {
    }

    /**
     * @param task        The task.
     * @param parent      The window a progress dialog blocks while the task
     *                    runs.
     * @param title       The title of the progress dialog.
     * @param message     The message of the progress dialog.
     * @param cancelable  Whether the progress dialog offers Cancel.
     * @return the action whose run() starts the task; its decorator is a
     *         ProgressDecorator.
     */
    public static TaskAction createBackgroundProgressTask(AbstractTask<?> task, Window parent, String title,
        String message, boolean cancelable)
    {
        Runnable cancel = cancelable ? () -> task.cancel(true) : null;
        return new TaskAction(task, parent,
            new ProgressDecorator(parent, title, new ProgressPanel(message, cancel), cancel));
    }

    /**
     * @param task   The task.
     * @param parent The window its errors are shown over, or null to only
     *               trace them.
     * @return the action whose run() starts the task, showing nothing.
     */
    public static TaskAction createBackgroundTaskNoDecorator(AbstractTask<?> task, Window parent)
    {
        return new TaskAction(task, parent, null);
    }
} // End class TaskFactory
