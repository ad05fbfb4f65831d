package zaltevo.v1086api28.shared.wizard;

import zaltevo.v1086api28.shared.ParentModalDialog;
import zaltevo.v1086api28.shared.SharedResource;
import zaltevo.v1086api28.shared.TextAreaNoFocus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A dialog built from a title, a ContentPanel and a row of buttons. The panel
 * listens to its buttons: OK, Cancel, Yes, No and Close close it with that
 * label as the response; other commands are left to the subclass. Closing it
 * from the title bar or with Escape answers Cancel. showDialog() returns at
 * once; listeners learn of the close through panelClosed.
 */
public class DialogPanel extends JPanel implements ActionListener, PropertyChangeListener
{
    private static final long serialVersionUID = 1L;

    /** The standard button sets. */
    public enum ButtonOption
    {
        OK, OK_CANCEL, YES_NO, NO_BUTTONS
    }

    /** The label, and action command, of the standard buttons. */
    public static final String OK_LABEL = SharedResource.getString("OK_LABEL");
    public static final String CANCEL_LABEL = SharedResource.getString("CANCEL_LABEL");
    public static final String APPLY_LABEL = SharedResource.getString("APPLY_LABEL");
    public static final String YES_LABEL = SharedResource.getString("YES_LABEL");
    public static final String NO_LABEL = SharedResource.getString("NO_LABEL");
    private static final String CLOSE_LABEL = SharedResource.getString("CLOSE_LABEL");
    private static final String HELP_LABEL = SharedResource.getString("HELP_LABEL");

    private final JPanel m_ButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
    private final List<DialogPanelListener> m_Listeners = new ArrayList<DialogPanelListener>();
    private final PropertyChangeListener m_ValidityListener = event -> updateButtons();
    private final boolean m_Resizable;
    private String m_Title = "";
    private ContentPanel m_ContentPanel;
    private HelpBroker m_HelpBroker;
    private JButton m_HelpButton;
    private JButton m_DefaultButton;
    private JButton m_FocusButton;
    private ParentModalDialog m_Dialog;
    private String m_Response = CANCEL_LABEL;
    private boolean m_Closed;
    private JPanel m_MessagePanel;

    /**
     * @param buttons   The standard buttons: 2 OK and Cancel, 3 OK, 4 Yes and
     *                  No, 6 none.
     * @param resizable Whether the user may resize the dialog.
     */
    public DialogPanel(int buttons, boolean resizable)
    {
        this(buttonOption(buttons), resizable);
    }

    /**
     * A panel whose dialog has a fixed size.
     *
     * @param option The standard buttons.
     */
    protected DialogPanel(ButtonOption option)
    {
        this(option, false);
    }

    private DialogPanel(ButtonOption option, boolean resizable)
    {
        super(new BorderLayout(0, 12));
        m_Resizable = resizable;
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        add(m_ButtonPanel, BorderLayout.SOUTH);
        if (option == ButtonOption.OK || option == ButtonOption.OK_CANCEL)
        {
            addButton(new JButton(OK_LABEL));
        }
        if (option == ButtonOption.OK_CANCEL)
        {
            addCancelButton();
        }
        if (option == ButtonOption.YES_NO)
        {
            addButton(new JButton(YES_LABEL));
            addButton(new JButton(NO_LABEL));
        }
    }

    /**
     * @param title The title of the dialog.
     */
    public void setTitle(String title)
    {
        m_Title = title;
        if (m_Dialog != null)
        {
            m_Dialog.setTitle(title);
        }
    }

    /**
     * @param contentPanel The body of the dialog.
     */
    public void setContentPanel(ContentPanel contentPanel)
    {
        if (m_ContentPanel != null)
        {
            m_ContentPanel.removePropertyChangeListener(ContentPanel.DATA_VALID_PROPERTY, m_ValidityListener);
            remove(m_ContentPanel);
        }
        m_ContentPanel = contentPanel;
        contentPanel.addPropertyChangeListener(ContentPanel.DATA_VALID_PROPERTY, m_ValidityListener);
        add(contentPanel, BorderLayout.CENTER);
        updateButtons();
    }

