/*
 * Drives the Swing management window, MainScreen, end to end against a simulator of three arrays
 * and one host agent, a GreenMail SMTP server and an SNMP4J trap receiver. Tests seed the data
 * folder through a NodeProvider, open the screen and act as a user would, finding windows with
 * showingWindow and components by type and text with find, with most Swing calls wrapped in onEdt
 * or onEdtQuietly. Results are read from the mail server, the trap queue, and the store through a
 * new provider. Exits are recorded through MainScreen.s_ExitAction, and teardown exits a
 * still-open screen and disposes every window.
 */
package zaltevo.dmv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zaltevo.dmv.EdtHelper.onEdt;
import static zaltevo.dmv.EdtHelper.onEdtQuietly;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.shared.AlertInfoV4;
import zaltevo.stubs.array.StorageArraySimulator;
import zaltevo.v1086api28.jrpc.RPCClientBroadcast;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Alert destinations, management connections and the task assistant, run from
 * the management window under Xvfb against the array stand-in: LabArray on
 * 127.0.7.2 and 127.0.7.3 and also behind the host agent on 127.0.7.10,
 * SpareArray on 127.0.7.4, ExtraArray on 127.0.7.5. The mail server
 * (GreenMail) and the trap receiver (SNMP4J) listen on 127.0.7.1.
 */
class AlertsWindowTest
{
    /**
     * Address of both local receivers; tests append ports to it.
     */
    private static final String LOCAL = "127.0.7.1";

    /**
     * Shared by every test in the class; LabArray answers both directly and through the host
     * agent.
     */
    private static StorageArraySimulator s_Arrays;
    /**
     * Statuses handed to MainScreen.s_ExitAction; open clears it, so a non-empty list means the
     * current screen has exited.
     */
    private final List<Integer> m_ExitStatus = new ArrayList<Integer>();
    private final BlockingQueue<CommandResponderEvent<?>> m_Traps = new LinkedBlockingQueue<CommandResponderEvent<?>>();
    private GreenMail m_MailServer;
    private Snmp m_TrapReceiver;
    /**
     * host:port of the trap receiver, the destination tests type into the SNMP panels.
     */
    private String m_TrapDestination;
    /**
     * Null until open runs; closeAll uses it to decide whether an exit is due.
     */
    private MainScreen m_Screen;

    @TempDir
    Path m_DataFolder;

    @BeforeAll
    static void startArrays() throws Exception
    {
        Properties config = new Properties();
        config.setProperty("arrays", "lab,spare,extra");
        config.setProperty("lab.label", "LabArray");
        config.setProperty("lab.addresses", "127.0.7.2,127.0.7.3");
        config.setProperty("spare.label", "SpareArray");
        config.setProperty("spare.addresses", "127.0.7.4");
        config.setProperty("extra.label", "ExtraArray");
        config.setProperty("extra.addresses", "127.0.7.5");
        config.setProperty("agents", "host1");
        config.setProperty("host1.address", "127.0.7.10");
        config.setProperty("host1.arrays", "lab");
        s_Arrays = new StorageArraySimulator(config);
        s_Arrays.start();
    }

    @AfterAll
    static void stopArrays()
    {
        s_Arrays.stop();
    }

