package zaltevo.v1086api28.shared;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;

import javax.help.HelpBroker;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * A message or question box over a parent window. Showing it does not wait:
 * the caller reads the answer with getResponse() once the box has closed
 * (windowClosed).
 *
 * <p>The numbers of the constructors: message type 0 error, 1 information,
 * 2 warning, 3 question, 4 and 18 error (invalid entry, data store); button
 * set 4 OK, 7 OK and Cancel, 8 Yes and No, 20 Cancel alone, 23 Yes, No and
 * Help; default button 10 the first, 11 the second. Responses: 12 closed
 * without a button, 13 OK, 14 Yes, 15 Cancel, 16 No.</p>
 */
public class MessageBox extends ParentModalDialog
{
    private static final long serialVersionUID = 1L;

    private static final int RESPONSE_CLOSED = 12;
    private static final int RESPONSE_OK = 13;
    private static final int RESPONSE_YES = 14;
    private static final int RESPONSE_CANCEL = 15;
    private static final int RESPONSE_NO = 16;

    /** The longest line before the text wraps. */
    private static final int LINE_LENGTH = 80;

    private final JOptionPane m_OptionPane;
    private final String[] m_Labels;
    private final int[] m_Responses;
    private int m_Response = RESPONSE_CLOSED;
    private HelpBroker m_HelpBroker;
    private String m_HelpID;

    /**
     * @param parent        The parent window, or null.
     * @param title         The title.
     * @param message       The text.
     * @param messageType   The kind of message, which picks the icon.
     * @param buttons       The button set.
     * @param defaultButton The button that has the focus.
     */
    public MessageBox(Window parent, String title, String message, int messageType, int buttons, int defaultButton)
    {
        this(parent, title, message, optionPaneType(messageType), null, buttons, defaultButton);
    }

    /**
     * @param parent        The parent window, or null.
     * @param title         The title.
     * @param message       The text.
     * @param icon          The icon shown beside the text.
     * @param buttons       The button set.
     * @param defaultButton The button that has the focus.
     */
    public MessageBox(Window parent, String title, String message, Icon icon, int buttons, int defaultButton)
    {
        this(parent, title, message, JOptionPane.PLAIN_MESSAGE, icon, buttons, defaultButton);
    }

    /**
     * @param message A text, or an array of texts and components shown one
     *                below the other.
     */
    MessageBox(Window parent, String title, Object message, int optionPaneType, Icon icon, int buttons,
        int defaultButton)
    {
        super(parent, false, true, false);
        setTitle(title);
        switch (buttons)
        {
            case 7:
                m_Labels = labels("OK_LABEL", "CANCEL_LABEL");
                m_Responses = new int[] {RESPONSE_OK, RESPONSE_CANCEL};
                break;
            case 8:
                m_Labels = labels("YES_LABEL", "NO_LABEL");
                m_Responses = new int[] {RESPONSE_YES, RESPONSE_NO};
                break;
            case 20:
                m_Labels = labels("CANCEL_LABEL");
                m_Responses = new int[] {RESPONSE_CANCEL};
                break;
            case 23:
                m_Labels = labels("YES_LABEL", "NO_LABEL", "HELP_LABEL");
                m_Responses = new int[] {RESPONSE_YES, RESPONSE_NO, RESPONSE_CLOSED};
                break;
            default:
                m_Labels = labels("OK_LABEL");
                m_Responses = new int[] {RESPONSE_OK};
                break;
        }
        Object initialValue = m_Labels[Math.min(defaultButton == 11 ? 1 : 0, m_Labels.length - 1)];
        m_OptionPane = new JOptionPane(message, optionPaneType, JOptionPane.DEFAULT_OPTION, icon, m_Labels,
            initialValue)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public int getMaxCharactersPerLineCount()
            {
                return LINE_LENGTH;
            }
        };
        m_OptionPane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, this::valueChanged);
        setContentPane(m_OptionPane);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent event)
            {
                m_OptionPane.selectInitialValue();
            }
        });
        pack();
    }

    /**
     * @return the answer; 12 until a button has been pressed.
     */
    public int getResponse()
    {
        return m_Response;
    }

    /**
     * Sets the help topic that the Help button shows.
     *
     * @param helpBroker The help system; null leaves the button without effect.
     * @param helpID     The help topic.
     */
    public void setHelpID(HelpBroker helpBroker, String helpID)
    {
        m_HelpBroker = helpBroker;
        m_HelpID = helpID;
        if (helpBroker != null)
        {
            helpBroker.enableHelpKey(getRootPane(), helpID, null);
        }
    }

    private void valueChanged(PropertyChangeEvent event)
    {
        Object value = event.getNewValue();
        if (value == JOptionPane.UNINITIALIZED_VALUE)
        {
            return;
        }
        for (int i = 0; i < m_Labels.length; i++)
        {
            if (m_Labels[i].equals(value))
            {
                if (m_Labels[i].equals(SharedResource.getString("HELP_LABEL")))
                {
                    // Help shows its topic and leaves the box open.
                    if (m_HelpBroker != null)
                    {
                        m_HelpBroker.setCurrentID(m_HelpID);
                        m_HelpBroker.setDisplayed(true);
                    }
                    m_OptionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                    return;
                }
                m_Response = m_Responses[i];
            }
        }
        dispose();
    }

    private static String[] labels(String... keys)
    {
        String[] labels = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
        {
            labels[i] = SharedResource.getString(keys[i]);
        }
        return labels;
    }

    private static int optionPaneType(int messageType)
    {
        switch (messageType)
        {
            case 0:
            case 4:
            case 18:
                return JOptionPane.ERROR_MESSAGE;
            case 1:
                return JOptionPane.INFORMATION_MESSAGE;
            case 2:
                return JOptionPane.WARNING_MESSAGE;
            case 3:
                return JOptionPane.QUESTION_MESSAGE;
            default:
                return JOptionPane.PLAIN_MESSAGE;
        }
    }
} // End class MessageBox
