package zaltevo.dmv;

import zaltevo.v1086api28.shared.ParentModalDialog;
import zaltevo.v1086api28.shared.TextAreaNoFocus;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The task assistant: the one place that starts the task assistant dialogs.
 * It offers the common tasks, adding storage arrays, managing a storage
 * array and configuring alerts (for all or individual storage arrays, or for
 * a host), and stays open while they run.
 */
public class TALPDialog extends ParentModalDialog implements ActionListener
{
    private static final int STANDARD_INSET = 12;

    private final DeviceModel m_DeviceModel;
    private final ToolsMenuHandler m_ToolsMenuHandler;
    private final EditMenuHandler m_EditMenuHandler;
    private final HelpBroker m_HelpBroker;

    private JButton m_AddArraysButton;
    private JButton m_ManageArrayButton;
    private JButton m_AlertsButton;
    private JButton m_HostAlertsButton;
    private JButton m_CloseButton;

    /**
     * @param parent           The window the assistant blocks.
     * @param deviceModel      The model of the management domain.
     * @param toolsMenuHandler The handler that discovers, locates and manages arrays.
     * @param editMenuHandler  The handler that adds arrays and edits alert destinations.
     * @param helpBroker       The help system, or null.
     */
    public TALPDialog(Window parent, DeviceModel deviceModel, ToolsMenuHandler toolsMenuHandler,
                      EditMenuHandler editMenuHandler, HelpBroker helpBroker)
    {
        super(parent, false, true, false);
        m_DeviceModel = deviceModel;
        m_ToolsMenuHandler = toolsMenuHandler;
        m_EditMenuHandler = editMenuHandler;
        m_HelpBroker = helpBroker;

        setTitle(Resource.getString("TITLE_TASK_ASSISTANT"));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel(new BorderLayout(0, STANDARD_INSET));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(STANDARD_INSET, STANDARD_INSET, 0, STANDARD_INSET));
        TextAreaNoFocus textArea = new TextAreaNoFocus(Resource.getString("TEXT_TASK_ASSISTANT"), 2, 36);
        textArea.setBackground(mainPanel.getBackground());
        mainPanel.add(textArea, BorderLayout.NORTH);

        JPanel taskPanel = new JPanel(new GridLayout(0, 1, 0, STANDARD_INSET / 2));
        m_AddArraysButton = addButton(taskPanel, "BUTTON_TALP_ADD_ARRAYS");
        m_ManageArrayButton = addButton(taskPanel, "BUTTON_TALP_MANAGE_ARRAY");
        m_AlertsButton = addButton(taskPanel, "BUTTON_TALP_ALERTS");
        m_HostAlertsButton = addButton(taskPanel, "BUTTON_TALP_HOST_ALERTS");
        mainPanel.add(taskPanel, BorderLayout.CENTER);
        contentPane.add(mainPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, STANDARD_INSET, STANDARD_INSET));
        m_CloseButton = addButton(buttonPanel, "BUTTON_CLOSE");
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(m_CloseButton);

        setInitialFocusTo(m_AddArraysButton);
        pack();
    }

    /**
     * Opens the dialog of the chosen task over this one, or closes this one.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        DeviceNode rootNode = (DeviceNode) m_DeviceModel.getDeviceTreeModel().getRoot();
        if (source == m_AddArraysButton)
        {
            new TALPAddArraysDialog(this, m_DeviceModel.getNodeProvider(), m_ToolsMenuHandler, m_EditMenuHandler,
                m_HelpBroker).setVisible(true);
        }
        else if (source == m_ManageArrayButton)
        {
            new TALPSelectArrayDialog(this, TALPSelectArrayDialog.FUNCTION_MANAGE, m_DeviceModel, rootNode,
                m_ToolsMenuHandler, m_EditMenuHandler, m_HelpBroker).setVisible(true);
        }
        else if (source == m_AlertsButton)
        {
            new TALPAlertsDialog(this, m_DeviceModel, m_ToolsMenuHandler, m_EditMenuHandler, m_HelpBroker)
                .setVisible(true);
        }
        else if (source == m_HostAlertsButton)
        {
            new TALPSelectHostDialog(this, m_DeviceModel, m_ToolsMenuHandler, m_EditMenuHandler, m_HelpBroker)
                .setVisible(true);
        }
        else if (source == m_CloseButton)
        {
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }
    }

    private JButton addButton(JPanel panel, String key)
    {
        JButton button = new JButton(Resource.getString(key));
        button.addActionListener(this);
        panel.add(button);
        return button;
    }
} // End class TALPDialog
