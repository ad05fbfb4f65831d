package zaltevo.v1086api28.shared;

import javax.swing.table.DefaultTableModel;

/**
 * A sortable table that starts with empty columns of the given names, until
 * its object model is set.
 */
public class SimpleSortableJTable extends SortEnabledJTable
{
    private static final long serialVersionUID = 1L;

    /**
     * @param columnNames The column headings.
     */
    public SimpleSortableJTable(String[] columnNames)
    {
        super(new DefaultTableModel(columnNames, 0));
    }
} // End class SimpleSortableJTable
