package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.awt.Window;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * RootNodePopupMenu is the <code> JMenu </code> for the Popup Menus for the
 * MainScreen GUI.
 * 
 */

public class RootNodePopupMenu extends BaseMenu
{
    
    //Tools Menu
    public JMenuItem m_AutoDiscoveryMenuItem;
    public JMenuItem m_AddDeviceMenuItem;
    
    //Configure -> Global submenu
    public JMenuItem m_ConfigureGlobalMenuItem;
    
    //Configure -> Global-> Set Password Session Timeout menu item
    public JMenuItem m_SetPasswordSessionTimeoutMenuItem;
    
    
    //Edit Menu
    public JMenuItem m_AlertDestinationMenuItem;
    public JMenuItem m_TALPMenuItem;
    
    //Auto Support Submenu
    public JMenuItem m_AutoSupportActivationMenuItem;
    public JMenuItem m_AutoSupportConfigurationMenuItem;
    public JMenuItem m_AutoSupportScheduleMenuItem;
    public JMenuItem m_AutoSupportViewLogMenuItem;
    public JMenu m_AutoSupportSubMenu;
    
    private Window m_Parent;  
    
    private MainView m_MainView;
    private DeviceModel m_DeviceModel;
    private DeviceView m_DeviceView;
    private AlertManager m_AlertManager;
    private DeviceTree m_DeviceTree;
    private MainLogListener m_LogListener; 
    private NodeProvider m_NodeProvider;
    private HelpBroker m_HelpBroker;
    private HashMap m_ScriptEngineMap;
    private DeviceTable m_DeviceTable;
    private DmvDataStore m_DataStore;
    private JSeparator m_Separator;
    
    protected ToolsMenuHandler m_ToolsMenuHandler;
    protected EditMenuHandler m_EditMenuHandler;    
    protected ViewMenuHandler m_ViewMenuHandler;   
    protected TALPMenuHandler m_TALPMenuHandler;
    /** Bit map for disabling menus. */
    protected EMWEnableDisableLogic m_EnableLogic; 
    
    /**
    * The constructor for the class. Stores the containing window and the
    * objects needed by the menu handlers, then builds the menus.
    * 
    * @param actionHandlerRedirector The <code> ActionHandlerRedirector </code>
    *            that receives the redirected MenuItem actions.
    */
    public RootNodePopupMenu(ActionHandlerRedirector actionHandlerRedirector,
            MainView mainView,  DeviceModel deviceModel, DeviceView deviceView,
            AlertManager alertManager, DeviceTree deviceTree,
            MainLogListener logListener, DeviceTable deviceTable, NodeProvider nodeProvider,
            HashMap scriptEngineMap, DmvDataStore dataStore)
    {
        super(actionHandlerRedirector);
        
        // Keep initMenus() last: the handler construction and menu item creation read the fields
        // assigned here, and unset fields would reach them as null.
        m_Parent = mainView.getContainingWindow();
        m_MainView = mainView;
        m_HelpBroker = m_MainView.getHelpBroker();
        m_DeviceModel = deviceModel;
        m_DeviceView = deviceView;
        m_AlertManager = alertManager;
        m_DeviceTree = deviceTree;
        m_LogListener = logListener;
        m_NodeProvider = nodeProvider;
        m_ScriptEngineMap = scriptEngineMap;
        m_DeviceTable = deviceTable;
        m_DataStore = dataStore;
        
        initMenus();       
    }   
    
    /* (non-Javadoc)
    * @see zaltevo.shared.BaseMenu#createMenuItems()
    */
   public void createMenuItems()
   {
       
       //Tools Menu
       m_AutoDiscoveryMenuItem = addMenuItem("MENU_ITEM_AUTO_DISCOVER", 
               "MENU_ITEM_POPUP_AUTO_DISCOVER_MNEMONIC", "autoDiscover", 
               m_ToolsMenuHandler);
       
       addSeparator();
       
       
       m_AddDeviceMenuItem = addMenuItem("MENU_ITEM_ADD", 
               "MENU_ITEM_ADD_MNEMONIC", "addDevice", m_EditMenuHandler);
       
       addSeparator();       
       /*
        * Auto Support Submenu
        * -------------------
        */
       m_AutoSupportSubMenu = addBaseSubMenu(
               "MENU_ITEM_AUTO_SUPPORT",
               "MENU_ITEM_AUTO_SUPPORT_MNEMONIC", this);
       
       m_AutoSupportActivationMenuItem = addSubMenuItem(
               m_AutoSupportSubMenu,
               "MENU_ITEM_ASUP_ACTIVATION_STATUS",
               "MENU_ITEM_ASUP_ACTIVATION_STATUS_MNEMONIC",
               "changeAsupFeatureState",
               m_ToolsMenuHandler);       
       m_AutoSupportConfigurationMenuItem = addSubMenuItem(
               m_AutoSupportSubMenu,
               "MENU_ITEM_ASUP_CONFIGURATION",
               "MENU_ITEM_ASUP_CONFIGURATION_MNEMONIC",
               "specifyASUPConfigParameters",
               m_ToolsMenuHandler);       
       m_AutoSupportScheduleMenuItem = addSubMenuItem(
               m_AutoSupportSubMenu,
               "MENU_ITEM_ASUP_SCHEDULE",
               "MENU_ITEM_ASUP_SCHEDULE_MNEMONIC",
               "viewEditAsupSchedule",
               m_ToolsMenuHandler);       
       m_AutoSupportViewLogMenuItem = addSubMenuItem(
               m_AutoSupportSubMenu,
               "MENU_ITEM_ASUP_VIEW_LOG",
               "MENU_ITEM_ASUP_VIEW_LOG_MNEMONIC",
               "viewAsupLog",
               m_ToolsMenuHandler);   
       // Kept in a field, unlike the other separators, so it can be hidden together with the Auto
       // Support submenu.
       m_Separator = addMenuSeparator();      
       
       //Edit Menu
       m_AlertDestinationMenuItem = addMenuItem("MENU_ITEM_ALERT_DESTINATIONS",
                       "MENU_ITEM_POPUP_ALERT_DESTINATIONS_MNEMONIC", "editDestAlerts",
                       m_EditMenuHandler);
       
       //Task assistant: adding arrays, managing an array, configuring alerts
       m_TALPMenuItem = addMenuItem("MENU_ITEM_TASK_ASSISTANT",
                       "MENU_ITEM_TASK_ASSISTANT_MNEMONIC", "showTaskAssistant",
                       m_TALPMenuHandler);
       
       addSeparator();
       
     //extra menu item for setting the password Session Timeout
       m_SetPasswordSessionTimeoutMenuItem = addMenuItem("MENU_ITEM_PASSWORD_SESSION_TIMEOUT",
                                          "MENU_ITEM_PASSWORD_SESSION_TIMEOUT_MNEMONIC", "setPasswordSessionTimeout",
                                          m_EditMenuHandler);
       
   }
   
