/*
 * Shows a dialog panel that lists the management connections of one storage array node, one table
 * row per direct parent of node type 5 or 1, and lets the user remove some of them or the whole
 * array. The constructor stores the array node and the device model, then initGUI builds the
 * table, registers the table model as a domain change listener on the node provider, and adds
 * Remove, Close and Help buttons. ConnectionTableModel fills its rows from the array's parents and
 * drops a row when a type 5 domain event removes that array-parent pair. ConnectionTableEntry
 * computes each row's cells. RemoveConnectionAction turns the selection into removal calls on the
 * device model, while TableListSelectionListener enables Remove only while rows are selected.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SANicAndLocationInfo;
import zaltevo.dmv.internal.ServerNode;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.AbstractObjectsTableModel;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.SimpleSortableJTable;
import zaltevo.v1086api28.shared.task.AbstractTask;
import zaltevo.v1086api28.shared.task.TaskFactory;
import zaltevo.v1086api28.shared.wizard.ContentPanel;
import zaltevo.v1086api28.shared.wizard.DialogPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Management Connections Panel shows different management connections through which there are multiple paths to managed storage arrays.
 */

public class ManagementConnectionsDialogPanel extends DialogPanel
{ 
	/**
	 * Static, so every instance shares it, and each initGUI call overwrites it. The table model
	 * reads it for its column count and headers, so it must be filled before the model is first
	 * queried.
	 */
	private static String [] COLUMN_NAMES;
	private SimpleSortableJTable m_ConnectionTable;
	private JButton m_RemoveButton;
	private SADeviceNode m_SADeviceNode;
	private ConnectionTableModel m_ConnectionTableModel;
	private DeviceModel m_DeviceModel;
	private JButton m_CloseButton;
	private JButton m_HelpButton;
	private HelpBroker m_help;
	private final static String HELP_ID = "management_connections";
	private static final int WIDTH = 500;
	private static final int HEIGHT = 300;
	/**
	 * Preferred column widths in pixels, applied in column order by initGUI through colWidths.
	 */
	private static final int CONNECTION_COLUMN = 80;
	private static final int TYPE_COLUMN = 40;
	private static final int STATUS_COLUMN = 40;
	private static final int IPADDRESS_COLUMN = 160;
	/**
	 * Reference to this panel. Inner classes pass it to the device model's removeConnection and
	 * removeDomainNodes calls.
	 */
	private ManagementConnectionsDialogPanel m_Instance;

	public ManagementConnectionsDialogPanel(Window parent, HelpBroker help,
			SADeviceNode saNode, DeviceModel deviceModel) 
	{

		// The stored fields must be set before initGUI, because building the table model reads
		// m_SADeviceNode and m_DeviceModel.
		super(6, false);
		this.m_SADeviceNode = saNode;
		this.m_DeviceModel = deviceModel;
		this.m_help = help;
		this.m_Instance = this;
		initGUI();
	}

