/*
 * Builds the Tools menu: items for discovery, rescan, refresh, manage, locate and script
 * execution; optional configuration-load and firmware items; and Support Data and Auto Support
 * submenus. Every item sends its action command to a single ToolsMenuHandler. init stores the main
 * view, device model and script engine map, then calls initMenus. initializeMenuHandlers creates
 * the handler and the EMWEnableDisableLogic, and createMenuItems passes that handler to each item,
 * so it must run first. enableDisableMenuItems refreshes the logic's bits and applies them to the
 * items. enableKeyboardCommands uses the manage bit to add or remove Enter and Space bindings on
 * the device table and tree.
 */
package zaltevo.dmv;

import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;
import zaltevo.v1086api28.shared.GlobalFeatureState;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

//The Tools Menu
public class ToolsMenu extends BaseMenu
{
 	/**
 	 * These items are public. The configuration-load and firmware items are created only when
 	 * their flag or feature is on and otherwise stay null.
 	 */
 	public  JMenuItem        m_AutoDiscoveryMenuItem;
	public  JMenuItem        m_RescanMenuItem;
	public  JMenuItem	     m_ManageMenuItem;
	public  JMenuItem	     m_ExecuteScriptMenuItem;
	public  JMenuItem	     m_LoadConfigMenuItem;
	public  JMenuItem        m_LocateMenuItem;
	public  JMenuItem        m_RefreshMenuItem;
	public  JMenuItem        m_UpgradeFirmwareMenuItem;
    public  JMenuItem        m_FirmwareInventoryMenuItem;
	public  JMenuItem        m_AutoSupportActivationMenu;
	public  JMenuItem        m_AutoSupportConfigurationMenu;
	public  JMenuItem        m_AutoSupportScheduleMenu;
	public  JMenuItem        m_AutoSupportViewLogMenu;

	private JMenu m_SupportDataSubMenu;
	private JMenu m_AutoSupportSubMenu;

	private Window                    m_Parent;
    private MainView            m_MainView;
    private DeviceModel         m_DeviceModel;
    /**
     * Passed through unchanged to the ToolsMenuHandler constructor.
     */
    private HashMap				m_ScriptEngineMap;
    protected ToolsMenuHandler      m_MenuHandler;
    protected EMWEnableDisableLogic m_EnableLogic;

    //use this define to enable this menu item or not
    private final boolean ENABLE_LOAD_CONFIGURATION = Resource.getString( "ENABLE_LOAD_CONFIGURATION" ).equalsIgnoreCase ("true");

    // used to track when we add or remove the ENTER and SPACE key listeners to the main view panels
    private boolean m_EnterKeyListenerRegistered = false;

    /**
     * Sets only the menu title and mnemonic; all other setup waits for init.
     */
    public ToolsMenu( ActionHandlerRedirector actionHandlerRedirector )
	 {
        super(actionHandlerRedirector,
              Resource.getString( "MENU_TOOLS" ),
              Resource.getChar(   "MENU_TOOLS_MNEMONIC" ) );
    }

    public void init( MainView mainView,
                      DeviceModel deviceModel,
					  HashMap scriptEngineMap )
	{
        // The containing window is taken from the main view at init time.
        m_Parent         = mainView.getContainingWindow();
        m_MainView       = mainView;
        m_DeviceModel    = deviceModel;
	 	m_ScriptEngineMap = scriptEngineMap;

		// Called only after the fields above are set, because the handler and enable logic are
		// built from m_MainView, m_DeviceModel and m_ScriptEngineMap.
		initMenus();
    }