   /**
    * @see zaltevo.shared.BaseMenu#enableDisableMenuItems()
    */
   protected void enableDisableMenuItems()
   {
       // The root menu has no selected object, so the logic is always evaluated for null.
       // The return value is discarded; the getBit calls below read the logic object afterwards,
       // so this call must stay before them.
       m_EnableLogic.getBitSet(null);
       
       //Auto discovery enabled if bit 9 is set
       m_AutoDiscoveryMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.AUTO_DISCOVER));
       
       //Add enabled if bit 0 is enabled
       m_AddDeviceMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.ADD_DEVICE));
       
       //Alert Destinations enabled if bit 2 is set
       m_AlertDestinationMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.CONFIGURE_DESTINATIONS));
       
      // ASUP Submenu isn't visible if ASUP isn't applicable 
      boolean isASUPFeatureApplicable  = DmvUtilities.isASUPFeatureApplicable();
      m_AutoSupportSubMenu.setVisible(isASUPFeatureApplicable);
      m_Separator.setVisible(isASUPFeatureApplicable);
      
      // Only Configuration and Schedule are gated here; Activation and View Log keep whatever
      // enabled state they already had.
      if (isASUPFeatureApplicable) 
      {
         // ASUP menu items enabled if the ASUP feature is enabled
         boolean isASUPEnabledAtEMWLevel = DmvUtilities.isASUPEnabledAtEMWLevel();
         m_AutoSupportConfigurationMenuItem.setEnabled(isASUPEnabledAtEMWLevel);
         m_AutoSupportScheduleMenuItem.setEnabled(isASUPEnabledAtEMWLevel);
      }
      
      //Set Password Session Timeout enabled if bit 24 is set
      m_SetPasswordSessionTimeoutMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.SET_PASSWORD_SESSION_TIMEOUT));
      
   }
 
           
   
   /**
    * @see zaltevo.shared.BaseMenu#initializeMenuHandlers()
    */
   protected void initializeMenuHandlers()
   {
       
       //Initialize the action handlers
       m_ToolsMenuHandler = new ToolsMenuHandler(m_MainView,
               m_DeviceModel, m_ScriptEngineMap);
       addMenuHandler(m_ToolsMenuHandler);       
       
       m_EditMenuHandler = new EditMenuHandler(m_MainView, m_DeviceModel,
               m_DeviceView, m_AlertManager, m_DeviceTree, m_LogListener,
               m_DeviceTable, m_NodeProvider, m_ScriptEngineMap, m_DataStore);
       addMenuHandler(m_EditMenuHandler);      
       
       // Receives the edit handler, so m_EditMenuHandler must be created before this line.
       m_ViewMenuHandler = new ViewMenuHandler(m_MainView, m_DeviceTable, m_NodeProvider, m_EditMenuHandler);
       addMenuHandler(m_ViewMenuHandler);   
       
       // Receives the tools and edit handlers, so it is created after them.
       m_TALPMenuHandler = new TALPMenuHandler(m_MainView, m_DeviceModel, m_ToolsMenuHandler, m_EditMenuHandler);
       addMenuHandler(m_TALPMenuHandler);
       
       
       //Initialize logic for enabling/disabling EMW menu items
       m_EnableLogic = new EMWEnableDisableLogic((MainScreen)m_MainView);
   }   
   
  
   /*
    * @see zaltevo.shared.BaseMenu#getString(java.lang.String)
    */
   protected String getString(String resourceKey)
   {
       // Menu text comes from this package's bundle, not the shared one.
       return Resource.getString(resourceKey);
   }

   /*
    * @see zaltevo.shared.BaseMenu#getChar(java.lang.String)
    */
   protected char getChar(String resourceKey)
   {
       return Resource.getChar(resourceKey);
   }
   
   
}
