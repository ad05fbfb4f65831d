package zaltevo.shared;

/**
 * Told how the save of the performance monitor data ended: saved (commitTask) or not
 * (cancelTask).
 */
public interface SavePerfMonitorDataCommitInterface
{
    /** The data was saved. */
    void commitTask();

    /** The user chose not to save the data. */
    void cancelTask();
} // End interface SavePerfMonitorDataCommitInterface
