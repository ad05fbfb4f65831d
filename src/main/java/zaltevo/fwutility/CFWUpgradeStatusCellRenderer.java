package zaltevo.fwutility;

import zaltevo.v1086api28.shared.AbstractObjectsTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the upgrade status in the array table, indicating the resource
 * that a particular upgrade status icon corresponds to - and, when possible,
 * the status text also.
 */
public class CFWUpgradeStatusCellRenderer extends DefaultTableCellRenderer
{
	private static final Border m_BevelBorder = BorderFactory.createBevelBorder( BevelBorder.LOWERED );
	/**
	 * A single bar is created lazily and shared by every progress cell, so each call must reset
	 * all of its settings.
	 */
	private JProgressBar m_ProgressBar;

	/**
	 * Returns the cell renderer component. The <code>JTable</code> table
	 * parameter specifies the table that the cell renderer component is
	 * being created for. The <code>Object</code> value parameter specifies
	 * the value of the cell. The <code>boolean</code> isSelected parameter
	 * indicates if the cell is selected. The <code>boolean</code>
	 * hasFocus parameter indicates if the cell has the keyboard focus. The
	 * <code>int</code> row and column parameters specify the row and column
	 * of the cell in the view.
	 * 
	 * @param table
	 * @param value
	 * @param isSelected
	 * @param hasFocus
	 * @param row
	 * @param column
	 * @return Component
	 */
	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column )
	{
		AbstractObjectsTableModel<ArrayTableRow> tableModel = null;
		// The value must be a non-null CFWUpgradeStatus.
		CFWUpgradeStatus status = ( CFWUpgradeStatus )value;

		if( status.getStatus() == CFWUpgradeStatus.STATUS_DOWNLOAD_IN_PROGRESS || 
			status.getStatus() == CFWUpgradeStatus.STATUS_FIRMWARE_ACTIVATING )
		{
			if( m_ProgressBar == null )
			{ m_ProgressBar = new JProgressBar(); }

			// The model must hold ArrayTableRow objects. The view row is converted so that sorted
			// or filtered tables read the matching model row.
			tableModel = ( AbstractObjectsTableModel<ArrayTableRow> )table.getModel();
			ArrayTableRow tableRow = tableModel.getObjectAtRow( table.convertRowIndexToModel( row ) );

			if( status.getStatus() == CFWUpgradeStatus.STATUS_DOWNLOAD_IN_PROGRESS )
			{ m_ProgressBar.setValue( tableRow.getCFWUpgradeStatus().getDownloadPercentComplete() ); }
			else if( status.getStatus() == CFWUpgradeStatus.STATUS_FIRMWARE_ACTIVATING )
			{ m_ProgressBar.setValue( tableRow.getCFWUpgradeStatus().getActivationPercentComplete() ); }

			// Reset on each call, since an earlier focused cell may have changed the foreground.
			m_ProgressBar.setForeground( Color.BLUE );
			m_ProgressBar.setStringPainted( true );
			m_ProgressBar.setFont( table.getFont() );
			m_ProgressBar.setOpaque( false );

			if( isSelected )
			{ m_ProgressBar.setBackground( table.getSelectionBackground() ); }
			else
			{ m_ProgressBar.setBackground( table.getBackground() ); }

			if( hasFocus )
			{
				// The focus border wraps the bevel, so the bevel stays visible on the focused
				// cell.
				m_ProgressBar.setBorder( BorderFactory.createCompoundBorder( UIManager.getBorder( "Table.focusCellHighlightBorder" ), m_BevelBorder ) );

				if( table.isCellEditable( row, column ) )
				{
					m_ProgressBar.setForeground( UIManager.getColor( "Table.focusCellForeground" ) );
					m_ProgressBar.setBackground( UIManager.getColor( "Table.focusCellBackground" ) );
				}
			}
			else
			{ m_ProgressBar.setBorder( m_BevelBorder ); }

			return( m_ProgressBar );
		}

		// The super call applies the table's colors, font and border. Text, icon and alignment are
		// then set explicitly.
		super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

		setHorizontalAlignment( JLabel.LEFT );
		setText( status.getStatusDescription() );
		setIcon( status.getStatusIcon() );

		return( this );
	}
}
