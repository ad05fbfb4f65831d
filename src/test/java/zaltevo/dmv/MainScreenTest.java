/*
 * Drives the management window end to end against StorageArraySimulator, a set of arrays and one
 * host agent started once for the whole class and shared by every test. Each test works in a fresh
 * temporary data folder: seed() writes a domain there, open() builds the window on the event
 * thread, and the tests act through menu items, dialogs and popups, then check the window, the
 * stored domain or the simulator. Swing state is read and changed only inside onEdt or
 * onEdtQuietly, while waitFor polls from the test thread. Tests that change shared simulator or
 * preference state put it back before they end.
 */
package zaltevo.dmv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zaltevo.dmv.EdtHelper.onEdt;
import static zaltevo.dmv.EdtHelper.onEdtQuietly;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.dmv.password.PasswordSessionManagerDialog;
import zaltevo.shared.PreferenceStore;
import zaltevo.stubs.array.StorageArraySimulator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The management window, built through its start and driven through its menus, against the
 * array stand-in: LabArray on 127.0.5.2 and 127.0.5.3, FarArray behind the host agent on
 * 127.0.5.10, SpareArray (admin password "secret") managed through one of its two controllers on
 * 127.0.5.4. Runs under a display (Xvfb in CI).
 */
class MainScreenTest
{
    /**
     * Shared by all tests, so a label or status a test changes has to be restored before that test
     * ends.
     */
    private static StorageArraySimulator s_Arrays;
    /**
     * Each status the window's exit action reports, in order; exit() and the tests poll it, and
     * closeWindow treats an empty list as a window still open.
     */
    private final List<Integer> m_ExitStatus = new ArrayList<Integer>();
    private MainScreen m_Screen;

    @TempDir
    Path m_DataFolder;

    @BeforeAll
    static void startArrays() throws Exception
    {
        // The configuration names three arrays and one agent; FarArray has no addresses of its own
        // and is reached only through the host1 agent's address.
        Properties config = new Properties();
        config.setProperty("arrays", "lab,far,spare");
        config.setProperty("lab.label", "LabArray");
        config.setProperty("lab.addresses", "127.0.5.2,127.0.5.3");
        config.setProperty("far.label", "FarArray");
        config.setProperty("spare.label", "SpareArray");
        config.setProperty("spare.addresses", "127.0.5.4");
        config.setProperty("spare.adminPassword", "secret");
        config.setProperty("agents", "host1");
        config.setProperty("host1.address", "127.0.5.10");
        config.setProperty("host1.arrays", "far");
        s_Arrays = new StorageArraySimulator(config);
        s_Arrays.start();
    }

    @AfterAll
    static void stopArrays()
    {
        s_Arrays.stop();
    }

    @BeforeEach
    void useDataFolder()
    {
        // Set before each test body runs, so seed(), stored() and the window all read and write
        // this test's empty temporary folder; seeding before this line would use another folder.
        System.setProperty("zaltevo.datadir", m_DataFolder.toString());
        // The window's exit then only records its status here, so a test can wait for it and check
        // that it is 0.
        MainScreen.s_ExitAction = m_ExitStatus::add;
    }

    @AfterEach
    void closeWindow() throws Exception
    {
        // Tests that click Exit themselves leave a status in the list and are skipped here; exit()
        // clears the list, so a window opened after it is still closed through the menu.
        if (m_Screen != null && m_ExitStatus.isEmpty())
        {
            exit();
        }
        // Disposes every remaining window, including dialogs a test leaves open, such as the
        // AddDeviceUI shown at the end of the view test.
        for (Window window : Window.getWindows())
        {
            onEdt(() -> { window.dispose(); return null; });
        }
    }

