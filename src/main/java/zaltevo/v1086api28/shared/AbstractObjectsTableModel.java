package zaltevo.v1086api28.shared;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over a list of row objects: each row is one object, and a
 * subclass tells what each column shows of it. Changes fire the matching
 * table events.
 *
 * @param <T> The type of the row objects.
 */
public abstract class AbstractObjectsTableModel<T> extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    private final List<T> m_Rows = new ArrayList<T>();

    /**
     * @param row The object added as the last row.
     */
    public void addRow(T row)
    {
        m_Rows.add(row);
        fireTableRowsInserted(m_Rows.size() - 1, m_Rows.size() - 1);
    }

    /**
     * @param row The index of the row removed.
     */
    public void removeRow(int row)
    {
        m_Rows.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * Removes every row.
     */
    public void clear()
    {
        m_Rows.clear();
        fireTableDataChanged();
    }

    /**
     * @return the object of the row.
     */
    public T getObjectAtRow(int row)
    {
        return m_Rows.get(row);
    }

    public int getRowCount()
    {
        return m_Rows.size();
    }

    public Object getValueAt(int row, int column)
    {
        return getColumnAt(m_Rows.get(row), column);
    }

    /**
     * @return what the column shows of the row object.
     */
    protected abstract Object getColumnAt(T rowObject, int column);
} // End class AbstractObjectsTableModel