	/**
	 * Initilize the GUI.
	 */
	private void initGUI() 
	{
		// Variables
		TableColumn column = null;
		TableColumnModel colModel = null;
		JScrollPane pane = null;
		JLabel label = null;
		JPanel panel = null;
		JPanel tablePanel = null;
		JLabel connectionLabel = null;
		ContentPanel cPanel = null;
		// Indexed in step with COLUMN_NAMES by the width loop below, so both arrays must stay the
		// same length, currently four.
		int[] colWidths = new int[] {CONNECTION_COLUMN, TYPE_COLUMN, STATUS_COLUMN, IPADDRESS_COLUMN};
		String arrayName = null;

		// Get the Title
		setTitle(Resource.getString("TITLE_MANAGEMENT_CONNECTIONS"));

		// Get the column headers
		COLUMN_NAMES = new String [] {Resource.getString("COLUMN_HEADING_CONNECTION"),
				Resource.getString("COLUMN_HEADING_TYPE"), 
				Resource.getString("COLUMN_HEADING_STATUS"),
				Resource.getString("COLUMN_HEADING_IP_ADDRESS")};

				// Create the table
				m_ConnectionTable = new SimpleSortableJTable(COLUMN_NAMES);
				// Creating the model already loads the rows, through updateTableData in its
				// constructor.
				m_ConnectionTableModel = new ConnectionTableModel();
				m_ConnectionTable.setModel(m_ConnectionTableModel);
				m_ConnectionTable.setShowGrid(false);
				// Every selection change reaches handleTableSelectionEvent, which keeps the Remove
				// button state in line with the selection.
				m_ConnectionTable.getSelectionModel().addListSelectionListener(new TableListSelectionListener());
				m_ConnectionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

				colModel = m_ConnectionTable.getTableHeader().getColumnModel();
				// The column model comes from the table header, so the widths apply to the visible
				// columns in their current order.
				for (int i = 0; i < COLUMN_NAMES.length; i++) 
				{
					column = colModel.getColumn(i);            
					column.setPreferredWidth(colWidths[i]);
				} 

				// set minimum size for JTable
				m_ConnectionTable.setMinimumSize(new java.awt.Dimension(320,400));

				// add listener for display refresh
				m_DeviceModel.getNodeProvider().addDomainChangeListener(m_ConnectionTableModel);

				// Create the Scroll Pane that includes the  table
				pane = new JScrollPane();
				pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				pane.setViewportView(m_ConnectionTable);

				pane.getViewport().setBackground(UIManager.getColor("content.bkgColor"));

				// construct the label
				arrayName = MessageFormat.format(Resource.getString("LABEL_STORAGE_ARRAY"),
						m_SADeviceNode.getName());
				label = new JLabel(arrayName);

				panel = new JPanel(new BorderLayout(10,10));
				panel.add(label,BorderLayout.NORTH);

				// construct panel with label and table
				tablePanel = new JPanel();
				tablePanel.setLayout(new BorderLayout());
				connectionLabel = new JLabel(Resource.getString("TITLE_MANAGEMENT_CONNECTIONS"));
				// Together with setLabelFor, pressing the M mnemonic moves focus to the table.
				connectionLabel.setDisplayedMnemonic('M');
				connectionLabel.setLabelFor(m_ConnectionTable);
				tablePanel.add(connectionLabel,BorderLayout.NORTH);
				tablePanel.add(pane,BorderLayout.CENTER);
				panel.add(tablePanel, BorderLayout.CENTER);

				// Set the content
				cPanel = new ContentPanel(panel,false);
				setContentPanel(cPanel);

				// Set up buttons
				m_RemoveButton = new JButton(Resource.getString("MENU_ITEM_REMOVE"));
				m_RemoveButton.addActionListener(new RemoveConnectionAction());
				m_RemoveButton.setMnemonic(Resource.getChar("BUTTON_REMOVE_MNEMONIC"));
				addButton(m_RemoveButton);

				// Close Button
				m_CloseButton = addCloseButton();

				// Help Button
				m_HelpButton = addHelpButton(m_help);
				cPanel.setHelpString(HELP_ID);
				m_help.enableHelpOnButton(m_HelpButton, HELP_ID, null);

				// Set the initial state of the Remove button
				handleTableSelectionEvent(null);

				// Set the default button
				setDefaultFocus(m_CloseButton.getActionCommand());

				// Set the initial size
				setPreferredSize(new Dimension(WIDTH, HEIGHT));
	} 

	/**
	 * Each selected row object is cast to ConnectionTableEntry, so the table must hold only
	 * entries from ConnectionTableModel. With no selection the result is an empty vector.
	 */
	private Vector<ConnectionTableEntry> getAllSelectedConnections() {
		Vector<ConnectionTableEntry> connections = new Vector<ConnectionTableEntry>();
		Object[] selectedObjects = this.m_ConnectionTable.getSelectedObjects();
		for (Object object : selectedObjects) {
			connections.add((ConnectionTableEntry)object);
		}
		return connections;
	}

	/**
	 * Called by the listselectionevent
	 * 
	 * If the event is done and any row is selected enable the remove button
	 * @param event 
	 */
	private void handleTableSelectionEvent(ListSelectionEvent event) 
	{ 
		// If this is an adjeusting event, disregard
		if(event != null)
			if (event.getValueIsAdjusting())
				return;

		// Get the selected rows from the table
		int[] viewIndexes = m_ConnectionTable.getSelectedRows();

		// If any rows are selected
		if (viewIndexes != null && viewIndexes.length > 0) 
		{
			m_RemoveButton.setEnabled(true);
		}
		else
		//else disable it
		{
			m_RemoveButton.setEnabled(false);
		}

	}
	
