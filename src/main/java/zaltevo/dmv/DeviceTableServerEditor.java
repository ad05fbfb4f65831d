package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Opens the management type cell of a device managed over several connections: a list of the
 * connections, one per parent (the hosts by name). Choosing one changes nothing; the cell keeps the
 * device.
 */
class DeviceTableServerEditor extends DefaultCellEditor
{
    private static final long serialVersionUID = 1L;

    private DomainNode m_Node;

    DeviceTableServerEditor()
    {
        super(new JComboBox<String>());
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
        int column)
    {
        m_Node = (DomainNode) value;
        JComboBox<String> comboBox = (JComboBox<String>) getComponent();
        comboBox.removeAllItems();
        for (DomainNode parent : m_Node.getDirectParentNodes())
        {
            boolean host = parent.getNodeType() == 1 || parent.getNodeType() == 9;
            comboBox.addItem(host ? parent.getName() : Resource.getString("MANAGEMENT_TYPE_DIRECT"));
        }
        return comboBox;
    }

    public Object getCellEditorValue()
    {
        return m_Node;
    }
} // End class DeviceTableServerEditor
