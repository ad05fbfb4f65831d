/*
 * Shows the storage arrays under a base node in a sortable, single-selection table, with a label
 * above it and a scroll pane in the center. The constructor stores its arguments and builds the
 * table and its model before laying them out. Callers can then attach selection and mouse
 * listeners, bind Escape to close a given window, select rows, and read the selected row back as
 * an SADeviceNode. dispose passes disposal on to the table model.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.v1086api28.shared.SortEnabledJTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *  This is internal class to this package and extends JPanel.
 *  It displays the list of TALP storage arrays in the current system.
 */
public class TALPStorageArrayTablePanel extends JPanel
{
	//Member Variables
	private static final int NO_INSET = 0;
	/**
	 * Used only as the bottom gap of the label's empty border, which separates the label from the
	 * table below it.
	 */
	private static final int STANDARD_INSET = 12;
	private String          m_LabelText;
	private char            m_LabelMnemonic;
	private DeviceModel     m_DeviceModel;
	private DeviceNode      m_BaseNode;
	private SortEnabledJTable m_TALPStorageArrayTable ;
	private TALPStorageArrayTableModel      m_TALPStorageArrayTableModel ;
	private Window m_WindowToCloseOnEscape;

     /** Constructor for TALPStorageArrayTablePanel.
     *  @param labelText                    Table Label Text
     *  @param labelMnemonic                Table Label Mnemonic
     *  @param deviceModel                 EMW Model object
     *  @param baseNode                    Base node passed to the table model
     */
	public TALPStorageArrayTablePanel( String labelText,
									  char labelMnemonic,
									  DeviceModel deviceModel,
									  DeviceNode baseNode )
	{
		m_LabelText     =    labelText;
		m_LabelMnemonic =    labelMnemonic;
		m_DeviceModel   =    deviceModel;
		m_BaseNode      =    baseNode;

		this.setLayout( new BorderLayout( ));
		// Must run before the label and scroll pane are built, because setLabelFor and the
		// JScrollPane both use m_TALPStorageArrayTable, which is null until this call.
		createTALPStorageArrayTable();

		JLabel tableLabel = new JLabel( m_LabelText );

		// Together with setLabelFor on the next line, the mnemonic moves keyboard focus to the
		// table rather than to the label.
		tableLabel.setDisplayedMnemonic( m_LabelMnemonic );
		tableLabel.setLabelFor( m_TALPStorageArrayTable          );
		tableLabel.setBorder( BorderFactory.createEmptyBorder( NO_INSET, NO_INSET, STANDARD_INSET, NO_INSET ) );
		add( tableLabel, BorderLayout.NORTH );

		JScrollPane talpStorageArrayScrollPane = new JScrollPane(m_TALPStorageArrayTable);
		talpStorageArrayScrollPane.setOpaque(true);
		add(talpStorageArrayScrollPane, BorderLayout.CENTER);
	}

	/**
	 *  Disposes Allocated Resources
	 */
	public void dispose()
	{
		// The model is created inside createTALPStorageArrayTable, so this check covers the case
		// where that step did not complete.
		if (m_TALPStorageArrayTableModel != null)
		{
    		m_TALPStorageArrayTableModel.dispose();
		}
    }

	/**
	 * Returns null unless exactly one row is selected and that row's device node has type 2.
	 * Otherwise it returns the node's domain node, cast to SADeviceNode.
	 */
	protected SADeviceNode getSelectedSADeviceNode()
	{
		// first, make sure only one was selected.
		Object[] selectedRowObjects = m_TALPStorageArrayTable.getSelectedObjects();
		// Single selection mode limits the array to zero or one entries, so in practice this
		// returns null when nothing is selected.
		if (selectedRowObjects.length != 1)
		{
			return null;
		}

		// now get the DeviceNode for the selected row (column 4)
		DeviceNode selectedDeviceNode = (DeviceNode) m_TALPStorageArrayTableModel.getColumnAt(selectedRowObjects[0], TALPStorageArrayTableModel.TALP_COLUMN_DEVICE);
		// only storage array nodes (type 2) are accepted
		if (selectedDeviceNode.getType() != 2)
		{
			// Any selected node whose type is not 2 is rejected here without being cast.
			return null;
		}

		// finally, get the SADeviceNode out of the DeviceNode
		return (SADeviceNode) selectedDeviceNode.getDomainNode();
	}

	protected void addListSelectionListener(ListSelectionListener listSelectionListener)
	{
		// Listeners go on the table's selection model, so they fire on row selection changes,
		// including those made by selectRow.
		if (m_TALPStorageArrayTable != null)
		{
			m_TALPStorageArrayTable.getSelectionModel().addListSelectionListener(listSelectionListener);
		}
	}

