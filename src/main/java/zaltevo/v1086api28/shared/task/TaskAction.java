package zaltevo.v1086api28.shared.task;

import java.awt.Window;

/**
 * Starts a task, with what it shows while it runs. Made by TaskFactory.
 */
public class TaskAction implements Runnable
{
    private final AbstractTask<?> m_Task;
    private final Window m_Parent;
    private final TaskDecorator m_Decorator;

    /**
     * @param task      The task.
     * @param parent    The window the task's errors are shown over, or null.
     * @param decorator What is shown while the task runs, or null.
     */
    protected TaskAction(AbstractTask<?> task, Window parent, TaskDecorator decorator)
    {
        m_Task = task;
        m_Parent = parent;
        m_Decorator = decorator;
    }

    /**
     * @return what is shown while the task runs, or null.
     */
    public Object getDecorator()
    {
        return m_Decorator;
    }

    /**
     * Starts the task on its own thread; returns at once.
     */
    public void run()
    {
        m_Task.execute(m_Parent, m_Decorator);
    }
} // End class TaskAction
