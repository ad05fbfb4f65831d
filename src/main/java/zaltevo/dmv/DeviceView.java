/*
 * Coordinates the device tree and device table over one shared DeviceModel, and picks the popup
 * menu to show for a clicked node. Each component reports its selection through setSelectedNodes,
 * which stores it per component. A selection coming from the tree also becomes the table's parent
 * node in the model. Every selection change asks the main view to refresh its button enables. A
 * shared focus adapter saves the tree path and table rows when focus leaves and restores them when
 * it returns, so only one of the two shows a highlight at a time. initMenus must run before
 * showPopupMenu or displayPopupMenus, because the popup fields stay null until then.
 */
package zaltevo.dmv;

import zaltevo.shared.ActionHandlerRedirector;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

class DeviceView implements ChangeListener
{
    /**
     * The nine popup fields are assigned only in initMenus; before that every one is null.
     */
    private JPopupMenu m_StorageArrayPopupMenu;
    private JPopupMenu m_ServerPopupMenu;
    private JPopupMenu m_RootPopupMenu;
    private JPopupMenu m_UnidentDevPopupMenu;
    private JPopupMenu m_MultiNodesPopupMenu;
    private JPopupMenu m_DirectManagedSAPopupMenu;
    private JPopupMenu m_HostManagedSAPopupMenu;
    private JPopupMenu m_StorageComplexManagedSAPopupMenu;
    private JPopupMenu m_AllArraysOrganizerPopupMenu;
    
    private DeviceTree m_DeviceTree;
    private DeviceTable m_DeviceTable;
    private DeviceModel m_DeviceModel;
    private MainView m_MainView;
    
    /**
     * Maps each requesting component (the tree or the table) to the node array it last reported;
     * sized for those two keys.
     */
    private HashMap m_SelectedNodeMapping;
    /**
     * Chooses which entry of the map getSelectedNodes() returns; set by focus handling and by
     * reselectTreePath.
     */
    private JComponent m_SelectedComponent;
    
    private ToolsMenu m_ToolsMenu;

    DeviceView(MainView mainView, DeviceModel deviceModel, ToolsMenu toolsMenu)
    {
        m_MainView = mainView;
        m_DeviceModel = deviceModel;
        m_ToolsMenu = toolsMenu;
        
        // Both components get this view so they can report selections back through
        // setSelectedNodes and showPopupMenu.
        m_DeviceTree = new DeviceTree(this, deviceModel.getDeviceTreeModel(), m_ToolsMenu);
        m_DeviceTable = new DeviceTable(this, deviceModel.getDeviceTableModel(), m_ToolsMenu);        
        m_SelectedNodeMapping = new HashMap(2);

        // listen for updating & not updating events
        m_DeviceModel.addChangeListener(this);
        
        // listen for focus events on the device tree and table.
        ViewFocusAdapter viewFocusAdapter = new ViewFocusAdapter();
        m_DeviceTree.addFocusListener(viewFocusAdapter);
        m_DeviceTable.addFocusListener(viewFocusAdapter);

        // Expands visible rows from the last one down to row 1, leaving row 0 untouched; going
        // backwards means the children inserted below row i never shift the smaller indices still
        // to be visited, and those new children are not expanded themselves.
        for (int i = m_DeviceTree.getRowCount() - 1; i > 0; i--)
        {
            m_DeviceTree.expandRow(i);
        }
    }
    
