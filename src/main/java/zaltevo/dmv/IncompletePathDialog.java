/*
 * Builds one list row for each SAPathInfo, filling a message pattern with the device node's name
 * and the host addresses of its node-info entries. The addresses are joined with a separator
 * string taken from Resource. The list only displays these rows, and no selection in it is read.
 * Add Device sets the result to 1 before closing, while Close or any other way of closing leaves
 * it 0. The caller reads getResult once the dialog is gone.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.SANicAndLocationInfo;
import zaltevo.dmv.internal.SAPathInfo;
import zaltevo.v1086api28.shared.ParentModalDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the partially managed arrays: those managed through fewer controllers than they have,
 * each with the controller addresses it is managed through. Add Device closes it with result 1,
 * so that the missing controller can be added; Close with result 0.
 */
class IncompletePathDialog extends ParentModalDialog
{
    private static final long serialVersionUID = 1L;

    /** The help topic of the dialog. */
    static final String HELP_ID = "incomplete_path";

    /**
     * This is set to 1 only by the Add Device listener.
     */
    private int m_Result = 0;
    final JButton m_AddButton = new JButton(Resource.getString("BUTTON_ADD_DEVICE"));
    final JList<String> m_ArrayList;

    /**
     * An empty pathInfo array gives an empty list, while a null array throws NullPointerException
     * in the loop below.
     */
    IncompletePathDialog(HelpBroker helpBroker, Window parent, SAPathInfo[] pathInfo)
    {
        super(parent);
        setTitle(Resource.getString("TITLE_PARTIALLY_MANAGED"));
        List<String> rows = new ArrayList<String>();
        for (SAPathInfo info : pathInfo)
        {
            List<String> addresses = new ArrayList<String>();
            // Each node-info entry is cast to SANicAndLocationInfo, so an entry of any other type
            // throws ClassCastException. For example, two entries give two host addresses, in
            // node-info order, joined by the separator string.
            for (Object nic : info.getDeviceNode().getNodeInfo())
            {
                addresses.add(((SANicAndLocationInfo) nic).getNicIp().getHostAddress());
            }
            // The pattern receives the node name as its first argument and the joined addresses as
            // its second.
            rows.add(MessageFormat.format(Resource.getString("PARTIALLY_MANAGED_ROW"), info.getDeviceNode().getName(),
                String.join(Resource.getString("INET_ADDRESS_LIST_SEPARATOR"), addresses)));
        }
        m_ArrayList = new JList<String>(rows.toArray(new String[rows.size()]));

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        content.add(new JLabel(Resource.getString("LABEL_PARTIALLY_MANAGED")), BorderLayout.NORTH);
        content.add(new JScrollPane(m_ArrayList), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton closeButton = new JButton(Resource.getString("BUTTON_CLOSE"));
        buttons.add(m_AddButton);
        buttons.add(closeButton);
        if (helpBroker != null)
        {
            JButton helpButton = new JButton(Resource.getString("BUTTON_HELP"));
            helpBroker.enableHelpOnButton(helpButton, HELP_ID, null);
            buttons.add(helpButton);
        }
        // The result is set before dispose, so it already reads 1 when the caller resumes.
        m_AddButton.addActionListener(event ->
        {
            m_Result = 1;
            dispose();
        });
        closeButton.addActionListener(event -> dispose());

        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * @return 1 when the user chose to add a device, 0 otherwise.
     */
    int getResult()
    {
        return m_Result;
    }
} // End class IncompletePathDialog
