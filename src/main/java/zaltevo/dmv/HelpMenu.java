package zaltevo.dmv;

import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.JMenuItem;

/**
 * The Help menu of the main window: the contents of the help set, and the About box with the
 * version and build time.
 */
class HelpMenu extends BaseMenu
{
    private static final long serialVersionUID = 1L;

    public JMenuItem m_ContentsMenuItem;
    public JMenuItem m_AboutMenuItem;

    private final HelpMenuHandler m_MenuHandler;
    private final HelpBroker m_HelpBroker;
    private final MainScreen m_MainScreen;
    private EMWEnableDisableLogic m_EnableLogic;

    /**
     * @param helpBroker the help set of the window; without one, Contents stays disabled
     */
    HelpMenu(ActionHandlerRedirector redirector, HelpMenuHandler menuHandler, HelpBroker helpBroker,
        MainScreen mainScreen)
    {
        super(redirector, Resource.getString("MENU_HELP"), Resource.getChar("MENU_HELP_MNEMONIC"));
        m_MenuHandler = menuHandler;
        m_HelpBroker = helpBroker;
        m_MainScreen = mainScreen;
        initMenus();
    }

    protected void initializeMenuHandlers()
    {
        addMenuHandler(m_MenuHandler);
        m_EnableLogic = new EMWEnableDisableLogic(m_MainScreen);
    }

    protected void createMenuItems()
    {
        // Contents has no handler method: the help broker shows its home page.
        m_ContentsMenuItem = new JMenuItem(getString("MENU_ITEM_HELP_CONTENTS"));
        m_ContentsMenuItem.setMnemonic(getChar("MENU_ITEM_HELP_CONTENTS_MNEMONIC"));
        if (m_HelpBroker != null)
        {
            m_ContentsMenuItem.addActionListener(new CSH.DisplayHelpFromSource(m_HelpBroker));
        }
        add(m_ContentsMenuItem);
        addSeparator();
        m_AboutMenuItem = addMenuItem("MENU_ITEM_ABOUT", "MENU_ITEM_ABOUT_MNEMONIC", HelpMenuHandler.HELP_ABOUT,
            m_MenuHandler);
    }

    protected void enableDisableMenuItems()
    {
        m_EnableLogic.getBitSet(null);
        m_ContentsMenuItem.setEnabled(m_HelpBroker != null && m_EnableLogic.getBit(EMWEnableDisableLogic.HELP_CONTENTS));
        m_AboutMenuItem.setEnabled(m_EnableLogic.getBit(EMWEnableDisableLogic.HELP_ABOUT));
    }

    protected String getString(String key)
    {
        return Resource.getString(key);
    }

    protected char getChar(String key)
    {
        return Resource.getChar(key);
    }
} // End class HelpMenu
