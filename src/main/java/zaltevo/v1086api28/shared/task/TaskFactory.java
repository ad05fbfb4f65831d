package zaltevo.v1086api28.shared.task;

import zaltevo.v1086api28.shared.BusyWindow;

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
     * @param task   The task.
     * @param parent The window a busy window is shown over while the task
     *               runs, and its errors after.
     * @return the action whose run() starts the task.
     */
    public static TaskAction createBackgroundBusyTask(AbstractTask<?> task, Window parent)
    {
        return new TaskAction(task, parent, new BusyDecorator(parent));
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

    /**
     * Shows a busy window while the task runs.
     */
    private static final class BusyDecorator implements TaskDecorator
    {
        private final Window m_Parent;
        private BusyWindow m_BusyWindow;

        BusyDecorator(Window parent)
        {
            m_Parent = parent;
        }

        public void taskStarted()
        {
            m_BusyWindow = new BusyWindow(m_Parent);
            m_BusyWindow.setVisible(true);
        }

        public void taskFinished()
        {
            m_BusyWindow.dispose();
        }
    }
} // End class TaskFactory
