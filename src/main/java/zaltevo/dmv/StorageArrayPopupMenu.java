/*
 * Builds the right-click menu for a storage array node: tool actions, a Remove submenu, alert and
 * session settings, a Support Data submenu, and rename and comment items. The constructor stores
 * the views, models and shared map, then calls initMenus. initializeMenuHandlers must create the
 * ToolsMenuHandler and EditMenuHandler before createMenuItems runs, because every item is built
 * with one of those handler objects plus an action name such as manageDevice.
 * enableDisableMenuItems then switches items on or off from bits held by an EMWEnableDisableLogic
 * built on the main screen. Text and mnemonics come from SalsaResource keys through the getString
 * and getChar overrides.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.awt.Window;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class StorageArrayPopupMenu extends BaseMenu
{

    public JMenu m_RemoveSubMenu;
    public JMenuItem m_ManageDeviceMenuItem;
    public JMenuItem m_LocateDeviceMenuItem;
    public JMenuItem m_ExecuteScriptMenuItem;
    public JMenuItem m_LoadConfigMenuItem;
    public JMenuItem m_RemoveMenuItem;
    public JMenuItem m_RemoveManagementConnectionMenuItem;
    public JMenuItem m_SetPasswordSessionTimeOutMenuItem;
    public JMenuItem m_AlertDestinationMenuItem;
    public JMenuItem m_CommentMenuItem;
    public JMenuItem m_RenameMenuItem;
    public JMenuItem m_RefreshMenuItem;
    public JMenuItem m_UpgradeFirmwareMenuItem;

    /**
     * Its two items are not kept in fields, so nothing in this class changes their enabled state.
     */
    private JMenu m_SupportDataSubMenu;
    private Window m_Parent;
    private MainView m_MainView;
    private DeviceModel m_DeviceModel;
    private DeviceView m_DeviceView;
    private AlertManager m_AlertManager;
    private DeviceTree m_DeviceTree;
    private MainLogListener m_LogListener;
    private NodeProvider m_NodeProvider;
    private HelpBroker m_HelpBroker;
   /**
    * The same map instance is handed to both the ToolsMenuHandler and the EditMenuHandler.
    */
   private HashMap m_ScriptEngineMap;
   private DeviceTable m_DeviceTable;
   private DmvDataStore m_DataStore;

    // Popup menu handlers
    protected ToolsMenuHandler m_ToolsMenuHandler;
    protected EditMenuHandler m_EditMenuHandler;
    /**
     * Created in initializeMenuHandlers and queried bit by bit in enableDisableMenuItems.
     */
    protected EMWEnableDisableLogic m_EnableLogic;

    /**
     * Read once per menu instance after super() returns; any value other than "true" in any letter
     * case, for example "yes", leaves Load Configuration out of the menu entirely.
     */
    private final boolean ENABLE_LOAD_CONFIGURATION =
        SalsaResource.getString("ENABLE_LOAD_CONFIGURATION")
                .equalsIgnoreCase("true");

    public StorageArrayPopupMenu(ActionHandlerRedirector ArgActionHandlerRedirector, 
                                 MainView ArgMainView,
                                 DeviceModel ArgDeviceModel,
                                 DeviceView ArgDeviceView,
                                 AlertManager ArgAlertManager,
                                 DeviceTree ArgDeviceTree,
                                 MainLogListener ArgLogListener,
                                 DeviceTable ArgDeviceTable,
                                 NodeProvider ArgNodeProvider,
                                 HashMap ArgScriptEngineMap,
                                 DmvDataStore ArgDmvDataStore)
    {
        super(ArgActionHandlerRedirector, " ", ' ');

        // Every field is assigned before initMenus is called, because initializeMenuHandlers
        // passes these references straight into the handler constructors; calling initMenus
        // earlier would hand them nulls.
        m_Parent = ArgMainView.getContainingWindow();
        m_MainView = ArgMainView;
        m_HelpBroker = m_MainView.getHelpBroker();
        m_DeviceModel = ArgDeviceModel;
        m_DeviceView = ArgDeviceView;
        m_AlertManager = ArgAlertManager;
        m_DeviceTree = ArgDeviceTree;
        m_LogListener = ArgLogListener;
        m_NodeProvider = ArgNodeProvider;
        m_ScriptEngineMap = ArgScriptEngineMap;
        m_DeviceTable = ArgDeviceTable;
		  m_DataStore = ArgDmvDataStore;
        
        // Initialize menu bars
        initMenus();
    }

    /**
     * Items appear in call order, with addSeparator splitting them into groups;
     * m_LoadConfigMenuItem stays null when the flag is off, which is why every later use of it
     * checks the same flag.
     */
    @Override
    public void createMenuItems()
    {
        // Manage Device
        m_ManageDeviceMenuItem = addMenuItem("MENU_ITEM_MANAGE", "MENU_ITEM_MANAGE_MNEMONIC", "manageDevice", m_ToolsMenuHandler);

        // Locate Device
        m_LocateDeviceMenuItem = addMenuItem("MENU_ITEM_LOCATE", "MENU_ITEM_LOCATE_MNEMONIC", "locateDevice", m_ToolsMenuHandler);

        addSeparator();

        // Startup Script Engine
        m_ExecuteScriptMenuItem = addMenuItem("MENU_ITEM_EXECUTE_SCRIPT", "MENU_ITEM_EXECUTE_SCRIPT_MNEMONIC", "startScriptEngine", m_ToolsMenuHandler);

        // Load Configuration (Feature Flag)
        if(ENABLE_LOAD_CONFIGURATION)
        {
            // Load Configuration Menu Item
            m_LoadConfigMenuItem = addMenuItem("MENU_ITEM_LOAD_CONFIG", "MENU_ITEM_LOAD_CONFIG_MNEMONIC", "loadConfiguration", m_ToolsMenuHandler);
        }

        // Upgrade Controller Firmware
        m_UpgradeFirmwareMenuItem = addMenuItem("MENU_ITEM_UPGRADE_FIRMWARE", "MENU_ITEM_UPGRADE_FIRMWARE_MNEMONIC", "upgradeControllerFirmware", m_ToolsMenuHandler);

        addSeparator();

        //Refresh
        m_RefreshMenuItem = addMenuItem("MENU_ITEM_REFRESH", "MENU_ITEM_POPUP_REFRESH_MNEMONIC", "refreshArray", m_ToolsMenuHandler);

        addSeparator();

        //Remove Submenu
        m_RemoveSubMenu = addBaseSubMenu("MENU_ITEM_REMOVE", "MENU_ITEM_REMOVE_MNEMONIC", this);

        // Remove Storage Array
        m_RemoveMenuItem = addSubMenuItem(m_RemoveSubMenu, "MENU_ITEM_REMOVE_STORAGE_ARRAY", "MENU_ITEM_REMOVE_STORAGE_ARRAY_MNEMONIC", "removeDevice", m_EditMenuHandler);

        //  Remove Management Connection
        m_RemoveManagementConnectionMenuItem = addSubMenuItem(m_RemoveSubMenu, "MENU_ITEM_REMOVE_MANAGEMENT_CONNECTION", "MENU_ITEM_REMOVE_MANAGEMENT_CONNECTION_MNEMONIC", "showManagementConnectionDialog", m_EditMenuHandler);

        addSeparator();

        // Alert Destinations
        m_AlertDestinationMenuItem = addMenuItem("MENU_ITEM_ALERT_DESTINATIONS", "MENU_ITEM_POPUP_ALERT_DESTINATIONS_MNEMONIC", "editDestAlerts", m_EditMenuHandler);

        // Dispatched to the EditMenuHandler, like the other settings and edit items.
        m_SetPasswordSessionTimeOutMenuItem = addMenuItem("MENU_ITEM_PASSWORD_SESSION_TIMEOUT", "MENU_ITEM_PASSWORD_SESSION_TIMEOUT_MNEMONIC", "setPasswordSessionTimeout", m_EditMenuHandler);

        //Support Data Submenu
        m_SupportDataSubMenu = addBaseSubMenu("MENU_ITEM_SUPPORT_DATA", "MENU_ITEM_SUPPORT_DATA_MNEMONIC", this);

        // Automatic Settings
        addSubMenuItem(m_SupportDataSubMenu, "MENU_ITEM_AUTOMATIC_SETTINGS", "MENU_ITEM_AUTOMATIC_SETTINGS_MNEMONIC", "autoCollectSupportBundle", m_ToolsMenuHandler);

        // Scheduler Settings
        addSubMenuItem(m_SupportDataSubMenu, "MENU_ITEM_SCHEDULER_SETTINGS", "MENU_ITEM_SCHEDULER_SETTINGS_MNEMONIC", "collectSupportDataScheduler", m_ToolsMenuHandler);

        addSeparator();

        // Rename
        m_RenameMenuItem = addMenuItem("MENU_ITEM_RENAME", "MENU_ITEM_RENAME_MNEMONIC", "editArrayName", m_EditMenuHandler);

        // Comment
        m_CommentMenuItem = addMenuItem("MENU_ITEM_COMMENT", "MENU_ITEM_COMMENT_MNEMONIC", "editDeviceComment", m_EditMenuHandler);

    }

    /**
     * Each listed item takes its state from one named bit; Refresh and the Support Data submenu
     * are not touched here, and the two Remove entries follow their parent submenu through the
     * single REMOVE_DEVICE bit.
     */
    @Override
    protected void enableDisableMenuItems()
    {
        // Called with null before any getBit query; its return value is not used.
        m_EnableLogic.getBitSet(null);
        
        // Alert Destinations
        m_AlertDestinationMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.CONFIGURE_DESTINATIONS));

        // Comment
        m_CommentMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.COMMENT));

        // Manage Device
        m_ManageDeviceMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.MANAGE_DEVICE));

        // Execute Script
        m_ExecuteScriptMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.EXECUTE_SCRIPT));

        // Load Configuration menu item (Feature Flag)
        if(ENABLE_LOAD_CONFIGURATION)
        {
            // Guarded by the same flag as its creation, since the item does not exist when the
            // flag is off.
            m_LoadConfigMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.LOAD_STORAGE_ARRAY_CONFIG));
        }

        //Upgrade Controller Firmware
        m_UpgradeFirmwareMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.UPGRADE_CONTROLLER_FIRMWARE));

        //Remove Submenu
        m_RemoveSubMenu.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.REMOVE_DEVICE));

        // Locate Device
        m_LocateDeviceMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.LOCATE_DEVICE));

        // Rename menu item
        m_RenameMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.RENAME));

        // Password session timeout
        m_SetPasswordSessionTimeOutMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.SET_PASSWORD_SESSION_TIMEOUT));

    }



    /**
     * Both handlers are registered with addMenuHandler; the enable logic is built last and
     * requires m_MainView to actually be a MainScreen, or the cast throws ClassCastException.
     */
    @Override
    protected void initializeMenuHandlers()
    {
        // Initialize the menu handler classes whose methods respond to 
        // menu item selections.
        m_ToolsMenuHandler = new ToolsMenuHandler(m_MainView,
                    m_DeviceModel, m_ScriptEngineMap);
        addMenuHandler(m_ToolsMenuHandler);

        m_EditMenuHandler = new EditMenuHandler(m_MainView, m_DeviceModel, m_DeviceView, m_AlertManager, m_DeviceTree, m_LogListener, m_DeviceTable, m_NodeProvider, m_ScriptEngineMap, m_DataStore);
        addMenuHandler(m_EditMenuHandler);

        // Set up enable disable logic
        m_EnableLogic = new EMWEnableDisableLogic((MainScreen)m_MainView);
    }


    /**
     * Resolves the resource keys handed to addMenuItem, addBaseSubMenu and addSubMenuItem against
     * SalsaResource, while the dialog class uses Resource instead.
     */
    @Override
    protected String getString(String ArgKey)
    {
        return SalsaResource.getString(ArgKey);
    }

    @Override
    protected char getChar(String ArgKey)
    {
        return SalsaResource.getChar(ArgKey);
    }

}
