package zaltevo.dmv.internal;

import java.util.EventListener;

/**
 * Told of the progress of a long operation such as a discovery.
 */
public interface OperationProgressListener extends EventListener
{
    void operationProgressed(OperationProgressEvent operationProgressEvent);
} // End interface OperationProgressListener