	/**
	 * Detaches the table model from the node provider. It is the counterpart of the registration
	 * in initGUI; until it runs, the model keeps receiving domain events.
	 */
	public void removeDomainChangeListener() {
		m_DeviceModel.getNodeProvider().removeDomainChangeListener(
				m_ConnectionTableModel);
	}
	

	/* ConnectionTableModel */
	@SuppressWarnings("serial")
	class ConnectionTableModel extends AbstractObjectsTableModel<ConnectionTableEntry> implements DomainChangeListener {

		/**
		 * The array's direct parents that are kept for the table, with type 5 parents in front.
		 * removeConnectionToParent keeps it in step with the rows.
		 */
		Vector<DomainNode> mi_ParentNodes = new Vector<DomainNode>();
		
		ConnectionTableModel() {
			super();
			updateTableData();
		}

		/**
		 * Rebuilds the parent list and the rows from the array's current direct parents. Parents
		 * of type 10 are skipped outright, and only types 5 and 1 become rows.
		 */
		private void updateTableData() {
			DomainNode theNode = null;
			DomainNode[] parentNodes = m_SADeviceNode.getDirectParentNodes();
			int parentNodeCount = parentNodes.length;
			
			mi_ParentNodes.clear();
			for (int i=0; i < parentNodeCount; i++) {
				// insertElementAt(…, 0) places type 5 parents ahead of all others. Among several
				// type 5 parents, the later one found ends up first: parents P1 and P2, both type
				// 5, give the order P2, P1.
				if (parentNodes[i].getNodeType() == 5) {
					// list these nodes first
					mi_ParentNodes.insertElementAt(parentNodes[i], 0);
				}
				else if (parentNodes[i].getNodeType() != 10) {
					mi_ParentNodes.add(parentNodes[i]);
				}
			}
			
			// First remove all available connections
			clear();

			//get all the available connections and add to the table
			for (int i=0; i<mi_ParentNodes.size(); i++) {
				theNode = mi_ParentNodes.get(i);
				if (theNode.getNodeType() == 5 || theNode.getNodeType() == 1) {
					addRow(new ConnectionTableEntry(m_SADeviceNode, theNode));
				}
			}
		}


