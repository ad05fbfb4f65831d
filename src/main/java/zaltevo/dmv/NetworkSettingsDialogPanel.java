package zaltevo.dmv;

import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.TextAreaNoFocus;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.MessagePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The <code>NetworkSettingsDialogPanel</code> provides a GUI for the user
 * to enter the type of the network connection.
 */
public class NetworkSettingsDialogPanel extends DialogPanel
    implements ActionListener
{
    //========================================
    // Static Members
    //========================================

    // Keys to retrieve the network settings information from DialogPanel's model
    static final String PROXY_CONNECTION_TYPE_DIRECT =
        "Proxy direct connection type value";

    static final String PROXY_CONNECTION_TYPE_HOSTPORT =
        "proxy host port connection type value";

    static final String PROXY_CONNECTION_TYPE_PAC =
        "Proxy pac connection type value";

    static final String PROXY_CONNECTION_HOST_NAME =
        "Proxy host name value";

    static final String PROXY_CONNECTION_PORT =
        "Proxy host port value";

    static final String PROXY_CONNECTION_PACURL =
        "Proxy pac Url value";

    /**
     * This key holds the testConnection flag given to the constructor, stored as a Boolean.
     */
    static final String IS_TESTING_TO_BE_DONE =
        "Is test required value";

    // Preferred dimensions for the content panel
    private static final int DIALOG_CONTENT_PANEL_PREFERRED_WIDTH = 420;
    /**
     * This is used as the preferred size of the content panel, not as a hard minimum.
     */
    private static final int DIALOG_CONTENT_PANEL_PREFERRED_HEIGHT = 200;

    // The platform line separator used to separate lines of text
    private static final String NEW_LINE =
        System.getProperty("line.separator");

    //========================================
    // Instance Members
    //========================================
    
    // The content panel is part of the DialogPanel's content pane
    private ContentPanel m_ContentPanel;

    // The JRadioButton object for the direct connection type components.
    private JRadioButton m_DirectConnectionButton;

    // The JRadioButton object for the proxy type components.
    private JRadioButton m_ProxyServerConnectionButton;

    // The JRadioButton object for the pac type components.
    private JRadioButton m_PACConnectionButton;

    // The ButtonGroup object to group direct , proxy server, pac connection types together.
    private ButtonGroup m_ConnectionButtonGroup;

    // Text field to hold the proxy address.
    private JTextField m_ProxyHostTextField;

    // Text field to hold the proxy port.
    private JTextField m_ProxyPortTextField;

    // Text field to hold the PAC script location.
    private JTextField m_ScriptLocationTextField;

    // EMRSRuntimeManager for getting the proxy and EMRS PAC settings
    private EMRSRuntimeManager m_EMRSRuntimeManager;

    // Indicates whether to test connections or not
    private boolean m_DoTestConnection;

    // DialogPanel's model
    private Map m_DataModel;
    
    //========================================
    // Constructors
    //========================================

    /**
     * Construct a <code>NetworkSettingsDialogPanel</code> with the specified
     * data model.
     *
     * @param dataModel The data model for the dialog.
     * @param testConnection denotes whether connections need to be tested or not.
     */
    public NetworkSettingsDialogPanel(Map dataModel, boolean testConnection)
    {
        super(DialogPanel.ButtonOption.OK_CANCEL);

        m_DataModel = dataModel;
        m_DoTestConnection = testConnection;
        Trace.println(111, Level.INFO, "Inside the NetworkSettingsDialogPanel constructor");
        try
        {
            // A failure to get the manager is traced and ends the construction.
            m_EMRSRuntimeManager = EMRSRuntimeManager.getInstance();
        } catch (IOException e)
        {
            Trace.println(79, Level.SEVERE,
                "The xml file could not be read." + e.getMessage());
            throw new IllegalStateException(e.getMessage(), e);
        } catch (DataStoreException e)
        {
            Trace.println(79, Level.SEVERE,
                e.getMessage());
            throw new IllegalStateException(e.getMessage(), e);
        }

        // Create the content panel
        m_ContentPanel = new ContentPanel();

        // Set the dialog title
        setTitle(Resource.getString("NETWORK_SETTINGS_DIALOG_TITLE"));

        // This must run after m_ContentPanel is created and the manager is fetched, because
        // buildContentPanel uses both.
        buildContentPanel();
        setContentPanel(m_ContentPanel);
    }

    //========================================
    // ActionListener API
    //========================================

    /**
     * The action listener for the <code>DialogPanel</code> that reacts to the
     * standard button events (OK, Cancel, etc.).
     *
     * @param  eventObject The current event object.
     */
    @Override
    public void actionPerformed(ActionEvent eventObject)
    {
        Object eventSource = eventObject.getSource();
        String actionCommand = eventObject.getActionCommand();
        StringBuffer errorMessage = null;
        boolean doUpdate = true;

        // This panel also listens to its own radio buttons, so their events are matched by source
        // first and never reach the OK or Cancel dispatch below.
        if (eventSource == m_DirectConnectionButton)
        {
            // Disabling a field keeps its text, but updateModel stores null for the fields of the
            // types that are not selected.
            m_ScriptLocationTextField.setEnabled(false);
            m_ProxyHostTextField.setEnabled(false);
            m_ProxyPortTextField.setEnabled(false);
        }
        else if(eventSource == m_PACConnectionButton)
        {
            m_ScriptLocationTextField.setEnabled(true);
            m_ScriptLocationTextField.requestFocus();
            m_ProxyHostTextField.setEnabled(false);
            m_ProxyPortTextField.setEnabled(false);
        }
        else if(eventSource == m_ProxyServerConnectionButton)
        {
            m_ScriptLocationTextField.setEnabled(false);
            m_ProxyHostTextField.setEnabled(true);
            m_ProxyHostTextField.requestFocus();
            m_ProxyPortTextField.setEnabled(true);
        }
        else if (actionCommand.equals(OK_LABEL))
        {
            // Validate that the user has entered a valid PAC URL
            // and proxy host and proxy port.
            if (m_PACConnectionButton.isSelected())
            {
                try
                {
                    new URL(m_ScriptLocationTextField.getText());
                }
                catch(MalformedURLException mue)
                {
                    doUpdate = false;
                    errorMessage = new StringBuffer();
                    errorMessage.append(Resource.getString("INVALID_SCRIPT_LOCATION_ENTRY"));
                    m_ScriptLocationTextField.requestFocus();

                    // In this branch the error dialog is shown from the catch block, while the
                    // proxy branch collects both errors first and shows a single dialog.
                    errorDialog(errorMessage);

                }
            }
            else if (m_ProxyServerConnectionButton.isSelected())
            {
                // A host made only of blanks is rejected, but a valid host is later stored
                // untrimmed, so " proxy " keeps its spaces in the model.
                if (m_ProxyHostTextField.getText().trim().length() == 0)
                {
                    doUpdate = false;
                    errorMessage = new StringBuffer();
                    errorMessage.append(Resource.getString("INVALID_PROXY_HOST"));
                    m_ProxyHostTextField.requestFocus();
                }
                try
                {
                    // The port only has to parse as a decimal int, so "8080" passes while "80a" or
                    // an empty field fails; the parsed value is thrown away.
                    Integer.valueOf(m_ProxyPortTextField.getText());
                }
                catch(NumberFormatException nfe)
                {
                    doUpdate = false;
                    // Focus goes to the port field only when the host was valid; with both errors,
                    // focus stays on the host field and the two messages are joined by two line
                    // separators.
                    if (null == errorMessage)
                    {
                        errorMessage = new StringBuffer();
                        m_ProxyPortTextField.requestFocus();
                    }
                    else
                    {
                        errorMessage.append(NEW_LINE);
                        errorMessage.append(NEW_LINE);
                    }

                    errorMessage.append(Resource.getString("INVALID_PORT_NUMBER"));
                }

                if (null != errorMessage)
                {
                    errorDialog(errorMessage);
                }
            }

            // With invalid input the OK event is not passed on, so the base DialogPanel handling
            // does not run and the user can correct the entry. The model is filled before the base
            // handling runs, so it already holds the new values then.
            if (doUpdate)
            {
                updateModel();
                super.actionPerformed(eventObject);
            }
        }
        else
        {
            super.actionPerformed(eventObject);
        }
    }

    /**
     * Show error dialog
     * @param errorMessage - error message text
     */
    private void errorDialog(StringBuffer errorMessage)
    {
        //This text appears as the title of the dialog that gets displayed when input entered in textfield is wrong.
        String dialogTitle = Resource.getString("INVALID_TEXT_ENTRY_DIALOG");

        MessagePanel errorDialog = new MessagePanel(dialogTitle,
                        errorMessage.toString(),
                        4,
                        3,
                        true);

        errorDialog.showDialog(SwingUtilities.getWindowAncestor(this), true);

    }

    /**
     * Update the dialog model.
     */
    private void updateModel()
    {
        // Each branch writes all six connection keys, so values left over from an earlier type are
        // cleared. If no radio button is selected, no branch runs and only the test flag is
        // written.
        if ((null != m_DirectConnectionButton) &&
            (m_DirectConnectionButton.isSelected() == true))
          {
              m_DataModel.put(PROXY_CONNECTION_TYPE_DIRECT,
                              new Boolean(true));
              m_DataModel.put(PROXY_CONNECTION_TYPE_PAC,
                                            new Boolean(false));
              m_DataModel.put(PROXY_CONNECTION_TYPE_HOSTPORT,
                                            new Boolean(false));
              m_DataModel.put(PROXY_CONNECTION_PACURL, null);
              m_DataModel.put(PROXY_CONNECTION_HOST_NAME, null);
              m_DataModel.put(PROXY_CONNECTION_PORT, null);
          }
          else if ((null != m_PACConnectionButton) &&
                   (m_PACConnectionButton.isSelected() == true))
          {
              m_DataModel.put(PROXY_CONNECTION_TYPE_PAC,
                              new Boolean(true));
              m_DataModel.put(PROXY_CONNECTION_PACURL,
                              new String(String.valueOf(m_ScriptLocationTextField.getText())));
              m_DataModel.put(PROXY_CONNECTION_TYPE_DIRECT,
                              new Boolean(false));
              m_DataModel.put(PROXY_CONNECTION_TYPE_HOSTPORT,
                              new Boolean(false));
              m_DataModel.put(PROXY_CONNECTION_HOST_NAME, null);
              m_DataModel.put(PROXY_CONNECTION_PORT, null);
          }
          else if ((null != m_ProxyServerConnectionButton) &&
                   (m_ProxyServerConnectionButton.isSelected() == true))
          {

              m_DataModel.put(PROXY_CONNECTION_TYPE_HOSTPORT,
                              new Boolean(true));
              m_DataModel.put(PROXY_CONNECTION_HOST_NAME,
                              new String(String.valueOf(m_ProxyHostTextField.getText())));
              // The port is stored as the entered String, not as an Integer, e.g. "8080".
              m_DataModel.put(PROXY_CONNECTION_PORT,
                              new String(String.valueOf(m_ProxyPortTextField.getText())));
              m_DataModel.put(PROXY_CONNECTION_TYPE_DIRECT,
                                              new Boolean(false));
              m_DataModel.put(PROXY_CONNECTION_TYPE_PAC,
                              new Boolean(false));
              m_DataModel.put(PROXY_CONNECTION_PACURL, null);
          }

          // Save whether testing is to be done or not.
        m_DataModel.put(IS_TESTING_TO_BE_DONE, new Boolean(m_DoTestConnection));
    }

    /**
     * Construct the content panel for the dialog.
     */
    private void buildContentPanel()
    {
        JPanel panel = new JPanel();

        Trace.println(111, Level.INFO, "Inside buildContentPanel method ---Building the GUI components for the Dialog Panel");
        // Use a GridBag layout for the content pane
        m_ContentPanel.setLayout(new GridBagLayout());
        panel.setLayout(new GridBagLayout());

        // Add the text area that displays information.
        TextAreaNoFocus textArea = new TextAreaNoFocus(getBackground(),
                                                Resource.getString("NETWORK_SETTINGS_DIALOG_INFORMATION"));

        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0; gc.gridy = GridBagConstraints.RELATIVE;
        gc.fill = GridBagConstraints.HORIZONTAL;
        // This text spans four columns, which lines it up above the label and field columns below.
        gc.gridwidth = 4;
        gc.anchor = GridBagConstraints.NORTH;
        gc.weightx = 1;
        gc.insets = new Insets(0, 0, 0, 0);
        panel.add(textArea, gc);

        // Add the Direct connection button
        m_DirectConnectionButton = new JRadioButton(Resource.getString("DIRECT_CONNECTION_BUTTON"));
        m_DirectConnectionButton.setMnemonic(Resource.getChar("DIRECT_CONNECTION_BUTTON_MNEMONIC"));
        gc = new GridBagConstraints();
        gc.gridx = 0; gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.weightx = 1;
        gc.insets = new Insets(6, 0, 0, 0);
        panel.add(m_DirectConnectionButton, gc);

        // Add the proxy server button
        m_ProxyServerConnectionButton = new JRadioButton(Resource.getString("PROXY_SERVER_BUTTON"));
        m_ProxyServerConnectionButton.setMnemonic(Resource.getChar("PROXY_SERVER_BUTTON_MNEMONIC"));
        gc = new GridBagConstraints();
        gc.gridx = 0; gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.weightx = 1;
        gc.insets = new Insets(6, 0, 0, 0);
        panel.add(m_ProxyServerConnectionButton, gc);

        // Add the proxy host label
        JLabel proxyHostLabel = new JLabel(Resource.getString("ADDRESS_LABEL"));
        proxyHostLabel.setDisplayedMnemonic(Resource.getChar("ADDRESS_MNEMONIC"));
        gc = new GridBagConstraints();
        gc.gridx = 0; gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        // The 21 pixel left inset indents the labels under their radio buttons.
        gc.insets = new Insets(6, 21, 0, 12);
        panel.add(proxyHostLabel, gc);

        // Add the proxy host text field
        m_ProxyHostTextField = new JTextField();
        proxyHostLabel.setLabelFor(m_ProxyHostTextField);
        gc = new GridBagConstraints();
        gc.gridx = 1; gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(6, 0, 0, 0);
        panel.add(m_ProxyHostTextField, gc);

        // Add the proxy port label
        JLabel proxyPortLabel = new JLabel(Resource.getString("PORT_LABEL"));
        proxyPortLabel.setDisplayedMnemonic(Resource.getChar("PORT_MNEMONIC"));
        gc = new GridBagConstraints();
        gc.gridx = 0; gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(6, 21, 0, 12);
        panel.add(proxyPortLabel, gc);

        // Add the proxy port text field
        m_ProxyPortTextField = new JTextField();
        proxyPortLabel.setLabelFor(m_ProxyPortTextField);
        gc = new GridBagConstraints();
        gc.gridx = 1; gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = 3;
        gc.fill = GridBagConstraints.HORIZONTAL;
        // Unlike the host field, the port field spans three columns and has a 252 pixel right
        // inset, so it stays narrower than the host field.
        gc.insets = new Insets(6, 0, 0, 252);
        panel.add(m_ProxyPortTextField, gc);

        // Add the PAC button
        m_PACConnectionButton = new JRadioButton(Resource.getString("PAC_BUTTON"));
        m_PACConnectionButton.setMnemonic(Resource.getChar("PAC_MNEMONIC"));
        gc = new GridBagConstraints();
        gc.gridx = 0; gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.weightx = 1;
        gc.insets = new Insets(6, 0, 0, 0);
        panel.add(m_PACConnectionButton, gc);

        // Add the script location label
        JLabel scriptLocationLabel = new JLabel(Resource.getString("SCRIPT_LOCATION_LABEL"));
        scriptLocationLabel.setDisplayedMnemonic(Resource.getChar("SCRIPT_LOCATION_MNEMONIC"));
        gc = new GridBagConstraints();
        gc.gridx = 0; gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(6, 21, 0, 12);
        panel.add(scriptLocationLabel, gc);

        // Add the script location text field
        m_ScriptLocationTextField = new JTextField();
        scriptLocationLabel.setLabelFor(m_ScriptLocationTextField);
        gc = new GridBagConstraints();
        gc.gridx = 1; gc.gridy = GridBagConstraints.RELATIVE;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(6, 0, 0, 0);
        panel.add(m_ScriptLocationTextField, gc);

        // Add the panel with the corresponding values to the content panel.
        gc = new GridBagConstraints();
        gc.gridx = 0; gc.gridy = GridBagConstraints.RELATIVE;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 1;
        gc.insets = new Insets(0, 0, 0, 0);
        m_ContentPanel.add(panel, gc);

        // Set preferred size for the content panel.
        m_ContentPanel.setPreferredSize
            (new Dimension(DIALOG_CONTENT_PANEL_PREFERRED_WIDTH,
                           DIALOG_CONTENT_PANEL_PREFERRED_HEIGHT));

        // Initialize the components with the settings information from EMRSRuntimeManager.
        // Proxy types: 1 = direct, 2 = proxy host/port, 3 = PAC script.
        switch (m_EMRSRuntimeManager.getProxyType())
        {
            // A proxy type other than 1, 2 or 3 leaves no button selected and all three text
            // fields enabled, because JTextField starts out enabled.
            case EMRSRuntimeManager.PROXY_TYPE_DIRECT:
                m_DirectConnectionButton.setSelected(true);
                m_ScriptLocationTextField.setEnabled(false);
                m_ProxyHostTextField.setEnabled(false);
                m_ProxyPortTextField.setEnabled(false);
                m_ContentPanel.setFocusedComponent(m_DirectConnectionButton);
                break;
            case EMRSRuntimeManager.PROXY_TYPE_HOSTPORT:
                m_ProxyServerConnectionButton.setSelected(true);
                m_ScriptLocationTextField.setEnabled(false);
                m_ProxyHostTextField.setEnabled(true);
                m_ProxyPortTextField.setEnabled(true);
                m_ProxyHostTextField.setText(m_EMRSRuntimeManager.getProxyHost());
                // The stored port is shown as text, e.g. 8080 becomes "8080"; the fields of the
                // other types stay empty.
                m_ProxyPortTextField.setText(String.valueOf(m_EMRSRuntimeManager.getProxyPort()));
                m_ContentPanel.setFocusedComponent(m_ProxyServerConnectionButton);
                break;
            case EMRSRuntimeManager.PROXY_TYPE_PAC:
                m_PACConnectionButton.setSelected(true);
                m_ScriptLocationTextField.setEnabled(true);
                m_ScriptLocationTextField.setText(m_EMRSRuntimeManager.getEMRSPACURL());
                m_ProxyHostTextField.setEnabled(false);
                m_ProxyPortTextField.setEnabled(false);
                m_ContentPanel.setFocusedComponent(m_PACConnectionButton);
                break;
        }

        // Add the different buttons to a button group and register with the dialog.
        m_ConnectionButtonGroup = new ButtonGroup();
        m_ConnectionButtonGroup.add(m_DirectConnectionButton);
        m_ConnectionButtonGroup.add(m_ProxyServerConnectionButton);
        m_ConnectionButtonGroup.add(m_PACConnectionButton);

        // The listeners are registered after the initial selection. Because setSelected fires no
        // action event, the field states set in the switch are not changed again here.
        m_DirectConnectionButton.addActionListener(this);
        m_ProxyServerConnectionButton.addActionListener(this);
        m_PACConnectionButton.addActionListener(this);
    }

}
