package zaltevo.v1086api28.shared;

/**
 * A sortable table over a list of row objects.
 */
public class ObjectJTable extends SortEnabledJTable
{
    private static final long serialVersionUID = 1L;

    /**
     * @param model The rows.
     */
    public ObjectJTable(AbstractObjectsTableModel<?> model)
    {
        super(model);
    }
} // End class ObjectJTable
