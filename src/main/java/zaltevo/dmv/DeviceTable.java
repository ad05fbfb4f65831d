package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.v1086api28.shared.SortEnabledJTable;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sortable table of DeviceNodes. It keeps the last selected view rows so selection can be put back
 * after model events clear it.
 */
class DeviceTable extends SortEnabledJTable
{
	private DeviceView m_DeviceView; // view class
	private DeviceTableModel m_DeviceTableModel; // model class, accesses the data
	private ToolsMenu m_ToolsMenu; // used to manage a device on double-click
	private int[] m_StoredTableRowSelections; // work-around for selections lost during table changes
  
    public DeviceTable(DeviceView deviceView, DeviceTableModel deviceTableModel, ToolsMenu toolsMenu)
    {
		super(deviceTableModel);
		final int numCols = 5;
		// The column model must have at least numCols columns, and colWidths at least numCols
		// entries, or the loop throws.
		final int[] colWidths = {80, 20, 105, 165, 60};
	  
	    m_DeviceView = deviceView;
	    m_DeviceTableModel = deviceTableModel;
	    m_ToolsMenu = toolsMenu;
	    
	    setDefaultRenderer(Integer.class, new DeviceTableStatusRenderer());
	    setDefaultRenderer(DeviceNode.class, new DeviceTableDeviceNodeRenderer());
	    setDefaultRenderer(DomainNode.class, new DeviceTableServerRenderer());
	    setDefaultEditor(DomainNode.class, new DeviceTableServerEditor());

	    setShowGrid(false);
	    setRowSelectionAllowed(true);	    
	    setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);	    
	    setMinimumSize(new Dimension(400,200));
	    setRowHeight(18);
	    // Set the preferred width of each column explicitly
	    TableColumn column;
	    TableColumnModel colModel = getTableHeader().getColumnModel();
	    for (int i = 0; i < numCols; i++)
	    {
	    	column = colModel.getColumn(i);
	    	column.setPreferredWidth(colWidths[i]);
	    }
	    getSelectionModel().addListSelectionListener(
	      new ListSelectionListener() 
	      {
	        public void valueChanged(ListSelectionEvent evt) 
	        {
	    		handleTableSelectionEvent(evt);          
	        }
	      }
	    );
    }
  
    /**
     * Override processMouseEvent to handle popup menus and Manage (double-click).
     */
    protected void processMouseEvent(MouseEvent evt) 
    {
    	// Clicks outside any row return before super is called, so they never change the
    	// selection.
    	int row = rowAtPoint(evt.getPoint());

    	if (row == -1) 
      		return;  //only react when the user clicks on a row
    	else if (evt.isPopupTrigger()) // do we need popup menu?
    	{
 		   	requestFocus(); // make sure the table has the focus

		   	// try to prevent the selected items from resetting unintentionally
		   	int[] selectedRows = getSelectedRows();
		   	// With zero or one row selected, the row under the pointer becomes the selection and
		   	// its node goes to the popup. With several selected, the selection is kept and null is
		   	// passed.
		   	if ((selectedRows.length == 0) || (selectedRows.length == 1)) 
		   	{
		   		DeviceNode[] selectedDeviceNodes = new DeviceNode[1];
		   		// The view row is converted because sorting makes view and model order differ.
		   		selectedDeviceNodes[0] = ((DeviceTableModel)getModel()).getDeviceNode(convertRowIndexToModel(row));
			   	if (selectedDeviceNodes[0] != null) 
			   	{
			   		setRowSelectionInterval(row, row);
			   		m_DeviceView.showPopupMenu(selectedDeviceNodes,this,evt);
			   	}
	    	} 
		   	else if (selectedRows.length > 1)  
			{
		   		m_DeviceView.showPopupMenu(null,this,evt);
			}
    	}
    	else  
    	{ //on double-click, select the device and manage it
 	      	// Super runs first so the click updates the selection before a double-click is acted
 	      	// on.
 	      	super.processMouseEvent(evt);
 	      	if (evt.getID() == MouseEvent.MOUSE_CLICKED && evt.getClickCount() == 2)
 	      	{ 	
 	      		DeviceNode[] deviceNodes = new DeviceNode[1];
 	      		deviceNodes[0] = ((DeviceTableModel)getModel()).getDeviceNode(convertRowIndexToModel(row));
	      		m_DeviceView.setSelectedNodes(this, deviceNodes);
	      		if (deviceNodes[0].getDomainNode().isManageable()) 
	      			m_ToolsMenu.getMenuHandler().manageDevice();
	      	} 
    	} 
    }

    void handleTableSelectionEvent(ListSelectionEvent event)
    {
    	// Only handle the final event of a selection change
    	if (event.getValueIsAdjusting() == true)
    		return;

    	int[] viewIndexes = getSelectedRows();
    	// Preserve selection so it can be restored after table changes
    	if (viewIndexes != null && viewIndexes.length > 0) 
    	{
    		// These are view indexes, valid only for the sort order in effect when stored.
    		setStoredRowSelections(viewIndexes);
    		int selectedRowCount = viewIndexes.length;
    		DeviceTableModel tableModel = (DeviceTableModel)getModel();
    		
    		DeviceNode[] selectedNodes = new DeviceNode[selectedRowCount];
    		for (int i = 0; i < selectedRowCount; i++) 
    		{
    			selectedNodes[i] = tableModel.getDeviceNode(convertRowIndexToModel(viewIndexes[i]));
    		}
    		m_DeviceView.setSelectedNodes(this,selectedNodes);
    		m_DeviceView.setSelectedComponent(this);
    		m_DeviceView.displayPopupMenus(false);
    		
    	}
    }

    /////////////////////////////////////
    //  Selections are lost after certain table changes, so they are preserved here.
    /**
     * Returns the preserved selections, used to restore them during tableChanged events.
     * @return an array of rows, which are currently selected
     */    
    int[] getStoredRowSelections()
    {
    	return m_StoredTableRowSelections;
    }
       
    /**
     * Set the rows to preserve for the tableChanged events that cause selections lost
     * @param rowIndexes an array of rows to preserve
     */
    void setStoredRowSelections(final int[] rowIndexes)
    {
    	m_StoredTableRowSelections = rowIndexes;
    }
    
    /**
     * Overrides tableChanged to restore preserved selections after a table changed event
     * which clears all selections.
     * @param event TableModelEvent
     */
    public void tableChanged(final TableModelEvent event) 
    {
    	int newSelectionRow = -1;
    	
     	super.tableChanged(event);
      	// After a delete, a single stored row r greater than 0 becomes r-1; stored {4} selects row
      	// 3. Several stored rows, or r = 0, select row 0, or reselect the tree path if no rows
      	// remain. Stored rows are not re-added here.
      	if (event.getType() == TableModelEvent.DELETE) 
      	{
      		if (m_StoredTableRowSelections != null && m_StoredTableRowSelections.length > 0)
      		{
      			newSelectionRow = m_StoredTableRowSelections[0] - 1;
      			if (m_StoredTableRowSelections.length > 1 || newSelectionRow == -1) 
      			{
      				if (getRowCount() > 0)
      					setRowSelectionInterval(0, 0);
      				else
        			  	m_DeviceView.reselectTreePath();
      			}	
    			else 
    			{ // single selection
    				// select the row before the previously selected one
    				setRowSelectionInterval(newSelectionRow, newSelectionRow);
    			}
      		}
            return;    
      	} 
      	else if (m_DeviceView != null && m_DeviceView.getSelectedComponent() == this) 
      	{
     		final int[] selectedRows = getStoredRowSelections();
   			for (int i = 0; selectedRows != null && i < selectedRows.length; ++i) 
			{
		   		getSelectionModel().addSelectionInterval( selectedRows[i], selectedRows[i] );
			}
      	} 
    }
	     	
  	/** 	
  	 * Specify caller wants this row (or interval) to be the currently selected row(s),
  	 * and passes the selected nodes to the view.
  	 * Invalid rows are ignored.
  	 * @param begin beginning row or single row to select
  	 * @param end end row
  	 **/
  	public void setRowSelectionInterval(final int begin, final int end)
  	{ 
      	// Out-of-range rows return silently instead of letting super throw. With 0 rows, nothing
      	// is ever selected.
      	if (begin == -1 || begin >= getRowCount() || end == -1 || end >= getRowCount())
			return; // do nothing 

		super.setRowSelectionInterval(begin,end);		

    	DeviceNode[] selectedNodes;
   		final int selectedRowCount = getSelectedRowCount();

   		// Both branches push the table's current selection to the view, looked up through model
   		// indexes.
   		if (selectedRowCount == 1) 
   		{
   			selectedNodes = new DeviceNode[1];
   			selectedNodes[0] = m_DeviceTableModel.getDeviceNode(convertRowIndexToModel(begin));
   			m_DeviceView.setSelectedNodes(this,selectedNodes);
   		}
   		else
   		{
   			selectedNodes = new DeviceNode[selectedRowCount];
   			int[] selectedRows = getSelectedRows();
   			for (int i = 0; i < selectedRowCount; i++) 
   			{
   				selectedNodes[i] = m_DeviceTableModel.getDeviceNode(convertRowIndexToModel(selectedRows[i]));
   			}
   			m_DeviceView.setSelectedNodes(this,selectedNodes);
   		}
   	}
  	
  	public DeviceView getDeviceView() 
  	{
  	    return m_DeviceView;
  	}
}
