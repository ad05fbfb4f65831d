package zaltevo.dmv;

import zaltevo.dmv.phonehome.EMRSException;
import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.dmv.phonehome.EMRSWebServerConfig;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.HTMLDocumentWrapper;
import zaltevo.v1084api04.shared.task.ProgressDecorator;
import zaltevo.v1084api04.shared.task.ProgressPanel;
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

import javax.help.HelpBroker;
import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Dialog for turning remote status notification on or off. OK with the feature on runs a test
 * connection first, and settings are written only after success, Skip, or a cancelled
 * authentication retry. OK with the feature off writes at once.
 */
public class RemoteStatusNotificationDialogPanel extends DialogPanel implements DialogPanelListener {
	
	/**
	 * Model key for the toggle, stored as a Boolean. The apply branch unboxes it, so it has to be
	 * in the map before OK can be pressed (see buildContentPanel).
	 */
	static final String FEATURE_TOGGLE_CHECKBOX = "feature toggle checkbox value";
	
	private static final int DIALOG_CONTENT_PANEL_PREFERRED_WIDTH = 450;
	
	private static final int DIALOG_CONTENT_PANEL_PREFERRED_HEIGHT = 370;
	
	/**
     * The help id for the dialog help.
     */
	private static final String HELP_TOPIC = "remote_status_notification";
	
    private static final String CLOSE_ACTION = "close";
	
	private Window m_Parent;
	
	private HelpBroker m_HelpBroker;
	
	private Map m_DataModel;
		
	private ContentPanel m_ContentPanel;
	
	private EMRSRuntimeManager m_EMRSRuntimeManager;
	
	private EMRSWebServerConfig m_WebServerConfig;
		
	private JButton m_NetworkSettingsButton;
	
	private JCheckBox m_RSNotificationCheckBox;
	
	private JButton m_OkButton;	
			
	private TestConnectionTask m_TestConnectionTask;
	
	/**
	 * Whether the Authentication error has occured or not
	 */
	private boolean m_HasAuthenticationErrorOccured;
	
	/**
	 * Constructor for the Remote Status Notification dialog.
	 * @param helpBroker The help broker to use for this dialog.
	 * @param parent the Parent Frame onto which dialog is created
	 */
	public RemoteStatusNotificationDialogPanel(HelpBroker helpBroker, Window parent) {
		super(ButtonOption.NO_BUTTONS);
		m_HelpBroker = helpBroker;
		m_Parent = parent;
		// This one map is handed to the network settings and authentication dialogs. The test task
		// and writeToFile read the proxy values back from it by these string keys.
		m_DataModel  = new HashMap();
		Trace.println(111, Level.INFO,
                "Inside the RemoteStatusNotificationDialogPanel constructor");
		try {
			m_EMRSRuntimeManager = EMRSRuntimeManager.getInstance();
			m_WebServerConfig = new EMRSWebServerConfig();			 				
			}
		// A failure is traced and ends the construction, so no dialog is built without the
		// manager or the server config.
		catch(IOException e) {
			Trace.println(79, Level.SEVERE, "The xml file could not be read."+e.getMessage());
			throw new IllegalStateException(e.getMessage(), e);
			}
		catch (DataStoreException e) {	
			Trace.println(79, Level.SEVERE, e.getMessage());
			throw new IllegalStateException(e.getMessage(), e);
			}
		m_ContentPanel = new ContentPanel() {
			public boolean isDataValid() {
				return false;
			}
		};
		setTitle(Resource.getString("REMOTE_STATUS_NOTIFICATION_DIALOG_TITLE"));
		m_OkButton = new JButton(Resource.getString("OK_BUTTON"));
		// OK carries APPLY_LABEL so actionPerformed routes it to the apply branch instead of the
		// inherited handler.
		m_OkButton.setActionCommand(APPLY_LABEL);
		addButton(m_OkButton);
		setDefaultButton(m_OkButton);
		addCancelButton();
		setHelpBroker(m_HelpBroker);
		addHelpButton(m_HelpBroker);
		// Must run after the runtime manager is set, because it reads the stored enabled flag and
		// seeds the model from it.
		buildContentPanel();
		setContentPanel(m_ContentPanel);		
		// The panel listens to its own close so panelClosed can cancel a test that is still
		// running.
		addDialogPanelListener(this);
    	}
	
