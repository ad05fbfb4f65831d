/*
 * Builds a Swing panel for editing an AlertManager's SMTP mail server, sender address, sender
 * contact text and include-contact checkbox. The constructor takes string snapshots of the
 * manager's current values, with null becoming an empty string, and then builds the components,
 * filling them from the manager. isDataChanged and validateData only read the fields.
 * setMailServerGlobalValues writes changed values through static AlertManager setters, wrapping
 * the contact text first, and sets a flag that handleCancelButton reads so it can restore the
 * snapshots on a background task. When the user data text file exists, the contact text comes from
 * that file and is shown read-only, and neither the save path nor the cancel path writes it back.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.AbstractTaskAdapter;
import zaltevo.v1086api28.shared.FixedLengthDocument;
import zaltevo.v1086api28.shared.TextAreaNoFocus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;

public class AlertUIMailServerPanel extends JPanel
{
  /**
   * Template text placed in the contact area when the manager has no contact information yet.
   */
  protected static final String                 SENDER_CONTACT_DEFAULT_TEXT = SalsaResource.getString("ALERT_SENDER_INFORMATION_TEMPLATE");
  /**
   * Character limit for the server and sender fields, enforced through the FixedLengthDocument
   * each field uses.
   */
  protected static final int                     MAX_SERVER_SENDER_LENGTH = 50;
  protected JTextField                           m_MailServerTextField;
  protected JTextField                           m_MailSenderTextField;
  protected AlertManager               m_AlertManager = null;
  protected JTextArea                            m_SenderContactInformation;
  protected JCheckBox                            m_IncludeSenderInfo;
  protected JTextField                           m_ContactInfoSource;
  protected JScrollPane                          m_SenderContactScrollPane;
  protected Window                               m_Parent;

  /**
   * Snapshots taken in the constructor; handleCancelButton restores them, and isDataChanged
   * compares against them.
   */
  private String                                 m_OriginalMailServerName;
  private String                                 m_OriginalMailSenderAddress;
  private String                                 m_OriginalMailSenderContact;
  /**
   * Holds "true" or "false" from the manager's Boolean, or an empty string when it was null.
   */
  private String                                 m_OriginalIncludeSenderInfo;
  /**
   * Resolved once per panel, so creating or deleting the file later is not seen until a new panel
   * is built.
   */
  private File                                   m_UserDataTextFile = InternalUtilities.getUserDataTextFile();
  private boolean                                m_UserDataTextFileExists = m_UserDataTextFile.exists();
  /**
   * Set by setMailServerGlobalValues before it writes anything, so cancel only restores after
   * values have actually been pushed.
   */
  private boolean                                m_MailServerGlobalsUpdated = false;
  /**
   * Contact lines whose length without the trailing character reaches this limit are re-wrapped at
   * spaces before saving.
   */
  protected static final int CONTACT_LINE_LENGTH_LIMIT = 71;



  private static final String VALID_EMAIL_PATTERN =".+@.+\\.[a-zA-Z]+";

  public AlertUIMailServerPanel(Window parent,AlertManager alertManager)
  {
    m_AlertManager = alertManager;
    m_Parent = parent;
    // The snapshots are taken before initComponents runs, so they show the manager's state when
    // the dialog opened.
    m_OriginalMailServerName = ( m_AlertManager.getMailServerName()==null ? new String() : m_AlertManager.getMailServerName());
    m_OriginalMailSenderAddress = (m_AlertManager.getMailSenderAddr()==null ? new String() : m_AlertManager.getMailSenderAddr());
    m_OriginalMailSenderContact = (m_AlertManager.getMailSenderContact()==null ? new String() : m_AlertManager.getMailSenderContact());
    m_OriginalIncludeSenderInfo = (m_AlertManager.getIncludeSenderInformation()==null? new String() :m_AlertManager.getIncludeSenderInformation().toString());
    initComponents();
  }

  /**
   * Focuses the first empty field in order (server, then sender), and the server field when both
   * hold text.
   */
  public void setFocusOnEmptyField()
  {
    if (m_MailServerTextField.getText().length() == 0)
    {
      m_MailServerTextField.requestFocus();
    }
    else if (m_MailSenderTextField.getText().length() == 0)
    {
      m_MailSenderTextField.requestFocus();
    }
    else
      m_MailServerTextField.requestFocus();
  }

  /**
   * Returns true whenever any of the four manager values is null, so a first-time setup always
   * counts as changed. Otherwise each field is compared both with the manager's current value and
   * with the constructor snapshot, so text that was applied earlier still counts as a change
   * relative to the values the dialog opened with.
   */
  public boolean isDataChanged()
  {
    // Boxed so it can be compared with the manager's Boolean through equals and with the snapshot
    // string through toString.
    Boolean isCheckBoxSelected = new Boolean(m_IncludeSenderInfo.isSelected());

    if (m_AlertManager.getMailServerName() == null || m_AlertManager.getMailSenderAddr() == null ||
        m_AlertManager.getSenderContactInformation() == null || m_AlertManager.getIncludeSenderInformation()==null)
      return true;

    return
    ( !(m_MailServerTextField.getText().equals(m_AlertManager.getMailServerName())) ||
      !(m_MailSenderTextField.getText().equals(m_AlertManager.getMailSenderAddr())) ||
      !(m_SenderContactInformation.getText().equals(m_AlertManager.getSenderContactInformation())) ||
      !(m_MailServerTextField.getText().equals(m_OriginalMailServerName)) ||
      !(m_MailSenderTextField.getText().equals(m_OriginalMailSenderAddress)) ||
      !(m_SenderContactInformation.getText().equals(m_OriginalMailSenderContact))|| !isCheckBoxSelected.equals(m_AlertManager.getIncludeSenderInformation())||
      !isCheckBoxSelected.toString().equals(m_OriginalIncludeSenderInfo) );



  }

  public void setInitialFocus()
  {
    m_MailServerTextField.requestFocus();
  }

  /**
   * Checks that a mail server is specified and that the
   * sender address is a valid e-mail address
   * @return true if both values are valid
   */
  public boolean validateData()
  {
    boolean dataValid = true;

    // Only validation trims; the getters below return the raw text, surrounding spaces included.
    String serverName = m_MailServerTextField.getText();
    serverName = serverName.trim();
    if (serverName.length() == 0)
      serverName = null;

    String senderAddress = m_MailSenderTextField.getText();
    senderAddress = senderAddress.trim();
    if (senderAddress.length() == 0 || ((senderAddress.indexOf("@")==-1) || (senderAddress.indexOf("@")!= senderAddress.lastIndexOf("@"))))
      senderAddress = null;
      else{
          Pattern emailPattern = Pattern.compile(VALID_EMAIL_PATTERN);
          Matcher emailMatcher = emailPattern.matcher(senderAddress);
          boolean match = emailMatcher.matches();
          if(!match)
            senderAddress=null;



      }

    // Both fields must survive the checks above; the contact text and the checkbox are not
    // validated.
    if (serverName == null || senderAddress == null)
      dataValid = false;

    return dataValid;
  }

  /**
   * Returns the untrimmed field text, or null when the field is empty.
   */
  public String getMailSenderAddress()
  {
    String sender = m_MailSenderTextField.getText();
    if (sender.length() == 0)
      return null;
    return sender;
  }

  public String getMailServerName()
  {
    String server = m_MailServerTextField.getText();
    if (server.length() == 0)
      return null;
    return server;
  }

  public JTextField getMailSenderAddressJTextField()
  {
    return m_MailSenderTextField;
  }

  public JTextField getMailServerNameJTextField()
  {
    return m_MailServerTextField;
  }

  /**
   * During global values for the alert manager, these values
   * will be already updated and this routine will re-set them
   * back to the original value. if they were changed. However if
   * the OK or apply button was hit, the values would have been
   * updated
   */
  public void handleCancelButton()
  {
    // Skipped entirely unless setMailServerGlobalValues has run, because until then the manager
    // still holds the original values.
    if (m_MailServerGlobalsUpdated==true)
    {
       // The restore runs through a task adapter started asynchronously. Exceptions are swallowed,
       // so when an earlier setter throws, the setters after it in this sequence do not run.
       AbstractTaskAdapter reset = new AbstractTaskAdapter(null, null)
      {
        public void performOp()
        {
          try
          {
            AlertManager.setMailSenderAddr(m_OriginalMailSenderAddress, true);
            /* the contact information is only reset when it is editable */
            if (m_UserDataTextFileExists==false)
            {
              AlertManager.setMailSenderContact(m_OriginalMailSenderContact, true);
            }

            // An empty snapshot (the manager held null) is parsed as false.
            AlertManager.setIncludeSenderInfo(Boolean.valueOf(m_OriginalIncludeSenderInfo), true);

            AlertManager.setMailServerName(m_OriginalMailServerName, true);
          }
          catch (Exception e)
          {
          }
        }
        public void passwordCancel()
        {
        }
      };
      reset.start();
    }
  }


  /**
   * Always returns true. The sender, checkbox and server values are written only when they differ
   * from the manager, while the contact text is first re-wrapped so that joined words stay below
   * CONTACT_LINE_LENGTH_LIMIT.
   */
  protected boolean setMailServerGlobalValues()
  throws UnknownHostException
  {
    String contactText              = m_SenderContactInformation.getText();
    int lines                       = m_SenderContactInformation.getLineCount();
    int positionEnd                 = 0;
    int positionStart               = 0;
    // The extra capacity of one character per line leaves room for the newlines added while
    // wrapping.
    StringBuffer modifiedText       = new StringBuffer(contactText.length() + lines);
    String current                     = null;
    String line                    = null;
    String beforeLast                = null;
    String lastToken = null;
    StringTokenizer tokenizer = null;
    m_MailServerGlobalsUpdated = true;

    if (Trace.isTracing(43))
      Trace.println(43,"Setting alert global values in the " +
                                   "alert manager.\nMail Server : " +
                                   m_MailServerTextField.getText() +
                                   " , Mail Sender : " +
                                   m_MailSenderTextField.getText() +
                                   " , Contact Info : " +
                                   m_SenderContactInformation.getText()+
                                   "Include Contact Info: "+
                                   m_IncludeSenderInfo.isSelected());

    if (!(m_MailSenderTextField.getText().equals(m_AlertManager.getMailSenderAddr())))
      AlertManager.setMailSenderAddr(m_MailSenderTextField.getText(),true);

    // A null manager value forces a write, so the Boolean is stored on the first save even if the
    // box was left at its default.
    if(m_AlertManager.getIncludeSenderInformation()==null || (m_IncludeSenderInfo.isSelected()!= m_AlertManager.getIncludeSenderInformation().booleanValue()) )
      AlertManager.setIncludeSenderInfo(new Boolean(m_IncludeSenderInfo.isSelected()), true);

    // *** SETTING SENDER CONTACT INFO IS DEPENDENT ON TEXT AREA VALUE
    if ((m_UserDataTextFileExists == false)
        && !(m_SenderContactInformation.getText().equals(m_AlertManager.getSenderContactInformation())) )
    {
      /**
       * At this point the sender contact text needs to be
       * wrapped so that no line reaches CONTACT_LINE_LENGTH_LIMIT characters
       * before it is exported to the e-mail.
       *
       * This code is doing the following:
       * -get each current line containing text
       * -if the current line is shorter than CONTACT_LINE_LENGTH_LIMIT, append it to the string buffer
       * -otherwise separate it into individual tokens with " " delimiter.
       * -while there are more tokens, check whether the words collected so far
       *  plus the current token would reach CONTACT_LINE_LENGTH_LIMIT characters
       * -if so, add the collected words with a new line char to the string buffer
       *  and start again with the current token
       * -if not, append the token to the collected words
       * -continue this loop until all text has been appended to the string buffer
       */

      try
        {
          // getLineEndOffset gives the offset just past each line, including its newline, so each
          // pass covers positionStart up to that offset.
          for (int i = 0; i < lines; i++)
          {
            positionEnd = m_SenderContactInformation.getLineEndOffset(i);
            if (positionEnd > positionStart)
            {
              // Measures the line without its last character, normally the newline; a 70-character
              // line plus newline measures 70, which is below 71, so it is copied unchanged,
              // newline included.
              if(contactText.substring(positionStart, positionEnd-1).length()<CONTACT_LINE_LENGTH_LIMIT){
                modifiedText.append(contactText.substring(positionStart, positionEnd));
              }
              else{
                // the last line has no trailing line break to drop
                line = contactText.substring(positionStart,
                    contactText.charAt(positionEnd-1)=='\n' ? positionEnd-1 : positionEnd);
                // current is the line being built from the words of this source line; it is reset
                // for each line.
                current=null;
                tokenizer = new StringTokenizer(line, " ");
                while(tokenizer.hasMoreTokens())
                {
                  // beforeLast keeps the text built so far, and lastToken is the word being added.
                  // With 65 collected characters and a 5-character word, 65+1+5 = 71 reaches the
                  // limit, so the 65 characters are emitted and the word starts a new line; with a
                  // 4-character word the total of 70 is joined.
                  beforeLast=current;
                  lastToken=tokenizer.nextToken();
                  // The first word is taken as is, so a single word of 71 or more characters is
                  // emitted unbroken.
                  if(current==null)
                    current=lastToken;
                  else if((beforeLast!=null)&&((beforeLast.length()+1+lastToken.length())>=CONTACT_LINE_LENGTH_LIMIT))
                  {
                    modifiedText.append((beforeLast+"\n"));
                    current=lastToken;
                  }
                  else
                    current=current+" "+lastToken;
                }
                // Emits the last segment with a newline, so a wrapped final line gains a trailing
                // newline even if the area had none. Runs of spaces are collapsed because the
                // tokenizer drops empty tokens.
                modifiedText.append(current+"\n");
              }
                // Advances only after a non-empty line, so the next slice starts where this one
                // ended.
                positionStart = positionEnd;
            }
          }
        }
    //----- If there was an error, reuse the original text ---------
        catch (BadLocationException e)
        {
          Trace.println(79, "AlertUIMailServerPanel error adding line " +
                        "breaks to the sender contact text, re-set.");


          // On a bad offset, the unwrapped text replaces anything already built, and it is still
          // saved below.
          modifiedText = new StringBuffer(m_SenderContactInformation.getText());
        }
          AlertManager.setMailSenderContact(modifiedText.toString(), true);
    }

    // An empty server field clears the setting with null, while spaces alone are stored as text
    // because nothing here trims.
    if ((m_MailServerTextField.getText().length() == 0))
      AlertManager.setMailServerName(null, true);
    else if (!(m_MailServerTextField.getText().equals(m_AlertManager.getMailServerName())))
      AlertManager.setMailServerName(m_MailServerTextField.getText(),true);


    return true;
  }


  protected void initComponents()
  {
    // Upper size bound shared by the server, sender and contact-source fields.
    Dimension maximumSizeAddressField = new Dimension(400, 120);
    // set up layout
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    String serverName = m_AlertManager.getMailServerName();
    String senderAddress = m_AlertManager.getMailSenderAddr();

    // The first row gets a larger bottom inset so the global note stands apart; later rows reset
    // this to 3.
    constraints.insets = new Insets(3, 0, 10, 0);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridheight = 1;
    // REMAINDER with gridx 0 places every component alone on its row, stacked in one column by
    // gridy.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    setLayout(gridBag);
    this.setBorder(new EmptyBorder(15, 15, 15, 15));

    //-------- append a note regarding global indication --------
    JLabel mailServerNote = new JLabel(Resource.getString("SMTP_MAILSERVER_GLOBAL_NOTE"));
    // gridy is incremented before each component is added, so each placed component gets the next
    // row.
    constraints.gridy++;
    gridBag.setConstraints(mailServerNote, constraints);
    add(mailServerNote);

    // ************ "SMTP Mail Server" label ****************
    constraints.insets = new Insets(3, 0, 3, 0);
    JLabel mailServerLabel = new JLabel(SalsaResource.getString("SMTP_MAILSERVER_TEXT"));
    mailServerLabel.setDisplayedMnemonic(SalsaResource.getChar("ALERT_MAILSERVER_MNEMONIC"));
    m_MailServerTextField = new JTextField();
    // The length-limited document is installed before setText, so the manager's value goes into
    // this document.
    m_MailServerTextField.setDocument(new FixedLengthDocument(MAX_SERVER_SENDER_LENGTH));
    m_MailServerTextField.setMargin(new Insets(0, 3, 0, 0));
    m_MailServerTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
    m_MailServerTextField.setMaximumSize(maximumSizeAddressField);
    mailServerLabel.setLabelFor(m_MailServerTextField);
    m_MailServerTextField.setText(serverName);


    constraints.gridy ++;
    // Labels hug the bottom of their row and fields hug the top, keeping each label next to its
    // field.
    constraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBag.setConstraints(mailServerLabel, constraints);
    add(mailServerLabel);

    constraints.gridy ++;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(m_MailServerTextField, constraints);
    add(m_MailServerTextField);

    //---- Ensure separation between server and sender -------
    add(Box.createVerticalStrut(30));

    // *** "SMTP Sender Address" label ****
    JLabel mailSenderLabel = new JLabel(SalsaResource.getString("SMTP_SENDER_ADDRESS"));
    mailSenderLabel.setDisplayedMnemonic(SalsaResource.getChar("ALERT_MAILSENDER_MNEMONIC"));
    m_MailSenderTextField = new JTextField();
    m_MailSenderTextField.setDocument(new FixedLengthDocument(MAX_SERVER_SENDER_LENGTH));
    m_MailSenderTextField.setMargin(new Insets(0, 3, 0, 0));
    m_MailSenderTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
    m_MailSenderTextField.setMaximumSize(maximumSizeAddressField);
    mailSenderLabel.setLabelFor(m_MailSenderTextField);
    m_MailSenderTextField.setText(senderAddress);

    constraints.gridy ++;
    constraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBag.setConstraints(mailSenderLabel, constraints);
    add(mailSenderLabel);

    constraints.gridy ++;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    gridBag.setConstraints(m_MailSenderTextField, constraints);
    add(m_MailSenderTextField);

    //---- Ensure separation between sender and contact information -------
    add(Box.createVerticalStrut(30));

   // *** "Include contact information" checkbox  ****
    m_IncludeSenderInfo = new JCheckBox(SalsaResource.getString("ALERT_SENDER_INCLUDE_CONTACT_INFORMATION"));
    // When the user data file exists, its text fills a TextAreaNoFocus, and the checkbox is forced
    // on and disabled, so the contact text cannot be edited or excluded here.
    if (m_UserDataTextFileExists)
    {
      m_SenderContactInformation = new TextAreaNoFocus();
      m_SenderContactInformation.setBackground(getBackground());
      m_SenderContactInformation.setText(InternalUtilities.getUserDataText());
      m_IncludeSenderInfo.setSelected(true);
      m_IncludeSenderInfo.setEnabled(false);
    }
    else{
      m_IncludeSenderInfo.setMnemonic(SalsaResource.getChar("ALERT_SENDER_INCLUDE_CONTACT_INFORMATION_MNEMONIC"));
      m_SenderContactInformation = new JTextArea();
      // Word wrapping here is visual only; the saved text gets its own newlines in
      // setMailServerGlobalValues.
      m_SenderContactInformation.setLineWrap(true);
      m_SenderContactInformation.setWrapStyleWord(true);
      if (m_AlertManager.getMailSenderContact() == null)
        m_SenderContactInformation.setText(SENDER_CONTACT_DEFAULT_TEXT);
      else
        m_SenderContactInformation.setText(m_AlertManager.getMailSenderContact());
      // A manager with no stored choice starts with the box checked and the text area enabled.
      if(m_AlertManager.getIncludeSenderInformation()==null)
        m_IncludeSenderInfo.setSelected(true);
      else{
        if(m_AlertManager.getIncludeSenderInformation().booleanValue())
          m_IncludeSenderInfo.setSelected(true);
        else{
          m_IncludeSenderInfo.setSelected(false);
          // An unchecked box starts with the text area disabled, matching what the listener below
          // does on later toggles.
          m_SenderContactInformation.setEnabled(false);
        }
      }
    }

    // *** scroll pane for the contact information ****
    m_SenderContactScrollPane = new JScrollPane(m_SenderContactInformation);
    constraints.gridy ++;
    constraints.anchor = GridBagConstraints.SOUTHWEST;
    gridBag.setConstraints(m_IncludeSenderInfo, constraints);
    add(m_IncludeSenderInfo);
    // Keeps the text area's enabled state in step with the checkbox; in the file case the checkbox
    // is disabled, so the user cannot toggle it.
    m_IncludeSenderInfo.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        m_SenderContactInformation.setEnabled(m_IncludeSenderInfo.isSelected());
      }
    });
    constraints.gridy ++;
    // The large weighty with fill BOTH gives the scroll pane nearly all extra vertical space when
    // the panel grows.
    constraints.weighty = 100.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.BOTH;
    gridBag.setConstraints(m_SenderContactScrollPane, constraints);
    add(m_SenderContactScrollPane);

    // ******** Source of userdata.txt file, if it exists ***********
    if (m_UserDataTextFileExists )
    {
      // Rows that follow reset weighty to 0 so they do not compete with the contact area for
      // height.
      add(Box.createVerticalStrut(30));

      JLabel contactInfoSourceLabel = new JLabel(SalsaResource.getString("ALERT_CONTACT_INFORMATION_SOURCE"));

      constraints.gridy ++;
      constraints.weighty = 0.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.SOUTHWEST;
      gridBag.setConstraints(contactInfoSourceLabel, constraints);
      add(contactInfoSourceLabel);

      constraints.gridy ++;
      constraints.weighty = 0.0;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.NORTHWEST;

      // The absolute path is shown in a non-editable field and repeated as the tooltip, so a path
      // longer than the field stays readable.
      String userdataFileLocation = m_UserDataTextFile.getAbsolutePath();

      m_ContactInfoSource = new JTextField(userdataFileLocation);
      m_ContactInfoSource.setMaximumSize(maximumSizeAddressField);
      m_ContactInfoSource.setToolTipText(userdataFileLocation);
      m_ContactInfoSource.setEditable(false);
      gridBag.setConstraints(m_ContactInfoSource, constraints);
      add(m_ContactInfoSource);

      // ---- append a note regarding userdata source ------
      TextAreaNoFocus userdataFileNote =
        new TextAreaNoFocus(SalsaResource.getString("ALERT_USERDATA_FILE_NOTE"));
      // Matching the panel background makes the note read as a label rather than an input area.
      userdataFileNote.setBackground(getBackground());
      constraints.gridy ++;
      constraints.anchor = GridBagConstraints.SOUTHWEST;
      gridBag.setConstraints(userdataFileNote, constraints);
      add(userdataFileNote);
    }
    // Glue added last absorbs any leftover space below the last component.
    add(Box.createVerticalGlue());
  }

}