    @Test
    void windowShowsTheStoredDomainLinksTreeAndTableAndGivesEachNodeItsPopup() throws Exception
    {
        // LabArray's two controller addresses plus the agent address, so both directly managed and
        // agent-managed arrays are stored.
        seed("127.0.5.2", "127.0.5.3", "127.0.5.10");
        open();
        DeviceTree tree = m_Screen.getDeviceView().getDeviceTree();
        DeviceTable table = m_Screen.getDeviceView().getDeviceTable();
        DeviceNode lab = treeNode("LabArray");
        DeviceNode host = (DeviceNode) treeNode("FarArray").getParent();
        // The parent node types are only compared with fixed values: LabArray's parent must be 5,
        // the host 1 and the host's parent 6.
        assertEquals(5, ((DeviceNode) lab.getParent()).getType());
        assertEquals(1, host.getType());
        assertEquals(6, ((DeviceNode) host.getParent()).getType());
        assertEquals(List.of("LabArray", "FarArray"), onEdt(() -> List.of(table.getValueAt(0, 0), table.getValueAt(1, 0))));
        assertTrue(treeIcon(lab).endsWith("storage_array_optimal.png"));
        assertEquals("In-Band (" + host.getName() + ")", DeviceTableModel.getManagementType(treeNode("FarArray").getDomainNode(), true));

        // Selection must follow both ways: choosing the tree node selects its table row, and
        // choosing table row 1 selects FarArray in the tree.
        onEdt(() -> { tree.setSelectionPath(new TreePath(lab.getPath())); return null; });
        assertEquals("LabArray", onEdt(() -> table.getValueAt(table.getSelectedRow(), 0)));
        onEdt(() -> { table.setRowSelectionInterval(1, 1); return null; });
        assertEquals("FarArray", onEdt(() -> ((DeviceNode) tree.getSelectionPath().getLastPathComponent()).getName()));

        DeviceNode root = (DeviceNode) tree.getModel().getRoot();
        // Each node kind must open a different popup, told apart by the text of the popup's first
        // item.
        assertEquals(Resource.getString("MENU_ITEM_AUTO_DISCOVER"), firstPopupItem(root));
        assertEquals(Resource.getString("MENU_ITEM_ADD"), firstPopupItem((DeviceNode) lab.getParent()));
        assertEquals(Resource.getString("MENU_ITEM_RESCAN"), firstPopupItem(host));
        assertEquals(SalsaResource.getString("MENU_ITEM_MANAGE"), firstPopupItem(lab));

        // Exiting through the menu must report status 0 and leave the window no longer
        // displayable.
        click(menuItem("MENU_EDIT", "MENU_ITEM_EXIT"));
        waitFor(() -> m_ExitStatus.equals(List.of(0)));
        assertFalse(m_Screen.isDisplayable());
    }

    @Test
    void arrayAddedByAddressAndHostByNameSurviveARestart() throws Exception
    {
        open();
        click(menuItem("MENU_EDIT", "MENU_ITEM_ADD"));
        AddDeviceUI dialog = showing(AddDeviceUI.class);
        // Fills only the first controller field; the window must find the whole array from that
        // single address.
        onEdt(() -> { dialog.m_ControllerAField.setText("127.0.5.2"); dialog.m_AddButton.doClick(); return null; });
        waitFor(() -> !dialog.isDisplayable());
        click(menuItem("MENU_EDIT", "MENU_ITEM_ADD"));
        AddDeviceUI hostDialog = showing(AddDeviceUI.class);
        // The host button switches the dialog to host entry before the agent's address is typed
        // and added.
        onEdt(() ->
        {
            hostDialog.m_HostButton.doClick();
            hostDialog.m_HostField.setText("127.0.5.10");
            hostDialog.m_AddButton.doClick();
            return null;
        });
        waitFor(() -> !hostDialog.isDisplayable());
        // Both adds finish in the background, so the test waits for both nodes to appear before
        // restarting.
        waitFor(() -> treeNode("LabArray") != null && treeNode("FarArray") != null);

        // The restart builds a new window that sees only what was written to the data folder.
        exit();
        open();
        assertEquals(1, ((DeviceNode) treeNode("FarArray").getParent()).getType());
        assertEquals(5, ((DeviceNode) treeNode("LabArray").getParent()).getType());
    }