	protected void addEscapeListener(Window windowToCloseOnEscape)
	{
		// The same key string links the input map entry to the action map entry, so both puts must
		// use it.
		final String escapeActionKey = "escapeActionKey";
		// The false argument binds the key press rather than the release.
		final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

 		// Stored in a field that the anonymous action reads when it fires, so a later call
 		// replaces the window to be closed.
 		m_WindowToCloseOnEscape = windowToCloseOnEscape;

		// getInputMap() with no argument is the WHEN_FOCUSED map, so Escape acts only while the
		// table itself has focus.
		m_TALPStorageArrayTable.getInputMap().put(keyStroke, escapeActionKey);
		m_TALPStorageArrayTable.getActionMap().put(escapeActionKey,
		                                     new AbstractAction()
		                                     {
												// escape will simulate closing the configured Window
												public void actionPerformed(ActionEvent e)
												{
													// Posting WINDOW_CLOSING runs the window's closing
													// listeners and default close operation, as though
													// the user had used its close control.
													m_WindowToCloseOnEscape.dispatchEvent(new WindowEvent(m_WindowToCloseOnEscape, WindowEvent.WINDOW_CLOSING));
												}
		                                     } );
	}


	protected void addTableMouseListener(MouseListener tableMouseListener)
	{
		if (m_TALPStorageArrayTable != null)
		{
			m_TALPStorageArrayTable.addMouseListener(tableMouseListener);
		}
	}


	protected int getRowCount()
	{
		return m_TALPStorageArrayTable.getRowCount();
	}

	/**
	 * Counts the table's selected objects. Given single selection mode, the result is 0 or 1.
	 */
	protected int getSelectedRowCount()
	{
		return m_TALPStorageArrayTable.getSelectedObjects().length;
	}

	protected void selectRow(int row)
	{
		// Rows at or past the row count are ignored. For example, with 3 rows, selectRow(3) does
		// nothing and selectRow(2) selects the last row.
		if (getRowCount() > row)
		{
			// Giving the same index for both ends selects exactly one row and replaces any earlier
			// selection.
			m_TALPStorageArrayTable.getSelectionModel().setSelectionInterval(row, row);
		}
	}

	protected JTable getArrayTable()
	{
		return m_TALPStorageArrayTable;
	}

     /** Creates SortEnabledJTable for TALPStorageArrayTable.
     */
	private void createTALPStorageArrayTable( )
	{
		// These are minimum preferred widths by column index. The loop below indexes this array
		// for each model column, so the model's column count must not exceed four.
		int[] desiredColumnWidth =new int[]{125, 150, 150, 275};
		int width = 0;

		m_TALPStorageArrayTable = new SortEnabledJTable()
		{
			// Returns true so that keyboard focus traversal can land on the table.
			public boolean isFocusTraversable()
			{
				return true;
			}
		};

		// set the cell renderers for Integers and DeviceNodes
		m_TALPStorageArrayTable.setDefaultRenderer( Integer.class, new DeviceTableStatusRenderer() );
		m_TALPStorageArrayTable.setDefaultRenderer( DeviceNode.class, new DeviceTableDeviceNodeRenderer());

		m_TALPStorageArrayTable.setShowGrid(false);
		// When the table is resized, only the last column absorbs the change.
		m_TALPStorageArrayTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		m_TALPStorageArrayTable.setToolTipText( null );
		m_TALPStorageArrayTable.setRowSelectionAllowed(true);
		// Restricts selection to one row, which getSelectedSADeviceNode and getSelectedRowCount
		// depend on.
		m_TALPStorageArrayTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		m_TALPStorageArrayTableModel = new TALPStorageArrayTableModel( m_DeviceModel, m_BaseNode );

		// The model is set before the width loop because the table builds its columns from the
		// model, and those columns are what the loop reads.
		m_TALPStorageArrayTable.setModel( m_TALPStorageArrayTableModel );

		// set the column width
		TableColumnModel columnModel = m_TALPStorageArrayTable.getTableHeader().getColumnModel();

		// use the default renderer to get a default preferred width
		TableCellRenderer headerRenderer = m_TALPStorageArrayTable.getDefaultRenderer( Object.class );

		for( int i = 0; i < m_TALPStorageArrayTableModel.getColumnCount(); i++ )
		{
			TableColumn tableColumn = columnModel.getColumn( i );

			// The row and column arguments of 0 only satisfy the renderer call; the component is
			// sized from the header value alone.
			Component      c   = headerRenderer.getTableCellRendererComponent( m_TALPStorageArrayTable, tableColumn.getHeaderValue(), false, false, 0, 0 );
			Dimension      cd  = c.getPreferredSize();
			width = cd.width;

			// The preferred width is the larger of the measured header width and the desired
			// width. For example, a 90 px header in column 0 gets 125, while a 160 px header in
			// column 1 keeps 160.
			if( width < desiredColumnWidth[ i ])
			{
				width = desiredColumnWidth[ i ];
			}

			tableColumn.setPreferredWidth( width );
		}

		// make sure table is appropriately sized.
		m_TALPStorageArrayTable.setPreferredScrollableViewportSize(new Dimension(m_TALPStorageArrayTable.getPreferredSize().width, m_TALPStorageArrayTable.getPreferredSize().height + 48));
	}
}
