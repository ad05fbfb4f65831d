/*
 * Keeps its own Vector of the destinations it is given and serves them to a Swing table as two
 * columns, community and trap destination, with the headers looked up through Resource. Each of
 * the add, replace and delete methods changes that list and then fires the matching row event, so
 * an attached table redraws only the affected row.
 */
package zaltevo.dmv;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The table of the SNMP trap destinations of a node: one SNMPDestination a
 * row, with its community name and its trap destination as columns.
 */
public class SNMPTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    private static final String[] COLUMN_HEADER_KEYS = {"SNMP_COMMUNITY_COLUMN_HEADER", "SNMP_DESTINATION_COLUMN_HEADER"};

    private final Vector<SNMPDestination> m_Destinations = new Vector<SNMPDestination>();

    /**
     * @param destinations The SNMPDestination objects of the rows.
     */
    public SNMPTableModel(Vector destinations)
    {
        // Each element is cast, so anything that is not an SNMPDestination throws
        // ClassCastException here.
        for (Object destination : destinations)
        {
            m_Destinations.add((SNMPDestination) destination);
        }
    }

    @Override
    public int getRowCount()
    {
        return m_Destinations.size();
    }

    @Override
    public int getColumnCount()
    {
        return COLUMN_HEADER_KEYS.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return Resource.getString(COLUMN_HEADER_KEYS[column]);
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        SNMPDestination destination = m_Destinations.get(row);
        // Any column other than 0 yields the trap destination.
        return column == 0 ? destination.getCommunity() : destination.getTrapDestination();
    }

    /**
     * @return the destination of a row.
     */
    public SNMPDestination getAlert(int row)
    {
        return m_Destinations.get(row);
    }

    public boolean contains(SNMPDestination destination)
    {
        // Uses SNMPDestination.equals, so a destination differing only in host-name case counts as
        // present.
        return m_Destinations.contains(destination);
    }

    public void addSNMPAlert(SNMPDestination destination)
    {
        m_Destinations.add(destination);
        // The new row is last: adding to 3 rows fires for row 3 alone.
        fireTableRowsInserted(m_Destinations.size() - 1, m_Destinations.size() - 1);
    }

    public void replaceSNMPAlert(SNMPDestination destination, int selectedSNMPRow)
    {
        m_Destinations.set(selectedSNMPRow, destination);
        fireTableRowsUpdated(selectedSNMPRow, selectedSNMPRow);
    }

    public void deleteSNMPAlert(int selectedSNMPRow)
    {
        m_Destinations.remove(selectedSNMPRow);
        fireTableRowsDeleted(selectedSNMPRow, selectedSNMPRow);
    }
} // End class SNMPTableModel