    /**
     * Adds a button at the end of the button row; the panel listens to it.
     */
    public void addButton(JButton button)
    {
        button.addActionListener(this);
        m_ButtonPanel.add(button);
        updateButtons();
    }

    /**
     * @return the Cancel button added at the end of the button row.
     */
    public JButton addCancelButton()
    {
        JButton button = new JButton(CANCEL_LABEL);
        addButton(button);
        return button;
    }

    /**
     * @return the Close button added at the end of the button row.
     */
    public JButton addCloseButton()
    {
        JButton button = new JButton(CLOSE_LABEL);
        addButton(button);
        return button;
    }

    /**
     * Adds a Help button that shows the content panel's help topic.
     *
     * @param helpBroker The help system; null leaves the button without effect.
     * @return the Help button.
     */
    public JButton addHelpButton(HelpBroker helpBroker)
    {
        m_HelpBroker = helpBroker;
        m_HelpButton = new JButton(HELP_LABEL);
        addButton(m_HelpButton);
        return m_HelpButton;
    }

    /**
     * @param helpBroker The help system of the Help button and the F1 key.
     */
    public void setHelpBroker(HelpBroker helpBroker)
    {
        m_HelpBroker = helpBroker;
    }

    /**
     * @param button The button that Enter presses.
     */
    public void setDefaultButton(JButton button)
    {
        m_DefaultButton = button;
        if (m_Dialog != null)
        {
            m_Dialog.getRootPane().setDefaultButton(button);
        }
    }

    /**
     * @param actionCommand The action command of the button that Enter presses.
     */
    public void setDefaultButton(String actionCommand)
    {
        setDefaultButton(findButton(actionCommand));
    }

    /**
     * @param actionCommand The action command of the button that has the focus
     *                      when the dialog opens.
     */
    public void setDefaultFocus(String actionCommand)
    {
        m_FocusButton = findButton(actionCommand);
    }

    /**
     * @param listener Told when the panel closes.
     */
    public void addDialogPanelListener(DialogPanelListener listener)
    {
        m_Listeners.add(listener);
    }

