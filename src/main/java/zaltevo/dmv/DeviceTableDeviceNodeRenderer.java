/*
 * Draws device-table cells holding a DeviceNode as an icon picked by node type, loading the icons
 * and the unknown-status text once in the constructor. Type 2 and type 7 nodes show only an icon
 * plus an accessible name; every other type shows the unidentified-device icon with the
 * unknown-status text.
 */
package zaltevo.dmv;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DeviceTableDeviceNodeRenderer extends DefaultTableCellRenderer
{
	private Icon m_ArrayImage = null; 
	private Icon m_UnidentifiedImage = null; 
	private String m_UnknownStatusMsg = null;
	private Icon m_AggregatedImage = null;

	public DeviceTableDeviceNodeRenderer()
	{
		m_ArrayImage = SalsaResource.getIcon(this.getClass(), "ICON_STORAGE_ARRAY_BASE");
		m_UnknownStatusMsg = SalsaResource.getString("STATUS_UNKNOWN");
		m_UnidentifiedImage = SalsaResource.getIcon(this.getClass(), "ICON_UNIDENTIFIED_DEVICE");
		m_AggregatedImage = SalsaResource.getIcon(this.getClass(), "ICON_AGGREGATED_STORAGE_ARRAY_BASE");
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, 
					 isSelected, hasFocus,row, column); //implicitly calls setValue, so icon must be set after this call
		
		// Choose the icon by device type.
		if ( value != null )
		{
            // A non-null value must be a DeviceNode, as the table registers this renderer for that
            // column class.
            switch ( ((DeviceNode)value).getType() )
			{
                case 2:
                    setIcon(m_ArrayImage);
					// Clears the text the superclass set from the value, so only the icon appears.
					setText(null);
					getAccessibleContext().setAccessibleName(SalsaResource.getString("DEVICE_TYPE"));
                    break;
                case 7:
                    setIcon(m_AggregatedImage);
					setText(null);
					getAccessibleContext().setAccessibleName(SalsaResource.getString("AGGREGATED_STORAGE_TYPE"));
                    break;
                // Covers type 3 and any type not listed above.
                default:
                    setIcon(m_UnidentifiedImage);
                    setText(m_UnknownStatusMsg);
                    break;
			}
		}
		return this;
	}
}
