package zaltevo.v1086api28.shared;

import javax.swing.JTextPane;

/**
 * The texts of a StandardSequencerProgressDialog, supplied by its subclass.
 */
public interface ProgressTextPanelData
{
    /**
     * @return the note shown above the progress text for the whole run.
     */
    String getStaticProgressNote();

    /**
     * Writes the progress so far.
     */
    void updateProgressText(JTextPane textArea, int succeeded, int failed);

    /**
     * Writes the outcome once the run has ended.
     */
    void updateFinishedText(JTextPane textArea, int succeeded, int failed, boolean wasCanceled);

    /**
     * @return the title of the dialog.
     */
    String getProgressTitle(int succeeded, int failed);
} // End interface ProgressTextPanelData
