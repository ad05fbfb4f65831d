/*
 * Builds a dialog where two radio buttons pick between adding an array by two controller fields
 * and adding a host by one name field, and updateFields enables only the fields of the chosen
 * mode. Pressing Add collects the filled fields of that mode, then a background thread asks the
 * node provider to discover each address and flushes the domain. Back on the event thread the
 * dialog closes on success or shows one message. The Add button stays disabled while the thread
 * runs, and the busy window covers the dialog.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.BusyWindow;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.ParentModalDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Adds a device to the management domain: a storage array by the addresses (or host names) of its
 * controllers, or a host by its name, whose agent reports the arrays attached to it. The node
 * provider discovers the device at each address, and the domain is written to the data store.
 * The dialog closes when the device was added; an address where no device answers is reported.
 */
class AddDeviceUI extends ParentModalDialog
{
    private static final long serialVersionUID = 1L;

    /** The help topic of the dialog. */
    static final String HELP_ID = "add_device";

    private final NodeProvider m_NodeProvider;
    final JRadioButton m_ArrayButton = new JRadioButton(Resource.getString("LABEL_ADD_ARRAY"), true);
    final JRadioButton m_HostButton = new JRadioButton(Resource.getString("LABEL_ADD_HOST"));
    final JTextField m_ControllerAField = new JTextField(24);
    final JTextField m_ControllerBField = new JTextField(24);
    final JTextField m_HostField = new JTextField(24);
    final JButton m_AddButton = new JButton(Resource.getString("BUTTON_ADD"));

