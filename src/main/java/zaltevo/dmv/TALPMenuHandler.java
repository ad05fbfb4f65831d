package zaltevo.dmv;

import zaltevo.shared.AbstractActionMenuHandler;

/**
 * Handles the task assistant item of the root node popup menu: it opens the
 * task assistant (TALPDialog).
 */
public class TALPMenuHandler extends AbstractActionMenuHandler
{
    private final MainView m_MainView;
    private final DeviceModel m_DeviceModel;
    private final ToolsMenuHandler m_ToolsMenuHandler;
    private final EditMenuHandler m_EditMenuHandler;

    /**
     * @param mainView         The main window.
     * @param deviceModel      The model of the management domain.
     * @param toolsMenuHandler The handler the assistant's dialogs discover, locate and manage with.
     * @param editMenuHandler  The handler the assistant's dialogs add arrays and edit alerts with.
     */
    public TALPMenuHandler(MainView mainView, DeviceModel deviceModel, ToolsMenuHandler toolsMenuHandler,
                           EditMenuHandler editMenuHandler)
    {
        m_MainView = mainView;
        m_DeviceModel = deviceModel;
        m_ToolsMenuHandler = toolsMenuHandler;
        m_EditMenuHandler = editMenuHandler;
    }

    /**
     * Opens the task assistant over the main window.
     */
    public void showTaskAssistant()
    {
        new TALPDialog(m_MainView.getContainingWindow(), m_DeviceModel, m_ToolsMenuHandler, m_EditMenuHandler,
            m_MainView.getHelpBroker()).setVisible(true);
    }
} // End class TALPMenuHandler
