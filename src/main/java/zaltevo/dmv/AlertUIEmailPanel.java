/*
 * Builds a Swing panel that lists the e-mail alert recipients of one domain node in a sortable
 * table with three columns: address, information to include and notification frequency. The user
 * can add, replace and delete addresses, and can send a test message to one of them. Rows are
 * loaded from the node's SMTP alert settings when the table is built. They are written back only
 * by saveData, and only after an edit has set m_AlertsUpdated. The key, focus and selection
 * listeners share m_SelectedEmailRow, a view row index, and code turns it into a model row before
 * it touches the model. The test message uses the sender and server fields of a separate mail
 * server panel and runs on an SMTPTestNotifyThread that starts once its progress box opens.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1086api28.shared.AbstractObjectsTableModel;
import zaltevo.v1086api28.shared.DataStoreException;
import zaltevo.v1086api28.shared.FixedLengthDocument;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.ObjectJTable;
import zaltevo.v1086api28.shared.wizard.DialogPanel;
import zaltevo.v1086api28.shared.wizard.DialogPanelEvent;
import zaltevo.v1086api28.shared.wizard.DialogPanelListener;
import zaltevo.v1086api28.shared.wizard.LayoutUtilities;
import zaltevo.v1086api28.shared.wizard.MessagePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Also serves as the ActionListener of the include combo box editor, so picking a new include
 * value makes the edited row repaint.
 */
public class AlertUIEmailPanel extends JPanel implements ActionListener {
	/**
	 * Trace component
	 */
	private static final TraceComponent TRACE = Trace.getComponent(43);

	/**
	 * Passed to the FixedLengthDocument of the address text field in initComponents.
	 */
	protected static final int EMAIL_ADDRESS_TEXT_LENGTH = 50;
	/**
	 * Width and height given to the table's scroll pane as its preferred size, which is then also
	 * used as its minimum and maximum size.
	 */
	protected static final int EMAIL_SCROLL_PANE_WIDTH = 400;
	protected static final int EMAIL_SCROLL_PANE_HEIGHT = 100;

	/** Borders for table cells */
	private static final Border SELECTED_CELL_BORDER = UIManager.getBorder("Table.focusCellHighlightBorder"); //$NON-NLS-1$

	/**
	 * Border for table cells without focus, one empty pixel on each side.
	 */
	private static final Border UNSELECTED_CELL_BORDER = new EmptyBorder(1, 1, 1, 1);

	/** Reference to the SMTP table model */
	private SMTPSettingsTableModel    m_EmailTableModel    = new SMTPSettingsTableModel();

	/** Reference to the SMTP table */
	private ObjectJTable              m_EmailTable         = new ObjectJTable(m_EmailTableModel);

	/**
	 * The buttons are created in initComponents and start disabled. The key, focus and selection
	 * listeners then switch them on and off as the address text and the table selection change.
	 */
	protected JButton                 m_EmailAddButton;
	protected JButton                 m_EmailReplaceButton;
	protected JButton                 m_EmailDeleteButton;
	protected JButton                 m_EmailValidateButton;
	protected JTextField              m_EmailAddressTextField;

	/**
	 * Progress box for the test message. Each validateEmailAlert run replaces it and hands it to
	 * that run's SMTPTestNotifyComplete.
	 */
	private MessageBox                m_SMTPMessageBox = null;

	/**
	 * Owner window for every dialog this panel shows.
	 */
	private Window                    m_Parent;

	/** Used to display the support bundle warning message only once */
	private boolean                   m_SupportBundleWarningDisplayed = false;
	/**
	 * Source of the table rows in buildEmailTable and target of saveData. Its node type also picks
	 * the heading text in the constructor.
	 */
	private DomainNode                m_DomainNode;
	/**
	 * Supplies the timestamps for the test message and is passed to the test thread.
	 */
	private AlertManager              m_AlertManager;
	/**
	 * Node text computed in the constructor before initComponents, which puts it in the heading
	 * label. The test message also carries it.
	 */
	private String                    m_NodeNameStr = null;
	/**
	 * Address text captured when the address field gains focus while this is empty. It is reset to
	 * empty after each add, replace and delete.
	 */
	private String                    m_EmailAddr = ""; //$NON-NLS-1$
	/**
	 * View row index of the selected address, or -1 when none. The selection, key and focus
	 * listeners set it, and it is converted to a model row before any model access.
	 */
	private int                       m_SelectedEmailRow = -1;
	/**
	 * Set by add, replace and delete and by every call of the model's setValueAt. Read by
	 * isDataChanged and saveData.
	 */
	private boolean                   m_AlertsUpdated = false;
	/**
	 * Its existence is read once in the constructor and kept in m_UserDataTextFileExists.
	 */
	private File                      m_UserDataTextFile;
	/**
	 * Thread for the latest test message. It is started from the progress box's windowOpened
	 * handler.
	 */
	private SMTPTestNotifyThread      m_SMTPTestNotifyThread = null;
	/**
	 * Combo box item index that the key listener tracks while a table combo box popup is in use,
	 * so that the space key can put it back.
	 */
	private int                       m_EmailTableComboBoxIndex = 0;
	/**
	 * False until the first refresh call, which sets the initial focus once.
	 */
	private boolean                   m_InitialFocusSet;
	/**
	 * When true, addEmailAlert gives newly added addresses include value 101. A file created after
	 * construction does not change this.
	 */
	private boolean                   m_UserDataTextFileExists;

	/**
	 * Constructor for AlertUIEmailPanel
	 *
	 * @param parent The parent window.
	 * @param domainNode The domain node.
	 * @param alertManager The AlertManager instance.
	 * @param mailServerPanel The AlertUIMailServerPanel instance that displays the SMTP server information.
	 */
	public AlertUIEmailPanel(Window parent, DomainNode domainNode, AlertManager alertManager, AlertUIMailServerPanel mailServerPanel) {
		// One instance of each listener serves every component it is added to below.
		// buildEmailTable makes its own key and focus listeners for the combo boxes.
		AlertUIKeyListener            alertKeyListener = new AlertUIKeyListener();
		AlertDialogButtonListener     alertButtonListener = new AlertDialogButtonListener();
		AlertUITextFocusListener      alertUITextFocusListener = new AlertUITextFocusListener();
		Object[]                      args = new Object[1];

		m_UserDataTextFile = InternalUtilities.getUserDataTextFile();
		m_UserDataTextFileExists = m_UserDataTextFile.exists();

		m_Parent             = parent;
		m_DomainNode         = domainNode;
		m_AlertManager       = alertManager;
		// The sender and server fields belong to the mail server panel. validateEmailAlert reads
		// them, and the focus listener added below reacts to focus on them.
		m_MailSenderAddressJTextField = mailServerPanel.getMailSenderAddressJTextField();
		m_MailServerNameJTextField = mailServerPanel.getMailServerNameJTextField();

		// Node type 0 uses a fixed resource string, and type 1 formats the ALERTS_HOST pattern
		// with the node name. Type 2 and any other type use the bare name.
		switch (m_DomainNode.getNodeType()) {
			case 0:
				m_NodeNameStr = Resource.getString("ALL_DEVICES"); //$NON-NLS-1$
				break;
			case 1:
				args[0] = m_DomainNode.getName();
				m_NodeNameStr = MessageFormat.format(Resource.getString("ALERTS_HOST"), args); //$NON-NLS-1$
				break;
			case 2:
				m_NodeNameStr = m_DomainNode.getName();
				break;
			default:
				m_NodeNameStr = m_DomainNode.getName();
				break;
		} // switch

		// Must run after m_NodeNameStr is set, because the heading is built from it. Must also run
		// before the listener calls below, because it creates the buttons and the text field. The
		// buildEmailTable call inside it loads the rows.
		initComponents();
		m_EmailAddButton.addActionListener(alertButtonListener);
		m_EmailReplaceButton.addActionListener(alertButtonListener);
		m_EmailDeleteButton.addActionListener(alertButtonListener);
		m_EmailValidateButton.addActionListener(alertButtonListener);
		m_EmailTable.addKeyListener(alertKeyListener);
		m_EmailTable.addFocusListener(alertUITextFocusListener);
		// With a row sorter, view rows differ from model rows once the table is sorted. That is
		// why model access from a selected row goes through convertRowIndexToModel.
		m_EmailTable.setAutoCreateRowSorter(true);
		m_EmailAddressTextField.addKeyListener(alertKeyListener);
		m_EmailAddressTextField.addFocusListener(alertUITextFocusListener);
		m_MailSenderAddressJTextField.addFocusListener(alertUITextFocusListener);
		m_MailServerNameJTextField.addFocusListener(alertUITextFocusListener);
	} // AlertUIEmailPanel(...)

