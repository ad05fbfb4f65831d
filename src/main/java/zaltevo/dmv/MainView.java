package zaltevo.dmv;

import java.awt.Window;

import javax.help.HelpBroker;

/**
 * What the menus, handlers and views of the management window ask of the main window.
 */
interface MainView
{
    /**
     * @return the frame that owns the dialogs of the window.
     */
    Window getContainingWindow();

    /**
     * @return the help system of the window.
     */
    HelpBroker getHelpBroker();

    /**
     * @return the device tree and table.
     */
    DeviceView getDeviceView();

    /**
     * Updates the tool bar and the keyboard commands for the current selection.
     */
    void enableDisableButtons();

    /**
     * Shows or hides the busy window while the device model updates.
     */
    void displayBusyWindow(boolean updating);

    /**
     * @return the message label of the status bar.
     */
    ProgressLabel getProgressLabel();

    void setStatusBarVisible(boolean isVisible);

    void setToolBarVisible(boolean isVisible);
} // End interface MainView