    /**
     * Builds every popup from fields of both handlers, so it must run after those handlers are
     * filled in; the cast below needs m_MainView to be a MainScreen or it throws
     * ClassCastException.
     */
    public void initMenus(EditMenuHandler editHandler, ToolsMenuHandler toolsHandler)
    {
        // Now that the editHandler is initialized initialize the popup menus.
        ActionHandlerRedirector redirector = ((MainScreen)m_MainView).m_ActionHandlerRedirector;
        m_StorageArrayPopupMenu = (new StorageArrayPopupMenu(
            redirector, m_MainView, m_DeviceModel,
            ((MainScreen)m_MainView).getDeviceView(), editHandler.m_AlertManager,
            editHandler.m_DeviceTree, editHandler.m_LogListener,
            editHandler.m_DeviceTable, editHandler.m_NodeProvider,
            toolsHandler.m_ScriptEngineMap, editHandler.m_DataStore)).getPopupMenu();
        m_ServerPopupMenu = (new HostManagedPopupMenu(
            redirector, m_MainView, m_DeviceModel,
            ((MainScreen)m_MainView).getDeviceView(), editHandler.m_AlertManager,
            editHandler.m_DeviceTree, editHandler.m_LogListener,
            editHandler.m_DeviceTable, editHandler.m_NodeProvider,
            toolsHandler.m_ScriptEngineMap, editHandler.m_DataStore)).getPopupMenu();
        m_RootPopupMenu = (new RootNodePopupMenu(
            redirector, m_MainView, m_DeviceModel,
            ((MainScreen)m_MainView).getDeviceView(), editHandler.m_AlertManager,
            editHandler.m_DeviceTree, editHandler.m_LogListener,
            editHandler.m_DeviceTable, editHandler.m_NodeProvider,
            toolsHandler.m_ScriptEngineMap, editHandler.m_DataStore)).getPopupMenu();
        m_UnidentDevPopupMenu = (new UnidentifiedPopupMenu(
            redirector, m_MainView, m_DeviceModel,
            ((MainScreen)m_MainView).getDeviceView(), editHandler.m_AlertManager,
            editHandler.m_DeviceTree, editHandler.m_LogListener,
            editHandler.m_DeviceTable, editHandler.m_NodeProvider,
            toolsHandler.m_ScriptEngineMap, editHandler.m_DataStore)).getPopupMenu();
        // The multi-select menu is its own UnidentifiedPopupMenu instance, separate from the one
        // used for a single unidentified node.
        m_MultiNodesPopupMenu = (new UnidentifiedPopupMenu(
            redirector, m_MainView, m_DeviceModel,
            ((MainScreen)m_MainView).getDeviceView(), editHandler.m_AlertManager,
            editHandler.m_DeviceTree, editHandler.m_LogListener,
            editHandler.m_DeviceTable, editHandler.m_NodeProvider,
            toolsHandler.m_ScriptEngineMap, editHandler.m_DataStore)).getPopupMenu();
        EditMenu editMenu = new EditMenu(redirector);
        editMenu.init(m_MainView, m_DeviceModel,
            ((MainScreen)m_MainView).getDeviceView(), editHandler.m_AlertManager,
            editHandler.m_DeviceTree, editHandler.m_LogListener,
            editHandler.m_DeviceTable, editHandler.m_NodeProvider,
            toolsHandler.m_ScriptEngineMap, editHandler.m_DataStore);
        
        // All four remaining fields take the menu returned by getMyPopupMenu on the same EditMenu.
        m_DirectManagedSAPopupMenu = editMenu.getMyPopupMenu();
        m_HostManagedSAPopupMenu = editMenu.getMyPopupMenu();
        m_StorageComplexManagedSAPopupMenu = editMenu.getMyPopupMenu();
        
        m_AllArraysOrganizerPopupMenu = editMenu.getMyPopupMenu();
        // Drops the component at index 3 from the organizer menu; the menu needs at least four
        // components there or remove throws ArrayIndexOutOfBoundsException.
        m_AllArraysOrganizerPopupMenu.remove(3);
    }

    public DeviceTree getDeviceTree()
    {
        return m_DeviceTree;    
    }
    
    public DeviceTable getDeviceTable()
    {
        return m_DeviceTable;    
    }
    
    public MainScreen getMainScreen()
    {
        return ((MainScreen)m_MainView);
    }
    
    public void resetSelectionIfNull()
    {
        // Falls back to the root only when the tree has no selection path; an existing selection
        // is left alone.
        DeviceTree tree = getDeviceTree();
        TreePath treePath = tree.getSelectionPath();
        
        if (treePath == null)
        {
            DeviceNode rootNode = (DeviceNode) m_DeviceModel.getDeviceTreeModel().getRoot();
            // Records the root as the tree's selection first, which also makes it the table's
            // parent, so the map holds an entry even if setSelectionRow below selects nothing.
            setSelectedNodes(tree, new DeviceNode[] { rootNode } );
            tree.setSelectionRow(0); // It might not select anything.
        }
    }
    
    public DeviceNode[] getSelectedNodes()
    {
       // Returns null when no component has been chosen yet or the chosen one has never reported a
       // selection.
       return (DeviceNode []) m_SelectedNodeMapping.get(m_SelectedComponent);
    }
    
    public DeviceNode[] getSelectedNodes(JComponent requestor)
    {
        return (DeviceNode []) m_SelectedNodeMapping.get(requestor);
    }
    
