package zaltevo.dmv;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the status cell of a device: the status icon of the tree and the status text.
 */
class DeviceTableStatusRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        int status = (value == null) ? -1 : ((Integer) value).intValue();
        setText(getStatusText(status));
        setIcon(Resource.getIcon(getStatusIconKey(status)));
        return this;
    }

    /**
     * @return the text of a status: 0 initializing, 1 fixing, 2 needs attention, 3 optimal, 4
     *         unresponsive, 5 controller firmware unsupported, 7 client unsupported.
     */
    static String getStatusText(int status)
    {
        switch (status)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
                return Resource.getString("TABLE_STATUS_" + status);
            default:
                return SalsaResource.getString("STATUS_UNKNOWN");
        }
    }

    private static String getStatusIconKey(int status)
    {
        switch (status)
        {
            case 0:
                return "ICON_INITIALIZATION";
            case 1:
                return "ICON_STORAGE_ARRAY_FIXING";
            case 2:
                return "ICON_STORAGE_ARRAY_NEEDS_ATTENTION";
            case 4:
                return "ICON_STORAGE_ARRAY_NO_RESPONSE";
            case 5:
            case 7:
                return "ICON_UNSUPPORTED_ARRAY";
            default:
                return "ICON_STORAGE_ARRAY_OPTIMAL";
        }
    }
} // End class DeviceTableStatusRenderer
