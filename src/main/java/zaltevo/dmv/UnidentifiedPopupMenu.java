/*
 * A right-click menu with a single Remove item. The item's action goes to an EditMenuHandler built
 * from the objects passed to the constructor, and EMWEnableDisableLogic decides whether the item
 * is enabled. The constructor stores those objects before calling initMenus, because
 * initializeMenuHandlers reads them to build the handler. createMenuItems in turn needs that
 * handler to exist.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.util.HashMap;

import javax.swing.JMenuItem;

/**
 * The popup of an unidentified device (node type 3), and of several devices selected together in
 * the table: remove them from the management domain.
 */
public class UnidentifiedPopupMenu extends BaseMenu
{
    private static final long serialVersionUID = 1L;

    public JMenuItem m_RemoveMenuItem;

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

    protected EditMenuHandler m_EditMenuHandler;
    protected EMWEnableDisableLogic m_EnableLogic;

    /**
     * Stores the objects the handlers need, then builds the menu.
     */
    public UnidentifiedPopupMenu(ActionHandlerRedirector actionHandlerRedirector, MainView mainView,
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

        // Called only after every field is assigned, because the overrides below read these fields
        // to build the handler and the item.
        initMenus();
    }

    protected void createMenuItems()
    {
        m_RemoveMenuItem = addMenuItem("MENU_ITEM_REMOVE", "MENU_ITEM_REMOVE_MNEMONIC", "removeDevice",
            m_EditMenuHandler);
    }

    protected void enableDisableMenuItems()
    {
        // The getBit read below follows a getBitSet(null) call on the same logic object, whose
        // return value is not used.
        m_EnableLogic.getBitSet(null);
        m_RemoveMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.REMOVE_DEVICE));
    }

    protected void initializeMenuHandlers()
    {
        // This must run before createMenuItems, since the Remove item is registered with
        // m_EditMenuHandler, which would otherwise still be null.
        m_EditMenuHandler = new EditMenuHandler(m_MainView, m_DeviceModel, m_DeviceView, m_AlertManager,
            m_DeviceTree, m_LogListener, m_DeviceTable, m_NodeProvider, m_ScriptEngineMap, m_DataStore);
        addMenuHandler(m_EditMenuHandler);
        // The cast throws ClassCastException unless the MainView given to the constructor is a
        // MainScreen.
        m_EnableLogic = new EMWEnableDisableLogic((MainScreen) m_MainView);
    }

    protected String getString(String key)
    {
        // Text and mnemonic keys such as MENU_ITEM_REMOVE and MENU_ITEM_REMOVE_MNEMONIC are
        // resolved here through Resource.
        return Resource.getString(key);
    }

    protected char getChar(String key)
    {
        return Resource.getChar(key);
    }
} // End class UnidentifiedPopupMenu