    /**
     * Shows the panel in a dialog over the owner and returns at once.
     *
     * @param owner The window the dialog belongs to, or null.
     * @param modal Whether the owner is kept from taking input while the
     *              dialog shows.
     * @return the dialog.
     */
    public JDialog showDialog(Window owner, boolean modal)
    {
        m_Dialog = new ParentModalDialog(owner, m_Resizable, modal, false);
        m_Dialog.setTitle(m_Title);
        m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        m_Dialog.getContentPane().add(this);
        m_Dialog.getRootPane().setDefaultButton(m_DefaultButton);
        m_Dialog.getRootPane().registerKeyboardAction(event -> close(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        String helpString = m_ContentPanel == null ? null : m_ContentPanel.getHelpString();
        if (m_HelpBroker != null && helpString != null)
        {
            m_HelpBroker.enableHelpKey(m_Dialog.getRootPane(), helpString, null);
            if (m_HelpButton != null)
            {
                m_HelpBroker.enableHelpOnButton(m_HelpButton, helpString, null);
            }
        }
        m_Dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent event)
            {
                JComponent focus = m_ContentPanel == null ? null : m_ContentPanel.getFocusedComponent();
                if (focus == null)
                {
                    focus = m_FocusButton != null ? m_FocusButton : m_DefaultButton;
                }
                if (focus != null)
                {
                    focus.requestFocusInWindow();
                }
            }

            @Override
            public void windowClosing(WindowEvent event)
            {
                close();
            }
        });
        m_Dialog.pack();
        m_Dialog.setVisible(true);
        return m_Dialog;
    }

    /**
     * Closes the dialog and tells the listeners; a second call does nothing.
     */
    public void close()
    {
        if (m_Closed)
        {
            return;
        }
        m_Closed = true;
        if (m_Dialog != null)
        {
            m_Dialog.dispose();
        }
        DialogPanelEvent event = new DialogPanelEvent(this);
        for (DialogPanelListener listener : new ArrayList<DialogPanelListener>(m_Listeners))
        {
            listener.panelClosed(event);
        }
    }

    /**
     * @return the label of the button that closed the panel; Cancel when it
     *         was closed otherwise.
     */
    public String getResponse()
    {
        return m_Response;
    }

    /**
     * @return the dialog the panel shows in, or null before it is shown.
     */
    public Window getParentWindow()
    {
        return SwingUtilities.getWindowAncestor(this);
    }

    /**
     * Closes the panel for the OK, Cancel, Yes, No and Close buttons, with
     * that label as the response.
     */
    public void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();
        if (OK_LABEL.equals(command) || CANCEL_LABEL.equals(command) || YES_LABEL.equals(command)
            || NO_LABEL.equals(command) || CLOSE_LABEL.equals(command))
        {
            m_Response = command;
            close();
        }
    }

    /**
     * Receives the events of the tasks a subclass listens to; nothing here.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
    }

    /**
     * Adds a text to a message body: the first call makes the body, with the
     * icon of its message type (0 error, 1 information, 2 warning, 3 question,
     * 4 invalid entry), and sets it as the content panel; later calls only add
     * their text.
     */
    protected void addMessage(String text, int messageType)
    {
        if (m_MessagePanel == null)
        {
            m_MessagePanel = new JPanel();
            m_MessagePanel.setLayout(new BoxLayout(m_MessagePanel, BoxLayout.Y_AXIS));
            JPanel body = new JPanel(new BorderLayout(12, 0));
            Icon icon = messageIcon(messageType);
            if (icon != null)
            {
                JLabel iconLabel = new JLabel(icon);
                iconLabel.setVerticalAlignment(JLabel.TOP);
                body.add(iconLabel, BorderLayout.WEST);
            }
            body.add(m_MessagePanel, BorderLayout.CENTER);
            setContentPanel(new ContentPanel(body, false));
        }
        if (text != null && text.length() > 0)
        {
            if (m_MessagePanel.getComponentCount() > 0)
            {
                m_MessagePanel.add(Box.createVerticalStrut(8));
            }
            TextAreaNoFocus textArea = new TextAreaNoFocus(text, 0, 40);
            textArea.setBackground(getBackground());
            m_MessagePanel.add(textArea);
            LayoutUtilities.adjustAllPreferredSizesForLineWrap(m_MessagePanel);
        }
    }

    private void updateButtons()
    {
        boolean valid = m_ContentPanel == null || m_ContentPanel.isDataValid();
        for (Component component : m_ButtonPanel.getComponents())
        {
            String command = ((JButton) component).getActionCommand();
            if (OK_LABEL.equals(command) || APPLY_LABEL.equals(command))
            {
                component.setEnabled(valid);
            }
        }
    }

    private JButton findButton(String actionCommand)
    {
        for (Component component : m_ButtonPanel.getComponents())
        {
            if (((JButton) component).getActionCommand().equals(actionCommand))
            {
                return (JButton) component;
            }
        }
        return null;
    }

    private static Icon messageIcon(int messageType)
    {
        switch (messageType)
        {
            case 0:
            case 4:
                return UIManager.getIcon("OptionPane.errorIcon");
            case 1:
                return UIManager.getIcon("OptionPane.informationIcon");
            case 2:
                return UIManager.getIcon("OptionPane.warningIcon");
            case 3:
                return UIManager.getIcon("OptionPane.questionIcon");
            default:
                return null;
        }
    }

    private static ButtonOption buttonOption(int buttons)
    {
        switch (buttons)
        {
            case 2:
                return ButtonOption.OK_CANCEL;
            case 3:
                return ButtonOption.OK;
            case 4:
                return ButtonOption.YES_NO;
            case 6:
                return ButtonOption.NO_BUTTONS;
            default:
                throw new IllegalArgumentException("No button set " + buttons);
        }
    }
} // End class DialogPanel