    @BeforeEach
    void startPeers() throws Exception
    {
        // Set before each test, ahead of every store the test builds.
        System.setProperty("zaltevo.datadir", m_DataFolder.toString());
        // The screen's exit lands in this hook, which records the status that exit() waits for.
        MainScreen.s_ExitAction = m_ExitStatus::add;
        // Port 0 with dynamicPort lets GreenMail take a free port.
        m_MailServer = new GreenMail(new ServerSetup(0, LOCAL, ServerSetup.PROTOCOL_SMTP).dynamicPort());
        m_MailServer.start();
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(LOCAL), 0));
        m_TrapReceiver = new Snmp(transport);
        m_TrapReceiver.addCommandResponder(m_Traps::add);
        m_TrapReceiver.listen();
        // Read after listen, since port 0 leaves the choice to the system.
        m_TrapDestination = LOCAL + ":" + transport.getListenAddress().getPort();
    }

    @AfterEach
    void closeAll() throws Exception
    {
        // Only a screen that was opened and has not exited yet is closed through its menu.
        if (m_Screen != null && m_ExitStatus.isEmpty())
        {
            exit();
        }
        // Window.getWindows spans tests, so dialogs a failed test left open are disposed here and
        // cannot match showingWindow in the next test.
        onEdt(() ->
        {
            for (Window window : Window.getWindows())
            {
                window.dispose();
            }
            return null;
        });
        m_MailServer.stop();
        m_TrapReceiver.close();
    }

    /**
     * Drives every editor of the alert dialog for the root, then cancels one for an array and
     * stores one for a host, reading each result back from the store.
     */
    @Test
    void alertDestinationsOfAllArraysAnArrayAndAHostAreEditedTestedAndStored() throws Exception
    {
        // Seeds LabArray both directly and through the host agent.
        seed("127.0.7.2", "127.0.7.10");
        open();
        String mailServer = LOCAL + ":" + m_MailServer.getSmtp().getPort();

        // All arrays: mail server, e-mail and SNMP destinations, a test of each, the priorities.
        select(treeRoot());
        AlertUIDialog dialog = openAlertDialog();
        AlertUIMailServerPanel server = find(dialog, AlertUIMailServerPanel.class, p -> true);
        onEdt(() -> { server.m_MailServerTextField.setText(mailServer); server.m_MailSenderTextField.setText("monitor@example.com"); return null; });
        AlertUIEmailPanel mail = find(dialog, AlertUIEmailPanel.class, p -> true);
        JTable mailTable = find(mail, JTable.class, t -> true);
        type(mail.m_EmailAddressTextField, "ops@example.com", mail.m_EmailAddButton);
        type(mail.m_EmailAddressTextField, "old@example.com", mail.m_EmailAddButton);
        type(mail.m_EmailAddressTextField, "gone@example.com", mail.m_EmailAddButton);
        selectRow(mailTable, 1);
        type(mail.m_EmailAddressTextField, "dev@example.com", mail.m_EmailReplaceButton);
        selectRow(mailTable, 2);
        click(mail.m_EmailDeleteButton);
        // Column 1 takes the information code and column 2 the frequency; the stored text below
        // shows 101 as "Event + profile" and 8 as "Every 8 hours".
        onEdt(() -> { mail.getSMTPTableModel().setValueAt(101, 0, 1); mail.getSMTPTableModel().setValueAt(8, 0, 2); return null; });
        selectRow(mailTable, 0);
        // Validating the selected row sends a test mail to ops alone.
        click(mail.m_EmailValidateButton);
        assertTrue(m_MailServer.waitForIncomingEmail(10000, 1));
        assertEquals("ops@example.com", m_MailServer.getReceivedMessages()[0].getAllRecipients()[0].toString());
        closeBox(Resource.getString("ALERT_TEST_MESSAGE_SENT_TITLE"));
        // No mail server is expected on port 2 of LOCAL, so the next validation must fail.
        onEdt(() -> { server.m_MailServerTextField.setText(LOCAL + ":2"); return null; });
        click(mail.m_EmailValidateButton);
        String notReached = Resource.getString("SMTP_MAILSERVER_NOT_REACHED");
        // Only the text before the message's first placeholder is compared, since the rest is
        // filled with values; a pattern "Cannot reach {0}." would give the prefix "Cannot reach ".
        assertTrue(closeBox(Resource.getString("ALERT_TEST_MESSAGE_FAILED_TITLE")).startsWith(notReached.substring(0, notReached.indexOf('{'))));
        // The working server is put back so OK stores it.
        onEdt(() -> { server.m_MailServerTextField.setText(mailServer); return null; });

        AlertUISNMPPanel snmp = find(dialog, AlertUISNMPPanel.class, p -> true);
        type(snmp.m_SNMPDestinationTextField, m_TrapDestination, snmp.m_SNMPAddButton);
        // As for mail: 16201 is replaced by 16203, 16202 is deleted, and the first row, the real
        // receiver, is tested.
        type(snmp.m_SNMPDestinationTextField, LOCAL + ":16201", snmp.m_SNMPAddButton);
        type(snmp.m_SNMPDestinationTextField, LOCAL + ":16202", snmp.m_SNMPAddButton);
        selectRow(snmp.m_SNMPTable, 1);
        type(snmp.m_SNMPDestinationTextField, LOCAL + ":16203", snmp.m_SNMPReplaceButton);
        selectRow(snmp.m_SNMPTable, 2);
        click(snmp.m_SNMPDeleteButton);
        selectRow(snmp.m_SNMPTable, 0);
        click(snmp.m_SNMPValidateButton);
        // The received trap must carry the test message text.
        assertTrue(m_Traps.poll(10, TimeUnit.SECONDS).getPDU().toString().contains(SalsaResource.getString("ALERT_TEST_MESSAGE")));
        closeBox(Resource.getString("ALERT_TEST_TRAP_SENT_TITLE"));
        // Selects NOTICE among the priorities; after the restart exactly NOTICE must be filtered.
        click(find(dialog, AbstractButton.class, b -> Resource.getString("ALERT_PRIORITY_NOTICE").equals(b.getText())));
        click(button(dialog, Resource.getString("BUTTON_OK")));
        waitFor(() -> !dialog.isDisplayable());
        // Stored order follows the table; SNMP destinations typed without a community get public.
        assertEquals(List.of("E-mail ops@example.com: Event + profile, Every 8 hours", "E-mail dev@example.com: Event only, Every event",
            "SNMP trap to " + m_TrapDestination + ", community public", "SNMP trap to " + LOCAL + ":16203, community public"),
            destinations(stored(null)));
        // The tree now marks the root as having alerts.
        assertTrue(decorator(treeRoot()).endsWith("alert_set.png"));

        // One array: Cancel keeps what is stored.
        select(treeNode("LabArray"));
        AlertUIDialog arrayDialog = openAlertDialog();
        AlertUIEmailPanel arrayMail = find(arrayDialog, AlertUIEmailPanel.class, p -> true);
        type(arrayMail.m_EmailAddressTextField, "lab@example.com", arrayMail.m_EmailAddButton);
        // Cancel must leave the array without stored destinations though one was added in the
        // dialog.
        click(button(arrayDialog, Resource.getString("BUTTON_CANCEL")));
        assertEquals(List.of(), destinations(stored("LabArray")));

        // The mail server and the priorities are read again by a new start.
        exit();
        // Clearing the static values means the checks after open pass only if the new screen reads
        // them from the store.
        AlertManager.setMailServerName(null, false);
        AlertManager.setMailSenderAddr(null, false);
        open();
        // The alert manager is reached through the handler of the first menu, an EditMenu.
        AlertManager manager = ((EditMenu) m_Screen.getJMenuBar().getMenu(0)).getMenuHandler().getAlertManager();
        assertEquals(mailServer, manager.getMailServerName());
        assertEquals("monitor@example.com", manager.getMailSenderAddr());
        assertEquals(Set.of(AlertInfoV4.AlertPriority.NOTICE), manager.getFilteredAlertPriorities());

        // One host: an SNMP destination stored with OK.
        select(treeNode(node -> node.getType() == 1));
        // Opened for the first tree row of type 1; its SNMP destination must be stored on the node
        // named 127.0.7.10.
        AlertUIDialog hostDialog = openAlertDialog();
        AlertUISNMPPanel hostSnmp = find(hostDialog, AlertUISNMPPanel.class, p -> true);
        type(hostSnmp.m_SNMPDestinationTextField, LOCAL + ":16204", hostSnmp.m_SNMPAddButton);
        click(button(hostDialog, Resource.getString("BUTTON_OK")));
        waitFor(() -> !hostDialog.isDisplayable());
        assertEquals(List.of("SNMP trap to " + LOCAL + ":16204, community public"), destinations(stored("127.0.7.10")));
    }

    /**
     * LabArray has two management connections, direct and through the agent; removing the agent's
     * must leave one parent and drop the agent node from the store.
     */
    @Test
    void oneOfTwoManagementConnectionsIsRemovedAndTheOtherStays() throws Exception
    {
        seed("127.0.7.2", "127.0.7.10");
        open();
        select(treeNode("LabArray"));
        // Edit, Remove, Remove management connection, acting on the selected LabArray.
        click(menuItem("MENU_EDIT", "MENU_ITEM_REMOVE", "MENU_ITEM_REMOVE_MANAGEMENT_CONNECTION"));
        Window window = showingWindow(w -> find(w, ManagementConnectionsDialogPanel.class, p -> true) != null);
        JTable table = find(window, JTable.class, t -> true);
        assertEquals(2, onEdt(() -> table.getRowCount()));
        selectRow(table, 1);
        // Column 3 of row 1 holds the agent's address, so that row is the connection through the
        // agent.
        assertEquals("127.0.7.10", onEdt(() -> table.getValueAt(1, 3)));
        click(button(window, Resource.getString("MENU_ITEM_REMOVE")));
        // The table shrinks to one row once the removal is done.
        waitFor(() -> onEdtQuietly(() -> table.getRowCount()) == 1);
        DomainNode[] parents = stored("LabArray").getDirectParentNodes();
        assertEquals(1, parents.length);
        assertEquals(5, parents[0].getNodeType());
        // The agent node itself must be gone from the store.
        assertEquals(null, stored("127.0.7.10"));
    }

    /**
     * The task assistant, opened from the root popup, adds arrays by broadcast and by address,
     * locates and manages one, and opens the alert dialog for all arrays, one array and a host,
     * checking each caption.
     */
    @Test
    void taskAssistantAddsArraysManagesOneAndConfiguresAlerts() throws Exception
    {
        open();
        click(rootPopupItem(Resource.getString("MENU_ITEM_TASK_ASSISTANT")));
        TALPDialog assistant = showing(TALPDialog.class);

        // Add arrays automatically, then one by address.
        String targets = System.getProperty(RPCClientBroadcast.BROADCAST_ADDRESS_PROPERTY);
        // Automatic discovery is pointed at SpareArray's address and the agent's; the wait expects
        // SpareArray and also LabArray, which only the agent serves among these two addresses.
        System.setProperty(RPCClientBroadcast.BROADCAST_ADDRESS_PROPERTY, "127.0.7.4,127.0.7.10");
        try
        {
            click(button(assistant, Resource.getString("BUTTON_TALP_ADD_ARRAYS")));
            click(button(showing(TALPAddArraysDialog.class), Resource.getString("BUTTON_OK")));
            // Discovery gets up to 120 seconds.
            waitFor(() -> treeNode("SpareArray") != null && treeNode("LabArray") != null, 120);
        }
        finally
        {
            System.setProperty(RPCClientBroadcast.BROADCAST_ADDRESS_PROPERTY, targets);
        }
        click(button(assistant, Resource.getString("BUTTON_TALP_ADD_ARRAYS")));
        TALPAddArraysDialog add = showing(TALPAddArraysDialog.class);
        // Choosing MANUAL leads to the address dialog.
        click(button(add, Resource.getString("MANUAL")));
        click(button(add, Resource.getString("BUTTON_OK")));
        AddDeviceUI address = showing(AddDeviceUI.class);
        // Only controller A is filled, since ExtraArray has a single address.
        onEdt(() -> { address.m_ControllerAField.setText("127.0.7.5"); address.m_AddButton.doClick(); return null; });
        waitFor(() -> treeNode("ExtraArray") != null);

        // Pick an array to manage: locate it, then manage it.
        click(button(assistant, Resource.getString("BUTTON_TALP_MANAGE_ARRAY")));
        TALPSelectArrayDialog manage = showing(TALPSelectArrayDialog.class);
        pickArray(manage, "LabArray");
        // The locate count before the press; the press must raise it by exactly one.
        int located = s_Arrays.getArray("lab").getLocateCount();
        click(button(manage, SalsaResource.getString("BUTTON_LOCATE")));
        waitFor(() -> s_Arrays.getArray("lab").getLocateCount() == located + 1);
        click(button(manage, SalsaResource.getString("BUTTON_OK")));
        // Managing opens a frame whose title starts with the array name.
        showingWindow(w -> w instanceof JFrame && ((JFrame) w).getTitle().startsWith("LabArray"));

        // Configure alerts for all arrays, for one array and for a host.
        click(button(assistant, Resource.getString("BUTTON_TALP_ALERTS")));
        // OK with the default choice opens the dialog for all devices.
        click(button(showing(TALPAlertsDialog.class), SalsaResource.getString("BUTTON_OK")));
        cancelAlertDialogFor(Resource.getString("ALL_DEVICES"));
        click(button(assistant, Resource.getString("BUTTON_TALP_ALERTS")));
        TALPAlertsDialog alerts = showing(TALPAlertsDialog.class);
        click(button(alerts, SalsaResource.getString("INDIVIDUAL_STORAGE_ARRAY")));
        click(button(alerts, SalsaResource.getString("BUTTON_OK")));
        TALPSelectArrayDialog pick = showing(TALPSelectArrayDialog.class);
        pickArray(pick, "SpareArray");
        click(button(pick, SalsaResource.getString("BUTTON_OK")));
        cancelAlertDialogFor("SpareArray");
        click(button(assistant, Resource.getString("BUTTON_TALP_HOST_ALERTS")));
        TALPSelectHostDialog host = showing(TALPSelectHostDialog.class);
        // Picks the first host listed; the caption must then name 127.0.7.10.
        onEdt(() -> { find(host, JList.class, l -> true).setSelectedIndex(0); return null; });
        click(button(host, SalsaResource.getString("BUTTON_OK")));
        cancelAlertDialogFor(MessageFormat.format(Resource.getString("ALERTS_HOST"), "127.0.7.10"));
    }

    /** Writes the domain the command line would: the devices found at the addresses. */
    private static void seed(String... addresses) throws Exception
    {
        // Each address is discovered with the device factory registered, and the flush lets a
        // screen opened later find the nodes in the store.
        NodeProvider provider = new NodeProvider(new DmvDataStore(true));
        provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
        for (String address : addresses)
        {
            provider.discoverDevices(InetAddress.getByName(address));
        }
        provider.flush();
    }

    private void open() throws Exception
    {
        // Cleared so exit waits for this screen's own status.
        m_ExitStatus.clear();
        // Built and shown through onEdt, which hands the screen back.
        m_Screen = onEdt(() ->
        {
            MainScreen screen = new MainScreen();
            screen.showWindow();
            return screen;
        });
    }

    private void exit() throws Exception
    {
        // Exits as a user would; the status then arrives through s_ExitAction.
        click(menuItem("MENU_EDIT", "MENU_ITEM_EXIT"));
        waitFor(() -> !m_ExitStatus.isEmpty());
    }

    /** @return the node of the name (the management station for null) as written to the data store. */
    private static DomainNode stored(String name) throws Exception
    {
        // A new provider on a new store sees only what has been flushed; null picks the node of
        // type 0.
        for (DomainNode node : new NodeProvider(new DmvDataStore(true)).getNodes())
        {
            if (name == null ? node.getNodeType() == 0 : name.equals(node.getName()))
            {
                return node;
            }
        }
        return null;
    }

    private static List<String> destinations(DomainNode node)
    {
        List<String> texts = new ArrayList<String>();
        for (AlertSetting setting : node.getAlertSettings())
        {
            // The display texts, in stored order, are what the assertions compare.
            texts.add(setting.getDestinationDisplay());
        }
        return texts;
    }

    private AlertUIDialog openAlertDialog() throws Exception
    {
        // The dialog is for whatever node the tree has selected.
        click(menuItem("MENU_EDIT", "MENU_ITEM_ALERT_DESTINATIONS"));
        return showing(AlertUIDialog.class);
    }

    /** Checks that the alert dialog showing is for the node named, and cancels it. */
    private void cancelAlertDialogFor(String nodeText) throws Exception
    {
        AlertUIDialog dialog = showing(AlertUIDialog.class);
        // The caption is ALERTS_FOR formatted with the node text and must match a label exactly.
        String caption = MessageFormat.format(Resource.getString("ALERTS_FOR"), nodeText);
        assertNotNull(find(dialog, JLabel.class, label -> caption.equals(label.getText())));
        click(button(dialog, Resource.getString("BUTTON_CANCEL")));
        waitFor(() -> !dialog.isDisplayable());
    }

    private void pickArray(TALPSelectArrayDialog dialog, String name) throws Exception
    {
        JTable table = find(dialog, JTable.class, t -> true);
        onEdt(() ->
        {
            // Selects the row whose first column is the name; no match changes nothing, and with
            // several the last wins, since each call replaces the selection.
            for (int row = 0; row < table.getRowCount(); row++)
            {
                if (name.equals(table.getValueAt(row, 0)))
                {
                    table.setRowSelectionInterval(row, row);
                }
            }
            return null;
        });
    }

    /** Types the text into the field, as key strokes tell the panel, and presses the button. */
    private static void type(JTextField field, String text, AbstractButton button) throws Exception
    {
        onEdt(() ->
        {
            // setText fires no key events, so each key listener gets one released key; a panel
            // that enables its buttons on key input would otherwise leave the button disabled, and
            // a disabled button ignores doClick.
            field.setText(text);
            for (KeyListener listener : field.getKeyListeners())
            {
                listener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
            }
            button.doClick();
            return null;
        });
    }

    private static void selectRow(JTable table, int row) throws Exception
    {
        // Like a plain click: the row replaces any selection.
        onEdt(() -> { table.changeSelection(row, 0, false, false); return null; });
    }

    /** Presses the first button of the message box of the title; @return the box's text. */
    private String closeBox(String title) throws Exception
    {
        // The message box is found by its exact title among showing dialogs.
        Window box = showingWindow(w -> w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle()));
        JOptionPane pane = find(box, JOptionPane.class, p -> true);
        String text = String.valueOf(pane.getMessage());
        // Presses the first button in component order.
        click(find(box, AbstractButton.class, b -> true));
        return text;
    }

    private DeviceNode treeRoot()
    {
        return (DeviceNode) m_Screen.getDeviceModel().getDeviceTreeModel().getRoot();
    }

    private DeviceNode treeNode(String name)
    {
        return treeNode(node -> name.equals(node.getName()));
    }

    /** @return the first tree row that passes the test, or null. */
    private DeviceNode treeNode(Predicate<DeviceNode> test)
    {
        return onEdtQuietly(() ->
        {
            // Breadth-first from the root, so a passing node nearer the root wins over a deeper
            // one.
            Enumeration nodes = treeRoot().breadthFirstEnumeration();
            while (nodes.hasMoreElements())
            {
                DeviceNode node = (DeviceNode) nodes.nextElement();
                if (test.test(node))
                {
                    return node;
                }
            }
            return null;
        });
    }

    /** @return the description (image file) of the alert decorator the tree paints for the node. */
    private String decorator(DeviceNode node)
    {
        return onEdtQuietly(() ->
        {
            DeviceTree tree = m_Screen.getDeviceView().getDeviceTree();
            // Renders the node unselected, collapsed and unfocused; the renderer's second child is
            // the label carrying the decorator icon.
            Component cell = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, false, 0, false);
            // An ImageIcon loaded from a file or URL takes that location as its default
            // description, so callers compare its ending.
            return String.valueOf(((ImageIcon) ((JLabel) ((Container) cell).getComponent(1)).getIcon()).getDescription());
        });
    }

    private void select(DeviceNode node) throws Exception
    {
        // The menus act on the tree selection, so tests select before opening one.
        onEdt(() -> { m_Screen.getDeviceView().getDeviceTree().setSelectionPath(new TreePath(node.getPath())); return null; });
    }

    /** Shows the root's popup as a right click does; @return its item of the text. */
    private JMenuItem rootPopupItem(String text) throws Exception
    {
        return onEdt(() ->
        {
            DeviceTree tree = m_Screen.getDeviceView().getDeviceTree();
            // A synthetic right-button release at (5, 5), flagged as popup trigger.
            m_Screen.getDeviceView().showPopupMenu(new DeviceNode[] {treeRoot()}, tree,
                new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            // The shown popup is the first element of the selected menu path; clearing the path
            // closes it, and its item can still be clicked.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return find(popup, JMenuItem.class, item -> text.equals(item.getText()));
        });
    }

    /** @return the item of the menu bar reached through the menus labelled by the keys. */
    private JMenuItem menuItem(String... keys) throws Exception
    {
        return onEdt(() ->
        {
            JMenuItem item = null;
            for (int i = 0; i < m_Screen.getJMenuBar().getMenuCount(); i++)
            {
                // Top-level menu by its text; with several matches the last is kept, and no match
                // leaves null, which fails with NullPointerException.
                if (m_Screen.getJMenuBar().getMenu(i).getText().equals(Resource.getString(keys[0])))
                {
                    item = m_Screen.getJMenuBar().getMenu(i);
                }
            }
            for (int k = 1; k < keys.length; k++)
            {
                JMenu menu = (JMenu) item;
                // Opening refreshes the enabled states as the user sees them.
                menu.setPopupMenuVisible(true);
                menu.setPopupMenuVisible(false);
                String text = Resource.getString(keys[k]);
                // The popup is searched, not the menu, since a JMenu's items are children of its
                // popup.
                item = find(menu.getPopupMenu(), JMenuItem.class, child -> text.equals(child.getText()));
            }
            // A disabled item would ignore doClick, so the test fails here with the key in the
            // message.
            assertTrue(item.isEnabled(), keys[keys.length - 1] + " is disabled");
            return item;
        });
    }

    private static void click(AbstractButton button) throws Exception
    {
        onEdt(() -> { button.doClick(); return null; });
    }

    private static <T extends Window> T showing(Class<T> type) throws Exception
    {
        // Waits for a showing window of the class and casts it.
        return type.cast(showingWindow(type::isInstance));
    }

    private static Window showingWindow(Predicate<Window> test) throws Exception
    {
        // Keeps the last match across polls; once set, the wait ends.
        AtomicReference<Window> found = new AtomicReference<Window>();
        // Checked every 100 ms for up to 30 seconds; no window by then fails the assertion in
        // waitFor.
        waitFor(() -> onEdtQuietly(() ->
        {
            for (Window window : Window.getWindows())
            {
                if (window.isShowing() && test.test(window))
                {
                    found.set(window);
                }
            }
            return found.get() != null;
        }), 30);
        return found.get();
    }

    private static AbstractButton button(Container container, String text)
    {
        // Exact text match, the first in depth-first order.
        return find(container, AbstractButton.class, button -> text.equals(button.getText()));
    }

    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test)
    {
        // Depth-first in child order, checking a component before its children; null when nothing
        // passes.
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child) && test.test(type.cast(child)))
            {
                return type.cast(child);
            }
            if (child instanceof Container)
            {
                T found = find((Container) child, type, test);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }



    private static void waitFor(BooleanSupplier condition) throws Exception
    {
        waitFor(condition, 30);
    }

    private static void waitFor(BooleanSupplier condition, int seconds) throws Exception
    {
        // Deadline in milliseconds; the condition is checked once more so a late success still
        // passes and a failure is an assertion.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
} // End class AlertsWindowTest
