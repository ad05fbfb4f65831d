/*
 * Shows a failed connection test with two choices, and the buttons' action commands carry the
 * answer. The network-settings button answers OK_LABEL, which the remote status notification panel
 * takes as its cue to reopen network settings. Skip answers CANCEL_LABEL, after which that panel
 * saves the settings and closes.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.MessagePanelWithMixedContents;

import java.util.logging.Level;

import javax.swing.JButton;

public class TestConnectionFailedDialog extends MessagePanelWithMixedContents {
	
	private JButton m_NetworkSettingsButton;
	
	private JButton m_SkipButton;
	
	private String m_ErrorMessage;
		
	public TestConnectionFailedDialog(String errorMessage) {
		super(Resource.getString("TEST_CONNECTION_FAILED_DIALOG_TITLE"),
				"",
				2,
				ButtonOption.NO_BUTTONS);
		Trace.println(111, Level.INFO, "Inside the TestConnectionFailedDialog constructor that constructs the dialog.");
		
		m_ErrorMessage = errorMessage;
		this.buildContent();		
	}

	private void buildContent() 
	{					
		m_NetworkSettingsButton =
			new JButton(Resource.getString("NETWORK_SETTINGS_DIALOG_TITLE"));
		m_NetworkSettingsButton.setActionCommand(OK_LABEL);
		addButton(m_NetworkSettingsButton);
		
		m_SkipButton = new JButton(Resource.getString("SKIP_BUTTON"));
		m_SkipButton.setMnemonic(Resource.getChar("SKIP_BUTTON_MNEMONIC"));
		m_SkipButton.setActionCommand(CANCEL_LABEL);
		addButton(m_SkipButton);				
		setDefaultButton(m_NetworkSettingsButton);
		
		// The given error text comes first and the fixed resource text follows it; a null message
		// would show as "null".
		addMessage(m_ErrorMessage+(Resource.getString("TEST_CONNECTION_FAILED_DIALOG_TEXT")));
		
	}	
}
