/*
 * Builds the right-click menu for a host node, with a Rescan item and an Alert Destinations item.
 * Each item is bound to a handler method named by a string. The constructor stores every object
 * the handlers need before calling initMenus. initializeMenuHandlers creates both handlers and an
 * EMWEnableDisableLogic, and createMenuItems passes those handlers to addMenuItem, so it relies on
 * initializeMenuHandlers having run first. enableDisableMenuItems reads one logic bit per item.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.util.HashMap;

import javax.swing.JMenuItem;

/**
 * The popup of a host (node types 1 and 9): rescan the host for its arrays, and the alert
 * destinations of the arrays it manages.
 */
public class HostManagedPopupMenu extends BaseMenu
{
    private static final long serialVersionUID = 1L;

    public JMenuItem m_RescanMenuItem;
    public JMenuItem m_AlertDestinationMenuItem;

    /**
     * These fields are held only so that initializeMenuHandlers can pass them on to the two
     * handlers.
     */
    private MainView m_MainView;
    private DeviceModel m_DeviceModel;
    private DeviceView m_DeviceView;
    private AlertManager m_AlertManager;
    private DeviceTree m_DeviceTree;
    private MainLogListener m_LogListener;
    private NodeProvider m_NodeProvider;
    private HashMap m_ScriptEngineMap;
    private DeviceTable m_DeviceTable;
    private DmvDataStore m_DataStore;

    /**
     * These stay null until initializeMenuHandlers assigns them, and createMenuItems and
     * enableDisableMenuItems read them.
     */
    protected ToolsMenuHandler m_ToolsMenuHandler;
    protected EditMenuHandler m_EditMenuHandler;
    protected EMWEnableDisableLogic m_EnableLogic;

    /**
     * Stores the objects the handlers need, then builds the menu.
     */
    public HostManagedPopupMenu(ActionHandlerRedirector actionHandlerRedirector, MainView mainView,
        DeviceModel deviceModel, DeviceView deviceView, AlertManager alertManager, DeviceTree deviceTree,
        MainLogListener logListener, DeviceTable deviceTable, NodeProvider nodeProvider, HashMap scriptEngineMap,
        DmvDataStore dataStore)
    {
        super(actionHandlerRedirector);
        m_MainView = mainView;
        m_DeviceModel = deviceModel;
        m_DeviceView = deviceView;
        m_AlertManager = alertManager;
        m_DeviceTree = deviceTree;
        m_LogListener = logListener;
        m_NodeProvider = nodeProvider;
        m_ScriptEngineMap = scriptEngineMap;
        m_DeviceTable = deviceTable;
        m_DataStore = dataStore;

        // All fields are set before this call, so any overridden hook it reaches can use them.
        initMenus();
    }

    protected void createMenuItems()
    {
        // The third argument names the handler method to call, here rescanDevice on the tools
        // handler. The mnemonic key has a POPUP_ part, separate from the label key.
        m_RescanMenuItem = addMenuItem("MENU_ITEM_RESCAN", "MENU_ITEM_POPUP_RESCAN_MNEMONIC", "rescanDevice",
            m_ToolsMenuHandler);
        addSeparator();
        // Routed to editDestAlerts on the edit handler.
        m_AlertDestinationMenuItem = addMenuItem("MENU_ITEM_ALERT_DESTINATIONS",
            "MENU_ITEM_POPUP_ALERT_DESTINATIONS_MNEMONIC", "editDestAlerts", m_EditMenuHandler);
    }

    protected void enableDisableMenuItems()
    {
        // getBitSet is called with null before either getBit read; each item then takes its
        // enabled state from one bit, RESCAN or CONFIGURE_DESTINATIONS.
        m_EnableLogic.getBitSet(null);
        m_RescanMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.RESCAN));
        m_AlertDestinationMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.CONFIGURE_DESTINATIONS));
    }

    protected void initializeMenuHandlers()
    {
        // The tools handler needs only the main view, the device model and the script engine map.
        m_ToolsMenuHandler = new ToolsMenuHandler(m_MainView, m_DeviceModel, m_ScriptEngineMap);
        addMenuHandler(m_ToolsMenuHandler);
        // The edit handler takes almost every stored object, including the node provider and the
        // data store.
        m_EditMenuHandler = new EditMenuHandler(m_MainView, m_DeviceModel, m_DeviceView, m_AlertManager,
            m_DeviceTree, m_LogListener, m_DeviceTable, m_NodeProvider, m_ScriptEngineMap, m_DataStore);
        addMenuHandler(m_EditMenuHandler);
        // The cast requires the main view to also be a MainScreen; otherwise it throws
        // ClassCastException.
        m_EnableLogic = new EMWEnableDisableLogic((MainScreen) m_MainView);
    }

    /**
     * Labels and mnemonics are looked up through this package's Resource class.
     */
    protected String getString(String key)
    {
        return Resource.getString(key);
    }

    protected char getChar(String key)
    {
        return Resource.getChar(key);
    }
} // End class HostManagedPopupMenu
