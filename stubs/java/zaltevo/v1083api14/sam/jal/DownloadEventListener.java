/*
 * Stand-in for an old generation's management library (10.83): the listener
 * of a firmware download (<prefix>sam.jal.DownloadEventListener).
 */
package zaltevo.v1083api14.sam.jal;

/**
 * Told how far a firmware download has got.
 */
public interface DownloadEventListener
{
    void downloadProgress(int percentComplete);
} // End interface DownloadEventListener
