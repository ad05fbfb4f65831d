package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.AbstractTaskAdapter;
import zaltevo.v1086api28.shared.BackgroundTask;
import zaltevo.v1086api28.shared.BackgroundTaskComplete;
import zaltevo.v1086api28.shared.BusyWindow;
import zaltevo.v1086api28.shared.DataStoreException;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.ParentModalDialog;
import zaltevo.v1086api28.shared.TextAreaNoFocus;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This class is used to create and manage the tabbed pane dialog that allows
 * users to add and edit alert notifications.  This dialog has four tabs. In
 * the first tab, the user can set the global settings information such as
 * the mail server.  In the second tab, the user can set mail information, 
 * who and email destination address to send the email alerts too, and the type 
 * of alerts (critical and/or informational) the user wants to receive via email.  
 * In the third tab, the user specifies what management station (SNMP) the user
 * wants to receive SNMP alerts and whether the alert is critical and/or informational.
 * In the fourth tab, the user picks the alert priorities that send alerts.
 */
public class AlertUIDialog extends ParentModalDialog implements BackgroundTaskComplete, ChangeListener,TableModelListener
{
     
	/* Tabbed pane index constants for the alert dialog.
	 * TABPANE_INDEX_SNMP is used to index the SNMP panel.
	 */
	private static final int TABPANE_INDEX_SNMP = 2;
	/* TABPANE_INDEX_MAIL_SERVER is used to index the mail server panel; then the email panel.
	 */
	private static final int TABPANE_INDEX_MAIL_SERVER = 0;
	/**
	 * These indices must match the order of the insertTab calls in the constructor. insertTab
	 * accepts only an index from 0 to the current tab count, so inserting index 2 before 0 and 1
	 * exist throws IndexOutOfBoundsException. stateChanged also compares against these values.
	 */
	private static final int TABPANE_INDEX_EMAIL = 1;
	/* TABPANE_INDEX_FILTER is used to index the alert priority filter panel.
	 */
	private static final int TABPANE_INDEX_FILTER = 3;
	
	// Constant for the margin around panels within dialog.
	private static final int MARGIN = 10;

	// Mail Server Panel
	private AlertUIMailServerPanel m_MailServerPanel = null;
	
	// Email panel.
	private AlertUIEmailPanel m_EmailPanel; 
	
	// SNMP panel.
	private AlertUISNMPPanel m_SNMPPanel;

	// Alert priority filter panel.
	private AlertUIFilterPanel m_FilterPanel;
	
	// Holds our four individual alert panels.
	private JTabbedPane m_TabbedPane;

	// Buttons for the dialog.
	private JButton m_DialogOKButton;
	private JButton m_DialogCancelButton;
	/**
	 * The button is created at declaration as well as in the constructor. stateChanged uses it and
	 * can run when the first tab is inserted, before the constructor reaches the button panel.
	 */
	private JButton m_DialogHelpButton = new JButton();
	
	// The JavaHelp Broker.
	private HelpBroker m_Broker;
	
	// Background task that saves our alert settings.
	private SetAlertEntryThread m_SetAlertEntryThread = null;
	
	//AlertUIDialog's Constructor's member variables.
	private AlertManager 		m_AlertManager = null;
	private DomainNode 			m_ThisNode = null;

