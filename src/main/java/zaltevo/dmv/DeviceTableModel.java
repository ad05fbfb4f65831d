package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.v1086api28.shared.AbstractObjectsTableModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * The rows of the device table: the devices (arrays and unidentified devices) shown in the tree
 * under a base node, one row per device. The rows follow the tree: devices added or removed
 * there are added or removed here; a status change redraws the device's row.
 *
 * <p>Column ids: 0 name, 1 the tree node (its type icon), 2 status, 3 management type (the domain
 * node), 4 comment, 6 management type with the names of the managing hosts.</p>
 */
class DeviceTableModel extends AbstractObjectsTableModel<Object>
{
    private static final long serialVersionUID = 1L;

    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_DEVICE = 1;
    public static final int COLUMN_STATUS = 2;
    public static final int COLUMN_MANAGEMENT_TYPE = 3;
    public static final int COLUMN_COMMENT = 4;
    public static final int COLUMN_MANAGEMENT_TYPE_SERVERS = 6;

    private static final String[] COLUMN_KEYS = {"TABLE_COLUMN_NAME", "TABLE_COLUMN_TYPE", "TABLE_COLUMN_STATUS",
        "TABLE_COLUMN_MANAGEMENT_TYPE", "TABLE_COLUMN_COMMENT", "TABLE_COLUMN_MANAGEMENT_TYPE",
        "TABLE_COLUMN_MANAGEMENT_TYPE"};

    private final DeviceModel m_DeviceModel;
    private DeviceNode m_BaseNode;
    private boolean m_RedrawOnStateChanges = true;
    private boolean m_ExpandServerNames = false;
    private boolean m_IsDisposed = false;
    private final TreeModelListener m_TreeListener;