    @Test
    void arrayCommentedRenamedAndRemoved() throws Exception
    {
        seed("127.0.5.2", "127.0.5.4");
        open();
        select(treeNode("LabArray"));
        click(menuItem("MENU_EDIT", "MENU_ITEM_COMMENT"));
        EditCommentDialog comment = showing(EditCommentDialog.class);
        // The comment must reach both the table model's comment column and the stored domain.
        onEdt(() -> { comment.m_CommentField.setText("rack 4"); comment.m_OkButton.doClick(); return null; });
        assertEquals("rack 4", onEdt(() ->
        {
            DeviceTableModel model = m_Screen.getDeviceModel().getDeviceTableModel();
            return model.getValueAt(model.findRow(stored("LabArray")), DeviceTableModel.COLUMN_COMMENT);
        }));
        assertEquals("rack 4", stored("LabArray").getComment());

        click(menuItem("MENU_EDIT", "MENU_ITEM_RENAME"));
        // The rename dialog is found only as a showing window that holds a text field, and its
        // confirmation as a window holding a JOptionPane.
        Window rename = showingWindowWith(JTextField.class);
        onEdt(() -> { find(rename, JTextField.class).setText("Renamed"); button(rename, "OK").doClick(); return null; });
        Window confirm = showingWindowWith(JOptionPane.class);
        onEdt(() -> { button(confirm, "Yes").doClick(); return null; });
        // Renaming must also change the label on the simulated array itself, not just in the
        // window.
        waitFor(() -> "Renamed".equals(s_Arrays.getArray("lab").getLabel()));
        waitFor(() -> treeNode("Renamed") != null && stored("Renamed") != null);

        select(treeNode("Renamed"));
        click(menuItem("MENU_EDIT", "MENU_ITEM_REMOVE", "MENU_ITEM_REMOVE_STORAGE_ARRAY"));
        Window remove = showingWindowWith(JOptionPane.class);
        onEdt(() -> { button(remove, "Yes").doClick(); return null; });
        waitFor(() -> treeNode("Renamed") == null);
        assertNull(stored("Renamed"));
        assertTrue(treeNode("SpareArray") != null);
        // Puts the shared simulator back so later tests still find LabArray under its own name.
        s_Arrays.getArray("lab").setLabel("LabArray");
    }

    @Test
    void hostRemovedWithTheArraysOnlyItManages() throws Exception
    {
        seed("127.0.5.2", "127.0.5.3", "127.0.5.10");
        open();
        // The host is found as FarArray's parent, since its own name comes from the agent.
        DeviceNode host = (DeviceNode) treeNode("FarArray").getParent();
        select(host);
        click(menuItem("MENU_EDIT", "MENU_ITEM_REMOVE", "MENU_ITEM_REMOVE_STORAGE_ARRAY"));
        Window remove = showingWindowWith(JOptionPane.class);
        onEdt(() -> { button(remove, "Yes").doClick(); return null; });
        // Removing the host must also remove FarArray, which only that host manages, while the
        // directly managed LabArray stays.
        waitFor(() -> treeNode(host.getName()) == null && treeNode("FarArray") == null);
        assertNull(stored(host.getName()));
        assertNull(stored("FarArray"));
        assertTrue(treeNode("LabArray") != null && stored("LabArray") != null);
    }

    @Test
    void passwordSessionPreferencesAndExit() throws Exception
    {
        seed("127.0.5.4");
        open();
        click(menuItem("MENU_EDIT", "MENU_ITEM_PASSWORD_SESSION_TIMEOUT"));
        PasswordSessionManagerDialog passwords = showing(PasswordSessionManagerDialog.class);
        // Only SpareArray is seeded, so it is the node whose session password is checked.
        SADeviceNode spare = (SADeviceNode) treeNode("SpareArray").getDomainNode();
        ResourceBundle texts = ResourceBundle.getBundle("zaltevo/dmv/password/PasswordStrings");
        onEdt(() ->
        {
            // Selects the list's first entry and sets the admin password the simulator was
            // configured with.
            find(passwords, JList.class).setSelectedIndex(0);
            find(passwords, JPasswordField.class).setText("secret");
            button(passwords, texts.getString("BUTTON_SET_PASSWORD")).doClick();
            return null;
        });
        // Setting the password completes asynchronously, so the test polls until the session holds
        // it.
        waitFor(() -> "secret".equals(PasswordSessionManagerDialog.getSessionPassword(spare)));
        onEdt(() -> { find(passwords, JSpinner.class).setValue(5); button(passwords, texts.getString("BUTTON_OK")).doClick(); return null; });
        assertEquals(5, PasswordSessionManagerDialog.getSessionTimeout());

        click(menuItem("MENU_EDIT", "MENU_ITEM_PREFERENCES"));
        EMWPreferencesDialog preferences = showing(EMWPreferencesDialog.class);
        // Clearing the status-bar box must store false under the preference key and hide the
        // progress label's parent.
        onEdt(() -> { preferences.m_StatusBarBox.setSelected(false); preferences.m_OkButton.doClick(); return null; });
        assertEquals(Boolean.FALSE, PreferenceStore.getInstance().get(MainScreen.SHOW_STATUS_BAR_KEY));
        assertFalse(m_Screen.getProgressLabel().getParent().isVisible());
        // Resets the shared preference to true for the tests that follow.
        PreferenceStore.getInstance().put(MainScreen.SHOW_STATUS_BAR_KEY, Boolean.TRUE);

        click(menuItem("MENU_EDIT", "MENU_ITEM_EXIT"));
        waitFor(() -> m_ExitStatus.equals(List.of(0)));
    }