	private void buildContentPanel()
    {
		Trace.println(111, Level.INFO,
                "Inside buildContentPanel method ---Building the GUI components for the Dialog Panel");
		GridBagConstraints constraint = null;
		JPanel internalPanel = new JPanel();
		m_ContentPanel.setLayout(new GridBagLayout());
		internalPanel.setLayout(new GridBagLayout());
		/* Now build feature toggle checkbox*/
		m_RSNotificationCheckBox = new JCheckBox(
				Resource.getString("ENABLE_REMOTE_STATUS_NOTIFICATION_CHECKBOX_LABEL"));
		m_RSNotificationCheckBox.setMnemonic(
				Resource.getChar("ENABLE_REMOTE_STATUS_NOTIFICATION_CHECKBOX_MNEMONIC"));
		/* Set the checkbox to be checked or unchecked based on the current information in the xml file */
		m_RSNotificationCheckBox.setSelected(m_EMRSRuntimeManager.getEMRSEnabled());
		// Seeding the stored value means OK without touching the checkbox writes that same value
		// back.
		m_DataModel.put(FEATURE_TOGGLE_CHECKBOX, new Boolean(m_EMRSRuntimeManager.getEMRSEnabled()));
		m_RSNotificationCheckBox.addActionListener(this);
		constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = 0;
		constraint.gridwidth=2;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.anchor = GridBagConstraints.NORTHWEST;
		constraint.weightx = 1.0;
		constraint.insets = new Insets(6, 12, 0, 12);
		internalPanel.add(m_RSNotificationCheckBox,constraint);
		
		JLabel label = new JLabel(Resource.getString("MORE_INFORMATION_TEXTAREA_LABEL"));	
		label.setDisplayedMnemonic(
				   Resource.getChar("MORE_INFORMATION_TEXTAREA_MNEMONIC"));	
		constraint = new GridBagConstraints();
		constraint.gridx = 0;
		// RELATIVE puts each component on the next row in the order it is added, so reordering the
		// add calls reorders the rows.
		constraint.gridy = GridBagConstraints.RELATIVE;
		constraint.gridwidth=1;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.anchor = GridBagConstraints.NORTHWEST;
		constraint.weightx = 1.0;
		constraint.insets = new Insets(12, 12, 0, 12);
		internalPanel.add(label, constraint);
		
		/* Build the scroll pane - for the text */
		JScrollPane scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
																			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		HTMLDocumentWrapper doc = new HTMLDocumentWrapper();
		doc.setFontSizeToDefault();
		doc.addText(Resource.getString("MORE_INFO_TEXT"));
		scrollPane.getViewport().add(doc.getEditorPane());
		
		// The label's mnemonic moves focus to the scroll pane holding the text.
		label.setLabelFor(scrollPane);
		
		constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = GridBagConstraints.RELATIVE;
		constraint.gridwidth=3;
		constraint.fill = GridBagConstraints.BOTH;
		constraint.anchor = GridBagConstraints.NORTHWEST;
		constraint.weightx = 1.0;
		constraint.weighty = 1.0;
		constraint.insets = new Insets(6, 12, 0, 12);
		internalPanel.add(scrollPane, constraint);	
		
		/* Build the Network Settings button */
		m_NetworkSettingsButton = new JButton(
				Resource.getString("NETWORK_SETTINGS_BUTTON"));
		m_NetworkSettingsButton.setMnemonic(
				Resource.getChar("NETWORK_SETTINGS_BUTTON_MNEMONIC"));
		/* enable this button only if the checkbox is selected */
		m_NetworkSettingsButton.setEnabled(m_EMRSRuntimeManager.getEMRSEnabled());		
		m_NetworkSettingsButton.addActionListener(this);
		constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = GridBagConstraints.RELATIVE;
		constraint.gridwidth = 1;
		constraint.anchor = GridBagConstraints.NORTHWEST;
		constraint.weightx = 1.0;
		constraint.insets = new Insets(12, 12, 0, 12);
		internalPanel.add(m_NetworkSettingsButton, constraint);		
		
		constraint = new GridBagConstraints();
		constraint.gridx = 0;
		constraint.gridy = GridBagConstraints.RELATIVE;
		constraint.fill = GridBagConstraints.BOTH;
		constraint.anchor = GridBagConstraints.NORTHWEST;
		constraint.weightx = 1.0;
		constraint.weighty = 1.0;
		constraint.insets = new Insets(0, 0, 0, 0);
		m_ContentPanel.add(internalPanel, constraint);
		m_ContentPanel.setHelpString(HELP_TOPIC);
		setPreferredSize(new Dimension(DIALOG_CONTENT_PANEL_PREFERRED_WIDTH,	DIALOG_CONTENT_PANEL_PREFERRED_HEIGHT));
		
		// Only the stored proxy username and password are seeded. The other proxy keys stay absent
		// until a network settings dialog fills them, so until then they read as null.
		initializeModel();
    }
	
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		Object source  = e.getSource();
		// OK stays enabled even if the network settings dialog is then cancelled.
		if (source == m_NetworkSettingsButton) {
			/* enable the OK button before opening the network settings dialog */
			m_OkButton.setEnabled(true);
			NetworkSettingsDialogPanel networkSettings = new NetworkSettingsDialogPanel(m_DataModel, false);
			networkSettings.addDialogPanelListener(this);			
			networkSettings.showDialog(
					SwingUtilities.getWindowAncestor(this), true);
		}
		/* If the checkbox is checked, enable the network settings button  */
		else if(source == m_RSNotificationCheckBox) {				
			// OK is enabled only while the checkbox differs from the stored flag. Toggling twice
			// disables it again.
			if (m_RSNotificationCheckBox.isSelected() != m_EMRSRuntimeManager.getEMRSEnabled()) {
				/* Enable the OK button if the user changes the enable/disable option for the xml file */
				m_OkButton.setEnabled(true);				
			}
			else {
				/* Do not enable the OK button if the 
				 * user checks/unchecks the checkbox that leads to the same value as in the 
				 * xml file
				 */
				m_OkButton.setEnabled(false);
			}
			if (m_RSNotificationCheckBox.isSelected()) {
				m_DataModel.put(FEATURE_TOGGLE_CHECKBOX, new Boolean(true));
				m_NetworkSettingsButton.setEnabled(true);					
			}
			else {
				m_DataModel.put(FEATURE_TOGGLE_CHECKBOX, new Boolean(false));
				/* when the feature toggle is not selected, reset the values
				 * to null so that folowing this,
				 * they will not overwrite the existing information in the xml file
				 */
				m_DataModel.put(NetworkSettingsDialogPanel.PROXY_CONNECTION_HOST_NAME, null);
				m_DataModel.put(NetworkSettingsDialogPanel.PROXY_CONNECTION_PORT, null);
				m_DataModel.put(NetworkSettingsDialogPanel.PROXY_CONNECTION_PACURL, null);
				m_DataModel.put(AuthenticationRequiredDialog.PROXY_USERNAME, null);
				m_DataModel.put(AuthenticationRequiredDialog.PROXY_PASSWORD, null);
				// The username and password seeded by initializeModel are cleared too. Re-checking
				// the box leaves them null unless the network settings dialog fills them again.
				m_NetworkSettingsButton.setEnabled(false);				
				}
			}
		else if (action.equals(APPLY_LABEL)) {
			/* if the feature toggle checkbox is checked
			 * Test connection to the server, once the test connection is successful
			 * write to the file and close the dialog
			 */
			if( (Boolean) m_DataModel.get(FEATURE_TOGGLE_CHECKBOX) ) {
				// Writing and closing happen later, from the dialog that follows the test, not
				// here.
				performTestConnectionTask();
			}
			else{				
				// With the feature off, settings are written without any test.
				writeToFile();
				/* Close the dialog */
				close();
			}				
		}
		else {
			super.actionPerformed(e);
		}
	}		
	
	/**
	 * Error events choose the follow-up dialog. A DONE state with no error shows the success
	 * dialog, whose close writes and closes.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		Object evtValue = evt.getNewValue();
		Trace.println(111, Level.INFO,
                "Inside propertyChange ---Handling the property change event that occured during the test connection Operation");
		if(m_TestConnectionTask.hasErrorOccurred() &&
				evt.getPropertyName() == "error" &&
				evtValue instanceof EMRSException) {
			EMRSException exception = (EMRSException) evtValue;
			/* error code 8: authentication failed */
			if (exception.getErrorCode() == EMRSException.ERROR_AUTHENTICATION_REQUIRED){
			  		String authenticationDialogTextMessage;
			  		// The flag is never reset. Only the first authentication failure in this
			  		// dialog's life shows the server's message; later ones show the re-enter text.
			  		if (!m_HasAuthenticationErrorOccured) {
			  			authenticationDialogTextMessage = exception.getMessage();
				  		m_HasAuthenticationErrorOccured = true;
			  		}
			  		else {
			  			authenticationDialogTextMessage = Resource.getString("AUTHENTICATION_DIALOG_REENTER_TEXT");
			  		}
			  		// OK in this dialog comes back through panelClosed and starts a new test.
			  		AuthenticationRequiredDialog authenticationErrorDialog = new AuthenticationRequiredDialog(
			  				m_DataModel, authenticationDialogTextMessage);
			  		authenticationErrorDialog.addDialogPanelListener(this);
			  		authenticationErrorDialog.showDialog(
							SwingUtilities.getWindowAncestor(this), true);
			  		Trace.println(79, Level.WARNING, exception.getMessage());
			  	}
			else {
				TestConnectionFailedDialog  testConnectionFailureDialog = new TestConnectionFailedDialog (exception.getMessage());
				testConnectionFailureDialog.addDialogPanelListener(this);
				testConnectionFailureDialog.showDialog(
						SwingUtilities.getWindowAncestor(this), true);				
				Trace.println(79, Level.WARNING, exception.getMessage());
				}		
			}	
		if(evt.getPropertyName() == "state" &&
				evt.getNewValue() == Task.State.DONE) {
			if(!m_TestConnectionTask.hasErrorOccurred()) {
				Trace.println(111, Level.INFO,
		                "Inside propertyChange --The test connection task is success and so showing complete dialog and writing the information to the file.");
				showTestConnectionCompleteDialog();
			}
		}
	}
	
	public void panelClosed(DialogPanelEvent event)
	{		
		// Every panel this listener is registered on is a DialogPanel; the message panels use
		// their own listeners.
		DialogPanel dialogPanel = (DialogPanel)event.getSource();
		/* 
		 * in case of Test Connection failed dialog - when the response is OK,
		 * call the network settings dialog. If it is cancelled, 
		 * write the information to the file and close the dialog 
		 */
		if(dialogPanel instanceof TestConnectionFailedDialog) {		
			// In the failed dialog, OK is the Network Settings button and anything else is Skip.
			// Skip saves the untested settings and closes.
			if (dialogPanel.getResponse().equals(OK_LABEL) ) {
				/* Open a network settings dialog */
				NetworkSettingsDialogPanel networkSettings = new NetworkSettingsDialogPanel(m_DataModel, true);
				networkSettings.addDialogPanelListener(this);				
				networkSettings.showDialog(
						SwingUtilities.getWindowAncestor(this), true);
				}
			else {
				writeToFile();
				/* Close the dialog */
				close();
			}
		}
		/* Onclicking the OK button on the network settings dialog
		 * Test the connection, only if the test is required
		 * --(the data should have changed for a test to be required)
		 * --The response has to be OK label 
		 */
		else if (dialogPanel instanceof NetworkSettingsDialogPanel) {
			// Cancel, or OK with no test required, leaves this dialog open with nothing written.
			if( dialogPanel.getResponse().equals(OK_LABEL) &&
					(Boolean) m_DataModel.get(NetworkSettingsDialogPanel.IS_TESTING_TO_BE_DONE) ) {
				m_TestConnectionTask = new TestConnectionTask( m_WebServerConfig.getEMRSServers(),
						(String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_HOST_NAME),
						(String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PORT),
						(String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PACURL),
						(String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_USERNAME),
						(String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_PASSWORD)
						);
				performTestConnectionTask();
			}
		}
		/*
		 * Handling the dialog that occurs when the authentication error occurs during the test connection
		 * when the user clicks OK, the authentication required dialog asks the user to enter a username and password
		 * then the user will have another try at testing the connection again
		 * if the user clicks cancel, then the remote status notification dialog gets closed
		 * without giving another try at test connection
		 */
		else if(dialogPanel instanceof AuthenticationRequiredDialog) {
			if(dialogPanel.getResponse().equals(OK_LABEL)) {
				m_TestConnectionTask = new TestConnectionTask( m_WebServerConfig.getEMRSServers(),
						(String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_HOST_NAME),
						(String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PORT),
						(String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PACURL),
						(String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_USERNAME),
						(String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_PASSWORD)
						);
				performTestConnectionTask();
			}
			else {
				// The cancelled-message dialog writes the untested settings and closes once it is
				// dismissed.
				showTestConnectionCanceledDialog();								
			}
		}
		/* If the dialog is closed/stopped during the test connection operation
		 * cancel the test connection operation as well
		 */
		else if(dialogPanel instanceof RemoteStatusNotificationDialogPanel) {
			// The listener is removed before cancelling so the cancelled task's events cannot open
			// error or success dialogs on a closed panel.
			if (null != m_TestConnectionTask) {
				if(m_TestConnectionTask.getState() == Task.State.STARTED) {
					m_TestConnectionTask.removePropertyChangeListener(this);
					m_TestConnectionTask.cancel(true);
				}
			}
		}
	}
	
	/**
	 * Each run builds a new task from the current model, so values changed in the network settings
	 * or authentication dialogs are the ones tested.
	 */
	private void performTestConnectionTask()
	{
		m_TestConnectionTask = new TestConnectionTask( m_WebServerConfig.getEMRSServers(),
				(String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_HOST_NAME),
				(String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PORT),
				(String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PACURL),
				(String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_USERNAME),
				(String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_PASSWORD)
				);
		// The listener must be attached before run(), or the task's error and DONE events are
		// missed.
		m_TestConnectionTask.addPropertyChangeListener(this);
		TaskAction action = TaskFactory.createBackgroundProgressTask(m_TestConnectionTask,
					SwingUtilities.getWindowAncestor(this),
					"",	Resource.getString("PROGRESS_BAR_TEXT"), true);
		ProgressPanel taskPanel = ((ProgressDecorator)action.getDecorator()).getProgressPanel();
		/* Escape on the progress panel is ignored */
		InputMap klicks = taskPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Escape in the progress window is bound to a no-op, so the progress panel cannot be
        // dismissed with Escape while the test runs.
        klicks.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), CLOSE_ACTION);
        taskPanel.getActionMap().put(CLOSE_ACTION, new AbstractAction(){
            public void actionPerformed(ActionEvent e)
            {
            	/*DO NOTHING*/    
            }
        });
        action.run();
	}
	
	/* Write the information to the xml file*/
	private void writeToFile() {
		   // A failure is traced and shown. Callers close the dialog regardless.
		   try {
			m_EMRSRuntimeManager.setEMRSRuntime(
					  (Boolean) m_DataModel.get(FEATURE_TOGGLE_CHECKBOX),
					  (String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_HOST_NAME),
					  (String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PORT),
					  (String) m_DataModel.get(NetworkSettingsDialogPanel.PROXY_CONNECTION_PACURL),
					  (String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_USERNAME),
					  (String) m_DataModel.get(AuthenticationRequiredDialog.PROXY_PASSWORD)
					  );
			}
		   catch(Exception e) {
		   	Trace.println(79, Level.SEVERE, "The details could not be saved to the xml file."+e.getMessage());
		   	new MessagePanel(Resource.getString("TITLE_ASUP_SETTINGS_NOT_SAVED"), MessageFormat.format(Resource.getString("MESSAGE_ASUP_SETTINGS_NOT_SAVED"), e.getMessage()), 0, DialogPanel.ButtonOption.OK).showDialog(m_Parent, true);
		   	}		
	}
		
	private void initializeModel()
	{
		m_DataModel.put(AuthenticationRequiredDialog.PROXY_USERNAME,m_EMRSRuntimeManager.getProxyUserName());
		m_DataModel.put(AuthenticationRequiredDialog.PROXY_PASSWORD,m_EMRSRuntimeManager.getProxyPassword());
	}
		
	private void showTestConnectionCanceledDialog() {
		MessagePanel messagePanel = new MessagePanel(
				Resource.getString("TEST_CONNECTION_FAILED_DIALOG_TITLE"), 
				Resource.getString("TEST_CONNECTION_CANCELED_DIALOG_MESSAGE"), 
				0, 
				DialogPanel.ButtonOption.OK);
        // Any close of this message, whatever button, writes and closes the main dialog.
        messagePanel.addDialogPanelListener(new DialogPanelListener()
        {
            public void panelClosed(DialogPanelEvent event)
            {            	
              writeToFile();
              close();
            }
        });
        messagePanel.showDialog(SwingUtilities.getWindowAncestor(
				this), true);
	}
	/**
	 * This dialog appears when the Test Connection succeeds
	 */
	private void showTestConnectionCompleteDialog() {
		MessagePanel messagePanel = new MessagePanel(Resource.getString("TEST_CONNECTION_COMPLETE_DIALOG_TITLE"),
													 Resource.getString("TEST_CONNECTION_COMPLETE_DIALOG_MESSAGE"),
													 3, 
				                                     DialogPanel.ButtonOption.OK);
        // As with the cancelled message, dismissing this in any way writes the settings and
        // closes.
        messagePanel.addDialogPanelListener(new DialogPanelListener()
        {
            public void panelClosed(DialogPanelEvent event) {
              writeToFile();
              close();
            }
        });
        messagePanel.showDialog(SwingUtilities.getWindowAncestor(
				this), true);
	}
	

}
