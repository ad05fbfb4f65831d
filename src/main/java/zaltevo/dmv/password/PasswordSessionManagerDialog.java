package zaltevo.dmv.password;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.services.sa.DualPasswordService;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.BusyWindow;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.ParentModalDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * The password session of the management window: the admin passwords of the arrays that the user
 * gave in this session, each kept until it has not been used for the session timeout (minutes,
 * kept in the preference store). The dialog lists the arrays that have the password service, sets
 * the password of the selected one (when the array takes it), forgets all passwords, and sets the
 * timeout.
 */
public class PasswordSessionManagerDialog extends ParentModalDialog
{
    private static final long serialVersionUID = 1L;

    /** The preference that holds the session timeout in minutes. */
    static final String SESSION_TIMEOUT_KEY = "zaltevo.dmv.MainScreen_password_session_timeout";

    /** The session timeout when none is set, in minutes. */
    static final int DEFAULT_SESSION_TIMEOUT = 30;

    /** The help topic of the dialog. */
    static final String HELP_ID = "password_session";

    /** The passwords of the session by array world-wide name, each with the time of its last use. */
    private static final Map<String, Object[]> s_Passwords = new HashMap<String, Object[]>();

    private final NodeProvider m_NodeProvider;
    private final List<SADeviceNode> m_Arrays = new ArrayList<SADeviceNode>();
    private final DefaultListModel<String> m_ArrayListModel = new DefaultListModel<String>();
    private final JList<String> m_ArrayList = new JList<String>(m_ArrayListModel);
    private final JPasswordField m_PasswordField = new JPasswordField(16);
    private final JSpinner m_TimeoutSpinner;
    private final JButton m_SetButton = new JButton(Resource.getString("BUTTON_SET_PASSWORD"));
    private final JButton m_ClearButton = new JButton(Resource.getString("BUTTON_CLEAR_PASSWORDS"));
    private final JButton m_OkButton = new JButton(Resource.getString("BUTTON_OK"));