    public void createMenuItems()
 	{
		// Create the menu Items
		// Auto Discovery MenuItem
		m_AutoDiscoveryMenuItem = addMenuItem("MENU_ITEM_AUTO_DISCOVER", "MENU_ITEM_POPUP_AUTO_DISCOVER_MNEMONIC", "autoDiscover", m_MenuHandler);
		// Rescan MenuItem
		m_RescanMenuItem        = addMenuItem("MENU_ITEM_RESCAN", "MENU_ITEM_POPUP_RESCAN_MNEMONIC", "rescanDevice", m_MenuHandler);

		// Grouped with discovery and rescan before the first separator. Manage and locate follow
		// as a second group.
		m_RefreshMenuItem       = addMenuItem("MENU_ITEM_REFRESH", "MENU_ITEM_POPUP_REFRESH_MNEMONIC", "refreshArray", m_MenuHandler);

		addSeparator();

		// Manage Device MenuItem
		m_ManageMenuItem        = addMenuItem("MENU_ITEM_MANAGE", "MENU_ITEM_MANAGE_MNEMONIC", "manageDevice", m_MenuHandler);

		// Locate MenuItem
		m_LocateMenuItem        = addMenuItem("MENU_ITEM_LOCATE", "MENU_ITEM_LOCATE_MNEMONIC", "locateDevice", m_MenuHandler);

		addSeparator();

		// Execute Script MenuItem
		m_ExecuteScriptMenuItem = addMenuItem("MENU_ITEM_EXECUTE_SCRIPT", "MENU_ITEM_EXECUTE_SCRIPT_MNEMONIC", "startScriptEngine", m_MenuHandler);

		// LoadConfig MenuItem
		if (ENABLE_LOAD_CONFIGURATION)
		{
			// Created only when the resource value is "true", ignoring case.
			// enableDisableMenuItems checks the same flag before touching this field.
			m_LoadConfigMenuItem  = addMenuItem("MENU_ITEM_LOAD_CONFIG", "MENU_ITEM_LOAD_CONFIG_MNEMONIC", "loadConfiguration", m_MenuHandler);
		}

	    // Firmware Upgrade (Firmware upgrade part of health check feature)
		if (GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.FIRMWARE_UPGRADE_HEALTHCHECK_SUPPORT))
		{
			// This feature test is repeated in enableDisableMenuItems, so the item is only touched
			// there when it was created here.
			m_UpgradeFirmwareMenuItem = addMenuItem("MENU_ITEM_UPGRADE_FIRMWARE", "MENU_ITEM_UPGRADE_FIRMWARE_MNEMONIC", "upgradeControllerFirmware", m_MenuHandler);
		}