	/*-------------------------------------------------------------------------*/
    public void actionPerformed(ActionEvent event) {
    	JComboBox                  eventComboBox;
    	int                        selectedRow;
    	Integer                    includeVal;

    	// The source is cast to JComboBox. The include combo box editor is the only component this
    	// panel registers itself on.
    	eventComboBox = (JComboBox)event.getSource();
    	includeVal = (Integer)eventComboBox.getSelectedItem();
    	selectedRow = m_EmailTable.getSelectedRow();

    	// A null item or no selected row does nothing. Otherwise, firing an update for the model
    	// row makes the table render the frequency cell again, since its enabled look and its
    	// editability depend on the include value.
    	if ((includeVal != null) && (selectedRow >= 0)) {
    		selectedRow = m_EmailTable.convertRowIndexToModel(selectedRow);
    		m_EmailTableModel.fireTableRowsUpdated(selectedRow, selectedRow);
    	} // if

    } // actionPerformed(...)

    /**
     * Sets the frequency of the given row to 0 when its Include value is 100,
     * otherwise to -1.
     */
    protected void updateSelection(int rowIndex) {
       Integer                    itemValue;

       // rowIndex is a model row. The value read from the include column is unboxed, so the row
       // must hold an Integer there.
       itemValue = (Integer)m_EmailTableModel.getValueAt(rowIndex, SMTPSettingsTableModel.INFORMATION_TO_INCLUDE_COLUMN);

       if (itemValue.intValue() == 100) {
          // Writing through the model's setValueAt also marks the panel as changed and fires a
          // cell change.
          m_EmailTableModel.setValueAt(new Integer(0), rowIndex, SMTPSettingsTableModel.FREQUENCY_COLUMN);
       } else {
          m_EmailTableModel.setValueAt(new Integer(-1), rowIndex, SMTPSettingsTableModel.FREQUENCY_COLUMN);
       } // if-else
    } // updateSelection(...)

    /**
     * The Email Panel is invalid if a row is selected and any of the listed
     * alerts has a frequency of -1.
     */
    public boolean validatePanel() {
       int numAlerts;
       int i;
       int selectedRow;

       // Example: with row 1 selected and frequencies 0, -1 and 24, the loop reaches model row 1
       // and returns false. With nothing selected, it returns true without looking at any row.
       selectedRow = m_EmailTable.getSelectedRow();
       if (selectedRow >= 0) {
            numAlerts = m_EmailTableModel.getRowCount();

            for (i=0; i<numAlerts; i++) {
               if (((Integer) m_EmailTableModel.getValueAt(i, SMTPSettingsTableModel.FREQUENCY_COLUMN)).intValue() == -1) {
                  return false;
               }
            } // for
       } // if

       return true;
    } // validatePanel()

    /** Returns a boolean flag to indicate if there has been any change to any of the email alert settings */
    public boolean isDataChanged() {
       return m_AlertsUpdated;
    } // isDataChanged()

    /**
     * Sets the new alert property values in the datastore
     *
     * @param flushData boolean flag to flush the data store after saving.
     */
    public void saveData(boolean flushData) throws DataStoreException {
       SMTPAlertSetting smtpAlertSetting[];
       int i;

       // When nothing changed, the node and the data store are left alone, even if flushData is
       // true.
       if (m_AlertsUpdated) {
          TRACE.println(Level.INFO, "Setting SMTP alert values in the datastore."); //$NON-NLS-1$

          // Index i is used as a model row, so the array follows model order, not the sorted view
          // order.
          smtpAlertSetting = new SMTPAlertSetting[m_EmailTable.getRowCount()];

          for (i=0; i<m_EmailTable.getRowCount(); i++) {
             smtpAlertSetting[i] = m_EmailTableModel.getSMTPAlertSettingAt(i);
             // Called on each setting before the array is handed to the node. callGetAlertSettings
             // reads the original include and frequency values back when the table is built.
             smtpAlertSetting[i].setOriginalInfoFreqValues();
          } // for

          m_DomainNode.setSMTPAlertSettings(smtpAlertSetting);

          if (flushData) {
             // The flush goes through AlertManager's static node provider, after the settings have
             // been set on the node.
             AlertManager.m_NodeProvider.flush();
          } // if
       } // if
    } // saveData(...)

