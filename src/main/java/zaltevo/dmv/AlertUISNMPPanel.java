package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.DataStoreException;
import zaltevo.v1086api28.shared.FixedLengthDocument;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.wizard.DialogPanel;
import zaltevo.v1086api28.shared.wizard.LayoutUtilities;
import zaltevo.v1086api28.shared.wizard.MessagePanel;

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
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is a sub panel that handles all the information pertaining SNMP configuration.
 *
 */
public class AlertUISNMPPanel extends JPanel implements ActionListener
{
    //
    // Constants
    //
    protected final static String PUBLIC_COMM = "public";
    protected final static int SNMP_DESTINATION_TEXT_LENGTH = 50;
    protected final static int SNMP_COMMUNITY_TEXT_LENGTH = 20;
    protected final static int SNMP_SCROLL_PANE_WIDTH = 400;
    protected final static int SNMP_SCROLL_PANE_HEIGHT = 100;

    //
    // Attributes
    //
    protected JButton m_SNMPAddButton;
    protected JButton m_SNMPReplaceButton;
    protected JButton m_SNMPDeleteButton;
    protected JButton m_SNMPValidateButton;
    protected JTextField m_SNMPCommunityTextField;
    protected JTextField m_SNMPDestinationTextField;
    protected JTable m_SNMPTable;

    private String m_NodeNameStr = null;
    private boolean m_AlertsUpdated = false;
    /**
     * When true, the next selection event does not copy the row into the text fields.
     */
    private boolean m_NoTextFieldUpdate = false;
    private DomainNode m_DomainNode;
    private Window m_Parent;
    private AlertManager m_AlertManager;
    private SNMPTableModel m_SNMPTableModel;
    private ListSelectionModel m_SNMPListSelectionModel;
    /**
     * These hold the trimmed field values used as the baseline for detecting edits. "" means no
     * baseline has been captured yet.
     */
    private String m_OriginalCommunityText = "";
    private String m_TrapDest = "";
    private Vector m_SNMPDestV = new Vector();
    private Hashtable m_SNMPContents = new Hashtable(); //the contents handed to SNMPTestNotifyThread
    private MessageBox m_SNMPMessageBox = null;
    /**
     * -1 means no row is selected.
     */
    private int m_SelectedSNMPRow = -1;
    /**
     * This stays true unless setCancelledByUser(false) is called, and it is set back to true after
     * every close of the validation box.
     */
    private boolean m_CancelledByUser = true;
    private boolean m_InitialFocusSet = false;

    /**
     * This constructor builds the SNMP alert panel.
     *
     * @param parent - the parent window.
     * @param domainNode - the device that is selected in the domain tree.
     * @param alertManager - the main AlertManager class, used for interactions with the data store.
     */
    public AlertUISNMPPanel(Window parent, DomainNode domainNode, AlertManager alertManager)
    {
        Object args[] = new Object[1];

        m_Parent = parent;
        m_DomainNode = domainNode;
        m_AlertManager = alertManager;
        // Type 0 shows the ALL_DEVICES text, type 1 formats the node name into ALERTS_HOST, and
        // any other type shows the bare node name.
        switch(m_DomainNode.getNodeType())
        {
            case 0 :
            {
                m_NodeNameStr = SalsaResource.getString("ALL_DEVICES");
                break;
            }
            case 1 :
            {
                args[0] = m_DomainNode.getName();
                m_NodeNameStr = MessageFormat.format(SalsaResource.getString("ALERTS_HOST"), args);
                break;
            }
            default:
            {
                m_NodeNameStr = m_DomainNode.getName();
            }
        }

        initComponents();
        setupListeners();
    }

    /**
     * Set the cancelled by user boolean value.
     *
     * @param cancelFlag - determines if the user clicks cancel.
     */
    public void setCancelledByUser(boolean cancelFlag)
    {
        m_CancelledByUser = cancelFlag;
    }

    /**
     * Stores the SNMP alert settings in the data store if they were changed.
     *
     * @param flushData - a boolean to determine if the data needs to be flush to the data store.
     * @throws DataStoreException - thrown if there is a problem saving data to the data store.
     */
    public void saveData(boolean flushData) throws DataStoreException
    {
        // Only add, replace and delete set this flag; validation never does. With the flag unset,
        // nothing is written and nothing is flushed.
        if(m_AlertsUpdated)
        {
            if(Trace.isTracing(43))
            {
                Trace.println(43, "Setting SNMP alert values in the datastore.");
            }

            // The whole SNMP setting list is rebuilt from the table rows and replaces the node's
            // settings. With zero rows, an empty array is stored.
            SNMPAlertSetting[] updatedAlerts = new SNMPAlertSetting[m_SNMPTableModel.getRowCount()];
            
            for(int i = 0; i < m_SNMPTableModel.getRowCount(); i++)
            {
                updatedAlerts[i] = new SNMPAlertSetting(m_SNMPTableModel.getAlert(i));
            }
            
            m_DomainNode.setSNMPAlertSettings(updatedAlerts);

            // The node provider is flushed only when flushData is true.
            if(flushData)
            {
                AlertManager.m_NodeProvider.flush();
            }
        }

    }

