/*
 * Shows a dialog that asks whether to find storage arrays automatically or add one by hand, then
 * passes that choice to the menu handlers. The constructor builds a panel of explanatory text and
 * radio buttons plus an OK, Cancel and Help row, sizes the window from their preferred size, and
 * wires context help when a HelpBroker is supplied. actionPerformed closes the dialog on either
 * button and, for OK, calls ToolsMenuHandler.autoDiscover or EditMenuHandler.addDevice through two
 * protected methods that a subclass can override.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProvider;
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 Add Storage Arrays Dialog
 **/
public class TALPAddArraysDialog extends ParentModalDialog
   implements ActionListener
{
   /**
    * One topic serves both the Help button and the help key on the root pane.
    */
   private static final String HELPTOPIC = "talp_add_sa";

   private static final int NO_INSET = 0;
   /**
    * Used for the panel borders, the gaps between sections, the button row spacing and, times
    * four, the extra window width.
    */
   private static final int STANDARD_INSET = 12;
   /**
    * Indents each option's description 18 pixels so it sits under its radio button's text rather
    * than its circle.
    */
   private static final int TEXT_LEFT_INSET = 18;
   /**
    * Column count shared by every text area, which fixes their common width.
    */
   private static final int COLUMN_WIDTH = 40;
   /**
    * Extra height added to the preferred height when the window is sized.
    */
   private static final int VERTICAL_PADDING = 22;
   
   private NodeProvider m_NodeProvider;
   private EditMenuHandler m_EditMenuHandler;
   private ToolsMenuHandler m_ToolsMenuHandler;

   private JRadioButton m_AutomaticRadioButton;
   private JRadioButton m_ManualRadioButton;
   private JButton m_OKButton;
   private JButton m_CancelButton;
   private JButton m_HelpButton;
   
   
   
   public TALPAddArraysDialog(Window ArgParent,
         NodeProvider ArgNodeProvider,
         ToolsMenuHandler ArgToolsMenuHandler,
         EditMenuHandler ArgEditMenuHandler,
         HelpBroker ArgHelpBroker)
   {
      super(ArgParent, false, true, false);
      Container ContentPane;
      ContentPane = getContentPane();

      // Save parameters
      m_NodeProvider = ArgNodeProvider;
      m_EditMenuHandler = ArgEditMenuHandler;
      m_ToolsMenuHandler = ArgToolsMenuHandler;

      // Set the dialog title
      setTitle(Resource.getString("TITLE_ADD_ARRAYS"));
      
      //
      // Create the main panel
      //
      ContentPane.setLayout(new BorderLayout());
      ContentPane.add(createMainPanel(), BorderLayout.CENTER);
      // createButtonPanel must run before setInitialFocusTo below, because that is where
      // m_OKButton is created.
      ContentPane.add(createButtonPanel(), BorderLayout.SOUTH);

      // Set the initial focused on the OK button
      setInitialFocusTo(m_OKButton);

      // Default size
      int Width = getPreferredSize().width + (4 * STANDARD_INSET);
      // With a preferred size of 400 by 300, the window becomes 448 by 322, since 4 × 12 = 48 is
      // added to the width and 22 to the height.
      int Height = getPreferredSize().height + VERTICAL_PADDING;
      setSize(Width, Height);

		// Help support
		if(ArgHelpBroker != null)
		{
			// Without a broker, the Help button has no listener at all, because createButtonPanel
			// adds none.
			ArgHelpBroker.enableHelpOnButton(m_HelpButton, HELPTOPIC, null);
			ArgHelpBroker.enableHelpKey(getRootPane(), HELPTOPIC, null);
		}
	}


	
   @Override
   public void actionPerformed(ActionEvent ArgActionEvent)
   {
      Object Source = ArgActionEvent.getSource();

      if (Source == m_CancelButton)
      {
         // Only sends the closing event; what closing does is left to the window's own close
         // handling.
         dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
      }
      else if (Source == m_OKButton)
      {
         // The closing event is dispatched synchronously before the chosen action starts, so this
         // dialog's close handling finishes before discovery or the add-device flow begins.
         dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
         
         // The button group keeps exactly one option selected, so the else branch means Manual was
         // chosen.
         if (m_AutomaticRadioButton.isSelected())
            autoDiscover();
         else
            addDevice();
      }
   }



   protected void autoDiscover()
   {
      m_ToolsMenuHandler.autoDiscover();
   }



   protected void addDevice()
   {
      m_EditMenuHandler.addDevice();
   }



    /**
     * Stacks text and radio buttons vertically; the bottom inset is zero, so the gap above the
     * buttons comes from the button row's 12-pixel vertical gap.
     */
    private JPanel createMainPanel()
    {
      JPanel Panel = new JPanel();
      String LabelText;
      int LabelLines;

      Dimension StandardHeightLine = new Dimension(0, STANDARD_INSET);
      Panel.setLayout(new BoxLayout(Panel, BoxLayout.Y_AXIS));
      Panel.setBorder(BorderFactory.createEmptyBorder(STANDARD_INSET, STANDARD_INSET, NO_INSET, STANDARD_INSET));

      // Label
      if (m_NodeProvider.hasAtLeastOneArray())
      {
         // With arrays already present, a one-line prompt is enough.
         LabelText = Resource.getString("LABEL_ADD_ARRAYS");
         LabelLines = 1;
      }
      else
      {
         // With no arrays configured, a longer three-line message is shown.
         LabelText = Resource.getString("LABEL_ADD_ARRAYS_NONE_CONFIGURED");
         LabelLines = 3;
      }
      TextAreaNoFocus LabelTextArea = new TextAreaNoFocus(LabelText, LabelLines, COLUMN_WIDTH);
      // Matching the panel background makes the text area read as a plain label.
      LabelTextArea.setBackground(Panel.getBackground());
      LabelTextArea.setAlignmentX(Component.LEFT_ALIGNMENT);
      Panel.add(LabelTextArea);
      Panel.add(Box.createRigidArea(StandardHeightLine));

      Border SelectionBorder = BorderFactory.createEmptyBorder(NO_INSET, TEXT_LEFT_INSET, NO_INSET, NO_INSET);


      // Automatic Selection
      m_AutomaticRadioButton = new JRadioButton(Resource.getString("AUTOMATIC"));
      m_AutomaticRadioButton.setMnemonic(Resource.getChar("AUTOMATIC_MNEMONIC"));
      Panel.add(m_AutomaticRadioButton);
      
      // Three rows for the automatic description and five for the manual one, sized to their texts
      // at 40 columns.
      LabelTextArea = new TextAreaNoFocus(Resource.getString("AUTOMATIC_TEXT"), 3, COLUMN_WIDTH);
      LabelTextArea.setBackground(Panel.getBackground());
      LabelTextArea.setAlignmentX(Component.LEFT_ALIGNMENT);
      LabelTextArea.setBorder(SelectionBorder);
      Panel.add(LabelTextArea);

      Panel.add(Box.createRigidArea(StandardHeightLine));
      
      // Manual Selection
      m_ManualRadioButton = new JRadioButton(Resource.getString("MANUAL"));
      m_ManualRadioButton.setMnemonic(Resource.getChar("MANUAL_MNEMONIC"));
      Panel.add(m_ManualRadioButton);
      
      LabelTextArea = new TextAreaNoFocus(Resource.getString("MANUAL_TEXT"), 5, COLUMN_WIDTH);
      LabelTextArea.setBackground(Panel.getBackground());
      LabelTextArea.setAlignmentX(Component.LEFT_ALIGNMENT);
      LabelTextArea.setBorder(SelectionBorder);
      Panel.add(LabelTextArea);

      // Selection Group
      ButtonGroup RadioButtonGroup = new ButtonGroup();
      // Grouping makes the two options mutually exclusive.
      RadioButtonGroup.add(m_AutomaticRadioButton);
      RadioButtonGroup.add(m_ManualRadioButton);

      // Automatic is the default, so pressing OK straight away starts discovery.
      m_AutomaticRadioButton.setSelected(true);
      
      return Panel;
   }


   
   private JPanel createButtonPanel()
   {
      // Create the button panel
      JPanel Panel = new JPanel();
      // Buttons are centred with 12-pixel gaps between them and around the row.
      Panel.setLayout(new FlowLayout(FlowLayout.CENTER, STANDARD_INSET, STANDARD_INSET));

      // OK button
      m_OKButton = new JButton();
      m_OKButton.setText(Resource.getString("BUTTON_OK"));
      m_OKButton.addActionListener(this);
      Panel.add(m_OKButton);

      // Cancel
      m_CancelButton = new JButton();
      m_CancelButton.setText(Resource.getString("BUTTON_CANCEL"));
      m_CancelButton.addActionListener(this);
      Panel.add(m_CancelButton);

      // Help
      m_HelpButton = new JButton();
      m_HelpButton.setText(Resource.getString("BUTTON_HELP"));
      m_HelpButton.setMnemonic(Resource.getChar("BUTTON_HELP_MNEMONIC"));
      // No action listener is added to Help here; its behaviour comes only from the HelpBroker
      // wiring in the constructor.
      Panel.add(m_HelpButton);
      
      // Pressing Enter anywhere in the dialog triggers OK, and with it the selected option.
      getRootPane().setDefaultButton(m_OKButton);

      return Panel;
   }
   

}