    // When called with tree as requestor, always make sure that there is at 
    // least one element in the nodeList.
    public void setSelectedNodes(JComponent requestor, DeviceNode[] nodeList)
    {

        m_SelectedNodeMapping.put(requestor,nodeList);
        
        // if the selectedNodes are coming from the tree then we need to
        // broadcast a new device table parentNode.
        if (requestor == m_DeviceTree)
        {
            // Only the first node becomes the table's parent, so with three tree nodes selected
            // the table shows the children of the first; an empty array here throws
            // ArrayIndexOutOfBoundsException.
            m_DeviceModel.setDeviceTableParentNode(nodeList[0]);
        }
        
        setMenuEnables();

    }
    
    public void setSelectedComponent(JComponent component)
    {
        m_SelectedComponent = component;
    }
    public JComponent getSelectedComponent()
    {
        return m_SelectedComponent;    
    }
    
    // Pop-up menu for the specified node type.
    public void showPopupMenu(DeviceNode[] nodes, JComponent source, MouseEvent event)
    {

        // Exactly one node picks a menu by its type; an empty array or two or more nodes show
        // nothing, and only null means a multi-select popup.
        if ((nodes != null) && nodes.length == 1)
        {
            int nodeType = nodes[0].getType();
            
            // Types without a case (for example 8) fall out of the switch and show no menu.
            switch (nodeType)
            {
                case 0 : // ROOT node pop-up menu.
                    m_RootPopupMenu.show(source, event.getX(), event.getY());
                    break;
                    
                case 3 : // Unidentified node pop-up menu.
                    m_UnidentDevPopupMenu.show(source, event.getX(), event.getY());
                    break;
                    
                // Types 2 and 7 share the storage array menu; enables are recomputed only on this
                // path, just before it is shown.
                case 2 :
                case 7 : // Storage Array node
                    // Check the state of the storage array nodes (expensive), as little as possible.
                    setMenuEnables();
                    m_StorageArrayPopupMenu.show(source, event.getX(), event.getY());
                    break;
                    
                case 1:
                case 9:
                    m_ServerPopupMenu.show(source, event.getX(), event.getY());
                    break;
                    
                case 6:
                    m_HostManagedSAPopupMenu.show(source, event.getX(), event.getY());
                    break;

                case 5:
                    m_DirectManagedSAPopupMenu.show(source, event.getX(), event.getY());
                    break;
                    
                case 4:
                    m_StorageComplexManagedSAPopupMenu.show(source, event.getX(), event.getY());
                    break;
                    
                case 10:
                    m_AllArraysOrganizerPopupMenu.show(source, event.getX(), event.getY());
                    break;
            }
        }
        else if (nodes == null)
        {
            // if nodes is null then this is a multi-select popup!
            m_MultiNodesPopupMenu.show(source, event.getX(), event.getY());
        }
    }
    
    /**
     * Sets visibility on all nine popups at once; called before initMenus it throws
     * NullPointerException on the first field.
     */
    void displayPopupMenus(boolean isVisible)
    {
        m_ServerPopupMenu.setVisible(isVisible);        
        m_StorageArrayPopupMenu.setVisible(isVisible);
        m_RootPopupMenu.setVisible(isVisible);
        m_UnidentDevPopupMenu.setVisible(isVisible);
        m_MultiNodesPopupMenu.setVisible(isVisible);
        m_DirectManagedSAPopupMenu.setVisible(isVisible);
        m_HostManagedSAPopupMenu.setVisible(isVisible);
        m_StorageComplexManagedSAPopupMenu.setVisible(isVisible);
        m_AllArraysOrganizerPopupMenu.setVisible(isVisible);
    }
    
    void setMenuEnables()
    {
        // All enable and disable decisions are delegated to the main view.
        m_MainView.enableDisableButtons();
    }
    
    //we know that the selected component has changed
    void reselectTreePath()
    {
        // select new node in tree
        TreePath storedTreePath = getDeviceTree().getStoredTreePath();
        // Needs a stored tree path, set when the tree last lost focus; a null stored path throws
        // NullPointerException here.
        DeviceNode selectedNode = (DeviceNode) storedTreePath.getLastPathComponent();
        TreePath newTreePath;
        
        // for these node types select the parent (or grandparent if the parent is hidden)
        if ((selectedNode.getDomainNode().getNodeType() == 2) || 
            (selectedNode.getDomainNode().getNodeType() == 3) ||
            (selectedNode.getDomainNode().getNodeType() == 7)) 
        {
            // For domain types 2, 3 and 7 the selection moves up one level, or two when the parent
            // is hidden: with Root>Host>Array and Host not displayable, the new path is Root.
            TreePath parentTreePath = storedTreePath.getParentPath();
            DeviceNode parentNode = (DeviceNode)parentTreePath.getLastPathComponent();

            if (!parentNode.isDisplayable())
            {
                newTreePath = parentTreePath.getParentPath();
            }
            else
            {
                newTreePath = parentTreePath;
            }
        }
        else if (!selectedNode.isDisplayable())
        {
            // A hidden node of any other type gives way to its parent, while a displayable one
            // keeps its stored path.
            newTreePath = storedTreePath.getParentPath();
        }
        else
        {
            newTreePath = storedTreePath;
        }

        // Makes the tree the selected component before asking for focus, so getSelectedNodes reads
        // the tree's entry without waiting for the focus event.
        setSelectedComponent(getDeviceTree());
        getDeviceTree().requestFocus();

        // getParentPath returns null above the root, so a null path is skipped and the current
        // tree selection stays as it is.
        if (newTreePath != null)
        {
            getDeviceTree().setSelectionPath(newTreePath);
        }
        
        getDeviceTree().repaint();
        
    }

