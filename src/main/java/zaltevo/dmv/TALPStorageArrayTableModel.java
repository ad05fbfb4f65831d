/*
 * Narrows the inherited device table to a fixed set of columns by translating each of its own
 * indexes into a DeviceTableModel column before delegating name, class and cell lookups to the
 * superclass. Every accessor goes through toDeviceTableColumn, so a new column needs both a
 * constant and a switch case.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;

class TALPStorageArrayTableModel
	extends DeviceTableModel
{
	/**
	 * Column ids
	 */
	public static final int TALP_COLUMN_NAME		= 0;
	public static final int TALP_COLUMN_STATUS		= 1;
	public static final int TALP_COLUMN_MANAGEMENT_TYPE	= 2;
	public static final int TALP_COLUMN_COMMENT		= 3;
	public static final int TALP_COLUMN_DEVICE		= 4;
	
	/**
	 * Counts only indexes 0 to 3, so TALP_COLUMN_DEVICE (4) is not a displayed column and is
	 * reached only when a caller passes it directly, as to getColumnAt.
	 */
	public static final int TALP_COLUMN_COUNT		= 4;
	
	public TALPStorageArrayTableModel(
		DeviceModel		deviceModel, 
		DeviceNode		baseNode)
	{
		super(
			deviceModel, 
			baseNode, 
			deviceModel.getNodeProvider());
		super.redrawTableOnStateChanges(false);
		super.expandServerNames(true);
	}

	/**
	 * Derived from DeviceTableModel
	 */
	public int getColumnCount()
	{
		return TALP_COLUMN_COUNT;
	}

	public String getColumnName(int talpColumn)
	{
		return super.getColumnName(toDeviceTableColumn(talpColumn));
	}

	public Class getColumnClass(int talpColumn)
	{
		return super.getColumnClass(toDeviceTableColumn(talpColumn));
	}
	
	public Object getColumnAt(Object object, int talpColumn)
	{
		return super.getColumnAt(object, toDeviceTableColumn(talpColumn));
	}

	/**
	 * Maps a column of this model to the matching DeviceTableModel column.
	 */
	public int toDeviceTableColumn(int talpColumn)
	{
		int deviceColumnId;

		switch(talpColumn) {
			case TALP_COLUMN_NAME:
				deviceColumnId = COLUMN_NAME;
				break;
			case TALP_COLUMN_STATUS:
				deviceColumnId = COLUMN_STATUS;
				break;
			case TALP_COLUMN_MANAGEMENT_TYPE:
				deviceColumnId = COLUMN_MANAGEMENT_TYPE_SERVERS;
				break;
			case TALP_COLUMN_COMMENT:
				deviceColumnId = COLUMN_COMMENT;
				break;
			case TALP_COLUMN_DEVICE:
				deviceColumnId = COLUMN_DEVICE;
				break;
			default:
				if (Trace.isTracing(79)) {
					Trace.println(79,
				         "TALPStorageArrayTableModel " +
                                         "toDeviceTableColumn received invalid column " +
                                         talpColumn);
				}
				// Unknown indexes such as -1 or 5 are traced at level 79, then fall back to device
				// column 0 instead of throwing.
				deviceColumnId = 0;
				break;
		}
		return deviceColumnId;
	}
}
