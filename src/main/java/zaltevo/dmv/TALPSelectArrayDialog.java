package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.ParentModalDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * TALPSelectArrayDialog presents a list of Storage Arrays which the user
 * may select one from for the purpose of performing an operation. The user
 * may perform the following operations from within this dialog: 
 *	1. select one of the storage arrays and then select "OK", which will
 *			perform the dialog's operation on the selected storage
 *			array (launching its management or editing its
 *			destination alerts).
 * 	2. double click on the storage array table, which has the same
 *			effect as #1 for the currently selected storage array.
 *  3. select "Locate", which will locate the currently selected
 *			storage array.
 *	
 * Which buttons are displayed will vary depending upon which operation is
 * being performed: "LOCATE" and "CLOSE" for viewing, otherwise "LOCATE",
 * "OK", "CANCEL" and "HELP". There is only one TALPSelectArrayDialog class,
 * but there will be different instances of this class performing different
 * operations.
 *
 */
public class TALPSelectArrayDialog
	extends ParentModalDialog
	implements	ActionListener,
			ListSelectionListener
{
	/**
	 * Constants that define the three purposes (or functions) for 
	 * this dialog.
	 */
	public static final int FUNCTION_MANAGE	= 1;
	public static final int FUNCTION_ALERTS	= 2;
	public static final int FUNCTION_VIEW	= 3;
	
	/**
	 * Layout constants
	 */
	private static final int NO_INSET		=  0;
	private static final int STANDARD_INSET		= 12;
	/**
	 * This caps only the dialog height. The width is always the preferred width.
	 */
	private static final int MAXIMUM_HEIGHT		= 600;

	/**
	 * TALPSelectArrayDialog
	 * 	|
	 *	|-- m_StorageArrayPanel
	 *
	 * m_Function is one of the FUNCTION_ constants and indicates the
	 * function which the user asked to perform. The title, label and
	 * buttons which will be shown vary based upon this function.
	 */
	private int			m_Function;
	private TALPStorageArrayTablePanel m_StorageArrayPanel;
	private Window 			m_Parent;
	private DeviceModel		m_DeviceModel;
	private DeviceNode		m_DeviceNode;

	private EditMenuHandler		m_EditMenuHandler;
	private ToolsMenuHandler	m_ToolsMenuHandler;

	/**
	 * The following widgets were defined by this dialog.
	 */
	private JButton			m_OKButton		= null;
	private JButton			m_CancelButton		= null;
	private JButton			m_CloseButton		= null;
	private JButton			m_HelpButton;
	private JButton			m_LocateButton;

	/**
	 * TALPSelectArrayDialog is the constructor for the storage array
	 * select dialog.
	 */
	public TALPSelectArrayDialog(
		Window 			parent,
 		int			function, 
		DeviceModel		deviceModel,
		DeviceNode		baseNode,
		ToolsMenuHandler 	toolsMenuHandler,
		EditMenuHandler  	editMenuHandler,
		javax.help.HelpBroker	helpBroker
	){
		super(parent, false, true, false);
		Container contentPane = getContentPane();
		String helpID = null;

		m_Parent	= parent;
		m_Function	= function;
		m_DeviceModel	= deviceModel;
		m_DeviceNode	= baseNode;

		m_EditMenuHandler 	= editMenuHandler;
		m_ToolsMenuHandler 	= toolsMenuHandler;
		
		contentPane.setLayout(new BorderLayout());
		// The main panel is built first because it creates m_StorageArrayPanel, which the listener
		// registration and row selection below use. The button panel must exist before
		// selectRow(0), since the selection can reach valueChanged, which enables m_LocateButton.
		contentPane.add(createMainPanel(), BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);

		/*
		 * Register listeners
		 */
		m_StorageArrayPanel.addListSelectionListener(this);
		
		/*
		 * Initialize dialog components
		 */
		if (m_StorageArrayPanel.getRowCount() > 0) {
			/*
			 * If there is at least one storage array, select
			 * the first one.
			 */
			m_StorageArrayPanel.selectRow(0);
		} else {
			/*
			 * If there are no storage arrays to select, then
			 * don't allow the user to select a "OK" or a 
			 * "locate" operation. CANCEL and CLOSE will work.
			 */
			if (m_OKButton != null) {
				// m_OKButton stays null for FUNCTION_VIEW, which has a Close button instead.
				// m_LocateButton is created for every function.
				m_OKButton.setEnabled(false);
			}
			m_LocateButton.setEnabled(false);
		}
		
		/*
		 * don't allow the dialog to become larger than MAXIMUM_HEIGHT
		 */
		setSize(	
			getPreferredSize().width, 
			Math.min(getPreferredSize().height, MAXIMUM_HEIGHT));

		/*
		 * Enable online help
		 */
		switch  (m_Function) {
			// Only MANAGE and ALERTS have a help topic. Any other function leaves helpID null, and
			// help is not enabled.
			case FUNCTION_MANAGE: helpID = "launch_SAM";
					      break;
			case FUNCTION_ALERTS: helpID = "about_configure_alerts";
					      break;
		}
		// helpID stays null for FUNCTION_VIEW, which also has no Help button, so this check keeps
		// m_HelpButton from being passed while null.
		if (helpBroker != null && helpID != null) {
			helpBroker.enableHelpKey(getRootPane(), helpID, null);
			helpBroker.enableHelpOnButton(m_HelpButton, helpID, null);
		}
	}

	/**
	 * The dispose operation is implemented to make sure that the 
	 * m_StorageArrayPanel gets disposed. 
	 */
	public void dispose()
	{
		// m_StorageArrayPanel is only assigned in createMainPanel, so a dispose before that point
		// finds it null.
		if (m_StorageArrayPanel != null) {
			m_StorageArrayPanel.dispose();
		}
		super.dispose();
	}

	/**
	 * actionPerformed listens to the following buttons:
	 *	* CANCEL
	 *	* CLOSE
	 *	* LOCATE
	 *	* OK
	 */
	public void actionPerformed (ActionEvent e)
	{
		Object object = e.getSource();
		SADeviceNode saDeviceNode;
	
		if (object == m_CloseButton || object == m_CancelButton) {
			// Close and Cancel post WINDOW_CLOSING instead of disposing directly, so they take the
			// same window-closing path as closing from the title bar.
			dispatchEvent(
				new java.awt.event.WindowEvent(
					this,
					java.awt.event.WindowEvent.WINDOW_CLOSING
				)
			);
		}
		else if (object == m_LocateButton) {
			saDeviceNode = m_StorageArrayPanel.getSelectedSADeviceNode();
			// Nothing is located when the panel returns no selected storage array node.
			if (saDeviceNode != null) {
				m_ToolsMenuHandler.locateDevice(saDeviceNode, this);
			}
		}
		else if (object == m_OKButton) {
			performOK();
		}
	}

	/**
	 * valueChanged listens to when the user clicks on the Storage
	 * Array list. When the user has selected exactly one storage
	 * array, the "OK" and "locate" buttons will be enabled. They
	 * won't be enabled when the user picks zero or multiple items.
	 */
	public void valueChanged(ListSelectionEvent event)
	{
		/*
		 * Do nothing while the selection is still being adjusted
		 */
		if (event.getValueIsAdjusting()) {
			// Only the final selection of a change updates the buttons.
			return;
		}

		// Locate, and OK where it exists, are enabled only for exactly one selected row. Zero or
		// several rows disable them.
		if (m_StorageArrayPanel.getSelectedRowCount() == 1) {
			/*
			 * if the user selects exactly one item, then there is
			 * a valid entry to select (OK) and an entry to
			 * locate.
			 */
			if (m_OKButton != null) {
				m_OKButton.setEnabled(true);
			}
			m_LocateButton.setEnabled(true);
		}
	 	else {
			/*
			 * If the user selects zero or multiple items, then
			 * this is an invalid selection, so disable "OK"
			 * and locate
			 */
			if (m_OKButton != null) {
				m_OKButton.setEnabled(false);
			}
			m_LocateButton.setEnabled(false);
		}
	}

	/**
	 * Build panel displayed within client area of dialog
	 */
	private JPanel createMainPanel()
	{
		// These defaults remain only for an unknown function. The table panel is still built, with
		// an empty label.
		String label = "";
		char labelMnemonic = ' ';
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(
				    		STANDARD_INSET,
						STANDARD_INSET, 
						NO_INSET, 
						STANDARD_INSET));

		switch (m_Function) {
			case FUNCTION_MANAGE:
				setTitle(SalsaResource.getString("TITLE_SELECT"));
				label = SalsaResource.getString("LABEL_MANAGE");
				labelMnemonic = 
					SalsaResource.getChar("LABEL_MANAGE_MNEMONIC");
				break;
			case FUNCTION_ALERTS:
				setTitle(SalsaResource.getString("TITLE_SELECT"));
				label = SalsaResource.getString("LABEL_ALERTS");
				labelMnemonic = 
					SalsaResource.getChar("LABEL_ALERTS_MNEMONIC");
				break;
			case FUNCTION_VIEW:
				setTitle(SalsaResource.getString("TITLE_VIEW"));
				label = SalsaResource.getString("LABEL_SELECT");
				labelMnemonic = 
					SalsaResource.getChar("LABEL_SELECT_MNEMONIC");
				break;
			default:
				if (Trace.isTracing(79)) {
					Trace.println(
						79,
						"TALPSelectArrayDialog - invalid function " 
							+ m_Function);
				}
				break;
		}

		m_StorageArrayPanel = 
			new TALPStorageArrayTablePanel(
				label, 
				labelMnemonic, 
				m_DeviceModel,
				m_DeviceNode);
		m_StorageArrayPanel.addEscapeListener(this);
		m_StorageArrayPanel.addTableMouseListener(
			new java.awt.event.MouseAdapter() {
				public void mouseClicked(
					java.awt.event.MouseEvent e) {
					// A double click reaches performOK in every function, including FUNCTION_VIEW,
					// which has no OK button. There it takes the manageDevice branch.
					if (e.getClickCount() == 2) {
						performOK();
					}
				}
			}
		);
		mainPanel.add(m_StorageArrayPanel, BorderLayout.CENTER);

		return mainPanel;
	}

	/**
	 * Build buttons for the dialog and add them to the panel
	 */
	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel();

		panel.setLayout(new FlowLayout(FlowLayout.CENTER, STANDARD_INSET, STANDARD_INSET));
		/*
		 * The following buttons are common to all storage array
		 * select operations
		 */
		m_LocateButton = new JButton();
		m_LocateButton.setText(SalsaResource.getString("BUTTON_LOCATE"));
		m_LocateButton.setMnemonic(
			SalsaResource.getChar("BUTTON_LOCATE_MNEMONIC")
		);
		m_LocateButton.addActionListener(this);
		panel.add(m_LocateButton);
		
		// FUNCTION_VIEW gets Locate and Close. Every other function gets Locate, OK, Cancel and
		// Help.
		if (m_Function == FUNCTION_VIEW) {
			m_CloseButton = new JButton();
			m_CloseButton.setText(SalsaResource.getString("BUTTON_CLOSE"));
			m_CloseButton.setMnemonic(
				SalsaResource.getChar("BUTTON_CLOSE_MNEMONIC")
			);
			m_CloseButton.addActionListener(this);
			panel.add(m_CloseButton);
		} else {
			m_OKButton = new JButton();
			m_OKButton.setText(SalsaResource.getString("BUTTON_OK"));
			m_OKButton.addActionListener(this);
			panel.add(m_OKButton);
			
			m_CancelButton = new JButton();
			m_CancelButton.setText(SalsaResource.getString("BUTTON_CANCEL"));
			m_CancelButton.addActionListener(this);
			panel.add(m_CancelButton);

			m_HelpButton = new JButton();
			m_HelpButton.setText(SalsaResource.getString("BUTTON_HELP"));
			m_HelpButton.setMnemonic(
				SalsaResource.getChar("BUTTON_HELP_MNEMONIC")
			);
			// The Help button has no action listener here. It acts only through enableHelpOnButton
			// in the constructor, when a help broker and topic exist.
			panel.add(m_HelpButton);
		}

		return panel;
	}

	/**
	 * performOK is invoked when 
	 * 	1. the user presses the OK button
	 * or
	 * 	2. the user double clicks the mouse on the storage array list
	 */
	private void performOK() {
		/*
		 * When the user presses OK, we can assume that there will
		 * be only one selected array.
		 */
		SADeviceNode saDeviceNode = 
			m_StorageArrayPanel.getSelectedSADeviceNode();

		// Nothing happens when no storage array node is returned, for example on a double click
		// with nothing selected.
		if (saDeviceNode != null) {
			// For alerts, the dialog is disposed before editDestAlerts runs, so it is no longer
			// shown when the alerts dialog opens; the saved parent window owns the alerts dialog.
			if (m_Function == FUNCTION_ALERTS) {

				/*
			 	 * Dispose of this dialog before launching
				 * the alerts dialog.
			 	 */
				dispose();
				
				/*
			 	 * Now launch the alerts dialog
			 	 */
				m_EditMenuHandler.editDestAlerts(
					saDeviceNode, m_Parent);
			} else {

				/*
				 * This dialog is not disposed here; it is
				 * handed to the tools menu handler along with
				 * the selected storage array.
				 */
				m_ToolsMenuHandler.manageDevice(saDeviceNode, this, this);
			}
		}
	}
}
