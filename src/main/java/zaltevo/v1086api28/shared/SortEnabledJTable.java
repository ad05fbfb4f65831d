package zaltevo.v1086api28.shared;

import java.util.Collections;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;

/**
 * A table whose rows can be sorted by a column. Its model is an
 * AbstractObjectsTableModel, so the selection can be read as row objects.
 */
public class SortEnabledJTable extends JTable
{
    private static final long serialVersionUID = 1L;

    public SortEnabledJTable()
    {
        setAutoCreateRowSorter(true);
    }

    /**
     * @param model The model; an AbstractObjectsTableModel when the selected
     *              objects are read.
     */
    public SortEnabledJTable(TableModel model)
    {
        super(model);
        setAutoCreateRowSorter(true);
    }

    /**
     * Sorts the rows by a column.
     *
     * @param column    The column, as a view index.
     * @param ascending Whether the order is ascending.
     */
    public void setSortOnColumn(int column, boolean ascending)
    {
        RowSorter<? extends TableModel> sorter = getRowSorter();
        if (sorter != null)
        {
            sorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(
                convertColumnIndexToModel(column), ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING)));
        }
    }

    /**
     * @return the row objects of the selected rows, in view order; empty when
     *         nothing is selected.
     */
    public Object[] getSelectedObjects()
    {
        AbstractObjectsTableModel<?> model = (AbstractObjectsTableModel<?>) getModel();
        int[] rows = getSelectedRows();
        Object[] objects = new Object[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            objects[i] = model.getObjectAtRow(convertRowIndexToModel(rows[i]));
        }
        return objects;
    }
} // End class SortEnabledJTable
