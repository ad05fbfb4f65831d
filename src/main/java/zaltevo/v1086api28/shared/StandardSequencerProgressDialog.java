/*
 * Shows a GuiTaskSequencer's run in a dialog that blocks its parent. It holds a note, a progress
 * text, a progress bar and one button, and starts the sequencer once the window has opened.
 * progressChanged moves the bar and rewrites the title and text, and sequenceFinished writes the
 * outcome and lists any errors in a message box. Until sequenceFinished has run, the button and
 * the title-bar close only cancel the sequencer; after it, they close the dialog.
 */
package zaltevo.v1086api28.shared;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;

/**
 * The progress dialog of a GuiTaskSequencer: it starts the sequencer when it
 * opens, shows how far it has come and offers Cancel. The subclass supplies
 * the texts by implementing ProgressTextPanelData. Failures are listed in a
 * message box once the run has ended.
 */
public class StandardSequencerProgressDialog extends ParentModalDialog
{
    private static final long serialVersionUID = 1L;

    private final GuiTaskSequencer m_Sequencer;
    private final ProgressTextPanelData m_Texts;
    private final Window m_Parent;
    private final JTextPane m_TextPane = new JTextPane();
    private final JProgressBar m_ProgressBar;
    private final JButton m_Button = new JButton(SharedResource.getString("CANCEL_LABEL"));
    private boolean m_Finished;

    /**
     * @param parent    The parent window, kept from input while the run goes on.
     * @param sequencer The sequencer this dialog starts and follows.
     */
    public StandardSequencerProgressDialog(Window parent, GuiTaskSequencer sequencer)
    {
        super(parent, false, true, false);
        m_Parent = parent;
        m_Sequencer = sequencer;
        // The subclass must implement ProgressTextPanelData, or this cast throws
        // ClassCastException while the dialog is being built.
        m_Texts = (ProgressTextPanelData) this;
        // The bar runs from 0 to the argument count, and progressChanged sets it to succeeded plus
        // failed: with 10 arguments, 3 succeeded and 1 failed, it stands at 4 of 10.
        m_ProgressBar = new JProgressBar(0, sequencer.getArgumentCount());
        setTitle(m_Texts.getProgressTitle(0, 0));
        // Replaces the superclass's DISPOSE_ON_CLOSE so that the title-bar close reaches
        // buttonPressed through windowClosing and cannot dispose the dialog mid-run.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        TextAreaNoFocus note = new TextAreaNoFocus(m_Texts.getStaticProgressNote(), 0, 40);
        note.setBackground(panel.getBackground());
        panel.add(note, BorderLayout.NORTH);
        m_TextPane.setEditable(false);
        m_TextPane.setBackground(panel.getBackground());
        m_Texts.updateProgressText(m_TextPane, 0, 0);
        JPanel center = new JPanel(new BorderLayout(0, 8));
        center.add(m_TextPane, BorderLayout.CENTER);
        center.add(m_ProgressBar, BorderLayout.SOUTH);
        panel.add(center, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(m_Button);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        m_Button.addActionListener(event -> buttonPressed());

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent event)
            {
                // Starting here rather than in the constructor means the sequencer begins only
                // once the dialog shows, and it receives this dialog to report back to.
                m_Sequencer.start(StandardSequencerProgressDialog.this);
            }

            @Override
            public void windowClosing(WindowEvent event)
            {
                buttonPressed();
            }
        });
        pack();
    }

    /**
     * @return the sequencer this dialog follows.
     */
    public GuiTaskSequencer getSequencer()
    {
        return m_Sequencer;
    }

    void progressChanged(int succeeded, int failed)
    {
        m_ProgressBar.setValue(succeeded + failed);
        setTitle(m_Texts.getProgressTitle(succeeded, failed));
        m_Texts.updateProgressText(m_TextPane, succeeded, failed);
    }

    void sequenceFinished(int succeeded, int failed, boolean canceled, List<String> errors)
    {
        // From here on, buttonPressed closes the dialog instead of cancelling.
        m_Finished = true;
        setTitle(m_Texts.getProgressTitle(succeeded, failed));
        m_Button.setText(SharedResource.getString("CLOSE_LABEL"));
        m_Texts.updateFinishedText(m_TextPane, succeeded, failed, canceled);
        if (!errors.isEmpty())
        {
            // If the dialog has already been disposed, the error list is shown over the parent
            // window instead.
            new MessageBox(isDisplayable() ? this : m_Parent, SharedResource.getString("SEQUENCER_ERRORS_TITLE"),
                String.join("\n", errors), 0, 4, 10).setVisible(true);
        }
    }

    private void buttonPressed()
    {
        if (m_Finished)
        {
            closeWindow();
        }
        else
        {
            // Disabling the button keeps a second press from sending another cancel while the
            // sequencer is still winding down.
            m_Button.setEnabled(false);
            m_Sequencer.cancel();
        }
    }
} // End class StandardSequencerProgressDialog