	// Our buttons and their associated actions.
	private class AlertDialogButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == m_DialogOKButton)
			{
				handleOkButton();
			}
			else if (object == m_DialogCancelButton)
			{
				handleCancelButton();
			}
		}
	}
	
	// Constructor:
	public AlertUIDialog(HelpBroker theBroker, Window in_Parent, DomainNode in_ThisNode, AlertManager in_AlertManager)
	{	
		super(in_Parent, false, true, false);

		int widthToDialog = 0;
		
		// Initialize our member variables.
		m_ThisNode = in_ThisNode;
		m_Broker = theBroker;
		m_AlertManager = in_AlertManager;
		
		//Dialog Caption.
		setTitle(Resource.getString("TITLE_ADD_EDIT_ALERTS_DIALOG"));
		
		//Dialog's Layout manager.
		getContentPane().setLayout(new BorderLayout());

		// set dialog size
		this.setSize(570, 590);
		
		// Dialog instructions "introduction" panel.
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
		infoPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
		TextAreaNoFocus infoTextArea = new TextAreaNoFocus();
		infoTextArea.setText(Resource.getString("ALERT_INFO_TEXT"));
		infoTextArea.setBackground(infoPanel.getBackground());
		infoTextArea.setAlignmentX(LEFT_ALIGNMENT);
		infoPanel.add(infoTextArea);
		getContentPane().add(BorderLayout.NORTH, infoPanel);
		
		// Middle of dialog which houses the tabbed pane.
		JPanel tabPanel = new JPanel(new GridBagLayout());
		getContentPane().add(BorderLayout.CENTER, tabPanel);
		
		// Tabbed panel for our four panels.
		m_TabbedPane = new JTabbedPane();
		// The listener is attached before any tab exists. A selection change on the first insert
		// reaches stateChanged while the email and SNMP panels are still null, and index 0 takes
		// the mail server branch, which touches neither.
		m_TabbedPane.addChangeListener( this );
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.weightx = 1.0f;
		gridBagConstraints.weighty = 1.0f;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = new Insets(15, 15, 10, 15);
		tabPanel.add(m_TabbedPane, gridBagConstraints);
		
		
		// Create and add the mail server's panel to the tabbed pane.
		m_MailServerPanel = new AlertUIMailServerPanel(this, m_AlertManager);
		m_TabbedPane.insertTab(Resource.getString("TAB_MAIL_SERVER"), null, m_MailServerPanel, null, TABPANE_INDEX_MAIL_SERVER);

		// Create the email panel.
		m_EmailPanel = new AlertUIEmailPanel(this,m_ThisNode, m_AlertManager, m_MailServerPanel);	
		// Add the panel to the tabbed pane.
		m_TabbedPane.insertTab(Resource.getString("TAB_EMAIL"), null, m_EmailPanel, null, TABPANE_INDEX_EMAIL);
						
		// Create the SNMP panel.
		m_SNMPPanel = new AlertUISNMPPanel(this,m_ThisNode, m_AlertManager);	
		// Add the panel to the tabbed pane.
		m_TabbedPane.insertTab(Resource.getString("TAB_SNMP"), null, m_SNMPPanel, null, TABPANE_INDEX_SNMP);

		// Create the alert priority filter panel and add it to the tabbed pane.
		m_FilterPanel = new AlertUIFilterPanel(m_AlertManager);
		m_TabbedPane.insertTab(Resource.getString("TAB_FILTER"), null, m_FilterPanel, null, TABPANE_INDEX_FILTER);
						
		// Dialog's Button Panel.
		JPanel dialogButtonsPanel = new JPanel();
		dialogButtonsPanel.setLayout( new FlowLayout(FlowLayout.CENTER,MARGIN*2,(int)(MARGIN*1.2)) );
		getContentPane().add(dialogButtonsPanel, BorderLayout.SOUTH);
		
		// Create our button one at a time.
		m_DialogOKButton = new JButton();
		dialogButtonsPanel.add(m_DialogOKButton);
		m_DialogCancelButton = new JButton();
		dialogButtonsPanel.add(m_DialogCancelButton);
		m_DialogHelpButton = new JButton();
		// Add a mnemonic to the Help button.
		m_DialogHelpButton.setMnemonic(Resource.getChar("ALERT_GUI_HELP_MNEMONIC"));
		dialogButtonsPanel.add(m_DialogHelpButton);
		
		// Set the caption for the buttons.
		m_DialogOKButton.setText(Resource.getString("BUTTON_OK"));
		m_DialogCancelButton.setText(Resource.getString("BUTTON_CANCEL"));
		m_DialogHelpButton.setText(Resource.getString("BUTTON_HELP"));
		
		// Set the button handlers.
		setAlertDialogListeners();
		
		// Set up the help for the dialog.
		m_Broker.enableHelpKey(getRootPane(), "alert_global", null);
		// The initial help id matches the mail server tab at index 0, and stateChanged replaces it
		// when another tab is selected.
		m_Broker.enableHelpOnButton(m_DialogHelpButton, "alert_global", null);
		
		// Add listener to revalidate the email panel when its table changes.
		m_EmailPanel.getSMTPTableModel().addTableModelListener(this);
		
		// Increase dialog width to accommodate various panels and Locale-specific words.
		
		// Increase width to accommodate email alerts panel, if possible and required.
		int width = getSize().width - 30;
		// The width starts at 570 - 30 = 540. With preferred widths of 600 for email and 560 for
		// SNMP, the larger shortfall wins: widthToDialog = max(60, 20) = 60, for a dialog 630
		// wide. Panels narrower than 540 never shrink the dialog.
		int newWidth = m_EmailPanel.getPreferredSize().width;
		if (width < newWidth)
		{
			if (widthToDialog < (newWidth - width))
			{
				widthToDialog = newWidth - width;
			}
		}
		
		// Increase width to accommodate SNMP alerts panel, if possible and required.
		newWidth = m_SNMPPanel.getPreferredSize().width;
		if (width < newWidth)
		{
			if (widthToDialog < (newWidth - width))
			{
				widthToDialog = newWidth - width;
			}
		}
		
		// set dialog size
		setSize(getSize().width + widthToDialog, getSize().height);
	}
	
	
	// The alert settings are saved: close the dialog, so that its close sees
	// the saved settings.
	public void done()
	{
		callClose();
	}
	
	// Handles an exception that was thrown during one of the background
	// threads in this class.
	public void handleException(Exception e)
	{
		Object[] args = {null, null};
		String  errorString = "";
		// the data store wasn't able to be written.
		if (e instanceof DataStoreException)
		{
			// These two values become arguments {0} and {1} for MessageFormat.
			args[0] = DmvDataStore.getFileName();
			args[1] = DmvDataStore.getBackupFileName();
			errorString = MessageFormat.format(Resource.getString("DATA_STORE_ERROR"), args);
			MessageBox messageBox = new MessageBox(null, Resource.getString("TITLE_DATASTORE_WRITE_ERROR"), errorString, 18, 4, 10);
			messageBox.setVisible(true);
		}
		else // some other exception has occured.
		{
			ExceptionHandler.showDialog(null, e, e.toString(), Resource.getString("TITLE_ADD_EDIT_ALERTS_DIALOG"));
		}
		callClose();
	}

	/**
	 * The email and SNMP tabs share the alert_edit help id, and selecting either one refreshes its
	 * panel every time it is shown.
	 */
	public void stateChanged(ChangeEvent e)
	{
		String helpText="";
		//Did the main tabbed panel get fired?
		JTabbedPane p = (JTabbedPane)e.getSource();
		helpText= "alert_edit";
		if(p.getSelectedIndex() == TABPANE_INDEX_MAIL_SERVER)
		{
			helpText= "alert_global";
		}else if(p.getSelectedIndex() == TABPANE_INDEX_SNMP)
		{
			m_SNMPPanel.refresh();
		}else if(p.getSelectedIndex() == TABPANE_INDEX_EMAIL)
		{
			m_EmailPanel.refresh();
		}
		
		// With a null broker, the help ids are left as they were.
		if (m_Broker != null)
		{		
			m_Broker.enableHelpKey(getRootPane(), helpText, null);
			m_Broker.enableHelpOnButton(m_DialogHelpButton, helpText, null);
		}
	}

    // Sets up our dialogs listeners to handle button and window events.
	private void setAlertDialogListeners()
	{
		// Handler for the OK and Cancel Buttons.
		AlertDialogButtonListener alertDialogButtonListener = new AlertDialogButtonListener();
		// Only OK and Cancel get this listener. The Help button is wired through the help broker,
		// so actionPerformed ignores any other source.
		m_DialogOKButton.addActionListener(alertDialogButtonListener);
		m_DialogCancelButton.addActionListener(alertDialogButtonListener);

		// Add listener that sets the initial focus when the window opens.
	    AlertUIWindowListener alertUIWindowListener = new AlertUIWindowListener();
		addWindowListener(alertUIWindowListener);
	}


    //Our listener for the entire alert GUI. This class is currently
	//responsible to set the initial focus to the first field in the
	//Global tab.
	private class AlertUIWindowListener extends WindowAdapter
	{
		// Set the initial focus to be on the first item in the Global Tab.
		public void windowOpened(WindowEvent e)
		{
			// windowOpened fires only the first time the window is shown, so focus is set once.
			m_MailServerPanel.setInitialFocus();
		}
	}

	// Called when the OK button is pressed.
	// Validate the mail server entries and then save the settings.
	private void handleOkButton()
	{
		MessageBox warningMessageBox = null;

		// Check the mail server settings.
		if (!m_MailServerPanel.validateData())
		{
			// The mail server settings are incomplete; ask the user whether to proceed.
			warningMessageBox = new MessageBox(this, Resource.getString("ALERT_NO_GLOBAL_INPUT_TITLE"), Resource.getString("ALERT_NO_GLOBAL_INPUT_OPTIONS"), 
					2, 8, 10);
			
			// The listener is registered before setVisible, so the close is observed even if
			// showing the box blocks until it is dismissed.
			warningMessageBox.addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					MessageBox messageBox = (MessageBox)e.getSource();
					// Only response 14 goes on to save the incomplete settings. Any other way of
					// closing the box returns the user to the mail server tab.
					if (messageBox.getResponse() == 14)
					{
						setMailServerSettings();
					}
					else // we want to put in our entries.
					{
						// point the tabbed pane to the Global Tab, and set focus to the
						// first empty field.
						m_TabbedPane.setSelectedComponent(m_MailServerPanel);
						m_MailServerPanel.setFocusOnEmptyField();
					}
				}
			});
			warningMessageBox.setVisible(true);
		}
		else
		{
			setMailServerSettings();
		}
		
	}//end of handleOkButton()
	
	// Here we will set the Mail Server settings into AlertManager.  Our
	// anonymous inner class is a background task and does the operation
	// on a separate thread from the AWT Event Thread.
	private void setMailServerSettings()
	{
		AbstractTaskAdapter task = new AbstractTaskAdapter(this, new BusyWindow(this))
		{
			// This method should never be reached; if it is reached due to some
			// unforseen scenario, trace that scenario here and ignore it.
			public void passwordCancel()
			{
				if(Trace.isTracing(79))
					Trace.println(79, "Received a Password Cancel call in the BackgroundTask for" +
					" setting Alerts Settings into the AlertManager. This method should never be reached.");
			}

			public void handleException(Exception e)
			{
				Trace.println(79, "Error occurred while trying to set Mail settings into the AlertManager.");
			}
			
		    public void displayError(Exception e)
            {
		    	if(e instanceof java.net.UnknownHostException)
                {
		    		MessageBox messageBox = new MessageBox(m_MailServerPanel.m_Parent, Resource.getString("ALERT_GLOBAL_SETTINGS_TITLE"), Resource.getString("SMTP_MAILSERVER_UNKNOWNHOST"),
                            2, 4, 10);
		    		
		    		messageBox.setVisible(true);
		    		messageBox.addWindowListener(new WindowAdapter()
		    		{
		    			public void windowClosed(WindowEvent e)
		    			{
		    				m_MailServerPanel.m_MailServerTextField.requestFocus();
		    			}
		    		});
                }else
                    super.displayError(e);
            }

            // performOp runs on the task's thread, so focus changes are posted with invokeLater. A
            // false return from setMailServerGlobalValues stops the save and leaves the dialog
            // open.
            public void performOp() throws Exception
			{
        		// Populate the data structures with the mail server info.
        		if (m_MailServerPanel.setMailServerGlobalValues())	
        		{
        			// Save the remaining alert settings.
        			launchSetAlertEntryThread();
        		}
        		else
        		{
        			SwingUtilities.invokeLater(new Runnable()
        			{
        				public void run()
        				{
        					m_MailServerPanel.setInitialFocus();
        				}
        			});
        		}
			}
		};
		task.start();
		
	}
	
	// Launch a thread which saves the alert settings,
	// then close the dialog.
	private void launchSetAlertEntryThread()
	{
		// A new thread is started on every successful OK; the dialog closes when it ends, in done
		// or handleException, whose message boxes take null as their parent.
		m_SetAlertEntryThread = new SetAlertEntryThread(this);
		m_SetAlertEntryThread.setName("SetAlertEntryThread");
		m_SetAlertEntryThread.start();
	}
	
    // Cancel the alert event.
	private void handleCancelButton()
	{
		m_MailServerPanel.handleCancelButton();
		callClose();
	}
	
	//Closes the AlertDailog
	private void callClose()
	{
		closeWindow();
	}
	
	
	// This class saves the data of the Email, SNMP and filter panels, and then
	// either sets the alert globals (if the mail server data changed) or
	// flushes the node provider (if the Email, SNMP or filter data changed).
	private class SetAlertEntryThread extends BackgroundTask
	{
		// Constructor.
		public SetAlertEntryThread(BackgroundTaskComplete listener)
		{
			super(listener);
		}

		// Perform our operation in our thread.
		public void performOp() throws Exception
		{
			// Save the data for Email panel
			m_EmailPanel.saveData(false);
			
			// Save the data for SNMP table too.
			m_SNMPPanel.saveData(false);

			// Save the alert priority filter.
			if (m_FilterPanel.isDataChanged())
			{
				m_FilterPanel.saveData(false);
			}
			
			// Check if any changes have been made in the Mail Server tab,
			// and if so, update the alert settings.
			if (m_MailServerPanel.isDataChanged())
			{
				// When the mail server data changed, this is the only persistence step after the
				// saveData calls. The flush below runs only when the mail server data is
				// unchanged.
				m_AlertManager.setAlertGlobals();
			}
			else
			{
				//Still need to save EMail's and SNMP's data.
				if(m_EmailPanel.isDataChanged() || 
		   				m_SNMPPanel.isDataChanged() || m_FilterPanel.isDataChanged()) 
				{
					
					// Flush the data through the node provider.
					AlertManager.m_NodeProvider.flush();
				}				
			}// end of if mail server data haven't changed.
			
			
		}

	}

	public void tableChanged(TableModelEvent e)
    {
    	int column, row;

		column = e.getColumn();
		row = e.getFirstRow();
		// getColumn returns TableModelEvent.ALL_COLUMNS for row inserts and deletes, so only an
		// update limited to column 1 reaches updateSelection, using its first row.
		if (column == 1)
		{
			m_EmailPanel.updateSelection(row);
		}

		// You may have requested the user to select the 
		// alert types.  The problem occurs when the user
		// is done adding rows and does not select the alert type.
		// Look through the table to see if any columns have
		// not been checked off.  A column must be checked off
		// before the Ok button is hit.
		boolean isEnableOKButton = m_EmailPanel.validatePanel();
		// OK stays disabled while validatePanel fails and is re-evaluated on every table change.
		m_DialogOKButton.setEnabled(isEnableOKButton);
    }
}
