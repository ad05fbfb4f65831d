package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.v1086api28.shared.ParentModalDialog;
import zaltevo.v1086api28.shared.TextAreaNoFocus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * TALPSelectHostDialog lets the user select a host whose destination
 * alerts are to be edited, or view the storage arrays of that host.
 */
public class TALPSelectHostDialog
	extends ParentModalDialog
	implements 	ActionListener,
			ListSelectionListener
{
	/**
	 * Help topics for DMV
	 */
	private static final String HELPTOPIC			=
								"talp_set_alertdestn";
	/**
	 * Layout constants
	 */
	private static final int NO_INSET			=  0;
	private static final int STANDARD_INSET			= 12;
	/**
	 * These bound setSize in the constructor. The width is the preferred width plus 40, at least
	 * 300. The height is the preferred height plus STANDARD_INSET, at most 600. A preferred size
	 * of 220 by 700 gives 300 by 600, and 400 by 500 gives 440 by 512.
	 */
	private static final int MINIMUM_WIDTH			= 300;
	private static final int MAXIMUM_HEIGHT			= 600;

	private Window			m_Parent;
	private DeviceModel		m_DeviceModel;
	private EditMenuHandler		m_EditMenuHandler;
	private ToolsMenuHandler	m_ToolsMenuHandler;
	private HelpBroker		m_HelpBroker;

	/**
	 * The following widgets were defined by this dialog.
	 */
	private JList			m_List;
	private Vector 			m_ListData;
	private DeviceNode 		m_SelectedNode;
	private JButton			m_ViewButton;
	private JButton			m_OKButton;
	private JButton			m_CancelButton;
	private JButton			m_HelpButton;


	/**
	 * TALPSelectHostDialog is the constructor for the host alert select dialog.
	 */
	public TALPSelectHostDialog(
		Window				parent,
		DeviceModel			deviceModel,
		ToolsMenuHandler 		toolsMenuHandler,
		EditMenuHandler  		editMenuHandler,
		javax.help.HelpBroker		helpBroker)
	{
		super(parent);
		Container contentPane = getContentPane();

		m_Parent = parent;
		m_DeviceModel = deviceModel;

		m_EditMenuHandler = editMenuHandler;
		m_ToolsMenuHandler = toolsMenuHandler;
		m_HelpBroker = helpBroker;

		setTitle(SalsaResource.getString("TITLE_SELECT_HOST"));

		contentPane.setLayout(new BorderLayout());
		// The main panel must come first, since it fills m_ListData and creates m_List. Both
		// panels must exist before the selection listener is added. That way the initial
		// setSelectionInterval(0,0) reaches valueChanged with the buttons present, and it sets
		// m_SelectedNode.
		contentPane.add(createMainPanel(), BorderLayout.CENTER);
		contentPane.add(createButtonPanel(), BorderLayout.SOUTH);

		/*
		 * Register listeners
		 */
		m_List.addListSelectionListener(this);
		
		/*
		 * Initialize dialog components
		 */
		if (m_ListData.size() > 0) {
			/*
			 * If there is at least one host server to select from,
			 * then select the first one.
			 */
			m_List.setSelectionInterval(0,0);
		} else {
			/*
			 * If there are no host server to select, then
			 * don't allow the user to select any operation
			 * or selection buttons.
			 */
			m_ViewButton.setEnabled(false);
			// With an empty host list, valueChanged never runs at startup, so the buttons are
			// disabled here and m_SelectedNode stays null.
			m_OKButton.setEnabled(false);
		}
		
		/*
		 * don't allow the dialog to become smaller than a certain
		 * width and don't allow the dialog to become taller than
		 * a certain height.
		 */
		setSize(
			Math.max(getPreferredSize().width + 40, MINIMUM_WIDTH),	
			Math.min(getPreferredSize().height + STANDARD_INSET, 
			MAXIMUM_HEIGHT));

		/*
		 * Enable online help.
		 */
		if (helpBroker != null) {
			// Without a help broker, the Help button stays in the panel but does nothing.
			helpBroker.enableHelpKey(
				getRootPane(), 
				HELPTOPIC,
				null);
			helpBroker.enableHelpOnButton(
				m_HelpButton, 
				HELPTOPIC, 
				null);
		}
	}

	/**
	 * actionPerformed listens to the following buttons:
	 *	* CANCEL
	 *	* VIEW
	 *	* OK
	 */
	public void actionPerformed (ActionEvent e)
	{
		Object object = e.getSource();
		
		// Cancel posts WINDOW_CLOSING, so it closes the same way as the title bar close.
		if (object == m_CancelButton) {
			dispatchEvent(
				new java.awt.event.WindowEvent(
					this,
					java.awt.event.WindowEvent.WINDOW_CLOSING
				)
			);
		} 
		else if (object == m_ViewButton) {
			(new TALPSelectArrayDialog(
					this,
					TALPSelectArrayDialog.FUNCTION_VIEW,
					m_DeviceModel,
					m_SelectedNode,
					m_ToolsMenuHandler,
					m_EditMenuHandler,
					m_HelpBroker
			)).setVisible(true);
		} 
		else if (object == m_OKButton) {
			/*
			 * The user may have selected OK either by
			 * selecting the OK button or by pressing
			 * <enter>
			 */
			m_EditMenuHandler.editDestAlerts(
				m_SelectedNode.getDomainNode(), m_Parent);
			// The alerts editor gets m_Parent rather than this dialog, which is closed right
			// after.
			dispatchEvent(
				new java.awt.event.WindowEvent(
					this,
					java.awt.event.WindowEvent.WINDOW_CLOSING
				)
			);
		}
	}

	/**
	 * valueChanged listens to when the user clicks on any item
	 * in the host list. When the user has selected one
	 * host, the "VIEW" and "OK" buttons will
	 * be enabled. They won't be enabled when the user picks 
	 * zero or multiple items.
	 */
	public void valueChanged(ListSelectionEvent event)
	{
		Object[] selectedNodes;

		JList jList = (JList)event.getSource();
		selectedNodes = jList.getSelectedValues();

		/*
		 * Do nothing while the selection is still being adjusted
		 */
		if (event.getValueIsAdjusting()) {
			return;
		}
		
		/*
		 * Enable buttons only if exactly one host is selected.
		 */
		if (selectedNodes.length == 1) {
			// m_SelectedNode is what View, OK and the double click act on. It is null whenever
			// exactly one host is not selected.
			m_SelectedNode = (DeviceNode)selectedNodes[0];
			m_ViewButton.setEnabled(true);
			m_OKButton.setEnabled(true);
		} else {
			m_SelectedNode = null;
			m_ViewButton.setEnabled(false);
			m_OKButton.setEnabled(false);
		}
	}

	/**
	 * Build host selection panel displayed within client area of dialog
	 */
	private JPanel createMainPanel()
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		JScrollPane listScrollPane;
		mainPanel.setBorder(
			BorderFactory.createEmptyBorder(
				STANDARD_INSET,
				STANDARD_INSET, 
				NO_INSET, 
				STANDARD_INSET
		));

		TextAreaNoFocus select = 
			new TextAreaNoFocus(
				SalsaResource.getString("TEXT_SELECT_HOST")
			);
		select.setBackground(mainPanel.getBackground());
		select.setBorder(BorderFactory.createEmptyBorder(
				 	NO_INSET,
					NO_INSET,
					STANDARD_INSET,
					NO_INSET));
		mainPanel.add(select, BorderLayout.NORTH);

		/*
		 * build the list of all of the hosts that are available.
		 */
		buildListData();
		m_List = new JList(m_ListData);
		// Single selection means getSelectedValues returns at most one host.
		m_List.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_List.setCellRenderer(new ServerNodeListCellRenderer());
		m_List.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(
					MouseEvent e) {
						// The null check covers a double click when no host is selected, for
						// example on an empty list.
						if (e.getClickCount() == 2 && m_SelectedNode != null) {
							m_EditMenuHandler.editDestAlerts(
								m_SelectedNode.getDomainNode(),
								m_Parent);
							dispatchEvent(
								new java.awt.event.WindowEvent(
								TALPSelectHostDialog.this,
								java.awt.event.WindowEvent.
									WINDOW_CLOSING));
						}
					}
			}
		);
		listScrollPane = new JScrollPane(m_List);		

		JLabel listLabel = new JLabel(SalsaResource.getString("HOST"));
		listLabel.setDisplayedMnemonic(
			SalsaResource.getChar("HOST_MNEMONIC"));
		listLabel.setLabelFor(m_List);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(listLabel, BorderLayout.NORTH);
		panel.add(listScrollPane, BorderLayout.CENTER);
		mainPanel.add(panel, BorderLayout.CENTER);

		return mainPanel;
	}

	/**
	 * find each of the hosts in the device tree and add them to the vector
	 */
	private void buildListData()
	{
		m_ListData = new Vector();
		DeviceNode rootNode =
			(DeviceNode)m_DeviceModel.getDeviceTreeModel().getRoot();
		// Hosts are listed in breadth-first order of the device tree. If none are found, the list
		// is empty and View and OK start disabled.
		for (Enumeration e = rootNode.breadthFirstEnumeration();
		     e.hasMoreElements(); ) {
			DeviceNode deviceNode = (DeviceNode)e.nextElement();
			// type 1 identifies host nodes
			if (deviceNode.getType() == 1) {
				m_ListData.add(deviceNode);
			}
		}
	}

	/**
	 * Build buttons for the dialog and add them to the panel
	 */
	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel();

		panel.setLayout(new FlowLayout(FlowLayout.CENTER, STANDARD_INSET, STANDARD_INSET));
		m_ViewButton = new JButton();
		m_ViewButton.setText(SalsaResource.getString("VIEW"));
		m_ViewButton.setMnemonic(SalsaResource.getChar("VIEW_MNEMONIC"));
		m_ViewButton.addActionListener(this);
		panel.add(m_ViewButton);
		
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
			SalsaResource.getChar("BUTTON_HELP_MNEMONIC"));
		panel.add(m_HelpButton);

		// Enter triggers OK through the default button. While OK is disabled, Enter does nothing.
		getRootPane().setDefaultButton(m_OKButton);
		return panel;
	}

	/**
	 * ServerNodeListCellRenderer is responsible for displaying 
	 * host nodes in the host select list, together with their
	 * addresses when these are known.
	 */
	private class ServerNodeListCellRenderer
		extends DefaultListCellRenderer
	{
		/**
		 * Derived from DefaultListCellRenderer
		 */
		public Component getListCellRendererComponent (
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus
		){
			StringBuffer hostAddress = new StringBuffer();
			// The superclass sets the selection colours and focus border, and the text is replaced
			// afterwards. The list holds only DeviceNode values from buildListData, which the cast
			// relies on.
			super.getListCellRendererComponent(
				list, value, index, isSelected, cellHasFocus
			);

			DomainNode domainNode = ((DeviceNode)value).getDomainNode();
			Object[] label;
			InetAddress[]	addresses = 
				(InetAddress[])domainNode.getNodeInfo();
			
			// A host with no address array shows only its name.
			if (addresses != null) {
				label = new Object[2];
				label[0] = domainNode.getName();
				// The separator goes only between addresses. Three addresses give first,
				// separator, second, separator, third. An empty array gives an empty address text.
				for(int ii=0; ii<addresses.length; ii++) {
					hostAddress.append(
						addresses[ii].getHostAddress());
					if (ii != addresses.length - 1) {
						hostAddress.append(
							SalsaResource.getString(
								"INET_ADDRESS_LIST_SEPARATOR"));
					}
				}
				label[1] = hostAddress.toString();
				// Argument 0 of INET_ADDRESS_FORMAT is the host name, and argument 1 is the joined
				// address list.
				setText(MessageFormat.format(
					SalsaResource.getString("INET_ADDRESS_FORMAT"), 
					label));
			} else {
				setText(domainNode.getName());
			}
			return this;
			
		}
	} 
}
