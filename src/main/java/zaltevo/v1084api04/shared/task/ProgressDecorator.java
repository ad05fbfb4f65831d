package zaltevo.v1084api04.shared.task;

import zaltevo.v1086api28.shared.ParentModalDialog;
import zaltevo.v1086api28.shared.task.TaskDecorator;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Shows a progress dialog over a window while a task runs. Closing it from
 * the title bar does what its panel's Cancel does, if anything.
 */
public class ProgressDecorator implements TaskDecorator
{
    private final Window m_Parent;
    private final String m_Title;
    private final ProgressPanel m_ProgressPanel;
    private final Runnable m_CancelAction;
    private ParentModalDialog m_Dialog;

    /**
     * @param parent        The window the dialog blocks.
     * @param title         The title of the dialog.
     * @param progressPanel The body of the dialog.
     * @param cancelAction  What a title-bar close does, or null for nothing.
     */
    ProgressDecorator(Window parent, String title, ProgressPanel progressPanel, Runnable cancelAction)
    {
        m_Parent = parent;
        m_Title = title;
        m_ProgressPanel = progressPanel;
        m_CancelAction = cancelAction;
    }

    /**
     * @return the body of the progress dialog.
     */
    public ProgressPanel getProgressPanel()
    {
        return m_ProgressPanel;
    }

    public void taskStarted()
    {
        m_Dialog = new ParentModalDialog(m_Parent, false, true, false);
        m_Dialog.setTitle(m_Title);
        m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        m_Dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent event)
            {
                if (m_CancelAction != null)
                {
                    m_CancelAction.run();
                }
            }
        });
        m_Dialog.setContentPane(m_ProgressPanel);
        m_Dialog.pack();
        m_Dialog.setVisible(true);
    }

    public void taskFinished()
    {
        m_Dialog.closeWindow();
    }
} // End class ProgressDecorator