    /*-------------------------------------------------------------------------*/
    protected JScrollPane buildEmailTable() {
    	EmailListSelectionListener emailSelectionListener = new EmailListSelectionListener();
    	Vector<Integer>                presetComboBoxValue =  new Vector<Integer>();
    	// The columns are looked up by the model constants. This matches only because column
    	// reordering is turned off below.
    	TableColumn                includeColumn = m_EmailTable.getColumnModel().getColumn(SMTPSettingsTableModel.INFORMATION_TO_INCLUDE_COLUMN);
    	TableColumn                freqColumn = m_EmailTable.getColumnModel().getColumn(SMTPSettingsTableModel.FREQUENCY_COLUMN);
    	Vector<Integer>                presetFrequencyValue = new Vector<Integer>();
    	AlertUIKeyListener         alertKeyListener = new AlertUIKeyListener();
    	AlertUITextFocusListener   alertUITextFocusListener = new AlertUITextFocusListener();

    	// Loads the node's settings as rows before the editors and renderers are set up.
    	callGetAlertSettings();

    	// Cell selection with column selection off, in single selection mode, keeps one row
    	// selected. getSelectedColumn still tells the key listener which cell is active.
    	m_EmailTable.setCellSelectionEnabled(true);
    	m_EmailTable.setColumnSelectionAllowed(false);
    	m_EmailTable.setShowGrid(false);
    	m_EmailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	m_EmailTable.setRowHeight(20);
    	// The selection listener fills the address field and sets the buttons whenever the
    	// selected row changes.
    	m_EmailTable.getSelectionModel().addListSelectionListener(emailSelectionListener);

    	// Reordering stays off because the key listener compares getSelectedColumn, a view index,
    	// with the model column constants. A moved column would break that match.
    	m_EmailTable.getTableHeader().setReorderingAllowed(false);

    	// Include choices. The third one is offered only when the node reports that at least one
    	// array allows support bundle collection.
    	presetComboBoxValue.add(new Integer(100));
    	presetComboBoxValue.add(new Integer(101));
    	// The support bundle option is offered only if any array allows support bundle collection
    	if (m_DomainNode.doesAnyArrayAllowSupportBundleCollection()) {
    		presetComboBoxValue.add(new Integer(102));
    	} // if
    	// add to the JComboBox in the table.
    	JComboBox includeComboBox = new JComboBox(presetComboBoxValue);
    	includeComboBox.setRenderer(new IncludeRenderer());
    	// Makes this panel's actionPerformed repaint the edited row when a choice is picked.
    	includeComboBox.addActionListener(this);
    	includeComboBox.addKeyListener(alertKeyListener);
    	includeComboBox.addFocusListener(alertUITextFocusListener);
    	includeColumn.setCellEditor(new DefaultCellEditor(includeComboBox));
    	// The renderer is itself a combo box, so cells that are not being edited look like the
    	// editor.
    	includeColumn.setCellRenderer(new IncludeCellRenderer(presetComboBoxValue));

    	// Frequency choices in display order. -1 is one of them, and validatePanel rejects any row
    	// holding it while a row is selected.
    	presetFrequencyValue.add(new Integer(-1));
    	presetFrequencyValue.add(new Integer(0));
    	presetFrequencyValue.add(new Integer(2));
    	presetFrequencyValue.add(new Integer(4));
    	presetFrequencyValue.add(new Integer(8));
    	presetFrequencyValue.add(new Integer(12));
    	presetFrequencyValue.add(new Integer(24));
    	// add to the JComboBox in the table.
    	JComboBox frequencyValComboBox = new JComboBox(presetFrequencyValue);
    	frequencyValComboBox.setRenderer(new FrequencyRenderer());
    	frequencyValComboBox.addKeyListener(alertKeyListener);
    	frequencyValComboBox.addFocusListener(alertUITextFocusListener);
    	freqColumn.setCellEditor(new DefaultCellEditor(frequencyValComboBox));
    	// As in the include column, the renderer is a combo box over the same choices as the
    	// editor.
    	freqColumn.setCellRenderer(new FrequencyCellRenderer(presetFrequencyValue));

    	// Scroll bars appear only when the rows or columns overflow the pane.
    	JScrollPane emailScrollPane = new JScrollPane(m_EmailTable);
    	emailScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    	emailScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    	emailScrollPane.setAlignmentX(LEFT_ALIGNMENT);

    	return emailScrollPane;
     } // buildEmailTable()

    /*-------------------------------------------------------------------------*/

