package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.BusyWindow;
import zaltevo.v1086api28.shared.MessageBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.function.IntConsumer;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.TreePath;

/**
 * The management window: the device tree and table of the management domain, with the Edit,
 * View, Tools and Help menus, a tool bar and a status bar. It builds the back end as the event
 * monitor does (data store, node provider with its device factory, alert manager, log listener),
 * then the model, the view and the menus in the order they need each other.
 *
 * <p>Start: {@code java -Dzaltevo.datadir=DIR -cp CLASSES zaltevo.dmv.MainScreen}</p>
 */
public class MainScreen extends JFrame implements MainView
{
    private static final long serialVersionUID = 1L;

    /** The help set of the window, a resource path. */
    private static final String HELP_SET = "zaltevo/dmv/help/DmvHelp.hs";

    /** The preferences of the window: the tool bar and status bar shown at the start. */
    static final String SHOW_TOOL_BAR_KEY = "zaltevo.dmv.MainScreen_show_tool_bar";
    static final String SHOW_STATUS_BAR_KEY = "zaltevo.dmv.MainScreen_show_status_bar";

    /** How often the garbage collector thread runs, in milliseconds. */
    private static final int GARBAGE_COLLECTION_INTERVAL = 10 * 60 * 1000;

    /** What finalExitDMV does with the exit status; the process ends. */
    static IntConsumer s_ExitAction = System::exit;

    /** Shared by every menu of the window; DeviceView reads it directly. */
    ActionHandlerRedirector m_ActionHandlerRedirector = new ActionHandlerRedirector();

    private final DmvDataStore m_DataStore;
    private final NodeProvider m_NodeProvider;
    private final AlertManager m_AlertManager;
    private final MainLogListener m_LogListener;
    private final ProgressLabel m_ProgressLabel = new ProgressLabel();
    private final HelpBroker m_HelpBroker;
    private final DeviceModel m_DeviceModel;
    private final DeviceView m_DeviceView;
    private final ToolsMenu m_ToolsMenu;
    private final EditMenu m_EditMenu;
    private final ViewMenu m_ViewMenu;
    private final HelpMenu m_HelpMenu;
    private final JToolBar m_ToolBar = new JToolBar();
    private final JPanel m_StatusBar = new JPanel(new BorderLayout());
    private final JTabbedPane m_TabbedPane = new JTabbedPane();
    private final Timer m_GarbageCollector;
    private BusyWindow m_BusyWindow;
    private JButton m_AddButton;
    private JButton m_RemoveButton;
    private JButton m_AutoDiscoverButton;
    private JButton m_ManageButton;
    private int m_LongRunningOperation = 0;
    private boolean m_IsSynchronizingSelection = false;

