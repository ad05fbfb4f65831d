/*
 * Shows a modal OK/Cancel dialog that asks for a proxy user name and password beneath a message
 * supplied by the caller. When OK is chosen, it writes both values into the caller's map under
 * PROXY_USERNAME and PROXY_PASSWORD. The constructor stores the map and the message, builds the
 * layout and then hands the content panel to the base DialogPanel. actionPerformed copies the
 * fields into the map before passing every button event on to the base class.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.TextAreaNoFocus;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AuthenticationRequiredDialog extends DialogPanel implements ActionListener
{
  /**
   * Map keys shared with the panel that opens this dialog, which reads them back when it retries
   * the connection test and when it saves the settings; both values are stored as Strings.
   */
  static final String PROXY_USERNAME = "Proxy username value";
  static final String PROXY_PASSWORD = "Proxy password value";

  private int DIALOG_CONTENT_PANEL_PREFERRED_WIDTH = 350;
  private int DIALOG_CONTENT_PANEL_PREFERRED_HEIGHT = 120;

  private ContentPanel m_ContentPanel;
  /**
   * The caller's map, kept by reference and written to directly, so the caller sees the entered
   * values without any return value.
   */
  private Map m_DataModel;
  private JTextField m_UserNameTextField;
  private JPasswordField m_PasswordField;
  private String m_AuthenticationText;

  public AuthenticationRequiredDialog(Map dataModel, String authenticationText)
  {
    // OK_CANCEL gives the two buttons whose commands actionPerformed compares against OK_LABEL.
    super(ButtonOption.OK_CANCEL);
    m_DataModel = dataModel;
    m_AuthenticationText = authenticationText;
    Trace.println(111, Level.INFO, "Inside the AuthenticationRequiredDialog constructor");
    m_ContentPanel = new ContentPanel();
    setTitle(Resource.getString("AUTHENTICATION_REQUIRED_DIALOG"));
    // buildContent creates the two input fields that updateModel later reads, so it must run
    // before the dialog can be shown and a button pressed.
    buildContent();
    setContentPanel(m_ContentPanel);
  }
  
  /**
   * This method is used to create the components in the dialog panel.
   */
  private void buildContent()
  {
    JPanel internalPanel = new JPanel();
    m_ContentPanel.setLayout(new GridBagLayout());
    internalPanel.setLayout(new GridBagLayout());
    int index = GridBagConstraints.RELATIVE;

    // The icon label spans columns 0 to 3 of the top row, and its right inset of 36 leaves a gap
    // before the message.
    JLabel label = new JLabel(Resource.getIcon(getClass(),"ICON_PASSWORD"));

    label.setVerticalTextPosition(SwingConstants.TOP);
    label.setIconTextGap(12);
    GridBagConstraints labelConstraints = new GridBagConstraints();
    labelConstraints.gridx = 0;
    labelConstraints.gridy = index;
    labelConstraints.gridwidth = 4;
    labelConstraints.fill = GridBagConstraints.HORIZONTAL;
    labelConstraints.anchor = GridBagConstraints.NORTH;
    labelConstraints.weightx = 1;
    labelConstraints.insets = new Insets(0, 0, 0, 36);
    internalPanel.add(label, labelConstraints);

    // With gridx fixed at 4 and gridy RELATIVE, the message takes the first free row in column 4,
    // which is the top row beside the icon, and stretches across the rest of the width.
    TextAreaNoFocus textArea = new TextAreaNoFocus(this.getBackground(), m_AuthenticationText);
    GridBagConstraints textAreaConstraints = new GridBagConstraints();
    textAreaConstraints.gridx = 4;
    textAreaConstraints.gridy = index;
    textAreaConstraints.weightx = 1;
    textAreaConstraints.gridwidth = GridBagConstraints.REMAINDER;
    textAreaConstraints.fill = GridBagConstraints.HORIZONTAL;
    textAreaConstraints.anchor = GridBagConstraints.NORTH;
    textAreaConstraints.insets = new Insets(0, 0, 0, 12);
    internalPanel.add(textArea, textAreaConstraints);
    
    // create the label for the username JTextField
    JLabel userNameLabel = new JLabel(Resource.getString("USERNAME_LABEL"));
    userNameLabel.setDisplayedMnemonic(Resource.getChar("USERNAME_MNEMONIC"));
    GridBagConstraints constraintUserNameLabel = new GridBagConstraints();
    constraintUserNameLabel.gridx = 4;
    // Rows 2 and 3 are set explicitly, so the input rows always sit below the message row, with
    // labels in column 4 and fields in column 5.
    constraintUserNameLabel.gridy = 2;
    constraintUserNameLabel.fill = GridBagConstraints.HORIZONTAL;
    constraintUserNameLabel.gridwidth = 1;
    constraintUserNameLabel.anchor = GridBagConstraints.NORTH;
    constraintUserNameLabel.insets = new Insets(12,0,0,36);
    internalPanel.add(userNameLabel, constraintUserNameLabel);

    // create the username JTextField
    m_UserNameTextField = new JTextField();
    m_UserNameTextField.setEditable(true);
    // Linking the label to the field makes the label's mnemonic move focus into the field.
    userNameLabel.setLabelFor(m_UserNameTextField);
    GridBagConstraints constraintUserNameField = new GridBagConstraints();
    constraintUserNameField.gridx = 5;
    constraintUserNameField.gridy = 2;
    constraintUserNameField.fill = GridBagConstraints.HORIZONTAL;
    constraintUserNameField.gridwidth = GridBagConstraints.REMAINDER;
    constraintUserNameField.anchor = GridBagConstraints.NORTHWEST;
    constraintUserNameField.insets = new Insets(6, 0, 0, 0);
    internalPanel.add(m_UserNameTextField, constraintUserNameField);
    
    // create the label for the JPasswordField
    JLabel passwordLabel = new JLabel(Resource.getString("PASSWORD_LABEL"));
    passwordLabel.setDisplayedMnemonic(Resource.getChar("PASSWORD_MNEMONIC"));
    GridBagConstraints constraintPasswordLabel = new GridBagConstraints();
    constraintPasswordLabel.gridx = 4;
    constraintPasswordLabel.gridy = 3;
    constraintPasswordLabel.fill = GridBagConstraints.HORIZONTAL;
    constraintPasswordLabel.gridwidth = 1;
    constraintPasswordLabel.anchor = GridBagConstraints.NORTH;
    constraintPasswordLabel.insets = new Insets(12,0,0,36);
    internalPanel.add(passwordLabel, constraintPasswordLabel);

    // create the password JPasswordField
    m_PasswordField = new JPasswordField();
    m_PasswordField.setEditable(true);
    passwordLabel.setLabelFor(m_PasswordField);
    GridBagConstraints constraintPasswordField = new GridBagConstraints();
    constraintPasswordField.gridx = 5;
    constraintPasswordField.gridy = 3;
    constraintPasswordField.fill = GridBagConstraints.HORIZONTAL;
    constraintPasswordField.gridwidth = GridBagConstraints.REMAINDER;
    constraintPasswordField.anchor = GridBagConstraints.NORTHWEST;
    constraintPasswordField.insets = new Insets(6, 0, 0, 0);
    internalPanel.add(m_PasswordField, constraintPasswordField);
    
    GridBagConstraints gridConstraints = new GridBagConstraints();
    gridConstraints.gridx = 0;
    gridConstraints.gridy = index;
    gridConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridConstraints.anchor = GridBagConstraints.WEST;
    gridConstraints.weightx = 1;
    gridConstraints.insets = new Insets(0, 0, 0, 0);
    m_ContentPanel.add(internalPanel, gridConstraints);

    m_ContentPanel.setPreferredSize(new Dimension(DIALOG_CONTENT_PANEL_PREFERRED_WIDTH, DIALOG_CONTENT_PANEL_PREFERRED_HEIGHT));

    // The user name field receives focus first, so the user can start typing without clicking.
    m_ContentPanel.setFocusedComponent(m_UserNameTextField);
  }
  
  /**
	 * Places the user input to the dataModel.
	 */
  public void actionPerformed(ActionEvent event)
  {
    // Only OK stores the values; Cancel leaves the map as it was, including any credentials stored
    // on an earlier attempt.
    if (event.getActionCommand().equals(OK_LABEL))
    {
      updateModel();
    }
    // The base class handles every button after the model update, so the values are already in the
    // map when the dialog finishes.
    super.actionPerformed(event);
  }

  /**
   * This method is used to set a value in the data model for the reenter 
   * password case. 
   */
  private void updateModel()
  {
    m_DataModel.put(PROXY_USERNAME, new String(m_UserNameTextField.getText()));
    // getPassword returns a char array, which is turned into a String here; an empty field stores
    // an empty string rather than null.
    m_DataModel.put(PROXY_PASSWORD, new String(String.valueOf(m_PasswordField.getPassword())));
  }
}