    /**
     * @param parent       the main window
     * @param helpBroker   the help system, or null
     * @param nodeProvider the domain the device is added to
     */
    AddDeviceUI(Window parent, HelpBroker helpBroker, NodeProvider nodeProvider)
    {
        super(parent);
        m_NodeProvider = nodeProvider;
        setTitle(Resource.getString("TITLE_ADD_DEVICE"));

        // The group makes the two modes exclusive; the array mode starts selected because
        // m_ArrayButton is created selected.
        ButtonGroup group = new ButtonGroup();
        group.add(m_ArrayButton);
        group.add(m_HostButton);
        m_ArrayButton.setMnemonic(Resource.getChar("LABEL_ADD_ARRAY_MNEMONIC"));
        m_HostButton.setMnemonic(Resource.getChar("LABEL_ADD_HOST_MNEMONIC"));
        m_ArrayButton.addActionListener(event -> updateFields());
        m_HostButton.addActionListener(event -> updateFields());

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridx = 0;
        // Radio buttons span both grid columns, so each label and field pair sits in the two
        // columns beneath them.
        constraints.gridwidth = 2;
        fields.add(m_ArrayButton, constraints);
        constraints.gridwidth = 1;
        addField(fields, constraints, "LABEL_CONTROLLER_A", m_ControllerAField, 1);
        addField(fields, constraints, "LABEL_CONTROLLER_B", m_ControllerBField, 2);
        // addField leaves gridx at 1 and gridy at its row, so both are set again before the host
        // button goes on row 3.
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 2;
        fields.add(m_HostButton, constraints);
        constraints.gridwidth = 1;
        addField(fields, constraints, "LABEL_HOST_NAME", m_HostField, 4);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(m_AddButton);
        JButton closeButton = new JButton(Resource.getString("BUTTON_CLOSE"));
        buttons.add(closeButton);
        // Without a help broker there is no Help button and no help key on the root pane.
        if (helpBroker != null)
        {
            JButton helpButton = new JButton(Resource.getString("BUTTON_HELP"));
            helpBroker.enableHelpOnButton(helpButton, HELP_ID, null);
            helpBroker.enableHelpKey(getRootPane(), HELP_ID, null);
            buttons.add(helpButton);
        }
        m_AddButton.addActionListener(event -> addDevice());
        closeButton.addActionListener(event -> dispose());
        // Enter in any field presses Add, but only while Add is enabled.
        getRootPane().setDefaultButton(m_AddButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Applies the initial array mode at once, so the host field starts disabled.
        updateFields();
        setInitialFocusTo(m_ControllerAField);
        pack();
    }

    /**
     * The constraints object is shared and changed in place, so callers must set gridx and
     * gridwidth again after a call.
     */
    private static void addField(JPanel panel, GridBagConstraints constraints, String labelKey, JTextField field,
        int row)
    {
        JLabel label = new JLabel(Resource.getString(labelKey));
        label.setLabelFor(field);
        constraints.gridy = row;
        constraints.gridx = 0;
        // The wider left inset indents each label under its radio button, and the next line
        // restores the normal inset for the field.
        constraints.insets = new Insets(2, 24, 2, 2);
        panel.add(label, constraints);
        constraints.gridx = 1;
        constraints.insets = new Insets(2, 2, 2, 2);
        panel.add(field, constraints);
    }

    private void updateFields()
    {
        boolean array = m_ArrayButton.isSelected();
        m_ControllerAField.setEnabled(array);
        m_ControllerBField.setEnabled(array);
        m_HostField.setEnabled(!array);
    }

    /**
     * Discovers the device at each address given, in the background; then writes the domain and
     * closes, or reports the address where nothing was found.
     */
    private void addDevice()
    {
        final List<String> addresses = new ArrayList<String>();
        for (JTextField field : m_ArrayButton.isSelected()
            ? new JTextField[] {m_ControllerAField, m_ControllerBField} : new JTextField[] {m_HostField})
        {
            if (field.getText().trim().length() > 0)
            {
                addresses.add(field.getText().trim());
            }
        }
        // With nothing entered, the message names the missing input of the current mode, and no
        // thread is started.
        if (addresses.isEmpty())
        {
            showError(Resource.getString(m_ArrayButton.isSelected() ? "MESSAGE_ADD_NO_ADDRESS"
                : "MESSAGE_ADD_NO_HOST"));
            return;
        }
        final BusyWindow busyWindow = new BusyWindow(this);
        busyWindow.setVisible(true);
        // Disabling Add, which is also the default button, keeps a second discovery from starting
        // while one runs.
        m_AddButton.setEnabled(false);
        // Name lookups and discovery can block, so they run off the event thread to keep the
        // dialog painted.
        new Thread("AddDevice")
        {
            public void run()
            {
                String failure = null;
                // A failing address does not stop the loop. failure keeps only the message of the
                // last address that failed.
                for (String address : addresses)
                {
                    try
                    {
                        // getByName accepts both host names and literal addresses, so either can
                        // be typed in the fields.
                        m_NodeProvider.discoverDevices(InetAddress.getByName(address));
                    }
                    catch (UnknownHostException e)
                    {
                        failure = MessageFormat.format(Resource.getString("MESSAGE_ADD_UNKNOWN_HOST"), address);
                    }
                    catch (NodeProviderException e)
                    {
                        failure = MessageFormat.format(Resource.getString("MESSAGE_ADD_NOT_FOUND"), address);
                    }
                }
                // The domain is flushed even when some addresses failed, so devices found at the
                // other addresses are still written. A flush failure replaces any discovery
                // message.
                try
                {
                    m_NodeProvider.flush();
                }
                catch (Exception e)
                {
                    Trace.printStackTrace(8, Level.SEVERE, e);
                    failure = e.getMessage();
                }
                // The inner Runnable can only capture a final local, and failure is reassigned
                // above.
                final String error = failure;
                // Swing components are touched only on the event thread, so the result is handed
                // back there.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        busyWindow.dispose();
                        m_AddButton.setEnabled(true);
                        // A null error means every address was discovered and the flush succeeded;
                        // otherwise the dialog stays open with its fields as typed.
                        if (error == null)
                        {
                            dispose();
                        }
                        else
                        {
                            showError(error);
                        }
                    }
                });
            }
        }.start();
    }

    private void showError(String message)
    {
        new MessageBox(this, Resource.getString("TITLE_ADD_DEVICE"), message, 0, 4, 10).setVisible(true);
    }
} // End class AddDeviceUI