		/**
		 * Get the number of columns in the table.
		 * 
		 * @return Number of columns in table.
		 */
		public int getColumnCount() 
		{
			// Depends on the static COLUMN_NAMES that initGUI fills before it creates this model.
			return COLUMN_NAMES.length;
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 *  
		 */
		public String getColumnName(int column) 
		{
			return COLUMN_NAMES[column];
		}

		/**
		 * Removes the first row whose parent equals parentNode, then stops, and drops that parent
		 * from mi_ParentNodes. If no row matches, nothing changes.
		 */
		void removeConnectionToParent(DomainNode parentNode) {
			int rowCount = getRowCount();
			ConnectionTableEntry connection = null;
			for (int i=0; i<rowCount; i++) {
				connection = getObjectAtRow(i);
				if (connection.getParentNode().equals(parentNode)) {
					mi_ParentNodes.remove(parentNode);
					removeRow(i);
					break;
				}
			}
		}

		/**
		 * @see zaltevo.v1086api28.shared.AbstractObjectsTableModel#getColumnAt(java.lang.Object, int)
		 */
		protected Object getColumnAt(ConnectionTableEntry rowObject, int columnIndex)
		{
			// Column values come from the entry itself, indexed as in
			// ConnectionTableEntry.elementAt.
			return rowObject.elementAt(columnIndex);
		}

		/**
		 * Only type 5 events are handled, and every other event type is ignored. Of the removed
		 * pairs, only those whose child is this array stand for its connections.
		 */
		public void domainChanged(DomainChangeEvent event) {
			DomainNodeFamilyPair[] nodePairs = null;
			switch (event.getEventType()) {
				case 5:
					nodePairs = event.getRemovedNodePairs();
					if (nodePairs != null) {
						for (int i=0; i<nodePairs.length; i++) {
							// Only the pairs of this array are its connections.
							if (m_SADeviceNode.equals(nodePairs[i].getTheNode())) {
								removeConnectionToParent(nodePairs[i].getParentNode());
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * One table row, which pairs the array node with one parent node. Name, type and address are
	 * computed once in initData, while the status is read again on each request.
	 */
	class ConnectionTableEntry {

		private static final int COLUMN_HOST_NAME = 0;
		private static final int COLUMN_CONNECTION_TYPE = 1;
		private static final int COLUMN_CONNECTION_STATUS = 2;
		private static final int COLUMN_HOST_ADDRESS = 3;

		private SADeviceNode theNode;
		private DomainNode parentNode;
		/**
		 * Updated as a side effect of getConnectionStatus and holds the last edge status read.
		 */
		int status;

		private String m_HostName;
		private String m_ConnectionType;
		private String hostAddress;

		/**
		 * Edge status codes returned by checkEdgeStatusTo. Any other value shows as the unknown
		 * status.
		 */
		private static final int STATUS_CONNECTED=1;
		private static final int STATUS_PARTIALLY_DOWN=2;
		private static final int STATUS_UNRESPONSIVE=3;

		ConnectionTableEntry(SADeviceNode saDeviceNode, DomainNode parentNode) {
			this.theNode = saDeviceNode;
			this.parentNode = parentNode;

			initData();
		}

		public String getHostName() {
			return m_HostName;
		}

		/**
		 * Maps the column index to a cell value. An index outside 0 to 3 yields null.
		 */
		public Object elementAt(int columnNumber) {
			switch (columnNumber) {
			case COLUMN_HOST_NAME:
				return m_HostName;
			case COLUMN_CONNECTION_TYPE:
				return m_ConnectionType;
			case COLUMN_CONNECTION_STATUS:
				return getConnectionStatus();
			case COLUMN_HOST_ADDRESS:
				return hostAddress;
			}
			return null;
		}

		public String getConnectionType() {
			return m_ConnectionType;
		}

		/**
		 * Queries the array node for the edge to this parent on every call, so the status column
		 * reflects the current state each time the cell is read.
		 */
		public String getConnectionStatus()
		{
			status = this.theNode.checkEdgeStatusTo(this.parentNode);
			if (status == STATUS_CONNECTED){
				return Resource.getString("CONECTION_STATUS_CONNECTED");
			}
			else if (status == STATUS_PARTIALLY_DOWN){
				return Resource.getString("CONECTION_STATUS_PARTIAL_DOWN");
			}
			else if (status == STATUS_UNRESPONSIVE){
				return Resource.getString("CONECTION_STATUS_UNRESPONSIVE");
			}
			return Resource.getString("CONECTION_STATUS_UNKNOWN");
		}

		/**
		 * For a type 5 parent, the name and address come from the array's NIC entries in slots 1
		 * and 2. For any other parent they come from the parent's own name and its addresses.
		 */
		private void initData() {
			boolean isControllerAPresent = false;
			boolean isControllerBPresent = false;
			String controllerAIP = null;
			String controllerBIP = null;
			SANicAndLocationInfo[] arrayInfo = null;
			StringBuffer ipStringBuffer = new StringBuffer();
			InetAddress[] ipAddresses = null;

			if (this.parentNode.getNodeType() == 5) {
				// For this branch the array's node info is expected to be an SANicAndLocationInfo
				// array; the cast fails otherwise.
				arrayInfo = (SANicAndLocationInfo[]) this.theNode.getNodeInfo();

				// If several entries share a slot, the last one wins that slot's address.
				for (int j = 0; j < arrayInfo.length; j++) {
					if (arrayInfo[j].getSlot() == 1) {
						isControllerAPresent = true;
						controllerAIP = arrayInfo[j].getNicIp().getHostAddress();
					}
					else if (arrayInfo[j].getSlot() == 2) {
						isControllerBPresent = true;
						controllerBIP = arrayInfo[j].getNicIp().getHostAddress();
					}
				}

				//set the host name
				if (isControllerAPresent) {
					m_HostName = Resource.getString("CONTROLLER_A");
					hostAddress = controllerAIP;
				}
				// When both slots are present, the A-only values set just above are overwritten.
				// Slot 1 address a and slot 2 address b give the CONTROLLER_AB name and the
				// address "a / b". With neither slot present, the name and address stay null.
				if (isControllerAPresent && isControllerBPresent) {
					m_HostName = Resource.getString("CONTROLLER_AB");
					hostAddress = hostAddress + " / " + controllerBIP;
				}
				else if (isControllerBPresent) {
					m_HostName = Resource.getString("CONTROLLER_B");
					hostAddress = controllerBIP;
				}
				m_ConnectionType = Resource.getString("NODE_NET_ATTACHED");;
			}
			else { // parent is a host type node
				m_HostName = this.parentNode.getName();
				m_ConnectionType = Resource.getString("NODE_HOST_AGENT_ATTACHED");
				/* get all ip addresses */
				ipAddresses = (InetAddress[]) this.parentNode.getNodeInfo();
				// Joins the addresses with "/" and no spaces: addresses x, y and z give "x/y/z".
				// An empty array gives an empty string.
				for (int i=0; i<ipAddresses.length; i++) {
					ipStringBuffer = ipStringBuffer.append(ipAddresses[i].getHostAddress());
					if (i != (ipAddresses.length - 1)) {
						// don't append separator for the last element
						ipStringBuffer = ipStringBuffer.append("/");
					}
				}
				hostAddress = ipStringBuffer.toString();
			}
		}
		
		public DomainNode getParentNode() {
			return parentNode;
		}
	}


	/* RemoveConnectionAction - Remove the selected connections or the whole array */
	@SuppressWarnings("serial")
	class RemoveConnectionAction extends AbstractAction {
		
		Vector<ConnectionTableEntry> connections = null;
		Vector<DomainNodeFamilyPair> nodePairsToRemove = null;
		ArrayList openAMWDomainNodes = null;
		ArrayList openScriptEngineDomainNodes = null;
		
		public void actionPerformed(ActionEvent e) {

			DomainNode parentNode = null;

			connections = getAllSelectedConnections();

			if (connections == null || connections.size() == 0){
				return ;
			}

			DomainNodeFamilyPair[] removedNodePairs = null;

			// Fewer selected than all rows means a partial removal. With 3 rows and 2 selected,
			// the two array-parent pairs are removed. With all 3 selected, the whole array is
			// removed instead.
			if (connections.size() < m_ConnectionTableModel.getRowCount()) {
				// if not all connections are selected, just remove the selected connections, not the whole array
				nodePairsToRemove = new Vector<DomainNodeFamilyPair>();
				for (int i=0; i<connections.size(); i++) {
					ConnectionTableEntry tableEntry = connections.get(i);
					DomainNodeFamilyPair removedNodePair = new DomainNodeFamilyPair(tableEntry.theNode, tableEntry.parentNode);
					// add it to the vector of nodes to remove
					nodePairsToRemove.add(removedNodePair);

					// also, if this parent node has no other child,
					// remove its links to its type 6 parents
					parentNode = tableEntry.parentNode;
					// A type 1 parent whose only child is this array would be left without
					// children. Its links to its type 6 parents go into the same removal batch.
					if (parentNode.getNodeType() == 1) {
						if (parentNode.getChildCount() == 1) {
							DomainNode[] nodes = parentNode.getDirectParentNodes();
							for (int j=0; j<nodes.length; j++) {
								if (nodes[j].getNodeType() == 6) {
									DomainNodeFamilyPair parentNodePair = new DomainNodeFamilyPair(parentNode, nodes[j]);
									nodePairsToRemove.add(parentNodePair);
								}
							}
						}
					}
				}
				// Copies the vector into an array, because removeConnection takes all pairs in one
				// call.
				removedNodePairs = new DomainNodeFamilyPair[nodePairsToRemove.size()];
				nodePairsToRemove.copyInto(removedNodePairs);
				// make connection removal call
				m_DeviceModel.removeConnection(m_Instance, removedNodePairs);

			}
			else {
				// The array is looked up as a DeviceNode so that open management windows and
				// script engines can be checked before the whole device is removed.
				DeviceNode deviceNode = m_DeviceModel.findDeviceNode(m_SADeviceNode, null);

				// Are there any open AMWs for the device node.
				openAMWDomainNodes = m_DeviceModel.getOpenManagementAppList(deviceNode);
				// Removal stops while any management window is open for the device. The user is
				// told, and those windows are brought up again.
				if (openAMWDomainNodes != null && openAMWDomainNodes.size() > 0){
					informUserOfOpenAMWs(openAMWDomainNodes, deviceNode);
					return;
				}
				// Are nay Script Engines open for the device node
				openScriptEngineDomainNodes = m_DeviceModel.getOpenScriptEngineList(deviceNode);
				// Same guard for open script engines; their frames are brought to front instead.
				if (openScriptEngineDomainNodes != null && openScriptEngineDomainNodes.size() > 0){
					informUserOfOpenScriptEngines(openScriptEngineDomainNodes, deviceNode);
					return;
				}
				
				//The text to show on the message box
				String removeText;
				//Add additional information if Performance monitor is running for this device.
				Object[] messageArgs = new Object[1];
				messageArgs[0] = deviceNode.getDisplayName();

				// The confirmation text warns in addition when a performance monitor is running
				// for this array.
				if (DmvUtilities.isPerformanceMonitorRunningForDevice(m_SADeviceNode, m_DeviceModel.getNodeProvider()) == true)
					removeText = MessageFormat.format(
							Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY_MONITOR"),
							messageArgs);
				else
					removeText = MessageFormat.format(
							Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY"),
							messageArgs);

				// remove the whole array
				final MessageBox removeDialog = 
						new MessageBox(getParentWindow(),
								Resource.getString("TITLE_REMOVE_CONFIRM"), 
								removeText,
								Resource.getIcon(this.getClass(), "ICON_REMOVE_CONFIRM"),
								8,
								11);

				// The removal runs in the dialog's windowClosed callback, so it happens only after
				// the dialog has been dismissed.
				removeDialog.addWindowListener(new WindowAdapter() {
					public void windowClosed(WindowEvent evt)
					{
						// Removal runs only when the closed dialog reports response 14.
						if (removeDialog.getResponse() == 14) {
							Vector<DomainNode> nodesToRemove = new Vector<DomainNode>();

							// get the host agent and controller pair for this device node
							if (deviceNode.getType() == 2) {
								nodesToRemove.add(deviceNode.getDomainNode());
								DomainNode[] parents = deviceNode.getDomainNode().getDirectParentNodes();
								for (int j=0; j<parents.length; j++) {
									if (parents[j] instanceof ServerNode) {
										if (parents[j].getChildCount() == 1) {
											// add the parent host node 
											nodesToRemove.add(parents[j]);
										}
									}
								}
							}

							// The collected nodes go to removeDomainNodes in a single call.
							DomainNode[] domainNodesToRemove = new DomainNode[nodesToRemove.size()];
							nodesToRemove.copyInto(domainNodesToRemove);
							m_DeviceModel.removeDomainNodes(m_Instance, domainNodesToRemove);
						}
					}
				});

				// Show the dialog
				removeDialog.setVisible(true);
			}
		}

		// inform the user of open management application windows for the device
		private void informUserOfOpenAMWs(ArrayList theDomainNodes, DeviceNode selectedNode) {

			// get message
			StringBuffer messageBuffer = new StringBuffer();
			// The listener below uses this shallow copy of the list. Callers must pass a non-empty
			// list, since the last element is read by index.
			final ArrayList domainNodes = (ArrayList)theDomainNodes.clone();
			// Device types 1 and 9 get the host-removal lead text; all other types get the device
			// lead text.
			if (selectedNode.getType() == 1 || selectedNode.getType() == 9) {
				messageBuffer.append(Resource.getString("MESSAGE_CLOSE_SAM_BEFORE_HOST_REMOVAL"));
			}
			else {
				messageBuffer.append(Resource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_PREPEND"));
			}
			// Builds a name list with separators and a conjunction before the last name. [p, q, r]
			// gives p, separator, q, conjunction, r. [p, q] gives p, conjunction, q. [p] gives
			// just p.
			int lastNodeIndex = theDomainNodes.size() - 1;
			for (int i=0; i<lastNodeIndex; i++) {
				if (i>0 && lastNodeIndex>1) {
					messageBuffer.append(Resource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_SEPARATOR"));
				}
				messageBuffer.append(((DomainNode)theDomainNodes.get(i)).getName());
			}
			if (lastNodeIndex > 0) {
				messageBuffer.append(Resource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_CONJUNCTION"));
			}
			messageBuffer.append(((DomainNode)theDomainNodes.get(lastNodeIndex)).getName());
			messageBuffer.append(Resource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_APPEND"));

			// show message box
			MessageBox messageBox =  new MessageBox(getParentWindow(),
					Resource.getString("TITLE_HOST_REMOVAL_SAM_OPEN_ERROR"),
					messageBuffer.toString(),
					3,
					4,
					10);

			messageBox.setVisible(true);
			// After the message closes, the management application of each listed node is invoked
			// in a background busy task. A NodeProviderException ends that loop and is logged at
			// WARNING level.
			messageBox.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent evt){
					AbstractTask<Void> task = new AbstractTask<Void>() {
						@Override
						protected Void doTask(boolean canCancel, boolean stopOnFirstError) throws Exception {
							try{
								for (int i = 0; i < domainNodes.size(); i++) 
								{
									((DomainNode)domainNodes.get(i)).invokeManagementApp();
								}
							} catch(NodeProviderException npe) {
								Trace.getComponent(40).printStackTrace(Level.WARNING, npe);
							}
							return null;
						}
					};

					TaskFactory.createBackgroundBusyTask(task, getParentWindow()).run();
				}
			});
		}

		// inform the user of Script Engines running for those storage arrays
		private void informUserOfOpenScriptEngines(ArrayList theDomainNodes, DeviceNode selectedNode) {

			// build the message
			StringBuffer messageBuffer = new StringBuffer();
			// Same snapshot as in informUserOfOpenAMWs, and the list must likewise be non-empty.
			final ArrayList domainNodes = (ArrayList)theDomainNodes.clone();
			// Type 1 devices get an extra host-removal sentence in front of the common lead text.
			if (selectedNode.getType() == 1) {
				messageBuffer.append(Resource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_BEFORE_HOST_REMOVAL"));
			}			
			messageBuffer.append(Resource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_PREPEND"));
			
			// Joins the names the same way as informUserOfOpenAMWs, with script-engine separator
			// and conjunction texts.
			int lastNodeIndex = theDomainNodes.size() - 1;
			for (int i=0; i<lastNodeIndex; i++) {
				if (i>0 && lastNodeIndex>1) {
					messageBuffer.append(Resource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_SEPARATOR"));
				}
				messageBuffer.append(((DomainNode)theDomainNodes.get(i)).getName());
			}
			if (lastNodeIndex > 0) {
				messageBuffer.append(Resource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_CONJUNCTION"));
			}
			messageBuffer.append(((DomainNode)theDomainNodes.get(lastNodeIndex)).getName());
			messageBuffer.append(Resource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_APPEND"));

			// show the message in a message box
			MessageBox messageBox =  new MessageBox(getParentWindow(),
					Resource.getString("TITLE_HOST_REMOVAL_SCRIPT_ENGINE_OPEN_ERROR"),
					messageBuffer.toString(),
					3,
					4,
					10);
			
			messageBox.setVisible(true);
			 
			messageBox.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent evt){
					// Each node's frame is looked up in the device model's open script engine map
					// and raised. The lookup expects every listed node to be present in that map.
					for (int i=0; i<domainNodes.size(); i++) {
						((ScriptEngineJFrame) m_DeviceModel.getOpenScriptEngineMap().get((DomainNode)domainNodes.get(i))).toFront();
					}
				}
			});
		}
	}

	// listener to listen for table selection events
	class TableListSelectionListener implements ListSelectionListener {

		/**
		 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
		 */

		public void valueChanged(ListSelectionEvent e) { 
			// Forwards every selection change so that the Remove button follows the current
			// selection.
			handleTableSelectionEvent(e);
		}

	}

}