    /**
     * Return the state of the data changed flag.
     *
     * @return boolean
     */
    public boolean isDataChanged()
    {
        return(m_AlertsUpdated);
    }

    /**
     * Listener function to handle all the button events.
     *
     * @param event - information about the event.
     */
    public void actionPerformed(ActionEvent event)
    {
        Object object = event.getSource();

        if(object == m_SNMPAddButton)
        {
            addSNMPAlert();
        }
        else if(object == m_SNMPReplaceButton)
        {
            replaceSNMPAlert();
        }
        else if(object == m_SNMPDeleteButton)
        {
            deleteSNMPAlert();
        }
        else if(object == m_SNMPValidateButton)
        {
            validateSNMPAlert();
        }

    }

    /**
     * Sets the initial focus on the panel.  This is only done once.
     */
    public void refresh()
    {
        // Focus is set only on the first refresh; later calls do nothing.
        if(m_InitialFocusSet == false)
        {
            setInitialFocus();
            m_InitialFocusSet = true;
        }
    }

    /**
     * Set the initial focus on the panel.  If the table is empty, set the focus on the community
     * text field, else set it on the first item in the table.
     */
    private void setInitialFocus()
    {
        // changeSelection fires the selection listener, which fills both text fields from row 0.
        if(m_SNMPTableModel.getRowCount() > 0)
        {
            m_SNMPTable.changeSelection(0,0,false,false);
        }
        else
        {
            m_SNMPCommunityTextField.requestFocus();
        }
    }

    /**
     * Build the JTable for the SNMP settings.
     *
     * @return JScrollPane - a scroll pane that has a table inside it.
     */
    protected JScrollPane buildSNMPTable()
    {
        // The destination vector must be filled before the table model is built on it below.
        callGetAlertSettings();

        m_SNMPTableModel = new SNMPTableModel(m_SNMPDestV);
        m_SNMPTable = new JTable(m_SNMPTableModel)
        {
            // Returning false lets Tab and Shift+Tab move focus out of the table instead of
            // between its cells.
            public boolean isManagingFocus()
            {
                return(false);
            }
        };

        m_SNMPTable.setShowGrid(false);
        m_SNMPTable.setRowSelectionAllowed(true);
        m_SNMPTable.setColumnSelectionAllowed(false);
        m_SNMPTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_SNMPListSelectionModel = m_SNMPTable.getSelectionModel();
        m_SNMPListSelectionModel.addListSelectionListener(new SNMPListSelectionListener());

        JScrollPane SNMPScrollPane = new JScrollPane(m_SNMPTable);
        SNMPScrollPane.setPreferredSize(new Dimension(SNMP_SCROLL_PANE_WIDTH, SNMP_SCROLL_PANE_HEIGHT));
        SNMPScrollPane.setMinimumSize(SNMPScrollPane.getPreferredSize());
        SNMPScrollPane.setMaximumSize(SNMPScrollPane.getPreferredSize());
        SNMPScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        SNMPScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        return(SNMPScrollPane);
    }

