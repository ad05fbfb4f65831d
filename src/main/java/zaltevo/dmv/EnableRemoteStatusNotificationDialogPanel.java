/*
 * Runs the enable or disable choice for remote status notification: a dialog with Enable and
 * Disable buttons records the choice in a shared map. On Enable it runs a background connection
 * test and reacts both to the test's property-change events and to the closing of the child
 * dialogs (failure, network settings, authentication) by retrying, asking for more input, or
 * saving. The child dialogs receive the same map and put the proxy host, port, PAC URL, user name
 * and password into it; writeToFile passes all of these, together with the enabled flag, to the
 * runtime manager. The panel also listens to its own close, where the flags
 * m_IsContentPanelButtonClicked, m_FinalClose and m_FileUpdated decide whether to warn that the
 * feature stays disabled, cancel a running test, and save only once.
 */
package zaltevo.dmv;

import zaltevo.dmv.phonehome.EMRSException;
import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.dmv.phonehome.EMRSWebServerConfig;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.HTMLDocumentWrapper;
import zaltevo.v1084api04.shared.TextAreaNoFocus;
import zaltevo.v1084api04.shared.task.ProgressDecorator;
import zaltevo.v1084api04.shared.task.Task;
import zaltevo.v1084api04.shared.task.TaskAction;
import zaltevo.v1084api04.shared.task.TaskFactory;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanelEvent;
import zaltevo.v1084api04.shared.wizard.DialogPanelListener;
import zaltevo.v1084api04.shared.wizard.MessagePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class EnableRemoteStatusNotificationDialogPanel extends DialogPanel implements DialogPanelListener
{
  /**
   * Key for the Boolean enabled flag in the model; it starts as false and becomes true on Enable.
   */
  static final String IS_FEATURE_ENABLED = "feature enabled value";
  private static final int DIALOG_CONTENT_PANEL_PREFERRED_WIDTH = 435;
  private static final int DIALOG_CONTENT_PANEL_PREFERRED_HEIGHT = 380;
  /**
   * Action-map key under which the progress panel's Escape binding is replaced with an action that
   * does nothing.
   */
  private static final String CLOSE_ACTION = "close";

  /**
   * The parent window
   */
  private Window m_Parent;

  private Map m_DataModel;
  /**
   * Obtained once in the constructor and used only by writeToFile to persist the model.
   */
  private EMRSRuntimeManager m_EMRSRuntimeManager;

  /**
   * Supplies the server list given to every new connection test.
   */
  private EMRSWebServerConfig m_WebServerConfig;

  private JButton m_EnableButton;
  private JButton m_DisableButton;
  private ContentPanel m_ContentPanel;
  /**
   * Replaced by a new task on each attempt; propertyChange and the self-close branch always look
   * at the latest one.
   */
  private TestConnectionTask m_TestConnectionTask;
  /*this variable is set to true when the auth error occurs for the first time.
  This is used to make sure the valid message is shown to user*/
  private boolean m_HasAuthenticationErrorOccured; 
  /**
   * Set by either button; if it is still false when this panel closes, the user left without
   * choosing, and the disabled warning is shown.
   */
  private boolean m_IsContentPanelButtonClicked;  
  /**
   * Once this is true, a close of this panel no longer shows the disabled warning; it is set by
   * the warning's own listener or by a close that needs no warning.
   */
  private boolean m_FinalClose;  
  /**
   * Becomes true only after a save succeeds, so a close after a successful save skips a second
   * write, while a failed save is retried at close.
   */
  private boolean m_FileUpdated;  
  
  public EnableRemoteStatusNotificationDialogPanel(Window parent)
  {
    // NO_BUTTONS because Enable and Disable are added by hand below.
    super(ButtonOption.NO_BUTTONS);
    m_Parent = parent;
    // Registering itself means this panel's own close also arrives in panelClosed, alongside the
    // closes of the child dialogs.
    addDialogPanelListener(this);
    m_DataModel = new HashMap();
    m_ContentPanel = new ContentPanel();
    Trace.println(111, Level.INFO, "Inside the EnableRemoteStatusNotificationDialogPanel constructor");
    // A failure here is traced and ends the construction, so no dialog is built without the
    // manager or the server config.
    try
    {
      m_EMRSRuntimeManager = EMRSRuntimeManager.getInstance();
      m_WebServerConfig = new EMRSWebServerConfig();
    }
    catch (IOException e)
    {
      Trace.println(79, Level.SEVERE, "The xml file could not be read." + e.getMessage());
      throw new IllegalStateException(e.getMessage(), e);
    }
    catch (DataStoreException e)
    {
      Trace.println(79, Level.SEVERE, e.getMessage());
      throw new IllegalStateException(e.getMessage(), e);
    }
    setTitle(Resource.getString("ENABLE_REMOTE_STATUS_NOTIFICATION_DIALOG_TITLE"));

    // create the Enable button
    m_EnableButton = new JButton(Resource.getString("ENABLE_BUTTON"));
    m_EnableButton.setMnemonic(Resource.getChar("ENABLE_BUTTON_MNEMONIC"));
    // Both buttons share the APPLY_LABEL command, so actionPerformed tells them apart by source
    // rather than by command.
    m_EnableButton.setActionCommand(DialogPanel.APPLY_LABEL);
    addButton(m_EnableButton);

    // create the Disable button
    m_DisableButton = new JButton(Resource.getString("DISABLE_BUTTON"));
    m_DisableButton.setMnemonic(Resource.getChar("DISABLE_BUTTON_MNEMONIC"));
    m_DisableButton.setActionCommand(DialogPanel.APPLY_LABEL);
    addButton(m_DisableButton);

    // initially the IS_FEATURE_ENABLED is false
    m_DataModel.put(IS_FEATURE_ENABLED, new Boolean(false));

    setDefaultButton(m_EnableButton);

    buildContentPanel();

    setContentPanel(m_ContentPanel);
  }
  
  /**
   * This method is used to build the GUI components for the Dialog panel.
   */
  private void buildContentPanel()
  {
    Trace.println(111, Level.INFO, "Inside buildContentPanel method ---Building the GUI components for the Dialog Panel");
    m_ContentPanel.setLayout(new GridBagLayout());
    JPanel internalPanel = new JPanel();
    internalPanel.setLayout(new GridBagLayout());
    int index = GridBagConstraints.RELATIVE;

    TextAreaNoFocus textArea = new TextAreaNoFocus(this.getBackground(), Resource.getString("ENABLE_REMOTE_STATUS_NOTIFICATION_DIALOG_INFORMATION"));
    GridBagConstraints textAreaConstraints = new GridBagConstraints();
    textAreaConstraints.gridx = 0;
    textAreaConstraints.gridy = 0;
    textAreaConstraints.gridwidth = 1;
    textAreaConstraints.fill = GridBagConstraints.BOTH;
    textAreaConstraints.anchor = GridBagConstraints.NORTHWEST;
    textAreaConstraints.weightx = 1;
    textAreaConstraints.insets = new Insets(0, 12, 0, 12);
    internalPanel.add(textArea, textAreaConstraints);
    
    // panel to display a context sensitive help separately in more information section.
    JLabel contextHelpLabel = new JLabel(Resource.getString("MORE_INFORMATION_TEXTAREA_LABEL"));
    contextHelpLabel.setDisplayedMnemonic(Resource.getChar("MORE_INFORMATION_TEXTAREA_MNEMONIC"));
    GridBagConstraints contextHelpLabelConstraints = new GridBagConstraints();
    contextHelpLabelConstraints.gridx = 0;
    contextHelpLabelConstraints.gridy = index;
    contextHelpLabelConstraints.gridwidth = 1;
    contextHelpLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
    contextHelpLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
    contextHelpLabelConstraints.weightx = 1;
    contextHelpLabelConstraints.insets = new Insets(12, 12, 0, 12);
    internalPanel.add(contextHelpLabel, contextHelpLabelConstraints);

    // The vertical scrollbar is always shown and the horizontal one never, so the HTML help wraps
    // and scrolls only up and down.
    JScrollPane contextHelpPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    HTMLDocumentWrapper contextHelpTextPane = new HTMLDocumentWrapper();
    contextHelpTextPane.setFontSizeToDefault();
    contextHelpTextPane.addText(Resource.getString("MORE_INFO_TEXT"));
    contextHelpPane.getViewport().add(contextHelpTextPane.getEditorPane());
    contextHelpLabel.setLabelFor(contextHelpPane);

    GridBagConstraints contextHelpPaneConstraints = new GridBagConstraints();
    contextHelpPaneConstraints.gridx = 0;
    contextHelpPaneConstraints.gridy = index;
    contextHelpPaneConstraints.gridwidth = 3;
    contextHelpPaneConstraints.fill = GridBagConstraints.BOTH;
    contextHelpPaneConstraints.anchor = GridBagConstraints.NORTHWEST;
    contextHelpPaneConstraints.weightx = 1;
    // weighty 1 lets the help pane take the extra height when the dialog grows.
    contextHelpPaneConstraints.weighty = 1;
    contextHelpPaneConstraints.insets = new Insets(6, 12, 0, 12);
    internalPanel.add(contextHelpPane, contextHelpPaneConstraints);

    GridBagConstraints gridConstraints = new GridBagConstraints();
    gridConstraints.gridx = 0;
    gridConstraints.gridy = index;
    gridConstraints.fill = GridBagConstraints.BOTH;
    gridConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridConstraints.weightx = 1;
    gridConstraints.weighty = 1;
    gridConstraints.insets = new Insets(0, 0, 0, 0);
    m_ContentPanel.add(internalPanel, gridConstraints);
    
    // The 435 by 380 preferred size is set on the panel itself rather than on the content panel.
    this.setPreferredSize(new Dimension(DIALOG_CONTENT_PANEL_PREFERRED_WIDTH, DIALOG_CONTENT_PANEL_PREFERRED_HEIGHT));
  }
  
  /**
   * This method handles the button clicks. It contains the logic for
   * action performed by enable button click and disable button click case.
   */
  public void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();
    if (source == m_EnableButton)
    {
      m_IsContentPanelButtonClicked = true;
      m_DataModel.put(IS_FEATURE_ENABLED, new Boolean(true));
      // The first test is built from the server list alone; proxy values enter only through the
      // retries in panelClosed.
      m_TestConnectionTask = new TestConnectionTask(m_WebServerConfig.getEMRSServers());
      performTestConnectionTask();
    }
    else if (source == m_DisableButton)
    {
      // Disable clears the enabled flag, saves the model and closes.
      m_IsContentPanelButtonClicked = true;
      m_DataModel.put(IS_FEATURE_ENABLED, new Boolean(false));
      // Saving before close matters here: the self-close then finds m_IsContentPanelButtonClicked
      // true and no task, so it only sets m_FinalClose, and it writes again only if this save
      // failed.
      writeToFile();
      close();
    }
  }
  
  /**
   * This method is called in the case of enable button clicked case.
   * It handles the exception that occured while executing the test connection
   * task during the Enable Remote Status Notification operation.
   * @param event
   */
  public void propertyChange(PropertyChangeEvent event)
  {
    Object newValue =  event.getNewValue();
    Trace.println(111, Level.INFO, "Inside propertyChange ---Handling the property change event that occured during the test connection Operation");

    // Only error events whose new value is an EMRSException are handled here, and only while the
    // current task reports an error.
    if (m_TestConnectionTask.hasErrorOccurred() && event.getPropertyName()== "error" && newValue instanceof EMRSException)
    {
      EMRSException exception = (EMRSException) newValue;
      
      // error code 8 asks the user for proxy credentials
      if (exception.getErrorCode() == EMRSException.ERROR_AUTHENTICATION_REQUIRED)
      {
        //This if condt is satisfied only for the first time of exception thrown for wrong creds.
        String textToBeDisplayedInDialog;
        // The first authentication failure shows the server's message; later failures show the
        // re-enter text, because the flag stays true for the life of this panel.
        if(!m_HasAuthenticationErrorOccured)
        {
          textToBeDisplayedInDialog  =  exception.getMessage();
          m_HasAuthenticationErrorOccured = true;
        }
        else
        {
          textToBeDisplayedInDialog  = Resource.getString("AUTHENTICATION_DIALOG_REENTER_TEXT");
        }
        // Passing the shared map lets the dialog store the credentials exactly where the retry in
        // panelClosed reads them.
        AuthenticationRequiredDialog authenticationRequiredDialog = new AuthenticationRequiredDialog(m_DataModel, textToBeDisplayedInDialog);
        authenticationRequiredDialog.addDialogPanelListener(this);
        authenticationRequiredDialog.showDialog(SwingUtilities.getWindowAncestor(this), true);
        Trace.println(79, Level.WARNING, exception.getMessage());
      }
      else
      {
        // Any other error code opens the failure dialog; choosing OK there leads on to the network
        // settings dialog.
        TestConnectionFailedDialog testConnectionFailedDialog = new TestConnectionFailedDialog(exception.getMessage());
        testConnectionFailedDialog.addDialogPanelListener(this);
        testConnectionFailedDialog.showDialog(SwingUtilities.getWindowAncestor(this), true);
        Trace.println(79, Level.WARNING, exception.getMessage());
      }
    }
    // Success means the task reached DONE without an error; the complete dialog then saves and
    // closes.
    if (event.getPropertyName()== "state" && event.getNewValue() == Task.State.DONE && !m_TestConnectionTask.hasErrorOccurred())
    {
      Trace.println(111, Level.INFO, "Inside propertyChange --The test connection task is success and so showing complete dialog and writing the information to the file.");
      showTestConnectionCompleteDialog();
    }
  }

  /**
   * Captures the dialog panel closed event. This method takes action
   * for TestConnectionFailedDialog,NetworkSettingsDialogPanel,
   * AuthenticationRequiredDialog,
   * EnableRemoteStatusNotificationDialogPanelClosed event.
   */
  public void panelClosed(DialogPanelEvent event)
  {
    // Every dialog that registers this listener in this class is a DialogPanel, so the cast holds
    // for each branch below.
    DialogPanel dialogPanel = (DialogPanel) event.getSource();
    if (dialogPanel instanceof TestConnectionFailedDialog)
    {
      // OK opens network settings with the shared map; any other response saves the current model
      // and closes.
      if (dialogPanel.getResponse().equals(DialogPanel.OK_LABEL))
      {
        NetworkSettingsDialogPanel networkSettingsDialogPanel = new NetworkSettingsDialogPanel(m_DataModel, true); 
        networkSettingsDialogPanel.addDialogPanelListener(this);
        networkSettingsDialogPanel.showDialog(SwingUtilities.getWindowAncestor(this), true);
      }
      else
      {
        writeToFile();
        close();
      }
    }
    else if (dialogPanel instanceof NetworkSettingsDialogPanel)
    {
      if (dialogPanel.getResponse().equals(DialogPanel.OK_LABEL))
      {
        //This if condt is satisfied if the proxy info is changed in the networksettingsdialog panel.
        if((Boolean)m_DataModel.get(NetworkSettingsDialogPanel.IS_TESTING_TO_BE_DONE))
        {
          // Keys that were never set come back from the map as null, so for example the user name
          // and password are null until the authentication dialog has been confirmed.
          m_TestConnectionTask = new TestConnectionTask(m_WebServerConfig.getEMRSServers(),(String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_HOST_NAME)
                                                        , (String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PORT)
                                                        , (String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PACURL)
                                                        , (String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_USERNAME)
                                                        , (String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_PASSWORD));
          performTestConnectionTask();
        }
      }
    }
    else if (dialogPanel instanceof AuthenticationRequiredDialog)
    {
      if (dialogPanel.getResponse().equals(DialogPanel.OK_LABEL))
      {
        //Retry the test connection with the credentials entered by the user.
        m_TestConnectionTask = new TestConnectionTask(m_WebServerConfig.getEMRSServers(),(String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_HOST_NAME)
                                                      , (String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PORT)
                                                      , (String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PACURL)
                                                      , (String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_USERNAME)
                                                      , (String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_PASSWORD));
        performTestConnectionTask();
      }
      else
      {
        // Cancelling authentication shows the canceled message and then saves with the enabled
        // flag still true from Enable.
        showTestConnectionCanceledDialog();
      }
    }
    else if (dialogPanel instanceof EnableRemoteStatusNotificationDialogPanel)
    {
      // For example, closing before pressing any button leaves m_IsContentPanelButtonClicked false
      // and shows the warning; closing while the test is STARTED cancels it first; any other close
      // just marks the close as final.
      if (!m_FinalClose && ((!m_IsContentPanelButtonClicked) || (null != m_TestConnectionTask && m_TestConnectionTask.getState() == Task.State.STARTED)))
      {
        if (null != m_TestConnectionTask && m_TestConnectionTask.getState() == Task.State.STARTED)
        {
          // The listener is removed before cancelling, so events from the cancelled task cannot
          // open further dialogs.
          m_TestConnectionTask.removePropertyChangeListener(this);
          m_TestConnectionTask.cancel(true); 
          // A cancelled test must not leave the feature recorded as enabled, so the flag is reset
          // before the warning saves it.
          m_DataModel.put(IS_FEATURE_ENABLED, new Boolean(false));
        }
        showFeatureDisabledDialog();
      }
      else
      {
        m_FinalClose = true;
      }
      // Writes only if no earlier save succeeded, for example after a failed save or a close that
      // bypassed every save.
      if (!m_FileUpdated)
      {
        writeToFile();
      }
    }
  }
  
  /**
   * Lets the caller tell whether this close ended the flow, rather than being the first close that
   * opens the disabled warning.
   */
  public boolean isFinalClose()
  {
    return m_FinalClose;
  }

  /**
   * This method is called while handling the enable button, Authentication Required 
   * dialog closed and NetworkSettingsDialog closed. Basically this 
   * method is to execute the test connection task in the background. It disables the
   * escape key.
   */
  private void performTestConnectionTask()
  {
    // The listener is registered before the task runs, so no state or error event is missed.
    m_TestConnectionTask.addPropertyChangeListener(this);
    TaskAction taskAction = TaskFactory.createBackgroundProgressTask(m_TestConnectionTask , SwingUtilities.getWindowAncestor(this), "", Resource.getString("PROGRESS_BAR_TEXT"), true);
    ((ProgressDecorator) taskAction.getDecorator()).getProgressPanel().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), CLOSE_ACTION);
    ((ProgressDecorator) taskAction.getDecorator()).getProgressPanel().getActionMap().put(CLOSE_ACTION, new AbstractAction()
    {
      public void actionPerformed(ActionEvent event)
      {
        return;
      }
    });
    taskAction.run();
  }

  /**
   * This method is used to write the values in the data model to the XML file
   */
  private void writeToFile()
  {
    try
    {
      // Stores the enabled flag together with the proxy settings and credentials; any of the
      // String values may be null if the user never entered them.
      m_EMRSRuntimeManager.setEMRSRuntime((Boolean) m_DataModel.get(IS_FEATURE_ENABLED), (String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_HOST_NAME)
                                          , (String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PORT)
                                          , (String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PACURL)
                                          , (String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_USERNAME)
                                          , (String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_PASSWORD)); 
      // Set only when the call returns without throwing, which is what the self-close check in
      // panelClosed relies on.
      m_FileUpdated = true;
    }
    catch (Exception e)
    {
        Trace.println(79, Level.SEVERE, "The details could not be saved to the xml file." + e.getMessage());
        // Any failure is traced and shown as an error on the parent window; m_FileUpdated stays
        // false, so a later close tries again.
        new MessagePanel(Resource.getString("TITLE_ASUP_SETTINGS_NOT_SAVED"), MessageFormat.format(Resource.getString("MESSAGE_ASUP_SETTINGS_NOT_SAVED"), e.getMessage()), JOptionPane.ERROR_MESSAGE, DialogPanel.ButtonOption.OK).showDialog(m_Parent, true);
    }
  }

  /**
   * This method is used to tell the user that the test connection was canceled
   * at the authentication step, then saves and closes.
   */
  private void showTestConnectionCanceledDialog()
  {
    MessagePanel msgPanel = new MessagePanel(Resource.getString("TEST_CONNECTION_FAILED_DIALOG_TITLE"), Resource.getString("TEST_CONNECTION_CANCELED_DIALOG_MESSAGE"), JOptionPane.ERROR_MESSAGE, DialogPanel.ButtonOption.OK);
    msgPanel.addDialogPanelListener(new DialogPanelListener()
    {
      public void panelClosed(DialogPanelEvent event)
      {
        // The save happens before close, so when the self-close arrives in panelClosed,
        // m_FileUpdated is already true if the save worked.
        writeToFile();
        close();
      }
    });
    msgPanel.showDialog(SwingUtilities.getWindowAncestor(this), true);
  }

  /**
   * This method is used to show the feature disabled message to user when the
   * dialog is closed without enabling the feature.
   */
  private void showFeatureDisabledDialog()
  {
    MessagePanel msgPanel = new MessagePanel(Resource.getString("FEATURE_DISABLED_DIALOG_TITLE"), Resource.getString("FEATURE_DISABLED_DIALOG_MESSAGE"), JOptionPane.QUESTION_MESSAGE, DialogPanel.ButtonOption.OK);
    msgPanel.addDialogPanelListener(new DialogPanelListener()
    {
      public void panelClosed(DialogPanelEvent event)
      {
        writeToFile();
        // m_FinalClose is set before close, so the resulting self-close takes the final branch and
        // does not show this warning a second time.
        m_FinalClose = true;        
        close();
      }
    });
    // Unlike the other messages, this one is shown on the stored parent window rather than on this
    // panel's window ancestor.
    msgPanel.showDialog(m_Parent, true);
  }

  /**
   * This method is used to indicate a successful test connection operation.
   */
  private void showTestConnectionCompleteDialog()
  {
    MessagePanel msgPanel = new MessagePanel(Resource.getString("TEST_CONNECTION_COMPLETE_DIALOG_TITLE"), Resource.getString("TEST_CONNECTION_COMPLETE_DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE, DialogPanel.ButtonOption.OK);
    msgPanel.addDialogPanelListener(new DialogPanelListener()
    {
      public void panelClosed(DialogPanelEvent event)
      {
        // After a successful test this saves with the enabled flag true; the following self-close
        // sees a clicked button and a task that is no longer STARTED, so it only marks the close
        // as final.
        writeToFile();
        close();
      }
    });
    msgPanel.showDialog(SwingUtilities.getWindowAncestor(this), true);
  }
}
