package zaltevo.v1086api28.shared.wizard;

import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.BusyWindow;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.ParentModalDialog;
import zaltevo.v1086api28.shared.SharedResource;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * A dialog panel that commits its data when OK is pressed: after an optional
 * confirmation answered Yes, performCommitAction() runs in the background
 * under a busy window. When it returns the panel closes with OK; when it
 * throws, the error is shown (displayError) and handled (handleException),
 * and the panel stays open unless the handler closes it.
 */
public abstract class AbstractDialogPanelWithCompletePanel extends DialogPanel
{
    private static final long serialVersionUID = 1L;

    /** The response of a confirmation box answered Yes. */
    private static final int YES_RESPONSE = 14;

    /**
     * @param buttons   The standard buttons, as for DialogPanel.
     * @param resizable Whether the user may resize the dialog.
     */
    public AbstractDialogPanelWithCompletePanel(int buttons, boolean resizable)
    {
        super(buttons, resizable);
    }

    /**
     * Commits the data; runs on a background thread.
     */
    public abstract void performCommitAction() throws Exception;

    /**
     * @return the window that owns the dialog.
     */
    public Window getOwner()
    {
        Window dialog = getParentWindow();
        return dialog == null ? null : dialog.getOwner();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (!OK_LABEL.equals(event.getActionCommand()))
        {
            super.actionPerformed(event);
            return;
        }
        final ParentModalDialog confirmation = createConfirmationDialog();
        if (confirmation == null)
        {
            commit();
            return;
        }
        confirmation.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent windowEvent)
            {
                if (!(confirmation instanceof MessageBox) || ((MessageBox) confirmation).getResponse() == YES_RESPONSE)
                {
                    commit();
                }
            }
        });
        confirmation.setVisible(true);
    }

    /**
     * @return the dialog that asks before the commit, or null to commit at
     *         once; a MessageBox must be answered Yes.
     */
    protected ParentModalDialog createConfirmationDialog()
    {
        return null;
    }

    /**
     * Shows the error of a failed commit over the dialog.
     */
    protected void displayError(Exception e)
    {
        String text = e.getMessage() != null ? e.getMessage() : e.toString();
        new MessageBox(getParentWindow(), SharedResource.getString("TITLE_ERROR"), text, 0, 4, 10).setVisible(true);
    }

    /**
     * Handles a failed commit after its error was shown; traces it here.
     */
    protected void handleException(Exception e)
    {
        Trace.println(79, Level.WARNING, "Commit failed: {0}", e);
    }

    private void commit()
    {
        final BusyWindow busyWindow = new BusyWindow(getParentWindow());
        busyWindow.setVisible(true);
        Thread thread = new Thread(() ->
        {
            Exception failure = null;
            try
            {
                performCommitAction();
            }
            catch (Exception e)
            {
                failure = e;
            }
            final Exception error = failure;
            SwingUtilities.invokeLater(() ->
            {
                busyWindow.dispose();
                if (error == null)
                {
                    super.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, OK_LABEL));
                }
                else
                {
                    displayError(error);
                    handleException(error);
                }
            });
        }, "CommitAction");
        thread.start();
    }
} // End class AbstractDialogPanelWithCompletePanel
