package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the management type cell of a device: directly managed, or through the named hosts.
 */
class DeviceTableServerRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setText(value == null ? "" : DeviceTableModel.getManagementType((DomainNode) value, true));
        return this;
    }
} // End class DeviceTableServerRenderer
