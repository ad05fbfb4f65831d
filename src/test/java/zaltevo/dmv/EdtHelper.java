package zaltevo.dmv;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Runs the window tests' work on the Swing event thread.
 */
final class EdtHelper
{
    private EdtHelper()
    {
    }

    /**
     * @return the result of the work, run on the event thread; its exception is thrown here.
     */
    static <T> T onEdt(Callable<T> work) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                result.set(work.call());
            }
            catch (Exception e)
            {
                failure.set(e);
            }
        });
        if (failure.get() != null)
        {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * @return the result of the work, run on the event thread; its exception becomes unchecked.
     */
    static <T> T onEdtQuietly(Callable<T> work)
    {
        try
        {
            return onEdt(work);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
} // End class EdtHelper
