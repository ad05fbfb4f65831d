/*
 * Builds the Edit menu of the main window and a trimmed, extended copy of it that serves as a
 * device popup. init stores the main view, models, tree, table and data store, then calls
 * initMenus. initializeMenuHandlers turns those collaborators into one EditMenuHandler and one
 * EMWEnableDisableLogic, and createMenuItems wires each item to a handler through an action
 * string. initializePopupMenu builds a second EditMenu that shares this menu's redirector, handler
 * and enable logic, removes some items and adds tools entries. enableDisableMenuItems and
 * enableKeyboardCommands both read the shared enable bits, to set item states and the Insert and
 * Delete key bindings.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class EditMenu extends BaseMenu 
{	
    /**
     * These items are null until createMenuItems runs, and enableDisableMenuItems dereferences
     * each of them without a null check.
     */
    public JMenu m_RemoveSubMenu;
    public JMenuItem m_AddMenuItem;
    public JMenuItem m_RemoveSAMenuItem;
    public JMenuItem m_RemoveManagementConnectionMenuItem;
    public JMenuItem m_AlertDestinationsMenuItem;
    public JMenuItem m_RenameMenuItem;
    public JMenuItem m_SetPasswordSessionTimeOutMenuItem;
    public JMenuItem m_CommentMenuItem;
    public JMenuItem m_ExitMenuItem;
    
    public JMenuItem m_AutoDiscoveryMenuItem; //popup menu only
    public JMenuItem m_RefreshMenuItem;  //popup menu only
    //support data menus
    public JMenuItem            m_SupportDataSubMenu;
    public JMenuItem            m_SupportDataAutoCollectMenu;
    public JMenuItem			m_SupportDataSchedulerMenu;
    //ASUP menu
    public JMenuItem            m_AutoSupportSubMenu;
    public JMenuItem            m_AutoSupportActivationMenu;
    public JMenuItem            m_AutoSupportConfigurationMenu;
    public JMenuItem            m_AutoSupportScheduleMenu;
    public JMenuItem            m_AutoSupportViewLogMenu;
    
    /**
     * Preferences is dropped from the popup copy, along with Exit, Rename, Comment and the Remove
     * submenu.
     */
    public JMenuItem            m_PreferencesMenuItem;
   
    private Window         m_Parent;
    private MainView m_MainView;
    private DeviceModel m_DeviceModel;
    private DeviceView m_DeviceView;
    private AlertManager            m_AlertManager;
    private DeviceTree m_DeviceTree;
    private MainLogListener         m_LogListener;
    private NodeProvider m_NodeProvider;
    private HelpBroker        m_HelpBroker;
    private HashMap m_ScriptEngineMap;
    private DeviceTable             m_DeviceTable;
    private DmvDataStore            m_DataStore;
    
    /**
     * Each flag is true while its key binding is on the root pane, so enableKeyboardCommands
     * registers or unregisters only when the enable bit changes and repeated calls add no
     * duplicate bindings.
     */
    private boolean m_InsertKeyListenerRegistered = false;
    private boolean m_DeleteKeyListenerRegistered = false;
    
    protected EditMenuHandler m_MenuHandler;
    protected ToolsMenuHandler m_ToolsMenuHandler;
    /**
     * Shared with the popup copy by plain assignment and set only in initializeMenuHandlers, so
     * both enable methods throw a NullPointerException if they are called earlier.
     */
    protected EMWEnableDisableLogic m_EnableLogic;
    
    /**
     * Takes the title and mnemonic from Resource; the collaborators still have to be supplied
     * through init.
     */
    public EditMenu( ActionHandlerRedirector redirector )
    {
        super( redirector,
               Resource.getString("MENU_EDIT"),
               Resource.getChar("MENU_EDIT_MNEMONIC"));
    }

    public void init( MainView mainView,
                      DeviceModel deviceModel,
                      DeviceView deviceView,
                      AlertManager alertManager,
                      DeviceTree deviceTree,
                      MainLogListener logListener,
                      DeviceTable deviceTable,
                      NodeProvider nodeprovider,
                      HashMap scriptEngines,
                      DmvDataStore dataStore)
    {
        // All these assignments come before initMenus, because initializeMenuHandlers reads these
        // fields when it builds the EditMenuHandler and the enable logic.
        m_Parent = mainView.getContainingWindow();
        m_MainView       = mainView;
        m_HelpBroker     = m_MainView.getHelpBroker();
        m_DeviceModel    = deviceModel;
        m_DeviceView     = deviceView;
        m_AlertManager   = alertManager;
        m_DeviceTree     = deviceTree;
        m_LogListener    = logListener;
        m_NodeProvider   = nodeprovider;
        m_ScriptEngineMap = scriptEngines;
        m_DeviceTable     = deviceTable;
        m_DataStore       = dataStore;
        
        initMenus();
    }
    
    /**
     * Used by initializePopupMenu for the popup copy, which never calls init on it, so its
     * collaborator fields stay null and it receives its handler and enable logic by direct
     * assignment.
     */
    public EditMenu()
    {
    }

    /**
     * Returns null until initializeMenuHandlers has run; the popup copy returns the same handler
     * instance as the menu that built it.
     */
    public EditMenuHandler getMenuHandler()
    {
        return m_MenuHandler;
    }
    
    /**
     * Turn the keyboard shortcuts for the insert and delete commands on or off.
     */
    public void enableKeyboardCommands()
    {
        // The return value is discarded; the call is made before the getBit reads below, in the
        // same way as in enableDisableMenuItems.
        m_EnableLogic.getBitSet( null );
        
        // The cast throws a ClassCastException unless the main view is a MainScreen; its root pane
        // carries both bindings.
        MainScreen screen = (MainScreen)m_MainView;
        
        // bit 0: insert enabled
        if( m_EnableLogic.getBit( EMWEnableDisableLogic.ADD_DEVICE ) )
        {
            if( m_InsertKeyListenerRegistered == false )
            {
                JRootPane pane = screen.getRootPane();
                
                // Insert with no modifiers, fired on key press, sends the action command
                // "addDevice" to the edit handler whenever focus is anywhere inside the root pane.
                pane.registerKeyboardAction (m_MenuHandler,
                                             "addDevice",
                                             KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, false),
                                             JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                m_InsertKeyListenerRegistered = true;
            }
        }
        else
        {
            if( m_InsertKeyListenerRegistered )
            {
                // Unregistering needs a KeyStroke equal to the registered one: the same key, no
                // modifiers, and press rather than release.
                screen.getRootPane().unregisterKeyboardAction (KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, false));
                m_InsertKeyListenerRegistered = false;
            }
        }
        
        // bit 1: delete enabled
        if( m_EnableLogic.getBit( EMWEnableDisableLogic.REMOVE_DEVICE ) )
        {
            if( m_DeleteKeyListenerRegistered == false )
            {
                JRootPane pane = screen.getRootPane();
                
                // Delete mirrors the Insert branch with the "removeDevice" command and its own
                // flag, so either binding can be on while the other is off.
                pane.registerKeyboardAction (m_MenuHandler,
                                             "removeDevice",
                                             KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false),
                                             JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                m_DeleteKeyListenerRegistered = true;
            }
        }
        else
        {
            if( m_DeleteKeyListenerRegistered )
            {
                screen.getRootPane().unregisterKeyboardAction (KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
                m_DeleteKeyListenerRegistered = false;
            }
        }
    }
    
    protected String getString( String key )
    {
        return Resource.getString( key );
    }
    
    protected char getChar( String key )
    {
        return Resource.getChar( key );
    }
    
    /**
     * m_MenuHandler must already be set, because every item is given it. If each add appends, the
     * children end up as Add 0, Remove submenu 1, separator 2, Alert Destinations 3, separator 4,
     * password timeout 5, separator 6, Rename 7, Comment 8, separator 9, Preferences 10, separator
     * 11, Exit 12; initializePopupMenu removes children by these positions.
     */
    protected void createMenuItems()
    {
        m_AddMenuItem = addMenuItem(
            "MENU_ITEM_ADD", "MENU_ITEM_ADD_MNEMONIC",
            "addDevice", m_MenuHandler );
        
        
        // Remove is a submenu, so its two entries are enabled and disabled together through the
        // submenu's single bit in enableDisableMenuItems.
        m_RemoveSubMenu = addBaseSubMenu(
        		"MENU_ITEM_REMOVE", "MENU_ITEM_REMOVE_MNEMONIC",this);
        
        m_RemoveSAMenuItem = addSubMenuItem(
        		m_RemoveSubMenu,
            "MENU_ITEM_REMOVE_STORAGE_ARRAY", "MENU_ITEM_REMOVE_STORAGE_ARRAY_MNEMONIC",
            "removeDevice", m_MenuHandler );
        
       
        m_RemoveManagementConnectionMenuItem = addSubMenuItem(m_RemoveSubMenu,
            "MENU_ITEM_REMOVE_MANAGEMENT_CONNECTION", "MENU_ITEM_REMOVE_MANAGEMENT_CONNECTION_MNEMONIC",
            "showManagementConnectionDialog", m_MenuHandler );
       	
        addSeparator();
        
        m_AlertDestinationsMenuItem = 
        	addMenuItem("MENU_ITEM_ALERT_DESTINATIONS", "MENU_ITEM_POPUP_ALERT_DESTINATIONS_MNEMONIC",
            "editDestAlerts", m_MenuHandler);
     
        
        addSeparator();
        m_SetPasswordSessionTimeOutMenuItem = addMenuItem("MENU_ITEM_PASSWORD_SESSION_TIMEOUT",
                "MENU_ITEM_PASSWORD_SESSION_TIMEOUT_MNEMONIC", "setPasswordSessionTimeout",
                m_MenuHandler);
        
        addSeparator();

        m_RenameMenuItem = addMenuItem(
            "MENU_ITEM_RENAME", "MENU_ITEM_RENAME_MNEMONIC",
            "editArrayName", m_MenuHandler );
        
        m_CommentMenuItem = addMenuItem(
            "MENU_ITEM_COMMENT", "MENU_ITEM_COMMENT_MNEMONIC",
            "editDeviceComment", m_MenuHandler );
        
        addSeparator();
        
        m_PreferencesMenuItem = addMenuItem(
            "MENU_ITEM_PREFERENCES", "MENU_ITEM_PREFERENCES_MNEMONIC",
            "restorePreferences", m_MenuHandler );
       
        addSeparator();
       
        m_ExitMenuItem = addMenuItem(
            "MENU_ITEM_EXIT", "MENU_ITEM_EXIT_MNEMONIC",
            "exitEMW", m_MenuHandler );
    }
    
    /**
     * Each item's enabled state comes from one enable bit. The two Remove entries have no bit of
     * their own, and the support data items are never changed here.
     */
    protected void enableDisableMenuItems()
    {
        m_EnableLogic.getBitSet( null );
        
        m_AddMenuItem.setEnabled( m_EnableLogic.getBit(EMWEnableDisableLogic.ADD_DEVICE) );
        m_RemoveSubMenu.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.REMOVE_DEVICE));
        m_AlertDestinationsMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.CONFIGURE_DESTINATIONS));
        m_SetPasswordSessionTimeOutMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.SET_PASSWORD_SESSION_TIMEOUT));
        m_RenameMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.RENAME));
        m_CommentMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.COMMENT));
        m_RemoveManagementConnectionMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.REMOVE_ARRAY_CONNECTION));
            
        // this condition is true only for the devicePopup.
        if( isPopupMenu() )
        {
            // These fields are null on the main menu, so only the popup branch may touch them.
            m_AutoDiscoveryMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.AUTO_DISCOVER));
            m_RefreshMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.REFRESH));	            
            // Auto Support MenuItems - Visible, enabled state based on enability
            boolean asupFeaturevalue = DmvUtilities.isASUPFeatureApplicable();
            // When the feature does not apply, the whole AutoSupport submenu is hidden and its
            // items keep their old state; otherwise configuration and scheduling follow the
            // EMW-level flag, while activation and the log view stay as they are.
            m_AutoSupportSubMenu.setVisible(asupFeaturevalue);
            
            if( asupFeaturevalue )
            {
                 m_AutoSupportConfigurationMenu.setEnabled(DmvUtilities.isASUPEnabledAtEMWLevel());
                 m_AutoSupportScheduleMenu.setEnabled(DmvUtilities.isASUPEnabledAtEMWLevel());
            }           
        }
    }
    
    /**
     * Needs the fields stored by init, and the enable logic is built from the main view cast to
     * MainScreen, which throws a ClassCastException for any other view.
     */
    protected void initializeMenuHandlers()
    {
        m_MenuHandler = new EditMenuHandler( m_MainView,
                                             m_DeviceModel,
                                             m_DeviceView,
                                             m_AlertManager,
                                             m_DeviceTree,
                                             m_LogListener,
                                             m_DeviceTable,
                                             m_NodeProvider,
                                             m_ScriptEngineMap,
                                             m_DataStore);
        
        addMenuHandler( m_MenuHandler );
        m_EnableLogic = new EMWEnableDisableLogic((MainScreen)m_MainView);
    }
    
    /**
     * Each call creates and registers a new ToolsMenuHandler on this menu, and the popup-only
     * items are wired to it.
     */
    protected BaseMenu initializePopupMenu()
    {
        EditMenu      popupEditMenu = new EditMenu();
        m_ToolsMenuHandler = new ToolsMenuHandler( m_MainView, m_DeviceModel, m_ScriptEngineMap );
        addMenuHandler( m_ToolsMenuHandler );
        
        popupEditMenu.setActionHandlerRedirector(getActionHandlerRedirector());

        // The handler is assigned before createMenuItems, which passes it to every item of the
        // copy.
        popupEditMenu.m_MenuHandler = m_MenuHandler;
        popupEditMenu.createMenuItems();
        
        popupEditMenu.m_EnableLogic = m_EnableLogic;
        
        // Five items are unregistered from the shared redirector and then removed from the popup,
        // leaving Add, Alert Destinations and the password item among separators.
        getActionHandlerRedirector().unregisterMenuItem( popupEditMenu.m_ExitMenuItem );
        getActionHandlerRedirector().unregisterMenuItem( popupEditMenu.m_RenameMenuItem );
        getActionHandlerRedirector().unregisterMenuItem( popupEditMenu.m_CommentMenuItem );
        getActionHandlerRedirector().unregisterMenuItem( popupEditMenu.m_RemoveSubMenu );
        getActionHandlerRedirector().unregisterMenuItem(popupEditMenu.m_PreferencesMenuItem);
        
        popupEditMenu.remove( popupEditMenu.m_ExitMenuItem );
        popupEditMenu.remove( popupEditMenu.m_RenameMenuItem );
        popupEditMenu.remove( popupEditMenu.m_CommentMenuItem );
        popupEditMenu.remove( popupEditMenu.m_RemoveSubMenu );
        popupEditMenu.remove(popupEditMenu.m_PreferencesMenuItem);
        
        // drop the separators left behind by the removed items
        popupEditMenu.remove( 7 );
        popupEditMenu.remove( 6 );
        popupEditMenu.remove( 5 );
        popupEditMenu.remove( 3 );
        
        // Auto Discover goes in at 1, directly under Add and above the remaining separator.
        popupEditMenu.m_AutoDiscoveryMenuItem = popupEditMenu.insertMenuItem(
            "MENU_ITEM_AUTO_DISCOVER", "MENU_ITEM_POPUP_AUTO_DISCOVER_MNEMONIC",
            m_ToolsMenuHandler, "autoDiscover", 1 ) ;
        //Adding Support data  menu and submenu
        JMenuItem submenu =popupEditMenu.addBaseSubMenu("MENU_ITEM_SUPPORT_DATA","MENU_ITEM_SUPPORT_DATA_MNEMONIC",this);
        // Support Data at 4 lands right after Alert Destinations, since Add, Auto Discover,
        // separator and Alert now fill 0 to 3.
        popupEditMenu.add(submenu,4);
        popupEditMenu.m_SupportDataSubMenu = submenu;
        
        popupEditMenu.m_SupportDataAutoCollectMenu = popupEditMenu.addSubMenuItem((JMenu)popupEditMenu.m_SupportDataSubMenu,
            		"MENU_ITEM_AUTOMATIC_SETTINGS", "MENU_ITEM_AUTOMATIC_SETTINGS_MNEMONIC",
            		"autoCollectSupportBundle",m_ToolsMenuHandler);
        popupEditMenu.m_SupportDataSchedulerMenu =popupEditMenu.addSubMenuItem((JMenu)popupEditMenu.m_SupportDataSubMenu,
        		"MENU_ITEM_SCHEDULER_SETTINGS", "MENU_ITEM_SCHEDULER_SETTINGS_MNEMONIC",
        		"collectSupportDataScheduler",m_ToolsMenuHandler);
        
        JMenuItem asupSubmenu =popupEditMenu.addBaseSubMenu("MENU_ITEM_AUTO_SUPPORT","MENU_ITEM_AUTO_SUPPORT_MNEMONIC",this);
        // AutoSupport at 5 follows Support Data and pushes the password item to 6.
        popupEditMenu.add(asupSubmenu,5);
        popupEditMenu.m_AutoSupportSubMenu = asupSubmenu;
        popupEditMenu.m_AutoSupportActivationMenu = popupEditMenu.addSubMenuItem((JMenu)popupEditMenu.m_AutoSupportSubMenu,
        		"MENU_ITEM_ASUP_ACTIVATION_STATUS", "MENU_ITEM_ASUP_ACTIVATION_STATUS_MNEMONIC",
        		"changeAsupFeatureState",m_ToolsMenuHandler);
        popupEditMenu.m_AutoSupportConfigurationMenu = popupEditMenu.addSubMenuItem((JMenu)popupEditMenu.m_AutoSupportSubMenu,
        		"MENU_ITEM_ASUP_CONFIGURATION", "MENU_ITEM_ASUP_CONFIGURATION_MNEMONIC",
        		"specifyASUPConfigParameters",m_ToolsMenuHandler);
        popupEditMenu.m_AutoSupportScheduleMenu = popupEditMenu.addSubMenuItem((JMenu)popupEditMenu.m_AutoSupportSubMenu,
        		"MENU_ITEM_ASUP_SCHEDULE", "MENU_ITEM_ASUP_SCHEDULE_MNEMONIC",
        		"viewEditAsupSchedule",m_ToolsMenuHandler);
        popupEditMenu.m_AutoSupportViewLogMenu = popupEditMenu.addSubMenuItem((JMenu)popupEditMenu.m_AutoSupportSubMenu,
        		"MENU_ITEM_ASUP_VIEW_LOG", "MENU_ITEM_ASUP_VIEW_LOG_MNEMONIC",
        		"viewAsupLog",m_ToolsMenuHandler);
        //Adding a seperator
        popupEditMenu.insertSeparator(6);
        // Adding refresh item between two separators
        popupEditMenu.m_RefreshMenuItem = popupEditMenu.insertMenuItem(
        		"MENU_ITEM_REFRESH", "MENU_ITEM_POPUP_REFRESH_MNEMONIC",
        		m_ToolsMenuHandler, "refreshArray", 7 ) ;
        // The final popup order is Add, Auto Discover, separator, Alert Destinations, Support
        // Data, AutoSupport, separator, Refresh, separator, password timeout.
        popupEditMenu.insertSeparator(8);
        
        return popupEditMenu;
    }
    
}