    /** Shows or hides the busy window depending on whether the model is updating. */
    public void stateChanged(ChangeEvent ce)
    {
        // Runs on every change event from the model registered in the constructor, showing the
        // busy window while isUpdating is true and hiding it otherwise.
        m_MainView.displayBusyWindow(m_DeviceModel.isUpdating());
    }

    /** Keeps the selection highlighting intact in the tree and table during
        focus changes.
        */
    private class ViewFocusAdapter extends FocusAdapter
    {
        public void focusGained(FocusEvent e)
        {
            int selectedItems = 0;
            int[] rows;
            int tableRows = 0;
            boolean tableSelectionsLost = true;

            // The row count is read first so that selections saved earlier can be checked against
            // the table's current size.
            tableRows = m_DeviceTable.getRowCount();

            if (e.getComponent() == m_DeviceTable)
            {
                if (tableRows > 0)
                {
                    rows = m_DeviceTable.getSelectedRows();
    
                    if (rows != null)
                    {
                        selectedItems = rows.length;
        
                        if (selectedItems == 1)
                        {
                            // make sure there is something selected!
                            if (rows[0] > tableRows)
                            {
                                rows[0] = tableRows - 1;
                            }
                            m_DeviceTable.addRowSelectionInterval(rows[0], rows[0]);
                        }
                        else if (selectedItems > 1)
                        {
                            // deal with the rare multi-select retains
                            for (int i = 0; i < selectedItems; i++)
                            {
                                // Only rows still inside the table are selected again: with 5
                                // rows, saved rows {1, 7} restore row 1 alone.
                                if (rows[i] < tableRows)
                                {
                                    m_DeviceTable.addRowSelectionInterval(rows[i], rows[i]);
                                    tableSelectionsLost = false;
                                }
                            }
                            // On the rare chance that no selections were added grab the last item
                            // in the list
                            if (tableSelectionsLost)
                            {
                                // If every saved row is out of range, for example {6, 8} with 5
                                // rows, row 4 is selected instead so the table is never left
                                // empty.
                                m_DeviceTable.addRowSelectionInterval(tableRows - 1, tableRows - 1);
                            }
                        }
        
                        // The table becomes the selected component, and the tree hides its
                        // highlight so only one view shows a selection.
                        setSelectedComponent(m_DeviceTable);   
                        m_DeviceTree.hideSelection(true);
                    }
                }
                else 
                {
                    // With an empty table the tree highlight is still hidden, but the selected
                    // component does not change.
                    m_DeviceTree.hideSelection(true);
                }
            }
            else if (e.getComponent() == m_DeviceTree)
            {
                // Focus on the tree clears the table selection and restores the saved path, or row
                // 0 when none was saved.
                m_DeviceTable.clearSelection();
                setSelectedComponent(m_DeviceTree);
                
                if (m_DeviceTree.getStoredTreePath() != null)
                {
                    m_DeviceTree.setSelectionPath(m_DeviceTree.getStoredTreePath());    
                }
                else
                {
                    m_DeviceTree.setSelectionRow(0);
                }
                
                m_DeviceTree.hideSelection(false);
            }
        } //end focusGained
        
        public void focusLost( FocusEvent e )
        {
            //keep a memory of selected rows, so the selection doesn't get lost
            if (e.getComponent() == m_DeviceTable)
            {
                // Saves what is selected as focus leaves, so focusGained can restore it.
                m_DeviceTable.setStoredRowSelections(m_DeviceTable.getSelectedRows());
            }
            else if (e.getComponent() == m_DeviceTree)
            {
                m_DeviceTree.setStoredTreePath(m_DeviceTree.getSelectionPath());    
            }
        }
    }//end ViewFocusAdapter
}//end DeviceView
