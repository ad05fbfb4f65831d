package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The device tree of the management window: the management station, its organizers, hosts and
 * arrays. A selection goes to the view (which shows the node's devices in the table) and is kept as
 * the stored path; a right click shows the node's popup; a double click manages an array.
 */
class DeviceTree extends JTree
{
    private static final long serialVersionUID = 1L;

    private final DeviceView m_DeviceView;
    private final ToolsMenu m_ToolsMenu;
    private final DeviceTreeCellRenderer m_Renderer;
    private TreePath m_StoredTreePath;

    DeviceTree(DeviceView deviceView, DeviceTreeModel treeModel, ToolsMenu toolsMenu)
    {
        super(treeModel);
        m_DeviceView = deviceView;
        m_ToolsMenu = toolsMenu;
        treeModel.setTree(this);
        m_Renderer = new DeviceTreeCellRenderer();
        setCellRenderer(m_Renderer);
        setRowHeight(m_Renderer.getMaxRowHeight());
        setRootVisible(true);
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        ToolTipManager.sharedInstance().registerComponent(this);

        addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent event)
            {
                TreePath path = getSelectionPath();
                if (path != null)
                {
                    setStoredTreePath(path);
                    m_DeviceView.setSelectedComponent(DeviceTree.this);
                    m_DeviceView.setSelectedNodes(DeviceTree.this,
                        new DeviceNode[] {(DeviceNode) path.getLastPathComponent()});
                }
            }
        });
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent event)
            {
                showPopup(event);
            }

            public void mouseReleased(MouseEvent event)
            {
                showPopup(event);
            }

            public void mouseClicked(MouseEvent event)
            {
                TreePath path = getPathForLocation(event.getX(), event.getY());
                if (path != null && event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)
                    && ((DeviceNode) path.getLastPathComponent()).getDomainNode().isManageable())
                {
                    m_ToolsMenu.getMenuHandler().manageDevice();
                }
            }
        });
        // A removal that takes the selected node away leaves its parent selected.
        treeModel.addTreeModelListener(new TreeModelListener()
        {
            public void treeNodesRemoved(final TreeModelEvent event)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (getSelectionPath() == null && event.getTreePath() != null)
                        {
                            setSelectionPath(event.getTreePath());
                        }
                    }
                });
            }

            public void treeNodesChanged(TreeModelEvent event)
            {
            }

            public void treeNodesInserted(TreeModelEvent event)
            {
            }

            public void treeStructureChanged(TreeModelEvent event)
            {
            }
        });
    }

    /**
     * @return the path selected when the tree last reported a selection or lost the focus.
     */
    TreePath getStoredTreePath()
    {
        return m_StoredTreePath;
    }

    void setStoredTreePath(TreePath path)
    {
        m_StoredTreePath = path;
    }

    /**
     * Paints the selected row as unselected (while the table has the focus), or as selected again.
     */
    void hideSelection(boolean hide)
    {
        m_Renderer.hideSelection(hide);
        repaint();
    }

    /**
     * @return the controller addresses and state notes of a directly managed array.
     */
    public String getToolTipText(MouseEvent event)
    {
        TreePath path = getPathForLocation(event.getX(), event.getY());
        if (path != null && ((DeviceNode) path.getLastPathComponent()).getDomainNode() instanceof SADeviceNode)
        {
            return DeviceTreeCellRenderer.buildDirectAttachedArrayToolTipString(
                (SADeviceNode) ((DeviceNode) path.getLastPathComponent()).getDomainNode());
        }
        return null;
    }

    /**
     * Selects the row under the pointer and shows the popup of its node.
     */
    private void showPopup(MouseEvent event)
    {
        if (!event.isPopupTrigger())
        {
            return;
        }
        TreePath path = getPathForLocation(event.getX(), event.getY());
        if (path != null)
        {
            requestFocus();
            setSelectionPath(path);
            m_DeviceView.showPopupMenu(new DeviceNode[] {(DeviceNode) path.getLastPathComponent()}, this, event);
        }
    }
} // End class DeviceTree