    /**
     * Builds the window over the data folder named by the system property zaltevo.datadir; it is
     * not shown yet.
     *
     * @exception Exception when the data store or the device model cannot be read
     */
    public MainScreen() throws Exception
    {
        super(Resource.getString("TITLE_MAIN_WINDOW"));
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // The back end, built as the event monitor builds it.
        m_DataStore = new DmvDataStore(true);
        m_NodeProvider = new NodeProvider(m_DataStore);
        m_DataStore.startChangeDetection();
        PreferenceStore.getInstance().startChangeDetection();
        m_NodeProvider.addDeviceFactory(new SYMbolDeviceFactory(m_NodeProvider));
        m_AlertManager = new AlertManager(m_DataStore, m_NodeProvider);
        m_LogListener = new MainLogListener(m_ProgressLabel);
        m_NodeProvider.addDMVLogListener(m_LogListener);
        m_AlertManager.addDMVLogListener(m_LogListener);
        m_NodeProvider.fastStart();
        m_HelpBroker = createHelpBroker();

        // The model, the view and the menus, each after what it reads.
        m_DeviceModel = new DeviceModel(m_NodeProvider);
        new ASUPConfigListener(m_NodeProvider, m_DeviceModel.getDeviceTreeModel());
        HashMap scriptEngineMap = m_DeviceModel.getOpenScriptEngineMap();
        m_ToolsMenu = new ToolsMenu(m_ActionHandlerRedirector);
        m_DeviceView = new DeviceView(this, m_DeviceModel, m_ToolsMenu);
        m_ToolsMenu.init(this, m_DeviceModel, scriptEngineMap);
        m_EditMenu = new EditMenu(m_ActionHandlerRedirector);
        m_EditMenu.init(this, m_DeviceModel, m_DeviceView, m_AlertManager, m_DeviceView.getDeviceTree(),
            m_LogListener, m_DeviceView.getDeviceTable(), m_NodeProvider, scriptEngineMap, m_DataStore);
        m_DeviceView.initMenus(m_EditMenu.getMenuHandler(), m_ToolsMenu.getMenuHandler());
        m_ViewMenu = new ViewMenu(m_ActionHandlerRedirector, new ViewMenuHandler(this,
            m_DeviceView.getDeviceTable(), m_NodeProvider, m_EditMenu.getMenuHandler()), this);
        m_HelpMenu = new HelpMenu(m_ActionHandlerRedirector, new HelpMenuHandler(this), m_HelpBroker, this);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(m_EditMenu);
        menuBar.add(m_ViewMenu);
        menuBar.add(m_ToolsMenu);
        menuBar.add(m_HelpMenu);
        setJMenuBar(menuBar);
        buildToolBar();
        m_StatusBar.add(m_ProgressLabel, BorderLayout.CENTER);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            new JScrollPane(m_DeviceView.getDeviceTree()), new JScrollPane(m_DeviceView.getDeviceTable()));
        splitPane.setDividerLocation(260);
        m_TabbedPane.addTab(Resource.getString("TAB_DEVICES"), splitPane);
        m_TabbedPane.addChangeListener(event -> enableDisableButtons());
        getContentPane().add(m_ToolBar, BorderLayout.NORTH);
        getContentPane().add(m_TabbedPane, BorderLayout.CENTER);
        getContentPane().add(m_StatusBar, BorderLayout.SOUTH);
        setToolBarVisible(isPreferenceOn(SHOW_TOOL_BAR_KEY));
        setStatusBarVisible(isPreferenceOn(SHOW_STATUS_BAR_KEY));
        linkSelections();
        ((TableRowSorter) m_DeviceView.getDeviceTable().getRowSorter()).setComparator(
            DeviceTableModel.COLUMN_MANAGEMENT_TYPE,
            Comparator.comparing((DomainNode node) -> DeviceTableModel.getManagementType(node, true)));

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent event)
            {
                m_EditMenu.getMenuHandler().exitEMW();
            }
        });
        m_GarbageCollector = new Timer(GARBAGE_COLLECTION_INTERVAL, event -> System.gc());
        m_GarbageCollector.start();
        setPreferredSize(new Dimension(860, 520));
        pack();
    }

    /**
     * Starts the management window.
     */
    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    ToolsMenuHandler.applyInheritedSystemSettings();
                    MainScreen screen = new MainScreen();
                    screen.showWindow();
                }
                catch (Exception e)
                {
                    Trace.printStackTrace(8, Level.SEVERE, e);
                    MessageBox box = new MessageBox(null, Resource.getString("TITLE_START_FAILED"),
                        Resource.getString("MESSAGE_START_FAILED") + " " + e.getMessage(), 0, 4, 10);
                    box.addWindowListener(new WindowAdapter()
                    {
                        public void windowClosed(WindowEvent event)
                        {
                            s_ExitAction.accept(1);
                        }
                    });
                    box.setVisible(true);
                }
            }
        });
    }

    /**
     * Shows the window and selects the management station.
     */
    void showWindow()
    {
        setLocationRelativeTo(null);
        setVisible(true);
        m_DeviceView.resetSelectionIfNull();
        enableDisableButtons();
    }

    public Window getContainingWindow()
    {
        return this;
    }

    public HelpBroker getHelpBroker()
    {
        return m_HelpBroker;
    }

    public DeviceView getDeviceView()
    {
        return m_DeviceView;
    }

    public DeviceModel getDeviceModel()
    {
        return m_DeviceModel;
    }

    public ProgressLabel getProgressLabel()
    {
        return m_ProgressLabel;
    }

    /**
     * @return the long operation in progress: 0 none, 1 discovery, 2 rescan, 7 refresh.
     */
    public int getLongRunningOperation()
    {
        return m_LongRunningOperation;
    }

    /**
     * Tells the window of a long operation starting (1 discovery, 2 rescan, 7 refresh) or ending
     * (0); the commands that change the domain are disabled meanwhile.
     */
    public void setLongRunningOperation(int operation)
    {
        m_LongRunningOperation = operation;
        enableDisableButtons();
    }

    public int getSelectedTabIndex()
    {
        return m_TabbedPane.getSelectedIndex();
    }

    /**
     * Updates the tool bar buttons and the Insert, Delete, Enter and Space keys for the selection.
     * Nothing happens until the menus are built.
     */
    public void enableDisableButtons()
    {
        if (m_EditMenu == null || m_EditMenu.getMenuHandler() == null || m_ToolsMenu.getMenuHandler() == null)
        {
            return;
        }
        m_EditMenu.enableKeyboardCommands();
        m_ToolsMenu.enableKeyboardCommands();
        EMWEnableDisableLogic logic = new EMWEnableDisableLogic(this);
        logic.getBitSet(null);
        m_AddButton.setEnabled(logic.getBit(EMWEnableDisableLogic.ADD_DEVICE));
        m_RemoveButton.setEnabled(logic.getBit(EMWEnableDisableLogic.REMOVE_DEVICE));
        m_AutoDiscoverButton.setEnabled(logic.getBit(EMWEnableDisableLogic.AUTO_DISCOVER));
        m_ManageButton.setEnabled(logic.getBit(EMWEnableDisableLogic.MANAGE_DEVICE));
    }

    public void displayBusyWindow(boolean updating)
    {
        if (m_BusyWindow == null)
        {
            m_BusyWindow = new BusyWindow(this);
        }
        m_BusyWindow.setVisible(updating);
    }

    public void setStatusBarVisible(boolean isVisible)
    {
        m_StatusBar.setVisible(isVisible);
        m_ViewMenu.m_StatusBarMenuItem.setSelected(isVisible);
        revalidate();
    }

    public void setToolBarVisible(boolean isVisible)
    {
        m_ToolBar.setVisible(isVisible);
        m_ViewMenu.m_ToolBarMenuItem.setSelected(isVisible);
        revalidate();
    }

    /**
     * Stops the garbage collector thread of the window.
     */
    public void setGarbageCollectorStop()
    {
        m_GarbageCollector.stop();
    }

    /**
     * Closes the window and ends the program with the status.
     */
    public void finalExitDMV(int status)
    {
        Trace.println(8, Level.INFO, "The management window exits with status {0}.", status);
        dispose();
        s_ExitAction.accept(status);
    }

    /**
     * @return whether a preference of the window is on; unset, it is on.
     */
    static boolean isPreferenceOn(String key)
    {
        return !Boolean.FALSE.equals(PreferenceStore.getInstance().get(key));
    }

    /**
     * The tool bar: add, remove, automatic discovery and manage.
     */
    private void buildToolBar()
    {
        m_ToolBar.setFloatable(false);
        m_AddButton = addToolBarButton("TOOL_BAR_ADD", m_EditMenu.getMenuHandler(), EditMenuHandler.ADD_DEVICE);
        m_RemoveButton = addToolBarButton("TOOL_BAR_REMOVE", m_EditMenu.getMenuHandler(),
            EditMenuHandler.REMOVE_DEVICE);
        m_ToolBar.addSeparator();
        m_AutoDiscoverButton = addToolBarButton("TOOL_BAR_AUTO_DISCOVER", m_ToolsMenu.getMenuHandler(),
            "autoDiscover");
        m_ManageButton = addToolBarButton("TOOL_BAR_MANAGE", m_ToolsMenu.getMenuHandler(), "manageDevice");
    }

    private JButton addToolBarButton(String key, ActionListener handler, String command)
    {
        JButton button = new JButton(Resource.getString(key));
        button.setActionCommand(command);
        button.addActionListener(handler);
        button.setFocusable(false);
        m_ToolBar.add(button);
        return button;
    }

    /**
     * A device selected in the tree is selected in the table; one row selected in the table
     * selects its device in the tree.
     */
    private void linkSelections()
    {
        final DeviceTree tree = m_DeviceView.getDeviceTree();
        final DeviceTable table = m_DeviceView.getDeviceTable();
        tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent event)
            {
                TreePath path = tree.getSelectionPath();
                if (m_IsSynchronizingSelection || path == null)
                {
                    return;
                }
                DeviceNode node = (DeviceNode) path.getLastPathComponent();
                m_DeviceModel.setDeviceTableParentNode(node);
                selectTableRow(node);
            }
        });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent event)
            {
                if (m_IsSynchronizingSelection || event.getValueIsAdjusting() || table.getSelectedRowCount() != 1)
                {
                    return;
                }
                DeviceNode node = m_DeviceModel.getDeviceTableModel().getDeviceNode(
                    table.convertRowIndexToModel(table.getSelectedRow()));
                m_IsSynchronizingSelection = true;
                try
                {
                    tree.setSelectionPath(new TreePath(node.getPath()));
                }
                finally
                {
                    m_IsSynchronizingSelection = false;
                }
            }
        });
    }

    /**
     * Selects the device's row in the table, or no row when the node is not a device shown there.
     * The table's selection is cleared again when the tree takes the focus from it (DeviceView).
     */
    private void selectTableRow(DeviceNode node)
    {
        DeviceTable table = m_DeviceView.getDeviceTable();
        int row = m_DeviceModel.getDeviceTableModel().findRow(node.getDomainNode());
        m_IsSynchronizingSelection = true;
        try
        {
            if (row >= 0)
            {
                int viewRow = table.convertRowIndexToView(row);
                table.getSelectionModel().setSelectionInterval(viewRow, viewRow);
            }
            else
            {
                table.clearSelection();
            }
        }
        finally
        {
            m_IsSynchronizingSelection = false;
        }
    }

    /**
     * @return the broker of the window's help set, or null when the help set cannot be read.
     */
    private static HelpBroker createHelpBroker()
    {
        try
        {
            ClassLoader loader = MainScreen.class.getClassLoader();
            URL url = HelpSet.findHelpSet(loader, HELP_SET);
            return new HelpSet(loader, url).createHelpBroker();
        }
        catch (Exception e)
        {
            Trace.println(8, Level.WARNING, "The help set {0} cannot be read: {1}", HELP_SET, e);
            return null;
        }
    }
} // End class MainScreen
