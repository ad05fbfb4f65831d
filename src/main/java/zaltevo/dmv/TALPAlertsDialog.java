package zaltevo.dmv;

import zaltevo.v1086api28.shared.ParentModalDialog;
import zaltevo.v1086api28.shared.TextAreaNoFocus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;

/**
 * This class implements a very simple dialog for configuring event alerts.
 * The user can configure alerts for all storage arrays,
 * or for a particular set of storage arrays. If the user selects the latter option,
 * an instance of TALPSelectArrayDialog is created and launched to allow the user 
 * to select the individual arrays. In other words, this dialog has to forward control
 * to TALPSelectArrayDialog to get the job done.
 */
public class TALPAlertsDialog extends ParentModalDialog 
    implements ActionListener{

    private static final int NO_INSET = 0;
    private static final int BASE_INSET = 6;
    private static final int STANDARD_INSET = 12;
    
    //Dialog sizing info
    private static final int PREFERRED_WIDTH = 436;
    private static final int HEIGHT_PAD = 100;
    
    //Attributes
    private Window m_Parent;    //parent window to create the dialog with
    private DeviceModel m_DeviceModel;
    private EditMenuHandler m_EditMenuHandler;
    private ToolsMenuHandler m_ToolsMenuHandler;
    private HelpBroker m_HelpBroker;
    
    //Dialog components
    private JRadioButton m_AllRadioButton;
    private JRadioButton m_IndividualRadioButton;
    private JButton m_OKButton;
    private JButton m_CloseButton;
    private JButton m_HelpButton;
    private JButton m_SelectedButton;
    private Dimension m_RigidAreaDimension;
    private boolean m_RetryDataStore = false;
   
    
    /**
     * This is a very simple class wherein the constructor builds the whole dialog. 
     * After this constructor is called, all that remains is to set this dialog visible.
     */
    public TALPAlertsDialog(Window parent, DeviceModel deviceModel, 
            ToolsMenuHandler toolsMenuHandler, EditMenuHandler editMenuHandler, HelpBroker helpBroker) {
        
        super(parent,false,true);
        Container contentPane = getContentPane();        
        m_Parent = parent;
        m_DeviceModel = deviceModel;
        m_EditMenuHandler = editMenuHandler;
        m_ToolsMenuHandler = toolsMenuHandler;
        m_HelpBroker = helpBroker;
        
        setTitle(SalsaResource.getString("TITLE_ALERTS"));
        // This single 0 x 12 spacer size sets every vertical gap in both panels, so changing it
        // moves all of them.
        m_RigidAreaDimension = new Dimension(0,STANDARD_INSET);
        
        contentPane.setLayout(new BorderLayout());
        contentPane.add(createButtonPanel(),BorderLayout.SOUTH);
        contentPane.add(createMainPanel(),BorderLayout.NORTH);
        
        // m_OKButton exists only after createButtonPanel has run, so this call must stay below it.
        setInitialFocusTo(m_OKButton);
        // The height is read after all components are added, and the width is fixed. For example,
        // a preferred height of 250 gives a 436 x 350 dialog.
        setSize(new Dimension(PREFERRED_WIDTH, getPreferredSize().height+HEIGHT_PAD));

        // The help broker is optional. When it is null, neither the help key nor the Help button
        // does anything.
        if (m_HelpBroker != null){
            // The help key and the Help button open the same help topic.
            m_HelpBroker.enableHelpKey(getRootPane(), "about_configure_alerts",null);
            m_HelpBroker.enableHelpOnButton(m_HelpButton, "about_configure_alerts", null);
        }
    }
    
    //--------------------------------------------------------------------------------
    
    /**
     * Process action events from components in this dialog.
     */
    public void actionPerformed(ActionEvent e) {   
        Object source = e.getSource();
        if (source == m_CloseButton) {
            // Closing goes through a WINDOW_CLOSING event, so the Close button takes the same path
            // as closing from the title bar. The return keeps launchDialog from running.
            this.dispatchEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
            return;
        } else if (source == m_OKButton){
            // launchDialog only proceeds when m_SelectedButton is the OK button, so this must be
            // set before the call.
            m_SelectedButton = (JButton)source;
            // The closing event is dispatched before launchDialog, so this dialog's close handling
            // runs before any alert editing or the next dialog starts.
            this.dispatchEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
            launchDialog();
        }
    }
      
    //--------------------------------------------------------------------------------
    // GUI utility methods
    //--------------------------------------------------------------------------------
    
    /**
     * Create the main panel in this dialog that consists of the *select* panel
     * and the rigid area.
     */
    private JPanel createMainPanel(){
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        // The bottom inset is zero because the button panel below adds its own 12-pixel vertical
        // gap.
        panel.setBorder(BorderFactory.createEmptyBorder(STANDARD_INSET,STANDARD_INSET,
                NO_INSET,STANDARD_INSET));
        
        panel.add(createSelectPanel(panel));
        panel.add(Box.createRigidArea(m_RigidAreaDimension));
        
        return panel;
    }
    
    /**
     * Create the *select* panel, wherein a user can select whether the event
     * alerts can be applied to all storage arrays or just specific ones.
     */
    private JPanel createSelectPanel(JPanel mainPanel){
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        CompoundBorder border = BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(
                        SalsaResource.getString("TITLE_SELECT_STORAGE_ARRAYS")),
                        BorderFactory.createEmptyBorder(BASE_INSET,BASE_INSET,BASE_INSET,BASE_INSET));
        panel.setBorder(border);
        // In the vertical BoxLayout, children line up by their X alignment, so this panel and the
        // text area are both set to left.
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        //Descriptive text shown above the choices
        TextAreaNoFocus textArea = new TextAreaNoFocus(SalsaResource.getString("TEXT_ALERT"));
        // The text area takes the main panel's background so it reads as plain text rather than an
        // input field.
        textArea.setBackground(mainPanel.getBackground());
        textArea.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(textArea);
        
        panel.add(Box.createRigidArea(m_RigidAreaDimension));      
        
        JLabel label = new JLabel(SalsaResource.getString("LABEL_CONFIGURE_ALERTS_FOR"));
        panel.add(label);
        
        panel.add(Box.createRigidArea(m_RigidAreaDimension));
        
        m_AllRadioButton = new JRadioButton(SalsaResource.getString("ALL_STORAGE_ARRAYS"));
        m_AllRadioButton.setMnemonic(SalsaResource.getChar("ALL_STORAGE_ARRAYS_MNEMONIC"));
        panel.add(m_AllRadioButton);
        
        m_IndividualRadioButton = new JRadioButton(SalsaResource.getString("INDIVIDUAL_STORAGE_ARRAY"));
        m_IndividualRadioButton.setMnemonic(SalsaResource.getChar("INDIVIDUAL_STORAGE_ARRAY_MNEMONIC"));
        panel.add(m_IndividualRadioButton);
        
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(m_AllRadioButton);
        buttonGroup.add(m_IndividualRadioButton);
        
        // The ButtonGroup makes the two choices exclusive, and this preselection means one of them
        // is always selected. launchDialog's two branches therefore always cover the state.
        m_AllRadioButton.setSelected(true);
        
        return panel;
    }    
    
    /**
     * Create the button panel for this dialog that consist of the specific
     * "action initiators" for this dialog.
     */
    private JPanel createButtonPanel(){

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER,STANDARD_INSET, STANDARD_INSET));
        
        m_OKButton = new JButton();
        m_OKButton.setText(SalsaResource.getString("BUTTON_OK"));
        m_OKButton.addActionListener(this);
        panel.add(m_OKButton);
        
        m_CloseButton = new JButton();
        m_CloseButton.setText(SalsaResource.getString("BUTTON_CLOSE"));
        m_CloseButton.addActionListener(this);
        panel.add(m_CloseButton);
        
        //Help button
        m_HelpButton = new JButton();        
        m_HelpButton.setText(SalsaResource.getString("BUTTON_HELP"));
        m_HelpButton.setMnemonic(SalsaResource.getChar("BUTTON_HELP_MNEMONIC"));
        panel.add(m_HelpButton);
        
        //Set the initial default button
        getRootPane().setDefaultButton(m_OKButton);
        
        return panel;
    }
    
    /**
     * After the OK button is clicked, this dialog will either configure alerts
     * for *all storage arrays* or create and launch the next dialog in the series
     * (TALPSelectArrayDialog) to select individual arrays.
     */
    private void launchDialog(){
        
        //Reset boolean value
        m_RetryDataStore = false;
               
        //Make sure that the OK button was selected
        if (m_SelectedButton != m_OKButton){
            // This is a guard only. The one caller sets m_SelectedButton to the OK button first.
            return;
        }
        
        // This assumes the tree root is a DeviceNode. Alerts are edited on its domain node, which
        // covers all storage arrays at once.
        if (m_AllRadioButton.isSelected()){
            //configure alerts for all storage arrays that are manageable
            m_EditMenuHandler.editDestAlerts(((DeviceNode)m_DeviceModel.getDeviceTreeModel().getRoot()).
                    getDomainNode(), this);
        } else if (m_IndividualRadioButton.isSelected()){ 
            //pass it off to the next dialog in the series
            new TALPSelectArrayDialog(this, TALPSelectArrayDialog.FUNCTION_ALERTS, 
                    m_DeviceModel, (DeviceNode)m_DeviceModel.getDeviceTreeModel().getRoot(), 
                    m_ToolsMenuHandler, m_EditMenuHandler, m_HelpBroker).setVisible(true);
        }     
    }
}
