package zaltevo.fwutility;

import zaltevo.v1086api28.shared.GuiTaskSequencer;
import zaltevo.v1086api28.shared.ProgressTextPanelData;
import zaltevo.v1086api28.shared.StandardSequencerProgressDialog;

import java.awt.Dimension;
import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JTextPane;

/**
 * Progress (and cancel) dialog for operation performed/progressed through
 * a state transient background thread (e.g., invalidating staged
 * firmware).
 */
public class ClearStagedFirmwareProgressDialog extends StandardSequencerProgressDialog implements ProgressTextPanelData
{
	/**
	 * Minimum dialog size in pixels, so short messages do not give a cramped window.
	 */
	private static final int MINIMUM_WIDTH				= 350;
	private static final int MINIMUM_HEIGHT				= 120;

	/**
	 * Constructor
	 * 
	 * @param parent    frame on which to base this progress dialog.
	 * @param sequencer sequencer thread on which to display this dialog's operation progress.
	 */
	public ClearStagedFirmwareProgressDialog(Window parent, GuiTaskSequencer sequencer)
	{
		// The preferred size is read after the superclass has built the content. Each side is
		// raised to its minimum independently, so 300x150 becomes 350x150.
		super( parent, sequencer );

		int height = this.getPreferredSize().height;
		int width = this.getPreferredSize().width;

		if( height < MINIMUM_HEIGHT )
		{ height = MINIMUM_HEIGHT; }

		if( width < MINIMUM_WIDTH )
		{ width = MINIMUM_WIDTH; }

		this.setSize( new Dimension( width, height ) );
	}

	/**
	 * Retrieves a statement related to the progress of the operation.
	 * 
	 * @return String statement related to the progress of the operation.
	 */
	public String getStaticProgressNote()
	{ return( Resource.getString( "CLEAR_STAGED_FIRMWARE_PROGRESS_STATIC_TEXT" ) ); }

	/**
	 * Updates the progress text area with the number of objects handled so
	 * far out of the total.
	 * 
	 * @param textArea      text area in which a progress message will be written.
	 * @param succeeded     number of objects that were successfully handled.
	 * @param failed        number of objects that failed while being handled.
	 */
	public void updateProgressText(JTextPane textArea, int succeeded, int failed)
	{
		// Shows the successes out of the total number of sequencer arguments; failures are not
		// counted in the text. For example, 2 done of 5 couplers reads 2 and 5.
		textArea.setText(
		MessageFormat.format(
		Resource.getString ( "CLEAR_STAGED_FIRMWARE_PROGRESS_DYNAMIC_TEXT" ),
		new Object[] {		new Integer( succeeded ),
				new Integer( this.getSequencer().getArgumentCount() ) }));
	}

	/**
	 * Closes the dialog once the operation has finished.
	 * 
	 * @param textArea    text area in which a progress message will be written.
	 * @param succeeded   number of objects that were successfully handled.
	 * @param failed      number of objects that failed while being handled.
	 * @param wasCanceled representing whether or not the sequencing operation was performed to completion or not.
	 */
	public void updateFinishedText(JTextPane textArea, int succeeded, int failed, boolean wasCanceled)
	{ this.closeWindow(); }

	/**
	 * Retrieves the text for the window title bar. 
	 * 
	 * @param succeeded number of objects that were successfully handled.
	 * @param failed    number of objects that failed while being handled.
	 * 
	 * @return Text for the windows title bar.
	 */
	public String getProgressTitle(int succeeded, int failed)
	{ return( Resource.getString( "CLEAR_STAGED_FIRMWARE_PROGRESS_TITLE" ) ); }
}