    /**
     * @param parent       the main window
     * @param helpBroker   the help system, or null
     * @param nodeProvider the domain whose arrays are listed
     */
    public PasswordSessionManagerDialog(Window parent, HelpBroker helpBroker, NodeProvider nodeProvider)
    {
        super(parent);
        m_NodeProvider = nodeProvider;
        setTitle(Resource.getString("TITLE_PASSWORD_SESSION"));
        for (DomainNode node : nodeProvider.getNodes())
        {
            if (node instanceof SADeviceNode && !node.isUnsupportedArray())
            {
                m_Arrays.add((SADeviceNode) node);
            }
        }
        m_ArrayList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_ArrayList.setVisibleRowCount(6);
        m_TimeoutSpinner = new JSpinner(new SpinnerNumberModel(getSessionTimeout(), 1, 1440, 1));
        updateList();

        JPanel passwordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel passwordLabel = new JLabel(Resource.getString("LABEL_PASSWORD"));
        passwordLabel.setLabelFor(m_PasswordField);
        passwordPanel.add(passwordLabel);
        passwordPanel.add(m_PasswordField);
        passwordPanel.add(m_SetButton);
        JPanel timeoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel timeoutLabel = new JLabel(Resource.getString("LABEL_SESSION_TIMEOUT"));
        timeoutLabel.setLabelFor(m_TimeoutSpinner);
        timeoutPanel.add(timeoutLabel);
        timeoutPanel.add(m_TimeoutSpinner);
        timeoutPanel.add(m_ClearButton);
        JPanel south = new JPanel(new GridLayout(2, 1));
        south.add(passwordPanel);
        south.add(timeoutPanel);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        content.add(new JLabel(Resource.getString("LABEL_PASSWORD_ARRAYS")), BorderLayout.NORTH);
        content.add(new JScrollPane(m_ArrayList), BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton cancelButton = new JButton(Resource.getString("BUTTON_CANCEL"));
        buttons.add(m_OkButton);
        buttons.add(cancelButton);
        if (helpBroker != null)
        {
            JButton helpButton = new JButton(Resource.getString("BUTTON_HELP"));
            helpBroker.enableHelpOnButton(helpButton, HELP_ID, null);
            buttons.add(helpButton);
        }
        m_SetButton.addActionListener(event -> setPassword());
        m_ClearButton.addActionListener(event ->
        {
            clearSessionPasswords();
            updateList();
        });
        m_OkButton.addActionListener(event ->
        {
            PreferenceStore.getInstance().put(SESSION_TIMEOUT_KEY, (Integer) m_TimeoutSpinner.getValue());
            dispose();
        });
        cancelButton.addActionListener(event -> dispose());

        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * @return the session timeout in minutes.
     */
    public static int getSessionTimeout()
    {
        Object timeout = PreferenceStore.getInstance().get(SESSION_TIMEOUT_KEY);
        return (timeout instanceof Integer) ? ((Integer) timeout).intValue() : DEFAULT_SESSION_TIMEOUT;
    }

    /**
     * @return the array's password of this session, or null when none was given or it was not used
     *         for the session timeout; a password returned counts as used now.
     */
    public static synchronized String getSessionPassword(SADeviceNode array)
    {
        Object[] entry = s_Passwords.get(array.getWorldWideName());
        long now = System.currentTimeMillis();
        if (entry == null || now - ((Long) entry[1]).longValue() > getSessionTimeout() * 60000L)
        {
            s_Passwords.remove(array.getWorldWideName());
            return null;
        }
        entry[1] = Long.valueOf(now);
        return (String) entry[0];
    }

    /**
     * Keeps the array's password for the session.
     */
    public static synchronized void setSessionPassword(SADeviceNode array, String password)
    {
        s_Passwords.put(array.getWorldWideName(), new Object[] {password, Long.valueOf(System.currentTimeMillis())});
    }

    /**
     * Forgets every password of the session.
     */
    public static synchronized void clearSessionPasswords()
    {
        s_Passwords.clear();
    }

    private void updateList()
    {
        int selected = m_ArrayList.getSelectedIndex();
        m_ArrayListModel.clear();
        for (SADeviceNode array : m_Arrays)
        {
            m_ArrayListModel.addElement(MessageFormat.format(Resource.getString(
                getSessionPassword(array) == null ? "PASSWORD_NOT_SET_ROW" : "PASSWORD_SET_ROW"), array.getName()));
        }
        m_ArrayList.setSelectedIndex(selected);
    }

    /**
     * Asks the selected array, in the background, whether it takes the password as its admin
     * password; a password it takes is kept for the session.
     */
    private void setPassword()
    {
        int index = m_ArrayList.getSelectedIndex();
        if (index < 0)
        {
            showMessage(Resource.getString("MESSAGE_SELECT_ARRAY"), 2);
            return;
        }
        final SADeviceNode array = m_Arrays.get(index);
        final String password = new String(m_PasswordField.getPassword());
        final BusyWindow busyWindow = new BusyWindow(this);
        busyWindow.setVisible(true);
        new Thread("PasswordCheck")
        {
            public void run()
            {
                String failure = null;
                try
                {
                    DualPasswordService service = (DualPasswordService) m_NodeProvider.getServiceBroker()
                        .getServiceForDevice("DualPasswordService", array.getDeviceCoupler(false));
                    if (service == null || !service.isAdminPasswordValid(password))
                    {
                        failure = MessageFormat.format(Resource.getString("MESSAGE_PASSWORD_REFUSED"), array.getName());
                    }
                }
                catch (Exception e)
                {
                    Trace.println(8, Level.WARNING, "The password of {0} cannot be checked: {1}", array.getName(), e);
                    failure = MessageFormat.format(Resource.getString("MESSAGE_PASSWORD_NOT_CHECKED"), array.getName(),
                        e.getMessage());
                }
                final String error = failure;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        busyWindow.dispose();
                        if (error == null)
                        {
                            setSessionPassword(array, password);
                            m_PasswordField.setText("");
                            updateList();
                        }
                        else
                        {
                            showMessage(error, 0);
                        }
                    }
                });
            }
        }.start();
    }

    private void showMessage(String message, int type)
    {
        new MessageBox(this, getTitle(), message, type, 4, 10).setVisible(true);
    }
} // End class PasswordSessionManagerDialog