    @Test
    void viewSortsShowsPartiallyManagedArraysAndTogglesBars() throws Exception
    {
        seed("127.0.5.2", "127.0.5.3", "127.0.5.4");
        open();
        // Each sort item pairs with the table column the same index holds in columns: status with
        // 2, management type with 3, comment with 4 and name with 0.
        String[] items = {"MENU_ITEM_BY_STATUS", "MENU_ITEM_BY_MANAGEMENT_TYPE", "MENU_ITEM_BY_COMMENT", "MENU_ITEM_BY_NAME"};
        int[] columns = {2, 3, 4, 0};
        for (int i = 0; i < items.length; i++)
        {
            click(menuItem("MENU_VIEW", items[i]));
            // Copied into a local so the lambda below can capture it, since the loop index i is
            // not effectively final.
            int column = columns[i];
            waitFor(() -> sortColumn() == column);
        }

        // LabArray is seeded with both of its addresses and SpareArray with one, so SpareArray
        // must be the list's only entry.
        click(menuItem("MENU_VIEW", "MENU_ITEM_PARTIALLY_MANAGED"));
        IncompletePathDialog partial = showing(IncompletePathDialog.class);
        assertEquals(1, partial.m_ArrayList.getModel().getSize());
        assertTrue(partial.m_ArrayList.getModel().getElementAt(0).startsWith("SpareArray"));
        onEdt(() -> { partial.m_AddButton.doClick(); return null; });
        // Adding from the partially managed list must open the add dialog.
        showing(AddDeviceUI.class);

        click(menuItem("MENU_VIEW", "MENU_ITEM_TOOL_BAR"));
        click(menuItem("MENU_VIEW", "MENU_ITEM_STATUS_BAR"));
        // Both items toggle off a shown bar: the status bar is the progress label's parent and the
        // tool bar is the content pane's first component.
        assertFalse(onEdt(() -> m_Screen.getProgressLabel().getParent().isVisible()));
        assertFalse(onEdt(() -> m_Screen.getContentPane().getComponent(0).isVisible()));
    }

    @Test
    void helpShowsItsContentsAndTheVersion() throws Exception
    {
        open();
        click(menuItem("MENU_HELP", "MENU_ITEM_HELP_CONTENTS"));
        waitFor(() -> m_Screen.getHelpBroker().isDisplayed());
        click(menuItem("MENU_HELP", "MENU_ITEM_ABOUT"));
        Window about = showingWindowWith(JOptionPane.class);
        // The about message is an array of objects whose second element must carry both the
        // version and the build time.
        String text = String.valueOf(((Object[]) find(about, JOptionPane.class).getMessage())[1]);
        assertTrue(text.contains(VersionStamp.getVersion()) && text.contains(VersionStamp.getBuildTime()), text);
    }