    protected void initComponents() {
        Object[]                   arguments     = new Object[1];
    	// The first six children use gridwidth REMAINDER, so each ends its own row. The button
    	// panel added last therefore starts a new row below them.
    	setLayout(new GridBagLayout());

    	arguments[0] = m_NodeNameStr;
        // The heading formats the ALERTS_FOR pattern with the node text chosen in the constructor.
        JLabel emailNodeNameLabel = new JLabel(MessageFormat.format(Resource.getString("ALERTS_FOR"), arguments));
        GridBagConstraints gbc = new GridBagConstraints();
	    gbc.gridx = GridBagConstraints.RELATIVE;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.insets = new Insets(10, 20, 0, 20);
	    this.add(emailNodeNameLabel, gbc);

    	JLabel emailConfigAlertsNote = new JLabel(Resource.getString("CONFIGURE_ALERTS_NOTE"));
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(10, 20, 0, 20);
        this.add(emailConfigAlertsNote, gbc);

        JLabel emailAddressListLabel = new JLabel(Resource.getString("CONFIGURED_EMAIL_ADDRESS"));
	    gbc = new GridBagConstraints();
	    gbc.gridx = GridBagConstraints.RELATIVE;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.insets = new Insets(10, 20, 0, 20);
	    this.add(emailAddressListLabel, gbc);

	    JScrollPane emailScrollPane = buildEmailTable();
	    // Preferred, minimum and maximum size are all set to the same dimensions.
	    emailScrollPane.setPreferredSize(new Dimension(EMAIL_SCROLL_PANE_WIDTH, EMAIL_SCROLL_PANE_HEIGHT));
	    emailScrollPane.setMinimumSize(emailScrollPane.getPreferredSize());
	    emailScrollPane.setMaximumSize(emailScrollPane.getPreferredSize());
	    emailAddressListLabel.setDisplayedMnemonic(Resource.getChar("EMAIL_CONFIGURED_ALERTS_MNEMONIC"));
	    // The label's mnemonic moves focus to the scroll pane named here.
	    emailAddressListLabel.setLabelFor(emailScrollPane);
	    gbc = new GridBagConstraints();
	    gbc.gridx = GridBagConstraints.RELATIVE;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.insets = new Insets(3, 20, 10, 20);
	    this.add(emailScrollPane, gbc);

	    JLabel emailTextFieldLabel = new JLabel(Resource.getString("EMAIL_ADDRESS"));
	    gbc = new GridBagConstraints();
	    gbc.gridx = GridBagConstraints.RELATIVE;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.insets = new Insets(5, 20, 0, 20);
	    this.add(emailTextFieldLabel, gbc);

	    // Empty text with zero columns. The field's width comes from the HORIZONTAL fill below.
	    m_EmailAddressTextField = new JTextField(new FixedLengthDocument(EMAIL_ADDRESS_TEXT_LENGTH), "", 0); //$NON-NLS-1$
	    m_EmailAddressTextField.setMargin(new Insets(0,3,0,0));
	    gbc = new GridBagConstraints();
	    gbc.gridx = GridBagConstraints.RELATIVE;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.insets = new Insets(3, 20, 0, 20);
	    this.add(m_EmailAddressTextField, gbc);
	    emailTextFieldLabel.setDisplayedMnemonic(Resource.getChar("EMAIL_ADDRESS_LABEL_MNEMONIC"));
	    emailTextFieldLabel.setLabelFor(m_EmailAddressTextField);

	    JPanel emailButtonsPanel = new JPanel();
	    // Centres the buttons with 20-pixel horizontal gaps and 12-pixel vertical gaps.
	    emailButtonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 12));
	    m_EmailAddButton = new JButton();
	    m_EmailAddButton.setMnemonic(Resource.getChar("ALERT_ADD_BUTTON_MNEMONIC")); //$NON-NLS-1$
	    // All four buttons start disabled. The listeners enable them once there is text or a
	    // selected row.
	    m_EmailAddButton.setEnabled(false);
	    m_EmailReplaceButton = new JButton();
	    m_EmailReplaceButton.setMnemonic(Resource.getChar("ALERT_REPLACE_BUTTON_MNEMONIC")); //$NON-NLS-1$
	    m_EmailReplaceButton.setEnabled(false);
	    m_EmailDeleteButton = new JButton();
	    m_EmailDeleteButton.setMnemonic(Resource.getChar("ALERT_DELETE_BUTTON_MNEMONIC")); //$NON-NLS-1$
	    m_EmailDeleteButton.setEnabled(false);
	    m_EmailValidateButton = new JButton();
	    m_EmailValidateButton.setMnemonic(Resource.getChar("ALERT_VALIDATE_BUTTON_MNEMONIC")); //$NON-NLS-1$
	    m_EmailValidateButton.setEnabled(false);

	    gbc = new GridBagConstraints();
	    gbc.gridx = GridBagConstraints.RELATIVE;
	    gbc.gridy = GridBagConstraints.RELATIVE;
	    gbc.gridwidth = 1;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.weightx = 1.0;
	    gbc.weighty = 0.0;
	    gbc.insets = new Insets(10, 20, 10, 20);

	    emailButtonsPanel.add(m_EmailAddButton);
	    emailButtonsPanel.add(m_EmailReplaceButton);
	    emailButtonsPanel.add(m_EmailDeleteButton);
	    emailButtonsPanel.add(m_EmailValidateButton);

	    m_EmailAddButton.setText(Resource.getString("BUTTON_ADD")); //$NON-NLS-1$
	    m_EmailDeleteButton.setText(Resource.getString("BUTTON_DELETE")); //$NON-NLS-1$
	    m_EmailReplaceButton.setText(Resource.getString("BUTTON_REPLACE")); //$NON-NLS-1$
	    m_EmailValidateButton.setText(Resource.getString("BUTTON_VALIDATE")); //$NON-NLS-1$
	    LayoutUtilities.adjustAllPreferredSizesForLineWrap(this);
	    this.add(emailButtonsPanel, gbc);
	} //initComponents()

    /*-------------------------------------------------------------------------*/
	private void callGetAlertSettings() {
	   int                        aIndex = 0;
	   // A null or empty array leaves the table empty.
	   SMTPAlertSetting           alertSettings[] = m_DomainNode.getSMTPAlertSettings();

	   if (alertSettings != null && alertSettings.length != 0) {
		   for (aIndex = 0; aIndex < alertSettings.length; aIndex++) {
			   // Resets each setting's current include and frequency to its original values before
			   // the row is added.
			   alertSettings[aIndex].setInformationToInclude(alertSettings[aIndex].getOriginalInformationToInclude());
			   alertSettings[aIndex].setNotificationFrequency(alertSettings[aIndex].getOriginalNotificationFrequency());
			   m_EmailTableModel.addRow(alertSettings[aIndex]);
		   } // for
	   } // if
	} //callGetAlertSettings()

    /*-------------------------------------------------------------------------*/
	private boolean isEmailValid(String emailAddress, JTextField jTextField) {
	   boolean                    valid = false;
	   Pattern                    emailPattern;
	   Matcher                    emailMatcher;

	    // An empty address gets its own message. Unlike the format failure below, closing it does
	    // not move focus.
	    if (emailAddress.length() == 0) {
	    	MessagePanel messagePanel = new MessagePanel(Resource.getString("ALERT_EMAIL_VALID_TITLE"), //$NON-NLS-1$
	    		Resource.getString("EMPTY_EMAIL_ADDRESS"),//$NON-NLS-1$
	    		4, DialogPanel.ButtonOption.OK);
	    	messagePanel.setDefaultButton(DialogPanel.OK_LABEL);
	    	messagePanel.showDialog(m_Parent, true);

	    	return valid;
	    }

        if (emailAddress.indexOf("@") != -1 && //$NON-NLS-1$
              emailAddress.indexOf("@") == emailAddress.lastIndexOf("@")) { //$NON-NLS-1$ //$NON-NLS-2$
           emailPattern = Pattern.compile(VALID_EMAIL_PATTERN);
           emailMatcher = emailPattern.matcher(emailAddress);
           valid = emailMatcher.matches();
        } // if

        if (!valid) {
        	MessagePanel messagePanel = new MessagePanel(Resource.getString("ALERT_EMAIL_VALID_TITLE"), //$NON-NLS-1$
        		Resource.getString("ALERT_EMAIL_VALID_TEXT"), //$NON-NLS-1$
        		4, DialogPanel.ButtonOption.OK);
        	messagePanel.setDefaultButton(DialogPanel.OK_LABEL);
        	// Closing the message returns focus to the field that was passed in. When
        	// validateEmailAlert checks the sender, that is the sender field.
        	messagePanel.addDialogPanelListener(new DialogPanelListener() {
        		public void panelClosed(DialogPanelEvent event) {
                   jTextField.requestFocus();
        		}
        	});
        	messagePanel.showDialog(m_Parent, true);
        } // if

        return valid;
	} // isEmailValid(...)

    /*-------------------------------------------------------------------------*/
	 private boolean isEmailAlreadyExist(String emailAddress, JTextField jTextField) {
	 	boolean                    isExists = false;
	 	MessagePanel               messagePanel;

		 isExists = m_EmailTableModel.containsAddress(emailAddress);

		 if (isExists) {
			 messagePanel = new MessagePanel(Resource.getString("ALERT_EMAIL_ALEADY_EXIST_TITLE"), //$NON-NLS-1$
				 Resource.getString("ALERT_EMAIL_ALEADY_EXIST_TEXT"), //$NON-NLS-1$
				 4, DialogPanel.ButtonOption.OK);
			 messagePanel.setDefaultButton(DialogPanel.OK_LABEL);
			 messagePanel.addDialogPanelListener(new DialogPanelListener() {
        		public void panelClosed(DialogPanelEvent event) {
                   jTextField.requestFocus();
        		} // panelClosed(...)
        	});

        	messagePanel.showDialog(m_Parent, true);
		 } // if

		 return isExists;
	  } // isEmailAlreadyExist(...)

	/*-------------------------------------------------------------------------*/
	  private void addEmailAlert() {
	     SMTPAlertSetting           newAlertSetting;
	     boolean                    isValid;

	  	  String emailAddress = m_EmailAddressTextField.getText();
	  	  // Trimming means leading or trailing spaces neither fail validation nor make a duplicate
	  	  // look new.
	  	  emailAddress = emailAddress.trim();
	  	  isValid = isEmailValid(emailAddress, m_EmailAddressTextField);

	  	  if (isValid) {
	          // Set as soon as the address passes the format check, before the duplicate check.
	          m_AlertsUpdated = true;

	          if (!(isEmailAlreadyExist(emailAddress, m_EmailAddressTextField)) && (emailAddress.length() > 0)) {
	             newAlertSetting = new SMTPAlertSetting(emailAddress);

	             if (m_UserDataTextFileExists) {
	                // Without the file, the new setting keeps the include value its constructor
	                // gives it.
	                newAlertSetting.setInformationToInclude(101);
	             } // if
	             m_EmailTableModel.addRow(newAlertSetting);
	          } // if

	  	     // After a valid address, added or duplicate, the selection and field are cleared and
	  	     // focus returns to the field. An invalid address leaves the typed text in place.
	  	     m_EmailTable.clearSelection();
	  	     m_EmailAddressTextField.setText(""); //$NON-NLS-1$
	  	     m_EmailAddressTextField.requestFocus();
	  	     m_EmailAddr = ""; //$NON-NLS-1$
	  	  } // if
	   } // addEmailAlert(...)

	/*-------------------------------------------------------------------------*/
	   private void replaceEmailAlert() {
           String                     emailAddr;
           boolean                    isValid;

		   // Set before validation and before the row check.
		   m_AlertsUpdated = true;
	  	   emailAddr = m_EmailAddressTextField.getText();
	  	   emailAddr = emailAddr.trim();
	  	   // Validation, and any message it shows, comes before the check for a selected row.
	  	   isValid = isEmailValid(emailAddr, m_EmailAddressTextField);

	  	  if (m_SelectedEmailRow != -1) {
	  		 if (isValid && !(isEmailAlreadyExist(emailAddr, m_EmailAddressTextField))) {
	           // Writes the address column through the model's setValueAt, even though
	           // isCellEditable refuses that column to the table's editor. An address equal to any
	           // existing one, ignoring case, counts as already existing, and the row stays as it
	           // is.
	           m_EmailTableModel.setValueAt(emailAddr, m_EmailTable.convertRowIndexToModel(m_SelectedEmailRow), 0);
	  		 } // if

	  	     m_EmailTable.clearSelection();
	  		 m_EmailAddressTextField.requestFocus();
	  	     m_EmailAddressTextField.setText(""); //$NON-NLS-1$
	  	     m_EmailAddr = ""; //$NON-NLS-1$
	  	  } // if
	  } // replaceEmailAlert(...)

	/*-------------------------------------------------------------------------*/
      private void deleteEmailAlert() {
  		 // With no selected row, nothing is removed and focus goes back to the address field.
  		 if (m_SelectedEmailRow == -1) {
  			m_EmailAddressTextField.requestFocus();
  			return;
  	     } // if

  		 m_AlertsUpdated = true;
  	  	 // m_SelectedEmailRow is a view row, so it is converted before removal.
  	  	 m_EmailTableModel.removeRow(m_EmailTable.convertRowIndexToModel(m_SelectedEmailRow));
  	     m_EmailAddressTextField.setText(""); //$NON-NLS-1$
  	     m_EmailAddr = ""; //$NON-NLS-1$

  		 // After a removal, the first view row is selected, and through the selection listener
  		 // this refills the address field. When the table is empty, focus returns to the cleared
  		 // field.
  		 if (m_EmailTable.getRowCount() > 0) {
  			m_SelectedEmailRow=0;
  			m_EmailTable.requestFocus();
		  	try {
		  		// setRowSelectionInterval throws IllegalArgumentException for a row outside the
		  		// table. That is logged, and the selection is left as it is.
		  		m_EmailTable.setRowSelectionInterval(0, 0);
		  	} catch (IllegalArgumentException exception) {
		  		TRACE.println(Level.SEVERE, "Error while trying to select row: 0 in the Email table.\n" + exception); //$NON-NLS-1$
		  	} // try-catch
  		 } else {
  		    m_EmailAddressTextField.requestFocus();
  		 } // if-else
  	  } // deleteEmailAlert()

  	/*-------------------------------------------------------------------------*/

    private void validateEmailAlert() {
      	   SMTPTestNotifyComplete     smtpTestNotifyComplete = null;
      	   SMTPMsgPackager            messagePackager = new SMTPMsgPackager();
      	   Vector<SMTPAlertSetting>        recipients = new Vector<SMTPAlertSetting>();
      	   String                     recipientEmailAddress;
      	   String                     senderEmailAddress;
      	   String                     serverName;
      	   Object[]                   emailString = new Object[1];

      	   // Relies on m_SelectedEmailRow naming a row. The listeners enable the Validate button
      	   // only where they found a selected row.
      	   recipientEmailAddress = m_EmailTableModel.getValueAt(m_EmailTable.convertRowIndexToModel(m_SelectedEmailRow), 0).toString();
      	   senderEmailAddress = m_MailSenderAddressJTextField.getText();
      	   // The sender goes through the same format rules and messages as a recipient address. An
      	   // invalid sender stops the test here.
      	   if (isEmailValid(senderEmailAddress, m_MailSenderAddressJTextField)) {
	    	   messagePackager.setFromAddressString(senderEmailAddress);
	    	   serverName = m_MailServerNameJTextField.getText();

	    	   // An empty server name shows the same unknown-host message as a name that does not
	    	   // resolve.
	    	   if (serverName == null || (serverName.length() == 0)) {
	    		   displayMailServerError();
	    		   return;
	    	   } // if

	    	   try {
	    		   // The server name, "host" or "host:port", is resolved here, and an unknown host
	    		   // stops the test with an error pointing to the server field.
	    		   messagePackager.setMailServerIP(AlertManager.toSocketAddress(serverName, AlertManager.SMTP_PORT).getAddress());
	    	   } catch (UnknownHostException uhe) {
	    		   displayMailServerError();
	    		   return;
	    	   } // catch

	    	   // The test goes to a new setting built from the row's address alone.
	    	   recipients.addElement(new SMTPAlertSetting(recipientEmailAddress));
	    	   messagePackager.setAlertSettings(recipients);
	    	   messagePackager.setNodeName(m_NodeNameStr);
	    	   messagePackager.setAlertTimeStampString(m_AlertManager.getAlertSentTime(false));
	    	   messagePackager.setEmailTimeStamp(m_AlertManager.getAlertSentTime(true));
	    	   messagePackager.setAlertMessage(Resource.getString("ALERT_TEST_MESSAGE")); //$NON-NLS-1$
	    	   emailString[0] = recipientEmailAddress;
	    	   // The box text names the recipient through the ALERT_TEST_MESSAGE_SENT pattern.
	    	   m_SMTPMessageBox = new MessageBox(m_Parent, Resource.getString("ALERT_TEST_MESSAGE_SENT_TITLE"), //$NON-NLS-1$
	    		   MessageFormat.format(Resource.getString("ALERT_TEST_MESSAGE_SENT"), emailString), //$NON-NLS-1$
	    		   3, 4, 10);
	    	   // The completion object receives the parent window, this panel and the box. It is
	    	   // handed to the thread, which also receives the server text read from the field
	    	   // again.
	    	   smtpTestNotifyComplete = new SMTPTestNotifyComplete(m_Parent, this, m_SMTPMessageBox);
	    	   m_SMTPTestNotifyThread = new SMTPTestNotifyThread(messagePackager, smtpTestNotifyComplete,
	    			   m_AlertManager,  m_MailServerNameJTextField.getText());
	    	   // Starting the thread from windowOpened means it cannot begin before the box has
	    	   // opened. A Java thread can be started only once, which is why each run builds a
	    	   // new one.
	    	   m_SMTPMessageBox.addWindowListener(new WindowAdapter() {
	    		   public void windowOpened(WindowEvent event) {
	    			   m_SMTPTestNotifyThread.start();
	    		   } // windowOpened(...)
	    	   });

	    	   m_SMTPMessageBox.setVisible(true);
	    	   try {
	    		  // Selects the same view row again after the box is shown. An out-of-range row is
	    		  // logged instead of thrown.
	    		  m_EmailTable.setRowSelectionInterval(m_SelectedEmailRow, m_SelectedEmailRow);
	    	   } catch (IllegalArgumentException exception) {
	    		   TRACE.println(Level.SEVERE, "Error while trying to select row: " + m_SelectedEmailRow + " in the Email table.\n" + exception); //$NON-NLS-1$ //$NON-NLS-2$
	    	   } // try-catch
      	   } // if
      }// validateEmailAlert()

 	/*-------------------------------------------------------------------------*/
      protected SMTPSettingsTableModel getSMTPTableModel() {
         // Returns the same model object the table uses.
         return m_EmailTableModel;
      } // getSMTPTableModel()

 	/*-------------------------------------------------------------------------*/
      protected class SMTPSettingsTableModel extends AbstractObjectsTableModel<SMTPAlertSetting> {
         /**
          * Model column indexes. ADDRESS_COLUMN is 0, which is why other code in the panel reads
          * the address with a literal 0.
          */
         public static final int ADDRESS_COLUMN = 0;
         public static final int INFORMATION_TO_INCLUDE_COLUMN = 1;
         public static final int FREQUENCY_COLUMN = 2;
         public static final int NUMBER_OF_COLUMNS = 3;

         /*---------------------------------------------------------------------*/
         public SMTPSettingsTableModel() {
            super();
         } //SMTPSettingsTableModel

         /*---------------------------------------------------------------------*/
         public String getColumnName(int column) {
            switch (column) {
               case ADDRESS_COLUMN:
                  return Resource.getString("EMAIL_ALERTS_ADDRESS_COLUMN_HEADER"); //$NON-NLS-1$
               case INFORMATION_TO_INCLUDE_COLUMN:
                  return Resource.getString("EMAIL_ALERTS_INFORMATION_COLUMN_HEADER"); //$NON-NLS-1$
               case FREQUENCY_COLUMN:
                  return Resource.getString("EMAIL_ALERTS_FREQUENCY_COLUMN_HEADER"); //$NON-NLS-1$
               default:
                  // A column outside the three gets an empty header.
                  return new String();
            } // switch
         } // getColumnName

         /*---------------------------------------------------------------------*/
         public boolean containsAddress(String address) {
        	 // Scans the model rows in order and stops at the first address equal to the given
        	 // one, ignoring case. An empty model returns false.
        	 for (int i = 0; i < getRowCount(); i++) {
        		 if (((String)getValueAt(i, 0)).compareToIgnoreCase(address) == 0) {
        			 return true;
        		 }
        	 } //for

        	 return false;
         }//containsAddress(...)

         /*---------------------------------------------------------------------*/
        public SMTPAlertSetting getSMTPAlertSettingAt(int row) {
  		   // A row at or past the row count gives null, and setValueAt then skips its write.
  		   if (row < getRowCount()) {
  		      return getObjectAtRow(row);
  		   } // if
  		   return null; // silent error, should not be here
  	    } // getSMTPAlertSettingAt(...)

        /*---------------------------------------------------------------------*/
        public boolean isCellEditable(int row, int column) {
           Integer itemValue;

           // The address column is never editable in place, and the include column always is. The
           // frequency column is editable only while the row's include value is not 100. Any other
           // column index returns true.
           if (column == ADDRESS_COLUMN) {
              return false;
           } else if (column == INFORMATION_TO_INCLUDE_COLUMN) {
              return true;
           } else if (column == FREQUENCY_COLUMN) {
              itemValue = (Integer)getValueAt(row, SMTPSettingsTableModel.INFORMATION_TO_INCLUDE_COLUMN);

              if (itemValue.intValue() == 100) {
                 return false;
              } // if
           } // if-else

           return true;
        } // isCellEditable(...)

        /*---------------------------------------------------------------------*/
 		protected Object getColumnAt(SMTPAlertSetting tableEntry, int columnNumber) {
 			switch (columnNumber) {
 			   case ADDRESS_COLUMN:
 			      return tableEntry.getDestination();
 			   case INFORMATION_TO_INCLUDE_COLUMN:
 			      // The ints are boxed as Integer, so they compare equal to the Integer choices of
 			      // the combo box editors and renderers.
 			      return new Integer(tableEntry.getInformationToInclude());
 			   case FREQUENCY_COLUMN:
 			      return new Integer(tableEntry.getNotificationFrequency());
 			   default:
 			      return null;
 			}//switch(...)
 		} // getColumnAt(...)

        /*---------------------------------------------------------------------*/
        public int getColumnCount() {
           return NUMBER_OF_COLUMNS;
        } // getColumnCount()

        /*---------------------------------------------------------------------*/
        public void setValueAt(Object aValue, int row, int column) {
        	SMTPAlertSetting       setting = getSMTPAlertSettingAt(row);
        	int                    includeValue;
        	MessagePanel           messagePanel;

           // Set on every call, before the null checks, so a call that stores nothing still counts
           // as a change.
           m_AlertsUpdated = true;

           // Setting the data
           if (aValue != null && setting != null) {
              switch (column) {
              case ADDRESS_COLUMN:
                 setting.setEmailAddress(aValue);
                 break;
              case INFORMATION_TO_INCLUDE_COLUMN:
                 includeValue = ((Integer)aValue).intValue();

                 // Display a warning the first time the support bundle option is selected
                 // while not all arrays allow support bundle collection.
                 if (!m_SupportBundleWarningDisplayed && (includeValue == 102) &&
                    !m_DomainNode.doAllArraysAllowSupportBundleCollection()) {
                	m_SupportBundleWarningDisplayed = true;
                	messagePanel = new MessagePanel(Resource.getString("EMAIL_ALERT_SETTING_WARNING_TITLE"), //$NON-NLS-1$
                		Resource.getString("EMAIL_ALERT_SETTING_WARNING_TEXT"), //$NON-NLS-1$
                		2, DialogPanel.ButtonOption.OK);
                	messagePanel.setDefaultButton(DialogPanel.OK_LABEL);
                	messagePanel.showDialog(m_Parent, true);
                 } // if

                 // The value is stored whether or not the warning was shown.
                 setting.setInformationToInclude(includeValue);
                 break;
              case FREQUENCY_COLUMN:
                 setting.setNotificationFrequency(((Integer)aValue).intValue());
                 break;
              } //switch
              // Notify listeners that the cell has changed
              fireTableChanged(new TableModelEvent(this, row, row, column));
           } // if
        } //setValueAt(...)
     } // Inner Class SMTPSettingsTableModel

    /*-------------------------------------------------------------------------*/
    public void refresh() {
    	// Later calls do nothing, so the initial focus is set just once.
    	if (!m_InitialFocusSet) {
    	   setInitialFocus();
    	   m_InitialFocusSet = true;
    	}//if
     } //refresh()

    /*-------------------------------------------------------------------------*/

    private void setInitialFocus() {
    	// With rows, selecting cell (0, 0) fires the selection listener. It fills the address
    	// field from the first view row and enables Replace, Delete and Validate. With no rows,
    	// the address field gets focus.
    	if (m_EmailTableModel.getRowCount() > 0) {
    		m_EmailTable.changeSelection(0, 0, false, false);
    	} else {
    		m_EmailAddressTextField.requestFocus();
    	}//if
    } //setInitialFocus()

    /*-------------------------------------------------------------------------*/
    private class AlertDialogButtonListener implements ActionListener {

    	public void actionPerformed(ActionEvent event) {
    		Object                     object = event.getSource();

    		// Picks the action by comparing the event source with each button by identity.
    		if (object == m_EmailAddButton) {
    		   addEmailAlert();
    		} else if (object == m_EmailReplaceButton) {
    		   replaceEmailAlert();
    		} else if (object == m_EmailDeleteButton) {
    		   deleteEmailAlert();
    		} else if (object == m_EmailValidateButton) {
    			validateEmailAlert();
    		} //if

    	} //actionPerformed(...)
    } //class AlertDialogButtonListener

    /*-------------------------------------------------------------------------*/
   private class AlertUIKeyListener extends KeyAdapter {

	   public void keyReleased(KeyEvent event) {
		  String                     keyString = ""; //$NON-NLS-1$
		  int                        selectedRow = 0;
		  int                        selectedColumn = 0;
		  TableColumn                tablecolumn = null;
		  DefaultCellEditor          defaultCellEditor = null;
		  JComboBox                  combobox  = null;
		  Object                     source;

		  source = event.getSource();

		  // Read when the key is released, so the branches below see the selection after the key
		  // took effect.
		  selectedRow = m_EmailTable.getSelectedRow();
		  selectedColumn = m_EmailTable.getSelectedColumn();

		  // Only the include and frequency columns have combo box editors. For the address column,
		  // or with no selected column, combobox stays null.
		  if (selectedColumn == SMTPSettingsTableModel.INFORMATION_TO_INCLUDE_COLUMN) {
  		     tablecolumn = m_EmailTable.getColumnModel().getColumn(SMTPSettingsTableModel.INFORMATION_TO_INCLUDE_COLUMN);
		  } else if (selectedColumn == SMTPSettingsTableModel.FREQUENCY_COLUMN) {
  			 tablecolumn = m_EmailTable.getColumnModel().getColumn(SMTPSettingsTableModel.FREQUENCY_COLUMN);
		  }//if

		  if (tablecolumn != null) {
			  defaultCellEditor = (DefaultCellEditor)tablecolumn.getCellEditor();

			  if (defaultCellEditor != null) {
				  combobox =  (JComboBox)defaultCellEditor.getComponent();
			  }//if
	      } //if

		  // Handles events from the table or from the active column's editor combo box. The
		  // address field is handled in the last branch.
		  if (source == m_EmailTable || source == combobox) {
		     // Space on an editable cell opens the editor's popup and remembers its index. A
		     // second space while the popup shows puts that index back and returns focus to the
		     // table.
		     if ((event.getKeyCode() == KeyEvent.VK_SPACE) &&
			  (m_EmailTable.isCellEditable(selectedRow, selectedColumn))) {
			    if (!combobox.isPopupVisible()) {
			    	combobox.requestFocus();
			    	combobox.setPopupVisible(true);
			    	m_EmailTableComboBoxIndex = combobox.getSelectedIndex();
			    } else {
			    	combobox.setSelectedIndex(m_EmailTableComboBoxIndex);
			    	m_EmailTable.requestFocus();
			    } //if-else
		     } //if

		     // While the combo box is the source, Down and Up keep the tracked index between 0 and
		     // the item count minus 1. With three items and index 2, Down leaves it at 2; with
		     // index 0, Up leaves it at 0.
		     if ((source == combobox) && (event.getKeyCode() == KeyEvent.VK_DOWN)) {
		    	if (m_EmailTableComboBoxIndex < (combobox.getItemCount() - 1)) {
		    		m_EmailTableComboBoxIndex = m_EmailTableComboBoxIndex + 1;
		    	}//if
		     } else if ((source == combobox) && (event.getKeyCode() == KeyEvent.VK_UP)) {
		    	 if ((m_EmailTableComboBoxIndex > 0)
		    		 && (m_EmailTableComboBoxIndex <= combobox.getItemCount())) {
		    		 m_EmailTableComboBoxIndex = m_EmailTableComboBoxIndex - 1;
		    	 }//if
		     } else if ((event.getKeyCode() == KeyEvent.VK_UP) || (event.getKeyCode() == KeyEvent.VK_DOWN)) {
	    		 if (selectedRow == -1) {
		    		  return;
		    	  } //if

		    	  // Reselect the row the navigation keys moved to
		    	  try {
		    		  m_EmailTable.setRowSelectionInterval(selectedRow, selectedRow);
		    	  } catch (IllegalArgumentException exception) {
		    		  TRACE.println(Level.SEVERE, "Error while trying to select row: " + selectedRow + " in the Email table.\n" + exception); //$NON-NLS-1$ //$NON-NLS-2$
				  } //try-catch
		     }//if-else
		  } else if (source == m_EmailAddressTextField) {
		     // An empty table counts as no selection.
		     selectedRow = m_EmailTable.getRowCount() > 0 ? m_EmailTable.getSelectedRow() : -1;
		     keyString = m_EmailAddressTextField.getText().trim();

		     // With no selected row, only Add follows the text: it is enabled when the trimmed
		     // text is not empty, and the other three are off. With a selected row, only Add
		     // changes, so Replace, Delete and Validate keep their state.
		     if (selectedRow == -1) {
  		        if (keyString.length() == 0) {
  		           m_EmailValidateButton.setEnabled(false);
  		           m_EmailDeleteButton.setEnabled(false);
  		           m_EmailReplaceButton.setEnabled(false);
  		           m_EmailAddButton.setEnabled(false);
	  		     } else {
	  		        m_EmailAddButton.setEnabled(true);
	  		        m_EmailReplaceButton.setEnabled(false);
	  		        m_EmailDeleteButton.setEnabled(false);
	  		        m_EmailValidateButton.setEnabled(false);
	  		     } // if-else
		     } else {
		        if (keyString.length() == 0) {
		           m_EmailAddButton.setEnabled(false);
		        } else {
		           m_EmailAddButton.setEnabled(true);
		        } //if
	         } //if-else
		     // The text field branch also updates the shared selected row.
		     m_SelectedEmailRow = selectedRow;
		  } //if-else

	   } //keyReleased(...)
   } // Inner Class AlertUIKeyListener

   private class AlertUITextFocusListener extends FocusAdapter {

	   public void focusGained(FocusEvent focusEvent) {
		   JComboBox                  jbox = null;

		   if (focusEvent.getSource() == m_MailSenderAddressJTextField ||
				   focusEvent.getSource() == m_MailServerNameJTextField ||
				   focusEvent.getSource() == m_EmailAddressTextField) {

			  // Captured only while m_EmailAddr is empty. The first text seen on focus stays until
			  // an add, replace or delete clears it.
			  if (m_EmailAddr.length() == 0 && focusEvent.getSource() == m_EmailAddressTextField) {
				  m_EmailAddr = m_EmailAddressTextField.getText().trim();
			  } //if

			  // Focus on any of the three text fields with no table selection turns off Delete,
			  // Validate and Replace. Add keeps the state the key listener gave it.
			  if (m_EmailTable.getSelectedRowCount() == 0) {
				  m_EmailDeleteButton.setEnabled(false);
				  m_EmailValidateButton.setEnabled(false);
				  m_EmailReplaceButton.setEnabled(false);
			  } //if
		   } else if (focusEvent.getSource() == m_EmailTable || focusEvent.getSource() instanceof JComboBox) {
			  // Focus on the table or on any combo box, the editors included, updates the shared
			  // row and sets the buttons to match.
			  m_SelectedEmailRow = m_EmailTable.getSelectedRow();

		      if (m_SelectedEmailRow != -1) {
		  		  m_EmailDeleteButton.setEnabled(true);
		  		  m_EmailValidateButton.setEnabled(true);
		    	  m_EmailReplaceButton.setEnabled(true);
		    	  m_EmailAddButton.setEnabled(false);

		    	  m_EmailTable.changeSelection(m_SelectedEmailRow, 0, true, false);
		    	  m_EmailTable.changeSelection(m_SelectedEmailRow, 0, true, false);
		      } else {
		    	  m_EmailDeleteButton.setEnabled(false);
		    	  m_EmailValidateButton.setEnabled(false);
		      } //if-else

		      if (focusEvent.getSource() instanceof JComboBox) {
		    	  jbox = (JComboBox) focusEvent.getSource();
			      // Seeds the index that the key listener moves with Up and Down.
			      m_EmailTableComboBoxIndex = jbox.getSelectedIndex();
		      } //if
		   } //if-else
	   } //focusGained(...)
   } //class AlertUITextFocusListener

   /*-------------------------------------------------------------------------*/
   /**
	 * IncludeRenderer draws the Information To Include values in the combo
	 * box list.
	 */
	private class IncludeRenderer extends JLabel implements ListCellRenderer {

		public IncludeRenderer() {
			super();
			// Opaque so that the background colours set below get painted. One label instance is
			// reused for every item.
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// The text comes from SMTPAlertSetting for the Integer item, and the colours follow
			// the list's selection state.
			setText(SMTPAlertSetting.getInformationToIncludeStringFor((Integer)value));

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}//if-else

			return this;
		}
	} // Inner class IncludeRenderer

    /*-------------------------------------------------------------------------*/
	/**
	 * FrequencyRenderer draws the Notification Frequency values in the combo
	 * box list.
	 */
	private class FrequencyRenderer extends JLabel implements ListCellRenderer {

		public FrequencyRenderer() {
			super();
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
			// Same scheme as IncludeRenderer, with the text taken from the frequency lookup.
			setText(SMTPAlertSetting.getNotificationFrequencyStringFor((Integer)value));

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}//if-else

			return this;
		}
	} // Inner class FrequencyRenderer

    /*-------------------------------------------------------------------------*/

    private class EmailListSelectionListener implements ListSelectionListener {

    	public void valueChanged(ListSelectionEvent event) {
    		String                     fillString = null;

            // Skips events while the selection is still adjusting, and events with an empty table
            // or no selected row. Clearing the selection therefore leaves the field and buttons as
            // they are.
            if (!event.getValueIsAdjusting() && m_EmailTable.getRowCount() > 0 &&
                m_EmailTable.getSelectedRow() >= 0) {
    		   m_SelectedEmailRow = m_EmailTable.getSelectedRow();
    		   // The view row is converted because the table may be sorted.
    		   fillString = m_EmailTableModel.getValueAt(m_EmailTable.convertRowIndexToModel(m_SelectedEmailRow), 0).toString();
    		   m_EmailAddressTextField.setText(fillString);
    		   // A selected row allows Replace, Delete and Validate, while Add waits until the key
    		   // listener sees new text.
    		   m_EmailReplaceButton.setEnabled(true);
    		   m_EmailAddButton.setEnabled(false);
    		   m_EmailDeleteButton.setEnabled(true);
    		   m_EmailValidateButton.setEnabled(true);
    		} //if

    	} //valueChanged

    } //class EmailListSelectionListener

    /*-------------------------------------------------------------------------*/
    /**
     * A specialized column cell renderer for Information To Include
     */
    private class IncludeCellRenderer extends JComboBox implements TableCellRenderer {

    	public IncludeCellRenderer(Vector<Integer> comboBoxValues) {
    		// Built from the same choice Vector as the editor, so setSelectedItem below looks the
    		// cell's value up among those choices.
    		super(comboBoxValues);
    		setRenderer(new IncludeRenderer());
    	}//IncludeCellRenderer

    	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
    		boolean hasFocus, int row, int column) {
    		setSelectedItem(value);

    		if (isSelected) {
    			// Colours come from UIManager system colour keys, not from the table's own
    			// selection colours.
    			setBackground(UIManager.getColor("textHighlight")); //$NON-NLS-1$
    			setForeground(UIManager.getColor("textHighlightText")); //$NON-NLS-1$
    		} else {
    			setBackground(UIManager.getColor("window")); //$NON-NLS-1$
    			setForeground(UIManager.getColor("textText")); //$NON-NLS-1$
    		} //if-else

    		if (hasFocus) {
    			// The focused cell gets the look-and-feel focus border, and other cells get the
    			// one-pixel empty border.
    			setBorder(SELECTED_CELL_BORDER);
    		} else {
    			setBorder(UNSELECTED_CELL_BORDER);
    		} //if-else

    		return this;
    	} //getTableCellRendererComponent

    } //class IncludeCellRenderer

    /*-------------------------------------------------------------------------*/

    /**
	 * A specialized column cell renderer for Notification Frequency
     */
    private class FrequencyCellRenderer extends JComboBox implements TableCellRenderer {

    	public FrequencyCellRenderer(Vector<Integer> comboBoxValues) {
    		// Same construction as IncludeCellRenderer, with the frequency choices and the
    		// frequency text renderer.
    		super(comboBoxValues);
    		setRenderer(new FrequencyRenderer());
    	} // FrequencyCellRenderer

    	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
    		boolean hasFocus, int row, int column) {
    		setSelectedItem(value);

            // A disabled combo box marks frequency cells whose row has include value 100. The
            // view row is turned into the model row, since the table may be sorted.
            if (m_EmailTableModel.isCellEditable(table.convertRowIndexToModel(row), column)) {
               setEnabled(true);
            } else {
               setEnabled(false);
            } // if-else

    		// Selection colours and focus borders follow the same rules as in IncludeCellRenderer.
    		if (isSelected) {
    			setBackground(UIManager.getColor("textHighlight")); //$NON-NLS-1$
    			setForeground(UIManager.getColor("textHighlightText")); //$NON-NLS-1$
    		} else {
    			setBackground(UIManager.getColor("window")); //$NON-NLS-1$
    			setForeground(UIManager.getColor("textText")); //$NON-NLS-1$
    		} //if-else

    		if (hasFocus) {
    			setBorder(SELECTED_CELL_BORDER);
    		} else {
    			setBorder(UNSELECTED_CELL_BORDER);
    		} //if-else

    		return this;
    	} //getTableCellRendererComponent

    } //class FrequencyCellRenderer

    /**
     * Shared by the empty-name and unknown-host cases in validateEmailAlert. Closing the message
     * returns focus to the mail server panel's server field.
     */
    private void displayMailServerError()  {
    	MessagePanel messagePanel =  new MessagePanel(Resource.getString("ALERT_GLOBAL_SETTINGS_TITLE"), //$NON-NLS-1$
    		Resource.getString("SMTP_MAILSERVER_UNKNOWNHOST"), //$NON-NLS-1$
    		2, DialogPanel.ButtonOption.OK);
    	messagePanel.setDefaultButton(DialogPanel.OK_LABEL);
    	messagePanel.addDialogPanelListener(new DialogPanelListener() {
   	        public void panelClosed(DialogPanelEvent event) {
	           m_MailServerNameJTextField.requestFocus();
		    }
    	});

    	messagePanel.showDialog(m_Parent, true);
    } //displayMailServerError()

   /*-------------------------------------------------------------------------*/
   /** Reference to the MailServerName JTextField */
   private JTextField                m_MailServerNameJTextField;

   /** Reference to the MailSender JTextField */
   private JTextField                m_MailSenderAddressJTextField;

   /**
    * Needs some text, '@', more text, a dot and one or more lower-case letters up to the end.
    * isEmailValid also requires exactly one '@' before applying it.
    */
   private static final String VALID_EMAIL_PATTERN = ".+@.+\\.[a-z]+"; //$NON-NLS-1$

} // Outer Class AlertUIEmailPanel