    /**
     * @param deviceModel  the model whose tree the rows come from
     * @param baseNode     the tree node whose devices are shown
     * @param nodeProvider the provider that tells of status changes
     */
    public DeviceTableModel(DeviceModel deviceModel, DeviceNode baseNode, NodeProvider nodeProvider)
    {
        m_DeviceModel = deviceModel;
        m_BaseNode = baseNode;
        m_TreeListener = new TreeModelListener()
        {
            public void treeNodesChanged(TreeModelEvent event)
            {
            }

            public void treeNodesInserted(TreeModelEvent event)
            {
                reloadRows();
            }

            public void treeNodesRemoved(TreeModelEvent event)
            {
                reloadRows();
            }

            public void treeStructureChanged(TreeModelEvent event)
            {
                reloadRows();
            }
        };
        deviceModel.getDeviceTreeModel().addTreeModelListener(m_TreeListener);
        nodeProvider.addNodeStateChangeListener(new NodeStateChangeListener()
        {
            public void nodeStateChanged(final NodeStateChangeEvent event)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        redrawRows((DomainNode) event.getSource());
                    }
                });
            }
        });
        reloadRows();
    }

    /**
     * Shows the devices under the node. A device already shown keeps the rows; another device
     * brings the devices under its parent.
     */
    void setBaseNode(DeviceNode node)
    {
        if (isDevice(node) && findRow(node.getDomainNode()) >= 0)
        {
            return;
        }
        DeviceNode base = (isDevice(node) && node.getParent() != null) ? (DeviceNode) node.getParent() : node;
        if (base != m_BaseNode)
        {
            // One data change, not a delete per row: DeviceTable reselects a row after deletes.
            m_BaseNode = base;
            clear();
            reloadRows();
        }
    }

    /**
     * @return the tree node whose devices are shown.
     */
    DeviceNode getBaseNode()
    {
        return m_BaseNode;
    }

    /**
     * @param redraw whether a status change redraws the device's row
     */
    public void redrawTableOnStateChanges(boolean redraw)
    {
        m_RedrawOnStateChanges = redraw;
    }

    /**
     * @param expand whether the management type column names the managing hosts
     */
    public void expandServerNames(boolean expand)
    {
        m_ExpandServerNames = expand;
    }

    /**
     * Stops following the tree.
     */
    public void dispose()
    {
        m_IsDisposed = true;
        m_DeviceModel.getDeviceTreeModel().removeTreeModelListener(m_TreeListener);
    }

    /**
     * @return the tree node of the row (a model index).
     */
    public DeviceNode getDeviceNode(int modelRow)
    {
        return (DeviceNode) getObjectAtRow(modelRow);
    }

    /**
     * @return the model row of the domain node, or -1.
     */
    int findRow(DomainNode node)
    {
        for (int row = 0; row < getRowCount(); row++)
        {
            if (getDeviceNode(row).getDomainNode().equals(node))
            {
                return row;
            }
        }
        return -1;
    }

    public int getColumnCount()
    {
        return 5;
    }

    public String getColumnName(int column)
    {
        return Resource.getString(COLUMN_KEYS[column]);
    }

    public Class getColumnClass(int column)
    {
        switch (column)
        {
            case COLUMN_DEVICE:
                return DeviceNode.class;
            case COLUMN_STATUS:
                return Integer.class;
            case COLUMN_MANAGEMENT_TYPE:
                return DomainNode.class;
            default:
                return String.class;
        }
    }

    /**
     * Only the management type of a device with more than one management connection can be opened,
     * to list the connections.
     */
    public boolean isCellEditable(int row, int column)
    {
        return column == COLUMN_MANAGEMENT_TYPE && getDeviceNode(row).getDomainNode().getDirectParentNodes().length > 1;
    }

    /**
     * The management type column only lists the connections; nothing is stored.
     */
    public void setValueAt(Object value, int row, int column)
    {
    }

    public Object getColumnAt(Object rowObject, int column)
    {
        DeviceNode node = (DeviceNode) rowObject;
        DomainNode domainNode = node.getDomainNode();
        switch (column)
        {
            case COLUMN_NAME:
                return domainNode.getName();
            case COLUMN_DEVICE:
                return node;
            case COLUMN_STATUS:
                return Integer.valueOf(domainNode.getStatus());
            case COLUMN_MANAGEMENT_TYPE:
                return domainNode;
            case COLUMN_COMMENT:
                return domainNode.getComment();
            case COLUMN_MANAGEMENT_TYPE_SERVERS:
                return getManagementType(domainNode, m_ExpandServerNames);
            default:
                return null;
        }
    }

    /**
     * @param node        a device
     * @param serverNames whether the managing hosts are named
     * @return how the device is managed: directly (out-of-band), through host agents (in-band), or
     *         both, one text per kind joined by the list separator
     */
    static String getManagementType(DomainNode node, boolean serverNames)
    {
        List<String> hosts = new ArrayList<String>();
        boolean direct = false;
        for (DomainNode parent : node.getDirectParentNodes())
        {
            if (parent.getNodeType() == 1 || parent.getNodeType() == 9)
            {
                hosts.add(parent.getName());
            }
            else
            {
                direct = true;
            }
        }
        List<String> kinds = new ArrayList<String>();
        if (direct)
        {
            kinds.add(Resource.getString("MANAGEMENT_TYPE_DIRECT"));
        }
        if (!hosts.isEmpty())
        {
            kinds.add(serverNames
                ? MessageFormat.format(Resource.getString("MANAGEMENT_TYPE_HOST_NAMES"),
                    String.join(Resource.getString("INET_ADDRESS_LIST_SEPARATOR"), hosts))
                : Resource.getString("MANAGEMENT_TYPE_HOST"));
        }
        return String.join(Resource.getString("INET_ADDRESS_LIST_SEPARATOR"), kinds);
    }

    private static boolean isDevice(DeviceNode node)
    {
        int type = node.getType();
        return type == 2 || type == 3 || type == 7;
    }

    /**
     * Brings the rows in line with the devices now shown under the base node: rows that went are
     * removed (one delete event each), new ones added at the end. A base node no longer in the
     * tree gives way to the root.
     */
    private void reloadRows()
    {
        if (m_IsDisposed)
        {
            return;
        }
        DeviceNode root = (DeviceNode) m_DeviceModel.getDeviceTreeModel().getRoot();
        if (m_BaseNode.getRoot() != root)
        {
            m_BaseNode = root;
        }
        List<DeviceNode> devices = new ArrayList<DeviceNode>();
        List<DomainNode> seen = new ArrayList<DomainNode>();
        Enumeration nodes = m_BaseNode.breadthFirstEnumeration();
        while (nodes.hasMoreElements())
        {
            DeviceNode node = (DeviceNode) nodes.nextElement();
            if (isDevice(node) && !seen.contains(node.getDomainNode()))
            {
                devices.add(node);
                seen.add(node.getDomainNode());
            }
        }
        for (int row = getRowCount() - 1; row >= 0; row--)
        {
            if (!devices.contains(getDeviceNode(row)))
            {
                removeRow(row);
            }
        }
        for (DeviceNode device : devices)
        {
            if (findRow(device.getDomainNode()) < 0)
            {
                addRow(device);
            }
        }
    }

    private void redrawRows(DomainNode node)
    {
        if (m_RedrawOnStateChanges && !m_IsDisposed)
        {
            int row = findRow(node);
            if (row >= 0)
            {
                fireTableRowsUpdated(row, row);
            }
        }
    }
} // End class DeviceTableModel