    @Test
    void statusChangeOfAnArrayShowsInTheTree() throws Exception
    {
        seed("127.0.5.2", "127.0.5.3");
        // Set before open(), so the first tree the window builds already has to show the changed
        // status.
        s_Arrays.command("status lab attention");
        try
        {
            open();
            waitFor(() -> treeIcon(treeNode("LabArray")).endsWith("storage_array_needs_attention.png"));
        }
        finally
        {
            // Run in finally so the shared simulator is back to optimal even when the wait fails.
            s_Arrays.command("status lab optimal");
        }
    }

    @Test
    void treeBuiltAgainShowsTheArrayAddedUnderAShownOrganizer() throws Exception
    {
        seed("127.0.5.2");
        // Builds a provider and tree model by hand, with no window, to test rebuilding the tree
        // model twice.
        NodeProvider provider = new NodeProvider(new DmvDataStore(true));
        provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
        DomainNode station = null;
        // The loop does not stop at a match, so the last node of type 0 becomes the root.
        for (DomainNode node : provider.getNodes())
        {
            if (node.getNodeType() == 0)
            {
                station = node;
            }
        }
        DeviceTreeModel tree = new DeviceTreeModel(null, new DeviceNode(station), provider);
        tree.populateDeviceTreeModel();
        // Discovering SpareArray between the two builds checks that the second build adds the new
        // array beside LabArray.
        provider.discoverDevices(InetAddress.getByName("127.0.5.4"));
        tree.populateDeviceTreeModel();
        List<String> names = new ArrayList<String>();
        Enumeration nodes = ((DeviceNode) tree.getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            names.add(((DeviceNode) nodes.nextElement()).getName());
        }
        assertTrue(names.contains("LabArray") && names.contains("SpareArray"), names.toString());
    }

    @Test
    void toolTipShortensOnlyTheLongestZeroRunOfAnIPv6Address() throws Exception
    {
        seed("127.0.5.4");
        SADeviceNode spare = (SADeviceNode) stored("SpareArray");
        // The address's zero runs cover groups 2 and 3, group 5 and groups 7 and 8; the expected
        // "1::2:0:3:0:0" shortens only the first of the two equal longest runs and leaves every
        // other zero.
        spare.getLinkPathList()[0].setIPAddress(InetAddress.getByName("1:0:0:2:0:3:0:0"));
        String toolTip = DeviceTreeCellRenderer.buildDirectAttachedArrayToolTipString(spare);
        assertTrue(toolTip.contains("1::2:0:3:0:0"), toolTip);
    }

    /** Writes the domain the command line would: the devices found at the addresses. */
    private static void seed(String... addresses) throws Exception
    {
        // Discovers each address in turn and then flushes, so the window opened later reads the
        // whole domain from this test's data folder.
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
        // Cleared first so a status left from an earlier exit cannot satisfy a later wait.
        m_ExitStatus.clear();
        // Built and shown on the event thread; the screen returned is what every helper reads.
        m_Screen = onEdt(() ->
        {
            MainScreen screen = new MainScreen();
            screen.showWindow();
            return screen;
        });
    }

    private void exit() throws Exception
    {
        // Always goes through the Exit menu item, so exit follows the same path a user takes.
        click(menuItem("MENU_EDIT", "MENU_ITEM_EXIT"));
        waitFor(() -> !m_ExitStatus.isEmpty());
        // Cleared so the next open() and closeWindow start from an empty list.
        m_ExitStatus.clear();
    }

