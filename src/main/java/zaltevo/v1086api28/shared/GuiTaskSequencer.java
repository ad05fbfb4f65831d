package zaltevo.v1086api28.shared;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Runs one operation on each of its arguments in turn, on its own thread, and
 * reports the progress to a StandardSequencerProgressDialog on the event
 * thread. A failed argument is counted and described, and the run goes on with
 * the next one; a cancel stops it before the next argument.
 */
public abstract class GuiTaskSequencer
{
    private final Object[] m_Arguments;
    private volatile boolean m_Canceled;

    /**
     * @param arguments The arguments, one operation each.
     */
    public GuiTaskSequencer(Object[] arguments)
    {
        m_Arguments = arguments.clone();
    }

    /**
     * @return the number of arguments.
     */
    public int getArgumentCount()
    {
        return m_Arguments.length;
    }

    /**
     * The operation on one argument, run on the sequencer's thread.
     *
     * @return the result, if any.
     */
    public abstract Object performOp(Object argument) throws Exception;

    /**
     * @return what was being done when the operation on the argument failed.
     */
    public abstract String getOperationStringForError(Exception exception, Object argument);

    /**
     * @return what went wrong when the operation on the argument failed.
     */
    public abstract String getDescriptionForError(Exception exception, Object argument);

    /**
     * Starts the run; returns at once.
     */
    void start(StandardSequencerProgressDialog dialog)
    {
        Thread thread = new Thread(() ->
        {
            int succeeded = 0;
            int failed = 0;
            List<String> errors = new ArrayList<String>();
            for (Object argument : m_Arguments)
            {
                if (m_Canceled)
                {
                    break;
                }
                try
                {
                    performOp(argument);
                    succeeded++;
                }
                catch (Exception e)
                {
                    failed++;
                    errors.add(MessageFormat.format(SharedResource.getString("SEQUENCER_ERROR_FORMAT"),
                        getOperationStringForError(e, argument), getDescriptionForError(e, argument)));
                }
                final int succeededCount = succeeded;
                final int failedCount = failed;
                SwingUtilities.invokeLater(() -> dialog.progressChanged(succeededCount, failedCount));
            }
            final int succeededCount = succeeded;
            final int failedCount = failed;
            final boolean canceled = m_Canceled;
            SwingUtilities.invokeLater(() -> dialog.sequenceFinished(succeededCount, failedCount, canceled, errors));
        }, "GuiTaskSequencer");
        thread.start();
    }

    /**
     * Stops the run before its next argument.
     */
    void cancel()
    {
        m_Canceled = true;
    }
} // End class GuiTaskSequencer
