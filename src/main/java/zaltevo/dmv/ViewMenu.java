/*
 * Builds the View menu from localized keys and sends each item's action command to one shared
 * ViewMenuHandler. EMWEnableDisableLogic switches the four sort items and the partially managed
 * item on or off. The handler and the main screen are stored before initMenus, because
 * initializeMenuHandlers and createMenuItems read them. The tool bar and status bar check boxes
 * are wired through addCheckBoxItem rather than addMenuItem, start checked, and are left out of
 * enableDisableMenuItems, so they stay enabled.
 */
package zaltevo.dmv;

import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * The View menu of the main window: sort the device table by name, status, management type or
 * comment; list the partially managed arrays; show or hide the tool bar and the status bar.
 */
class ViewMenu extends BaseMenu
{
    private static final long serialVersionUID = 1L;

    public JMenuItem m_ByNameMenuItem;
    public JMenuItem m_ByStatusMenuItem;
    public JMenuItem m_ByManagementTypeMenuItem;
    public JMenuItem m_ByCommentMenuItem;
    public JMenuItem m_PartiallyManagedMenuItem;
    public JCheckBoxMenuItem m_ToolBarMenuItem;
    public JCheckBoxMenuItem m_StatusBarMenuItem;

    private final ViewMenuHandler m_MenuHandler;
    private final MainScreen m_MainScreen;
    private EMWEnableDisableLogic m_EnableLogic;

    ViewMenu(ActionHandlerRedirector redirector, ViewMenuHandler menuHandler, MainScreen mainScreen)
    {
        // Resource is called directly because instance methods such as getString cannot be used in
        // the arguments to super.
        super(redirector, Resource.getString("MENU_VIEW"), Resource.getChar("MENU_VIEW_MNEMONIC"));
        m_MenuHandler = menuHandler;
        m_MainScreen = mainScreen;
        // Called only once both final fields are set, since the handler and the screen are read by
        // the overrides it relies on.
        initMenus();
    }

    protected void initializeMenuHandlers()
    {
        addMenuHandler(m_MenuHandler);
        m_EnableLogic = new EMWEnableDisableLogic(m_MainScreen);
    }

    protected void createMenuItems()
    {
        m_ByNameMenuItem = addMenuItem("MENU_ITEM_BY_NAME", "MENU_ITEM_BY_NAME_MNEMONIC",
            ViewMenuHandler.VIEW_NAME, m_MenuHandler);
        m_ByStatusMenuItem = addMenuItem("MENU_ITEM_BY_STATUS", "MENU_ITEM_BY_STATUS_MNEMONIC",
            ViewMenuHandler.VIEW_STATUS, m_MenuHandler);
        m_ByManagementTypeMenuItem = addMenuItem("MENU_ITEM_BY_MANAGEMENT_TYPE",
            "MENU_ITEM_BY_MANAGEMENT_TYPE_MNEMONIC", ViewMenuHandler.VIEW_MANAGE_TYPE, m_MenuHandler);
        m_ByCommentMenuItem = addMenuItem("MENU_ITEM_BY_COMMENT", "MENU_ITEM_BY_COMMENT_MNEMONIC",
            ViewMenuHandler.VIEW_COMMENT, m_MenuHandler);
        // Separators split the menu into three groups: the four sort orders, the partially managed
        // list, and the two bar toggles.
        addSeparator();
        m_PartiallyManagedMenuItem = addMenuItem("MENU_ITEM_PARTIALLY_MANAGED", "MENU_ITEM_PARTIALLY_MANAGED_MNEMONIC",
            ViewMenuHandler.PARTIALLY_MANAGED, m_MenuHandler);
        addSeparator();
        m_ToolBarMenuItem = addCheckBoxItem("MENU_ITEM_TOOL_BAR", "MENU_ITEM_TOOL_BAR_MNEMONIC",
            ViewMenuHandler.VIEW_TOOLBAR);
        m_StatusBarMenuItem = addCheckBoxItem("MENU_ITEM_STATUS_BAR", "MENU_ITEM_STATUS_BAR_MNEMONIC",
            ViewMenuHandler.VIEW_STATUSBAR);
    }

    protected void enableDisableMenuItems()
    {
        // The five getBit reads below follow a getBitSet(null) call whose result is unused; the
        // tool bar and status bar check boxes are never disabled here.
        m_EnableLogic.getBitSet(null);
        m_ByNameMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.BY_NAME));
        m_ByStatusMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.BY_STATUS));
        m_ByManagementTypeMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.BY_MANAGEMENT_TYPE));
        m_ByCommentMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.BY_COMMENT));
        m_PartiallyManagedMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.PARTIALLY_MANAGED));
    }

    protected String getString(String key)
    {
        return Resource.getString(key);
    }

    protected char getChar(String key)
    {
        return Resource.getChar(key);
    }

    /**
     * Adds a check box item, selected at first, whose handler method takes its state.
     */
    private JCheckBoxMenuItem addCheckBoxItem(String textKey, String mnemonicKey, String actionCommand)
    {
        // The true argument makes the box start checked.
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(getString(textKey), true);
        item.setMnemonic(getChar(mnemonicKey));
        item.setActionCommand(actionCommand);
        // Registered with the redirector directly, with the same handler as the other items, so an
        // action command such as VIEW_TOOLBAR reaches ViewMenuHandler.
        getActionHandlerRedirector().registerMenuItem(item, m_MenuHandler);
        add(item);
        return item;
    }
} // End class ViewMenu