    /** @return the node of the name in the domain as written to the data store, or null. */
    private static DomainNode stored(String name)
    {
        try
        {
            // A new provider on each call reads what is written to the data folder, not what the
            // open window holds in memory; any failure surfaces as an unchecked exception usable
            // inside lambdas.
            for (DomainNode node : new NodeProvider(new DmvDataStore(true)).getNodes())
            {
                if (name.equals(node.getName()))
                {
                    return node;
                }
            }
            return null;
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private DeviceNode treeNode(String name)
    {
        // Breadth-first search of the window's tree model, run on the event thread; returns the
        // first node with the name, or null when none matches.
        return onEdtQuietly(() ->
        {
            Enumeration nodes = ((DeviceNode) m_Screen.getDeviceModel().getDeviceTreeModel().getRoot())
                .breadthFirstEnumeration();
            while (nodes.hasMoreElements())
            {
                DeviceNode node = (DeviceNode) nodes.nextElement();
                if (name.equals(node.getName()))
                {
                    return node;
                }
            }
            return null;
        });
    }

    /** @return the description (image URL) of the status icon the tree paints for the node. */
    private String treeIcon(DeviceNode node)
    {
        return onEdtQuietly(() ->
        {
            DeviceTree tree = m_Screen.getDeviceView().getDeviceTree();
            // Renders the node unselected, collapsed, as a leaf, at row 0 and without focus; the
            // cell must be a container whose first child is a JLabel holding an ImageIcon.
            Component cell = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false);
            return ((ImageIcon) ((JLabel) ((Container) cell).getComponent(0)).getIcon()).getDescription();
        });
    }

    private void select(DeviceNode node) throws Exception
    {
        onEdt(() ->
        {
            m_Screen.getDeviceView().getDeviceTree().setSelectionPath(new TreePath(node.getPath()));
            return null;
        });
    }

    private int sortColumn()
    {
        return onEdtQuietly(() ->
        {
            List<? extends RowSorter.SortKey> keys = m_Screen.getDeviceView().getDeviceTable().getRowSorter().getSortKeys();
            // -1 when the table is unsorted; otherwise the column of the first sort key, the one
            // waited on after each sort item.
            return keys.isEmpty() ? -1 : keys.get(0).getColumn();
        });
    }

    /** Shows the node's popup as a right click on the tree does; @return its first item's text. */
    private String firstPopupItem(DeviceNode node) throws Exception
    {
        return onEdt(() ->
        {
            DeviceTree tree = m_Screen.getDeviceView().getDeviceTree();
            // A synthetic button-3 release at (5, 5) with the popup-trigger flag set, as a right
            // click on the tree delivers.
            m_Screen.getDeviceView().showPopupMenu(new DeviceNode[] {node}, tree,
                new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            // Reads the popup back through the default MenuSelectionManager's selected path, then
            // clears the path so the popup closes before the next test step.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return ((JMenuItem) popup.getComponent(0)).getText();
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
                // The loop does not break, so when two menus share the text, the last one wins;
                // each later key is matched the same way among the open menu's items.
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
                item = null;
                for (Component child : menu.getMenuComponents())
                {
                    if (child instanceof JMenuItem && ((JMenuItem) child).getText().equals(Resource.getString(keys[k])))
                    {
                        item = (JMenuItem) child;
                    }
                }
            }
            // Fails the test at once when the item the test is about to click is disabled.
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
        AtomicReference<T> found = new AtomicReference<T>();
        // Polls Window.getWindows off the event thread and keeps the last showing window of the
        // type, waiting until one appears.
        waitFor(() ->
        {
            for (Window window : Window.getWindows())
            {
                if (type.isInstance(window) && window.isShowing())
                {
                    found.set(type.cast(window));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    private Window showingWindowWith(Class<? extends Component> type) throws Exception
    {
        AtomicReference<Window> found = new AtomicReference<Window>();
        // Unlike showing(), the search walks component trees, so it runs on the event thread; the
        // main window is skipped so only dialogs match.
        waitFor(() -> onEdtQuietly(() ->
        {
            for (Window window : Window.getWindows())
            {
                if (window != m_Screen && window.isShowing() && find(window, type) != null)
                {
                    found.set(window);
                }
            }
            return found.get() != null;
        }));
        return found.get();
    }

    private static <T extends Component> T find(Container container, Class<T> type)
    {
        // Depth-first in component order; returns the first component of the type, or null when
        // none is found.
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child))
            {
                return type.cast(child);
            }
            if (child instanceof Container)
            {
                T found = find((Container) child, type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static AbstractButton button(Container container, String text)
    {
        // Same depth-first walk as find, matching a button by its exact text; returns null when no
        // button has it.
        for (Component child : container.getComponents())
        {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
            {
                return (AbstractButton) child;
            }
            if (child instanceof Container)
            {
                AbstractButton found = button((Container) child, text);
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
        // Polls every 100 ms for at most 30 seconds, about 300 tries; the condition is checked
        // once more after the loop, so a condition that turns true at the deadline still passes.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
} // End class MainScreenTest
