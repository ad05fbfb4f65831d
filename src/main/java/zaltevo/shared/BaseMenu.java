package zaltevo.shared;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The base of the window's menus and right-click menus. A subclass names its
 * handlers, creates its items and decides their states; each item calls the
 * handler method named by its action command through the window's
 * ActionHandlerRedirector. The item states are refreshed each time the menu
 * opens.
 */
public abstract class BaseMenu extends JMenu
{
    private ActionHandlerRedirector m_ActionHandlerRedirector;
    private BaseMenu m_PopupCopy;
    private boolean m_IsPopupMenu;

    public BaseMenu()
    {
        listenForOpening();
    }

    public BaseMenu(ActionHandlerRedirector actionHandlerRedirector)
    {
        m_ActionHandlerRedirector = actionHandlerRedirector;
        listenForOpening();
    }

    public BaseMenu(ActionHandlerRedirector actionHandlerRedirector, String title, char mnemonic)
    {
        super(title);
        setMnemonic(mnemonic);
        m_ActionHandlerRedirector = actionHandlerRedirector;
        listenForOpening();
    }

    /** Creates the handler objects of the menu. */
    protected abstract void initializeMenuHandlers();

    /** Creates the items of the menu. */
    protected abstract void createMenuItems();

    /** Enables and disables the items for the current selection. */
    protected abstract void enableDisableMenuItems();

    protected abstract String getString(String key);

    protected abstract char getChar(String key);

    /**
     * @return a right-click copy of this menu, or null when it has none.
     */
    protected BaseMenu initializePopupMenu()
    {
        return null;
    }

    /**
     * Builds the menu: its handlers, its items, then its right-click copy.
     */
    public void initMenus()
    {
        initializeMenuHandlers();
        createMenuItems();
        m_PopupCopy = initializePopupMenu();
        if (m_PopupCopy != null)
        {
            m_PopupCopy.m_IsPopupMenu = true;
        }
    }

    /**
     * @return the right-click menu: the copy's, or this menu's own.
     */
    public JPopupMenu getMyPopupMenu()
    {
        return (m_PopupCopy != null) ? m_PopupCopy.getPopupMenu() : getPopupMenu();
    }

    public boolean isPopupMenu()
    {
        return m_IsPopupMenu;
    }

    public ActionHandlerRedirector getActionHandlerRedirector()
    {
        return m_ActionHandlerRedirector;
    }

    public void setActionHandlerRedirector(ActionHandlerRedirector actionHandlerRedirector)
    {
        m_ActionHandlerRedirector = actionHandlerRedirector;
    }

    /**
     * Handlers are kept by the redirector with each item; nothing else is needed here.
     */
    protected void addMenuHandler(AbstractActionMenuHandler handler)
    {
    }

    public JMenuItem addMenuItem(String textKey, String mnemonicKey, String actionCommand,
        AbstractActionMenuHandler handler)
    {
        return add(createItem(textKey, mnemonicKey, actionCommand, handler));
    }

    public JMenuItem insertMenuItem(String textKey, String mnemonicKey, AbstractActionMenuHandler handler,
        String actionCommand, int position)
    {
        return insert(createItem(textKey, mnemonicKey, actionCommand, handler), position);
    }

    /**
     * Adds a submenu to this menu.
     *
     * @param owner The menu whose strings label the submenu.
     */
    public JMenu addBaseSubMenu(String textKey, String mnemonicKey, BaseMenu owner)
    {
        JMenu subMenu = new JMenu(owner.getString(textKey));
        subMenu.setMnemonic(owner.getChar(mnemonicKey));
        add(subMenu);
        return subMenu;
    }

    public JMenuItem addSubMenuItem(JMenu subMenu, String textKey, String mnemonicKey, String actionCommand,
        AbstractActionMenuHandler handler)
    {
        return subMenu.add(createItem(textKey, mnemonicKey, actionCommand, handler));
    }

    public JSeparator addMenuSeparator()
    {
        JSeparator separator = new JPopupMenu.Separator();
        add(separator);
        return separator;
    }

    private JMenuItem createItem(String textKey, String mnemonicKey, String actionCommand,
        AbstractActionMenuHandler handler)
    {
        JMenuItem item = new JMenuItem(getString(textKey));
        item.setMnemonic(getChar(mnemonicKey));
        item.setActionCommand(actionCommand);
        m_ActionHandlerRedirector.registerMenuItem(item, handler);
        return item;
    }

    /**
     * Refreshes the item states whenever the menu, or its right-click form, is about to show.
     */
    private void listenForOpening()
    {
        getPopupMenu().addPopupMenuListener(new PopupMenuListener()
        {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent event)
            {
                enableDisableMenuItems();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
            {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent event)
            {
            }
        });
    }
} // End class BaseMenu