    /**
     * Layout the SNMP panel components.
     */
    protected void initComponents()
    {
        //
        // Used to determine the node name.
        //
        Object arguments[] = new Object[1];

        //
        // The outer panel will use a GridBagLayout, and the button panel will use
        // a FlowLayout.  The FlowLayout will allow us to more easily spread out all
        // the buttons in the panel.
        //
        setLayout(new GridBagLayout());

        //
        // Node name label.
        //
        arguments[0] = m_NodeNameStr;
        JLabel snmpNodeNameLabel = new JLabel(MessageFormat.format((SalsaResource.getString("ALERTS_FOR")), arguments));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(10,20,0,20);
        add(snmpNodeNameLabel, gbc);
        
        //
        // SNMP configuration note.
        //
        JLabel configureAlertsNoteLabel = new JLabel(Resource.getString("CONFIGURE_ALERTS_SNMP_NOTE"));
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(10,20,0,20);
        add(configureAlertsNoteLabel, gbc);

        //
        // Configured SNMP addresses label.
        //
        JLabel snmpTableLabel = new JLabel(SalsaResource.getString("CONFIGURED_SNMP_ADDRESS"));
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(10,20,0,20);
        add(snmpTableLabel, gbc);

        JScrollPane snmpScrollPane = buildSNMPTable();
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(3,20,10,20);
        add(snmpScrollPane, gbc);
        snmpTableLabel.setDisplayedMnemonic(SalsaResource.getChar("SNMP_CONFIGURED_ALERTS_MNEMONIC"));
        snmpTableLabel.setLabelFor(m_SNMPTable);

        //
        // Community name label.
        //
        JLabel snmpCommunityNameLabel = new JLabel(SalsaResource.getString("COMMUNITY_NAME"));
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(5,20,0,20);
        add(snmpCommunityNameLabel, gbc);

        m_SNMPCommunityTextField = new JTextField();
        // The document is built with SNMP_COMMUNITY_TEXT_LENGTH (20). The destination document
        // below uses SNMP_DESTINATION_TEXT_LENGTH (50).
        m_SNMPCommunityTextField.setDocument(new FixedLengthDocument(SNMP_COMMUNITY_TEXT_LENGTH));
        m_SNMPCommunityTextField.setMargin(new Insets(0,3,0,0));
        snmpCommunityNameLabel.setDisplayedMnemonic(SalsaResource.getChar("COMMUNITY_LABEL_MNEMONIC"));
        snmpCommunityNameLabel.setLabelFor(m_SNMPCommunityTextField);

        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(3,20,10,20);
        // The community field starts as PUBLIC_COMM, the same default the add, replace and
        // validate paths use for a blank community.
        m_SNMPCommunityTextField.setText(PUBLIC_COMM);
        add(m_SNMPCommunityTextField, gbc);


        JLabel snmpDestinationLabel = new JLabel(SalsaResource.getString("TRAP_DESTINATION"));
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(5,20,0,20);
        add(snmpDestinationLabel, gbc);

        //Destination Address text field
        m_SNMPDestinationTextField = new JTextField();
        m_SNMPDestinationTextField.setDocument(new FixedLengthDocument(SNMP_DESTINATION_TEXT_LENGTH));
        m_SNMPDestinationTextField.setMargin(new Insets(0,3,0,0));
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(3,20,0,20);
        m_SNMPDestinationTextField.setText("");
        add(m_SNMPDestinationTextField, gbc);
        snmpDestinationLabel.setDisplayedMnemonic(SalsaResource.getChar("DESTINATION_LABEL_MNEMONIC"));
        snmpDestinationLabel.setLabelFor(m_SNMPDestinationTextField);

        //
        // Create the button panel and add the buttons.
        //
        JPanel snmpButtonsPanel = new JPanel();
        snmpButtonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,20, 12));
        m_SNMPAddButton = new JButton();
        m_SNMPAddButton.setMnemonic(SalsaResource.getChar("ALERT_ADD_BUTTON_MNEMONIC"));
        // All four buttons start disabled; the key and focus listeners enable them once the fields
        // hold text.
        m_SNMPAddButton.setEnabled(false);
        m_SNMPReplaceButton = new JButton();
        m_SNMPReplaceButton.setMnemonic(SalsaResource.getChar("ALERT_REPLACE_BUTTON_MNEMONIC"));
        m_SNMPReplaceButton.setEnabled(false);
        m_SNMPDeleteButton = new JButton();
        m_SNMPDeleteButton.setMnemonic(SalsaResource.getChar("ALERT_DELETE_BUTTON_MNEMONIC"));
        m_SNMPDeleteButton.setEnabled(false);
        m_SNMPValidateButton = new JButton();
        m_SNMPValidateButton.setMnemonic(SalsaResource.getChar("ALERT_VALIDATE_BUTTON_MNEMONIC"));
        m_SNMPValidateButton.setEnabled(false);

        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        // A weighty of 0 keeps the button row from taking spare vertical space.
        gbc.weighty = 0;
        gbc.insets = new Insets(10,20,10,20);

        snmpButtonsPanel.add(m_SNMPAddButton);
        snmpButtonsPanel.add(m_SNMPReplaceButton);
        snmpButtonsPanel.add(m_SNMPDeleteButton);
        snmpButtonsPanel.add(m_SNMPValidateButton);

        m_SNMPAddButton.setText(SalsaResource.getString("BUTTON_ADD"));
        m_SNMPDeleteButton.setText(SalsaResource.getString("BUTTON_DELETE"));
        m_SNMPReplaceButton.setText(SalsaResource.getString("BUTTON_REPLACE"));
        m_SNMPValidateButton.setText(SalsaResource.getString("BUTTON_VALIDATE"));

        //
        // The next function will allow the button names to be long and wrap to the next line.
        //
        LayoutUtilities.adjustAllPreferredSizesForLineWrap(this);

        //
        // Add the button panel to the outer panel.
        //
        add(snmpButtonsPanel, gbc);
    }

    /**
     * Called by buildSNMPTable, this function collects the SNMP destinations from the node's alert settings.
     */
    private void callGetAlertSettings()
    {
        int thisAlertType = 0;
        int alertIndex = 0;        

        AlertSetting[] originalAlertSettings = m_DomainNode.getAlertSettings();

        if( (originalAlertSettings != null) && (originalAlertSettings.length != 0) )
        {
            for(alertIndex = 0; alertIndex < originalAlertSettings.length; alertIndex++)
            {
                thisAlertType = originalAlertSettings[alertIndex].getType();
                // Only settings whose type is 1 are listed; all other types are skipped. A null or
                // empty array leaves the vector empty.
                if(thisAlertType == AlertSetting.SNMP_TYPE)
                {
                    // We push the AlertSetting destination into a Vector.
                    m_SNMPDestV.addElement(originalAlertSettings[alertIndex].getDestination());                    
                }
            }
        }
    }

    /**
     * Setup all the listeners for the panel.
     */
    private void setupListeners()
    {
        //
        // Setup all the listeners here.
        //
        m_SNMPAddButton.addActionListener(this);
        m_SNMPReplaceButton.addActionListener(this);
        m_SNMPDeleteButton.addActionListener(this);
        m_SNMPValidateButton.addActionListener(this);
        AlertUIKeyListener alertUIKeyListener = new AlertUIKeyListener();
        AlertUITableFocusListener alertUITableFocusListener = new AlertUITableFocusListener();
        AlertUITextFocusListener alertUITextFocusListener = new AlertUITextFocusListener();
        m_SNMPTable.addKeyListener(alertUIKeyListener);
        m_SNMPTable.addFocusListener(alertUITableFocusListener);
        m_SNMPCommunityTextField.addKeyListener(alertUIKeyListener);
        m_SNMPDestinationTextField.addKeyListener(alertUIKeyListener);
        m_SNMPCommunityTextField.addFocusListener(alertUITextFocusListener);
        m_SNMPDestinationTextField.addFocusListener(alertUITextFocusListener);
    }

    /**
     * Called when the user clicks the SNMP add button.  Adds the destination to the table.
     */
    private void addSNMPAlert()
    {
        // We know if we're in this method that we have made some modification to
        // the alerts configuration.
        //
        m_AlertsUpdated = true;
    	// The flag is set before any input is checked, so a blank destination or a rejected
    	// duplicate still counts as a change.
    	String communityName = m_SNMPCommunityTextField.getText();
    	communityName = communityName.trim();
        // A blank or all-space community defaults to PUBLIC_COMM.
        if(communityName.length() == 0) 
        {
        	//the default community name will be "public"
            communityName = PUBLIC_COMM;
            
        }
    	String trapDest = m_SNMPDestinationTextField.getText();
    	trapDest = trapDest.trim();
        
        // With a blank destination nothing is added, but the fields and buttons are still reset
        // below.
        if(trapDest.length() > 0)
        {
        	SNMPDestination destination = new SNMPDestination(communityName,trapDest);
            //
            // Test to see if the string we're adding to the table already exists.  If
            // it does, then throw a popup telling the user that the string already exists.
            //
            if (m_SNMPTableModel.contains(destination))
            {
            	m_SNMPCommunityTextField.requestFocus();
                MessagePanel messagePanel = new MessagePanel(Resource.getString("ALERT_SNMP_ALEADY_EXIST_TITLE"), Resource.getString("ALERT_SNMP_ALEADY_EXIST_TEXT"), 3, DialogPanel.ButtonOption.OK);
                messagePanel.showDialog(m_Parent, true);
                return;
            }

            m_SNMPTableModel.addSNMPAlert(destination);
        }

        //
        // Clear the selection if there is one, clear the text fields and towards the end of this method, we
        // should set the focus to the community text field.
        //
        m_SNMPListSelectionModel.clearSelection();
        // The fields go back to the default community, and the baselines are emptied so the next
        // focus captures fresh ones.
        m_SNMPCommunityTextField.setText(PUBLIC_COMM);
        m_OriginalCommunityText = "";
        m_SNMPDestinationTextField.setText("");
        m_TrapDest = "";
        m_SNMPCommunityTextField.requestFocus();
        m_SNMPValidateButton.setEnabled(false);
        m_SNMPDeleteButton.setEnabled(false);
        m_SNMPReplaceButton.setEnabled(false);
        m_SNMPAddButton.setEnabled(false);
    }

    /**
     * Called when the user clicks the SNMP replace button.  Replaces the selected row in the table with
     * what is inside the SNMP text field.
     */
    private void replaceSNMPAlert()
    {
        //
        // We know if we're in this method that we have made some modification to
        // the alerts configuration.
        //
        m_AlertsUpdated = true;
    	String communityName = m_SNMPCommunityTextField.getText();
    	communityName = communityName.trim();
        if(communityName.length() == 0) 
        {
        	//the default community name will be "public"
            communityName = PUBLIC_COMM;
        }
    	String trapDest = m_SNMPDestinationTextField.getText();
    	trapDest = trapDest.trim();
        
        // With no selected row, nothing is replaced, though m_AlertsUpdated has already been set.
        if(m_SelectedSNMPRow == -1)
        {
        	m_SNMPCommunityTextField.requestFocus();
            return;
        }

        if(trapDest.length() > 0)
        {
        	SNMPDestination destination = new SNMPDestination(communityName,trapDest);
            //
            // Test to see if the string we're adding to the table already exists.  If
            // it does, then throw a popup telling the user that the string already exists.
            //
            if (m_SNMPTableModel.contains(destination))
            {
            	m_SNMPCommunityTextField.requestFocus();
                MessagePanel messagePanel = new MessagePanel(Resource.getString("ALERT_SNMP_ALEADY_EXIST_TITLE"), Resource.getString("ALERT_SNMP_ALEADY_EXIST_TEXT"), 3, DialogPanel.ButtonOption.OK);
                messagePanel.showDialog(m_Parent, true);
                return;
            }

            // With a blank destination the selected row is left as it was.
            m_SNMPTableModel.replaceSNMPAlert(destination,m_SelectedSNMPRow);
        }

        //
        // Clear the selection if there is one, clear the text fields and towards the end of this method, we
        // should set the focus to the community text field.
        //
        m_SNMPListSelectionModel.clearSelection();
        m_SNMPCommunityTextField.setText(PUBLIC_COMM);
        m_OriginalCommunityText = "";
        m_SNMPDestinationTextField.setText("");
        m_TrapDest = "";
        m_SNMPCommunityTextField.requestFocus();
        m_SNMPValidateButton.setEnabled(false);
        m_SNMPDeleteButton.setEnabled(false);
        m_SNMPReplaceButton.setEnabled(false);
        m_SNMPAddButton.setEnabled(false);
    }

    /**
     * Called by the delete button listener, this function will delete the selected row from the table.
     */
    private void deleteSNMPAlert()
    {
        // This returns before m_AlertsUpdated is set, so a delete without a selection is not
        // counted as a change.
        if(m_SelectedSNMPRow == -1)
        {
        	m_SNMPCommunityTextField.requestFocus();
            //
            // This is pure paranoia.  Our table only supports single selects.  But you never
            // know.
            //
            return;
        }

        //
        // We know if we're in this method that we have made some modification to
        // the alerts configuration.
        //
        m_AlertsUpdated = true;

        //
        // Delete the selected entry, clear the text fields and do the rest
        // of the post delete stuff.
        //
        m_SNMPTableModel.deleteSNMPAlert(m_SelectedSNMPRow);
        m_SNMPCommunityTextField.setText(PUBLIC_COMM);
        m_SNMPDestinationTextField.setText("");
        m_OriginalCommunityText = "";
        m_TrapDest = "";
        m_SNMPCommunityTextField.requestFocus();
        // Clearing the selection fires valueChanged with row -1, which leaves the text fields and
        // m_SelectedSNMPRow untouched.
        m_SNMPListSelectionModel.clearSelection();

        m_SNMPValidateButton.setEnabled(false);
        m_SNMPDeleteButton.setEnabled(false);
        m_SNMPReplaceButton.setEnabled(false);
        m_SNMPAddButton.setEnabled(false);
    }

    /**
     * This method will test to see if the user entered destination is valid or not.
     */
    private void validateSNMPAlert()
    {
        String communityName = null;
        String destinationStr = null;

        //
        // Determine if the destination string in the text field is empty or not.
        //
        destinationStr = m_SNMPDestinationTextField.getText();
        destinationStr = destinationStr.trim();
        if(destinationStr.length() == 0)
        {
            MessageBox messageBox = new MessageBox(m_Parent, SalsaResource.getString("ALERT_ADDRENTRY_ERROR_TITLE"),
                                                   SalsaResource.getString("SNMP_ADDRENTRY_ERROR"), 2, 4, 10);
            messageBox.setVisible(true);
            messageBox.addWindowListener(new WindowAdapter()
                                         {
                                             public void windowClosed(WindowEvent event)
                                             {
                                                 m_SNMPDestinationTextField.requestFocus();
                                             }
                                         });
            return;
        }

        communityName = m_SNMPCommunityTextField.getText();
        communityName = communityName.trim();
        // A blank community falls back to "public", the same value as PUBLIC_COMM. For example, "
        // " becomes "public".
        if(communityName.length() == 0) communityName = PUBLIC_COMM;
        // The same Hashtable is reused for every validation, so each put replaces the value from
        // the previous run under the same key.
        m_SNMPContents.put("CommunityKey", communityName);

        m_SNMPContents.put("NodeNameKey", m_DomainNode.getName());

        m_SNMPContents.put("DateTimeKey", m_AlertManager.getAlertSentTime(false));

        m_SNMPContents.put("MessageKey", SalsaResource.getString("ALERT_TEST_MESSAGE"));

        m_SNMPMessageBox = new MessageBox(m_Parent, SalsaResource.getString("ALERT_VALIDATION_STARTED_TITLE"),
                                          SalsaResource.getString("ALERT_VALIDATION_STARTED"), 3, 20, 10);

        // The listener is attached before setVisible so that its windowOpened, which starts the
        // test thread, is not missed when the box opens.
        m_SNMPMessageBox.addWindowListener(new SNMPMsgBoxListener());
        m_SNMPMessageBox.setVisible(true);

        m_SNMPCommunityTextField.requestFocus();

        // After starting the test, Add and Validate are re-enabled. Replace and Delete come back
        // only when a row is selected.
        if(m_SelectedSNMPRow != -1)
        {
            m_SNMPAddButton.setEnabled(true);
            m_SNMPReplaceButton.setEnabled(true);
            m_SNMPDeleteButton.setEnabled(true);
            m_SNMPValidateButton.setEnabled(true);
        }
        else
        {
            m_SNMPAddButton.setEnabled(true);
            m_SNMPReplaceButton.setEnabled(false);
            m_SNMPDeleteButton.setEnabled(false);
            m_SNMPValidateButton.setEnabled(true);
        }
    }

    /**
     * Inner class to handle the case where the test thread is running and while it's running, the
     * user clicks the cancel button.  Once canceled, the reference to the SNMPTestNotifyThread
     * thread is dropped.
     */
    private class SNMPMsgBoxListener extends WindowAdapter
    {
        SNMPTestNotifyThread m_SNMPTestNotifyThread = null;

        /**
         * Listener function to launch to test SNMP alert thread when the test SNMP dialog box is
         * launched.
         *
         * @param event - information about the event.
         */
        public void windowOpened(WindowEvent event)
        {
            SNMPTestNotifyComplete snmpTestNotifyComplete = null;

            snmpTestNotifyComplete = new SNMPTestNotifyComplete(m_Parent, AlertUISNMPPanel.this, m_SNMPMessageBox);
            // The destination is read from the text field when the box opens, not when Validate
            // was clicked, and m_SNMPContents is passed as the same shared table that later
            // validations overwrite.
            m_SNMPTestNotifyThread = new SNMPTestNotifyThread(m_SNMPDestinationTextField.getText().trim(), m_SNMPContents, snmpTestNotifyComplete, m_AlertManager);
            m_SNMPTestNotifyThread.start();
        }

        /**
         * Listener method to find out when the message box has been closed.
         *
         * @param event - information about the event.
         */
        public void windowClosed(WindowEvent event)
        {
            if (m_CancelledByUser && m_SNMPTestNotifyThread != null)
            {
                if (m_SNMPTestNotifyThread.isAlive())
                {
                    // Only this listener's reference is cleared; a started Java thread keeps
                    // running until its run method returns.
                    m_SNMPTestNotifyThread = null;
                }
            }

            // The flag goes back to true after every close, so each later close counts as a user
            // cancel unless setCancelledByUser(false) is called before it.
            m_CancelledByUser = true;
        }
    }

    /**
     * Inner class to handle the listening of row selections in the SNMP table.
     */
    private class SNMPListSelectionListener implements ListSelectionListener
    {
        /**
         * This method is called when the selection in the table changes.
         *
         * @param e - information about the event.
         */
        public void valueChanged(ListSelectionEvent e)
        {
            int selectedRow = 0;

            if(!m_NoTextFieldUpdate)
            {
                if(m_SNMPTable.getRowCount() > 0)
                {
                    selectedRow = m_SNMPTable.getSelectedRow();
                    // A cleared selection reports -1 here; m_SelectedSNMPRow then keeps its
                    // previous value.
                    if(selectedRow != -1)
                    {
                        m_SelectedSNMPRow = selectedRow;
                        m_SNMPCommunityTextField.setText(m_SNMPTableModel.getAlert(m_SelectedSNMPRow).getCommunity());
                        m_SNMPDestinationTextField.setText(m_SNMPTableModel.getAlert(m_SelectedSNMPRow).getTrapDestination());
                        m_OriginalCommunityText = m_SNMPCommunityTextField.getText().trim();
                        m_TrapDest = m_SNMPDestinationTextField.getText();
                        // Right after a row is loaded, Add and Replace stay off until the text
                        // differs from the row.
                        m_SNMPReplaceButton.setEnabled(false);
                        m_SNMPAddButton.setEnabled(false);
                        m_SNMPDeleteButton.setEnabled(true);
                        m_SNMPValidateButton.setEnabled(true);
                    }
                }
            }

            // This reset runs on every selection event, so setting m_NoTextFieldUpdate to true
            // skips the text field reload for exactly one event, the next one.
            m_NoTextFieldUpdate = false;
        }
    }

    /**
     * This inner class is used to handle the key up event on the table and the text fields.  On the
     * table, the up and down arrows reselect the current row.
     *
     */
    private class AlertUIKeyListener extends KeyAdapter
    {
        /**
         * We override the key release event so we can make sure that the index of the row that gets
         * selected is the one that the user actually selected.
         *
         * @param event - information about the event.
         */
        public void keyReleased(KeyEvent event)
        {
            Object source;
            String keyString = "";
            String sourceText = "";
            int selectedRow = 0;

            source = event.getSource();
            if(source == m_SNMPTable)
            {
                // Up and Down keys reselect the row under the cursor on key release, so the
                // selection listener loads that row.
                if((event.getKeyCode() == KeyEvent.VK_UP) ||
                   (event.getKeyCode() == KeyEvent.VK_DOWN))
                {
                    selectedRow = m_SNMPTable.getSelectedRow();
                    //
                    // If the row is invalid for some reason then return and don't do anything.  This
                    // is just to make sure that the next line that actually does something doesn't
                    // throw because it's an invalid row.
                    //
                    if(selectedRow == -1) return;

                    try
                    {
                        //
                        // Reselect the row.
                        //
                        m_SNMPTable.setRowSelectionInterval(selectedRow, selectedRow);
                    }
                    catch(IllegalArgumentException exception)
                    {
                        if(Trace.isTracing(43))
                        {
                            Trace.println(43, "Error while trying to select row: " + selectedRow + " in the SNMP table.\n" + exception);
                        }
                    }
                }
            }
            //
            // Need to check to see if the the user is changing the text box parameters.
            // Since key listeners, listen, we only need to check to see if the text fields
            // have a length greater than 0 before we set the buttons to enabled.
            //
            else if(source == m_SNMPCommunityTextField ||
                    source == m_SNMPDestinationTextField)
            {
                selectedRow = m_SNMPTable.getSelectedRow();
                sourceText = "";

                //
                // Determine if the source is the community text field or the
                // destination text field and act accordingly.
                //
                if(source == m_SNMPCommunityTextField)
                {
                    keyString = m_SNMPCommunityTextField.getText().trim();
                    if(selectedRow > -1)
                    {
                    	sourceText = m_SNMPTableModel.getAlert(selectedRow).getCommunity().trim();
                    }
                    else
                    {
                        sourceText = m_OriginalCommunityText;
                    }
                }
                else
                {
                    keyString = m_SNMPDestinationTextField.getText().trim();
                    if(selectedRow > -1)
                    {
                        sourceText = m_SNMPTableModel.getAlert(selectedRow).getTrapDestination().trim();
                    }
                    else
                    {
                        sourceText = m_TrapDest;
                    }
                }

                //
                // If no row is selected, then set the state of the buttons according to the value of
                // the destination text field
                //
                if (selectedRow == -1)
                {
                    // All buttons go off when the field being edited is blank, or when it still
                    // matches its baseline and the destination is blank.
                    if (keyString.length() == 0 || (keyString.equals(sourceText) && m_SNMPDestinationTextField.getText().trim().length() == 0))
                    {
                        m_SNMPValidateButton.setEnabled(false);
                        m_SNMPDeleteButton.setEnabled(false);
                        m_SNMPReplaceButton.setEnabled(false);
                        m_SNMPAddButton.setEnabled(false);
                    }
                    else
                    {
                        //
                        // Only enable the buttons if the destination text field has something in it.
                        //
                        if (m_SNMPDestinationTextField.getText().trim().length() != 0)
                        {
                            //
                            // The destination text field is checked once more before the
                            // buttons are enabled.
                            //
                            if (m_SNMPDestinationTextField.getText().trim().length() == 0)
                            {
                                m_SNMPValidateButton.setEnabled(false);
                                m_SNMPDeleteButton.setEnabled(false);
                                m_SNMPReplaceButton.setEnabled(false);
                                m_SNMPAddButton.setEnabled(false);
                            }
                            else
                            {
                                //
                                // Since the user has entered something into the text field
                                // and no row is selected, then we can make the validate
                                // and add button active.
                                //
                                m_SNMPAddButton.setEnabled(true);
                                m_SNMPReplaceButton.setEnabled(false);
                                m_SNMPDeleteButton.setEnabled(false);
                                m_SNMPValidateButton.setEnabled(true);
                            }
                        }
                    }
                }
                //
                // In the case where a row is selected, then it really depends on the state
                // of the text fields.  If they are cleared, all buttons are disabled.  If the
                // user changes the text, then all the buttons become active.
                //
                else
                {
                    // With a row selected, the baseline is the row's own value rather than the
                    // captured text.
                    if(keyString.length() == 0 || (keyString.equals(sourceText) &&
                                                   m_SNMPDestinationTextField.getText().trim().length() == 0))
                    {
                        m_SNMPValidateButton.setEnabled(false);
                        m_SNMPDeleteButton.setEnabled(false);
                        m_SNMPReplaceButton.setEnabled(false);
                        m_SNMPAddButton.setEnabled(false);
                        // With both fields cleared or unchanged, the next selection event must not
                        // refill the text fields from the row. valueChanged clears this flag
                        // again.
                        m_NoTextFieldUpdate = true;
                    }
                    else
                    {
                        //
                        // Now we know that the destination text field has something
                        // in it.  So if the community text field has something in
                        // it, then we can set the button states to enabled.
                        //
                        if (m_SNMPDestinationTextField.getText().trim().length() != 0)
                        {
                            // Replace and the other buttons are enabled only when both fields hold
                            // text. Otherwise the buttons keep their previous state.
                            if (m_SNMPCommunityTextField.getText().trim().length() != 0)
                            {
                                //
                                // Since the user has entered something into the text field
                                // and a row is already selected, so we can make the validate,
                                // replace, delete and add button active.
                                //
                                m_SNMPAddButton.setEnabled(true);
                                m_SNMPReplaceButton.setEnabled(true);
                                m_SNMPDeleteButton.setEnabled(true);
                                m_SNMPValidateButton.setEnabled(true);
                            }
                        }
                    }
                }

                // This keeps m_SelectedSNMPRow in step with the table after each key press in a
                // text field, including -1 when no row is selected.
                m_SelectedSNMPRow = selectedRow;
            }
        }
    }

    /**
     * Inner class to handle the focus transition on the SNMP table.  For instance, if a user selects a
     * row in the table and changes a value in one of the text fields, BUT does not select the Replace
     * button, the next time they gain focus on the table, the row is reselected.
     *
     */
    private class AlertUITableFocusListener extends FocusAdapter
    {
        /**
         * Listener function to find out if the table has gained focus.
         *
         * @param focusEvent - information about the event.
         */
        public void focusGained(FocusEvent focusEvent)
        {
            int selectedRow = m_SNMPTable.getSelectedRow();
            if (selectedRow != -1)
            {
                //
                // Case where the user has changed something in one of the text
                // fields but did not select the add/replace/delete button and
                // left the panel.
                //
                if(!m_SNMPTableModel.getAlert(m_SelectedSNMPRow).getCommunity().equals(m_SNMPCommunityTextField.getText()) ||
                   !m_SNMPTableModel.getAlert(m_SelectedSNMPRow).getTrapDestination().equals(m_SNMPDestinationTextField.getText()))
                {
                    // Getting here means that the user put text in the text fields while the focus was
                    // lost from the table.  Toggle the selection of the selected row.
                    //
                    m_SNMPTable.changeSelection(selectedRow,0,true,false);
                    m_SNMPTable.changeSelection(selectedRow,0,true,false);
                }
            }
            else
            {
                //
                // No row is selected.  If the table has at least one row, select the first row.
                //
                if (m_SNMPTableModel.getRowCount() > 0)
                {
                    // When the table gains focus with no selection, the first row is selected,
                    // which fills the text fields.
                    m_SNMPTable.changeSelection(0,0,false,false);
                }
            }
        }
    }

    /**
     * Inner class to handle the focus transition on the JTextFields.  For instance, if a user changes the
     * values in one of the text fields, while focus is gained/lost some type of button state needs to be
     * changed correctly.
     *
     */
    private class AlertUITextFocusListener extends FocusAdapter
    {
        /**
         * Gets called when the user selects one of the text fields.
         *
         * @param focusEvent - information about the event.
         */
        public void focusGained(FocusEvent focusEvent)
        {
            // An empty m_OriginalCommunityText means no baseline yet, so the first focus captures
            // one. Add, replace and delete reset it to "" so the next focus captures "public".
            if (focusEvent.getSource() == m_SNMPCommunityTextField && m_OriginalCommunityText.length() == 0)
            {
                m_OriginalCommunityText = m_SNMPCommunityTextField.getText().trim();
            }
            else
            {
                // A changed community enables only Add and Validate, even when a row is selected.
                if (focusEvent.getSource() == m_SNMPCommunityTextField &&
                    m_SNMPCommunityTextField.getText().trim().length() != 0 &&
                    m_SNMPDestinationTextField.getText().trim().length() != 0 &&
                    !m_OriginalCommunityText.equals(m_SNMPCommunityTextField.getText().trim()))
                {
                    m_SNMPAddButton.setEnabled(true);
                    m_SNMPReplaceButton.setEnabled(false);
                    m_SNMPDeleteButton.setEnabled(false);
                    m_SNMPValidateButton.setEnabled(true);
                }
            }

            // The destination baseline works the same way as the community baseline, using
            // m_TrapDest.
            if (focusEvent.getSource() == m_SNMPDestinationTextField && m_TrapDest.length() == 0)
            {
                m_TrapDest = m_SNMPDestinationTextField.getText().trim();
            }
            else
            {
                if (focusEvent.getSource() == m_SNMPDestinationTextField &&
                    m_SNMPDestinationTextField.getText().trim().length() != 0 &&
                    m_SNMPCommunityTextField.getText().trim().length() != 0 &&
                    !m_TrapDest.equals(m_SNMPDestinationTextField.getText().trim()))
                {
                    // Replace and Delete are offered only when a row is selected.
                    if (m_SelectedSNMPRow > -1)
                    {
                        m_SNMPAddButton.setEnabled(true);
                        m_SNMPReplaceButton.setEnabled(true);
                        m_SNMPDeleteButton.setEnabled(true);
                        m_SNMPValidateButton.setEnabled(true);
                    }
                    else
                    {
                        m_SNMPAddButton.setEnabled(true);
                        m_SNMPReplaceButton.setEnabled(false);
                        m_SNMPDeleteButton.setEnabled(false);
                        m_SNMPValidateButton.setEnabled(true);
                    }
                }
            }
        }
    }
}
