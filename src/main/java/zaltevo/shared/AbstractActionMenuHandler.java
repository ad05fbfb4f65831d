package zaltevo.shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;

import javax.swing.AbstractButton;

/**
 * The base of the menu handlers: one public method per action command, the
 * task that runs, and the window events of the dialogs the handler opens.
 */
public abstract class AbstractActionMenuHandler extends WindowAdapter implements ActionListener
{
    private int m_CurrentTask;
    private String m_CurrentTaskDescription;

    public int getCurrentTask()
    {
        return m_CurrentTask;
    }

    public void setCurrentTask(int task)
    {
        m_CurrentTask = task;
    }

    public String getCurrentTaskDescription()
    {
        return m_CurrentTaskDescription;
    }

    public void setCurrentTaskDescription(String description)
    {
        m_CurrentTaskDescription = description;
    }

    /**
     * Calls the public method named by the action command, as a menu item does.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        ActionHandlerRedirector.invokeAction(this, event.getActionCommand(),
            source instanceof AbstractButton ? (AbstractButton) source : null);
    }
} // End class AbstractActionMenuHandler