		if (GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.FIRMWARE_INVENTORY))
		{
			m_FirmwareInventoryMenuItem = addMenuItem("MENU_ITEM_FIRMWARE_INVENTORY", "MENU_ITEM_FIRMWARE_INVENTORY_MNEMONIC", "showFirmwareInventory", m_MenuHandler);
		}
		//Support Data menu
		m_SupportDataSubMenu = addBaseSubMenu("MENU_ITEM_SUPPORT_DATA", "MENU_ITEM_SUPPORT_DATA_MNEMONIC", this);
		// The returned sub-items are not kept, so they are enabled and disabled only through the
		// submenu as a whole.
		addSubMenuItem( m_SupportDataSubMenu, "MENU_ITEM_AUTOMATIC_SETTINGS", "MENU_ITEM_AUTOMATIC_SETTINGS_MNEMONIC", "autoCollectSupportBundle", m_MenuHandler);
		addSubMenuItem( m_SupportDataSubMenu, "MENU_ITEM_SCHEDULER_SETTINGS", "MENU_ITEM_SCHEDULER_SETTINGS_MNEMONIC", "collectSupportDataScheduler", m_MenuHandler);

		//Auto Support menu
		m_AutoSupportSubMenu = addBaseSubMenu("MENU_ITEM_AUTO_SUPPORT", "MENU_ITEM_AUTO_SUPPORT_MNEMONIC", this);


		// Each Auto Support item is kept so that enableDisableMenuItems can enable it on its own.
		m_AutoSupportActivationMenu = addSubMenuItem( m_AutoSupportSubMenu, "MENU_ITEM_ASUP_ACTIVATION_STATUS", "MENU_ITEM_ASUP_ACTIVATION_STATUS_MNEMONIC", "changeAsupFeatureState", m_MenuHandler);

		m_AutoSupportConfigurationMenu = addSubMenuItem( m_AutoSupportSubMenu, "MENU_ITEM_ASUP_CONFIGURATION", "MENU_ITEM_ASUP_CONFIGURATION_MNEMONIC", "specifyASUPConfigParameters", m_MenuHandler);

		m_AutoSupportScheduleMenu = addSubMenuItem( m_AutoSupportSubMenu, "MENU_ITEM_ASUP_SCHEDULE", "MENU_ITEM_ASUP_SCHEDULE_MNEMONIC", "viewEditAsupSchedule", m_MenuHandler);

		m_AutoSupportViewLogMenu =addSubMenuItem( m_AutoSupportSubMenu, "MENU_ITEM_ASUP_VIEW_LOG", "MENU_ITEM_ASUP_VIEW_LOG_MNEMONIC", "viewAsupLog", m_MenuHandler);

		// Not stored in a field, so enableDisableMenuItems never changes its state.
		addMenuItem("MENU_ITEM_INHERIT_SYSTEM_SETTINGS", "MENU_ITEM_INHERIT_SYSTEM_SETTINGS_MNEMONIC", "inheritSystemSettings", m_MenuHandler);
 	}

    public ToolsMenuHandler getMenuHandler()
    {
		return m_MenuHandler;
	}

    /**
     * Turns on or off registering of the ENTER and SPACE keys on the device table and tree of the main view,
     * depending on whether management is allowed on the currently selected device.
     */
    public void enableKeyboardCommands()
    {
		// The call's return value is discarded. It refreshes the logic's bits before getBit reads
		// them.
		m_EnableLogic.getBitSet( null );

        // bit 11: manage device selected
        boolean canEnableKeyboardCommands = m_EnableLogic.getBit( EMWEnableDisableLogic.MANAGE_DEVICE );

        // The MANAGE_DEVICE bit decides here, just as it does for the Manage menu item.
        if (canEnableKeyboardCommands)
        {
            // The flag keeps the bindings from being registered twice when this method is called
            // repeatedly while management stays allowed. The table binding applies when focus is
            // anywhere inside it, while the tree binding needs the tree itself to be focused.
            if (m_EnterKeyListenerRegistered == false)
            {
    			((MainScreen)m_MainView).getDeviceView().getDeviceTable().registerKeyboardAction(m_MenuHandler, "manageDevice", KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                ((MainScreen)m_MainView).getDeviceView().getDeviceTree().registerKeyboardAction(m_MenuHandler, "manageDevice", KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);

                ((MainScreen)m_MainView).getDeviceView().getDeviceTable().registerKeyboardAction(m_MenuHandler, "manageDevice", KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                ((MainScreen)m_MainView).getDeviceView().getDeviceTree().registerKeyboardAction(m_MenuHandler, "manageDevice", KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, false), JComponent.WHEN_FOCUSED);

            	m_EnterKeyListenerRegistered = true;
            }
        }
        else // remove the ENTER and SPACE key listeners, if previously added
        {
            // Only bindings that this class added are removed, so a repeated call while management
            // is disallowed does nothing.
            if (m_EnterKeyListenerRegistered)
            {
            	((MainScreen)m_MainView).getDeviceView().getDeviceTable().unregisterKeyboardAction( KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, false));
                ((MainScreen)m_MainView).getDeviceView().getDeviceTree().unregisterKeyboardAction( KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0, false));

                ((MainScreen)m_MainView).getDeviceView().getDeviceTable().unregisterKeyboardAction( KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, false));
                ((MainScreen)m_MainView).getDeviceView().getDeviceTree().unregisterKeyboardAction( KeyStroke.getKeyStroke (KeyEvent.VK_SPACE, 0, false));

            	// Reset so that the next call that allows management registers the bindings again.
            	m_EnterKeyListenerRegistered = false;
            }
        }
    }

    //Enable Disables Menu Items based on a global EMWEnableDisableLogic object
    protected void enableDisableMenuItems()
 	{
        // Get the current enable/disable states
		m_EnableLogic.getBitSet( null );

		// Each item is enabled from its own bit in the set just refreshed by getBitSet.
		m_AutoDiscoveryMenuItem.setEnabled( m_EnableLogic.getBit( EMWEnableDisableLogic.AUTO_DISCOVER ));
		m_RescanMenuItem.setEnabled(        m_EnableLogic.getBit( EMWEnableDisableLogic.RESCAN ));
		m_RefreshMenuItem.setEnabled(       m_EnableLogic.getBit( EMWEnableDisableLogic.REFRESH ));
		m_ManageMenuItem.setEnabled(        m_EnableLogic.getBit( EMWEnableDisableLogic.MANAGE_DEVICE ));
        m_LocateMenuItem.setEnabled(        m_EnableLogic.getBit( EMWEnableDisableLogic.LOCATE_DEVICE ));
        m_ExecuteScriptMenuItem.setEnabled( m_EnableLogic.getBit( EMWEnableDisableLogic.EXECUTE_SCRIPT ));
		// The whole Support Data submenu is switched as one unit, which covers both of its
		// sub-items.
		m_SupportDataSubMenu.setEnabled(    m_EnableLogic.getBit( EMWEnableDisableLogic.COLLECT_SUPPORT_DATA ));
		// The same feature test as at creation time guards against the field being null when the
		// feature is off.
		if (GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.FIRMWARE_UPGRADE_HEALTHCHECK_SUPPORT))
		{
            m_UpgradeFirmwareMenuItem.setEnabled(  m_EnableLogic.getBit( EMWEnableDisableLogic.UPGRADE_CONTROLLER_FIRMWARE ));
		}

        if (ENABLE_LOAD_CONFIGURATION)
            m_LoadConfigMenuItem.setEnabled(    m_EnableLogic.getBit( EMWEnableDisableLogic.LOAD_STORAGE_ARRAY_CONFIG ));
        // the item only exists when the firmware inventory feature is on
        if (GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.FIRMWARE_INVENTORY))
            m_FirmwareInventoryMenuItem.setEnabled(  m_EnableLogic.getBit( EMWEnableDisableLogic.FIRMWARE_INVENTORY ));
        // Decides both whether the Auto Support submenu is shown and whether its items are
        // updated.
        boolean isAsupFeatureSet = DmvUtilities.isASUPFeatureApplicable();
		// The submenu is hidden entirely when the feature does not apply, and its items keep their
		// previous states.
		m_AutoSupportSubMenu.setVisible(isAsupFeatureSet);
        if (isAsupFeatureSet)
        {
             m_AutoSupportActivationMenu.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.ASUP_FEATURE_SUB_ITEMS));
             // Configuration and schedule also require ASUP to be enabled at the EMW level.
             // Activation and log depend only on the bit.
             m_AutoSupportConfigurationMenu.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.ASUP_FEATURE_SUB_ITEMS) && DmvUtilities.isASUPEnabledAtEMWLevel());
             m_AutoSupportScheduleMenu.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.ASUP_FEATURE_SUB_ITEMS) &&
                     DmvUtilities.isASUPEnabledAtEMWLevel());
             m_AutoSupportViewLogMenu.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.ASUP_FEATURE_SUB_ITEMS));
         }


     }


    // Creates the menu handler and the enable/disable logic.
    protected void initializeMenuHandlers()
    {
	    // The handler is registered with the base menu through addMenuHandler. The casts of
	    // m_MainView here and in enableKeyboardCommands require it to be a MainScreen.
	    m_MenuHandler = new ToolsMenuHandler( m_MainView, m_DeviceModel, m_ScriptEngineMap );
	    addMenuHandler(m_MenuHandler);
	    // Create the enable/disable logic
	    m_EnableLogic = new EMWEnableDisableLogic( (MainScreen)m_MainView );
    }

    /**
     * String key lookups go through the Resource bundle.
     */
    protected String getString(String key)
    {
		return Resource.getString(key);
	}

    /**
     * Character lookups, such as mnemonics, also go through Resource.
     */
    protected char getChar(String key)
    {
		return Resource.getChar(key);
	}

}
