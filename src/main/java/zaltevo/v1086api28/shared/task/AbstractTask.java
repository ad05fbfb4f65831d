package zaltevo.v1086api28.shared.task;

import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.SharedResource;

import java.awt.EventQueue;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;

/**
 * A task that runs doTask() once, on its own thread. Its listeners get, on the
 * event thread, a "state" event when it starts (STARTED) and when it ends
 * (DONE); a task that threw or was cancelled first gets an "error" event whose
 * new value is the exception (a CancellationException for a cancel). An error
 * other than a cancel is also reported: traced, and shown over the parent
 * window when there is one.
 *
 * @param <V> The type of the task's result.
 */
public abstract class AbstractTask<V> implements Task
{
    private final PropertyChangeSupport m_Listeners = new PropertyChangeSupport(this);
    private final boolean m_Interruptible;
    private final boolean m_Flag;
    private volatile State m_State = State.PENDING;
    private volatile Exception m_Error;
    private volatile Thread m_Thread;
    private Window m_Parent;
    private TaskDecorator m_Decorator;

    /**
     * A task that a cancel does not interrupt.
     */
    protected AbstractTask()
    {
        this(false, false);
    }

    /**
     * @param interruptible Whether a cancel may interrupt the task's thread.
     * @param flag          A setting of the task's own, handed to doTask.
     */
    protected AbstractTask(boolean interruptible, boolean flag)
    {
        m_Interruptible = interruptible;
        m_Flag = flag;
    }

    /**
     * The work of the task, run on its own thread.
     *
     * @param interruptible The first constructor argument.
     * @param flag          The second constructor argument.
     * @return the result.
     */
    protected abstract V doTask(boolean interruptible, boolean flag) throws Exception;

    public State getState()
    {
        return m_State;
    }

    /**
     * @return whether the task threw or was cancelled.
     */
    public boolean hasErrorOccurred()
    {
        return m_Error != null;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        m_Listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        m_Listeners.removePropertyChangeListener(listener);
    }

    /**
     * Ends a running task at once, as cancelled; its thread is left to
     * finish, and its result is dropped.
     *
     * @param mayInterrupt Whether the thread is interrupted, if the task
     *                     allows it.
     */
    public void cancel(boolean mayInterrupt)
    {
        if (m_State != State.STARTED)
        {
            return;
        }
        if (mayInterrupt && m_Interruptible)
        {
            m_Thread.interrupt();
        }
        onEventThread(() -> finish(new CancellationException()));
    }

    /**
     * Reports an error of the task other than a cancel: traces it and shows it
     * over the parent window, if any. Called on the event thread.
     */
    protected void reportException(Exception exception)
    {
        Trace.printStackTrace(79, Level.WARNING, exception);
        if (m_Parent != null)
        {
            String text = exception.getMessage() != null ? exception.getMessage() : exception.toString();
            new MessageBox(m_Parent, SharedResource.getString("TITLE_ERROR"), text, 0, 4, 10).setVisible(true);
        }
    }

    /**
     * Starts the task; it runs once.
     */
    synchronized void execute(Window parent, TaskDecorator decorator)
    {
        if (m_State != State.PENDING)
        {
            throw new IllegalStateException("A task runs once.");
        }
        m_Parent = parent;
        m_Decorator = decorator;
        m_Thread = new Thread(() ->
        {
            Exception failure = null;
            try
            {
                doTask(m_Interruptible, m_Flag);
            }
            catch (Exception e)
            {
                failure = e;
            }
            final Exception error = failure;
            onEventThread(() -> finish(error));
        }, "AbstractTask");
        m_State = State.STARTED;
        onEventThread(() ->
        {
            if (m_Decorator != null)
            {
                m_Decorator.taskStarted();
            }
            m_Listeners.firePropertyChange("state", State.PENDING, State.STARTED);
        });
        m_Thread.start();
    }

    /**
     * Ends the task: closes what it showed, then tells the listeners.
     */
    private void finish(Exception error)
    {
        if (m_State == State.DONE)
        {
            return;
        }
        if (m_Decorator != null)
        {
            m_Decorator.taskFinished();
        }
        if (error != null)
        {
            m_Error = error;
            m_Listeners.firePropertyChange("error", null, error);
            if (!(error instanceof CancellationException))
            {
                reportException(error);
            }
        }
        m_State = State.DONE;
        m_Listeners.firePropertyChange("state", State.STARTED, State.DONE);
    }

    private static void onEventThread(Runnable runnable)
    {
        if (EventQueue.isDispatchThread())
        {
            runnable.run();
        }
        else
        {
            EventQueue.invokeLater(runnable);
        }
    }
} // End class AbstractTask
