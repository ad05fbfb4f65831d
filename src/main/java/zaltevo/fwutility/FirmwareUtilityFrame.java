/*
 * Shows a table with one row for each node of type 2 from the node provider and keeps at most one
 * window, through the static m_OpenFrame, which is set on open and cleared when the window closes.
 * A refresh marks the chosen rows as refreshing, checks each row in a BackgroundTask and repaints
 * the table after every row; the task's end goes to TaskComplete. Clearing staged firmware
 * collects the selected rows that have a coupler and pending firmware. It hands their couplers to
 * a progress dialog, then refreshes those rows once the dialog closes. The shared m_RunningTasks
 * counter disables Refresh and Clear while any refresh runs.
 */
package zaltevo.fwutility;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.v1086api28.shared.AbstractObjectsTableModel;
import zaltevo.v1086api28.shared.BackgroundTask;
import zaltevo.v1086api28.shared.BackgroundTaskComplete;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The controller firmware utility: the managed arrays with their firmware
 * upgrade status, the details of the selected array, and the removal of
 * staged firmware. One window at a time.
 */
public class FirmwareUtilityFrame extends JFrame
{
    private static final long serialVersionUID = 1L;

    /** The window that is open, or null. */
    private static FirmwareUtilityFrame m_OpenFrame;

    private final ArrayTableModel m_TableModel = new ArrayTableModel();
    private final JTable m_Table = new JTable(m_TableModel);
    private final JScrollPane m_DetailsScrollPane = new JScrollPane();
    private final JButton m_RefreshButton = new JButton(Resource.getString("BUTTON_REFRESH"));
    private final JButton m_ClearButton = new JButton(Resource.getString("BUTTON_CLEAR_STAGED_FIRMWARE"));
    /**
     * Counts refreshes in progress: startTask raises it and TaskComplete.done lowers it, and while
     * it is above zero both Refresh and Clear stay disabled.
     */
    private int m_RunningTasks = 0;

    /**
     * Shows the utility for the arrays of the node provider, or brings the
     * open one to the front.
     *
     * @param nodeProvider The device model.
     */
    public static void showUtility(NodeProvider nodeProvider)
    {
        // A second call while the window is open only brings it to the front; the field becomes
        // null again once the window is closed.
        if (m_OpenFrame == null)
        {
            m_OpenFrame = new FirmwareUtilityFrame(nodeProvider);
            m_OpenFrame.setLocationRelativeTo(null);
            m_OpenFrame.setVisible(true);
            // The first check of every array starts only after the window is visible, so the rows
            // show as refreshing while the arrays are read.
            m_OpenFrame.refresh(m_OpenFrame.getAllRows());
        }
        m_OpenFrame.toFront();
    }

    private FirmwareUtilityFrame(NodeProvider nodeProvider)
    {
        super(Resource.getString("TITLE_FIRMWARE_UTILITY"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        for (DomainNode node : nodeProvider.getNodes())
        {
            if (node.getNodeType() == 2)
            {
                // The cast assumes every node of type 2 is an SADeviceNode; any other node of that
                // type would throw ClassCastException here.
                m_TableModel.addRow(new ArrayTableRow((SADeviceNode) node));
            }
        }
        // This renderer applies to column 1 only, because getColumnClass reports CFWUpgradeStatus
        // for that column alone.
        m_Table.setDefaultRenderer(CFWUpgradeStatus.class, new CFWUpgradeStatusCellRenderer());
        m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_Table.getSelectionModel().addListSelectionListener(event -> selectionChanged());
        m_Table.setPreferredScrollableViewportSize(new Dimension(560, 160));
        m_Table.getColumnModel().getColumn(1).setPreferredWidth(220);
        m_DetailsScrollPane.setPreferredSize(new Dimension(560, 120));
        m_DetailsScrollPane.setBorder(BorderFactory.createTitledBorder(Resource.getString("LABEL_DETAILS")));

        JButton closeButton = new JButton(Resource.getString("BUTTON_CLOSE"));
        // Refresh checks every row again, not only the selected ones.
        m_RefreshButton.addActionListener(event -> refresh(getAllRows()));
        m_ClearButton.addActionListener(event -> clearStagedFirmware());
        closeButton.addActionListener(event -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(m_RefreshButton);
        buttons.add(m_ClearButton);
        buttons.add(closeButton);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(m_Table), m_DetailsScrollPane),
            BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent event)
            {
                // With DISPOSE_ON_CLOSE, both the Close button and the window frame end up here,
                // so the next showUtility builds a new window.
                m_OpenFrame = null;
            }
        });
        pack();
        // With no rows selected yet, this disables Clear and leaves the details pane empty.
        selectionChanged();
    }

    /**
     * Refreshes the rows on a background thread, each shown as refreshing
     * until its check ends.
     */
    private void refresh(List<ArrayTableRow> rows)
    {
        for (ArrayTableRow row : rows)
        {
            // The status is set before the task starts, so the table can show every chosen row as
            // refreshing at once.
            row.setRefreshing();
        }
        rowsChanged();
        // The counter goes up before the task starts, so both buttons are already disabled while
        // any row is being checked.
        startTask();
        new BackgroundTask(new TaskComplete())
        {
            @Override
            public void performOp()
            {
                for (ArrayTableRow row : rows)
                {
                    row.refresh();
                    // The table repaints after each row, on the event thread, so each result
                    // appears as soon as that row's check ends.
                    SwingUtilities.invokeLater(() -> rowsChanged());
                }
            }
        }.start();
    }

    /**
     * Removes the staged firmware of the selected arrays that have some, with
     * the progress shown; the arrays are checked again afterwards.
     */
    private void clearStagedFirmware()
    {
        List<ArrayTableRow> rows = getStagedRows();
        if (rows.isEmpty())
        {
            // With no selected row that has staged firmware, no dialog opens and no refresh
            // starts.
            return;
        }
        // Couplers keep the order of the rows; two staged rows A and B give {A's coupler, B's
        // coupler}.
        CFWDeviceCouplerInterfaceV2[] couplers = new CFWDeviceCouplerInterfaceV2[rows.size()];
        for (int i = 0; i < couplers.length; i++)
        {
            couplers[i] = rows.get(i).getCoupler();
        }
        ClearStagedFirmwareProgressDialog dialog =
            new ClearStagedFirmwareProgressDialog(this, new ClearStagedFirmwareTaskSequencer(couplers));
        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent event)
            {
                // The same rows are read again when the dialog closes, so their new status shows
                // whether the removal took effect.
                refresh(rows);
            }
        });
        dialog.setVisible(true);
    }

    private List<ArrayTableRow> getAllRows()
    {
        List<ArrayTableRow> rows = new ArrayList<ArrayTableRow>();
        for (int i = 0; i < m_TableModel.getRowCount(); i++)
        {
            // Rows are collected in model order, which can differ from the order the view shows.
            rows.add(m_TableModel.getObjectAtRow(i));
        }
        return rows;
    }

    /**
     * @return the selected rows whose array has staged firmware.
     */
    private List<ArrayTableRow> getStagedRows()
    {
        List<ArrayTableRow> rows = new ArrayList<ArrayTableRow>();
        for (int viewRow : m_Table.getSelectedRows())
        {
            // Selected indices refer to the view, so each one is converted before the model is
            // asked for its row.
            ArrayTableRow row = m_TableModel.getObjectAtRow(m_Table.convertRowIndexToModel(viewRow));
            // A row needs a coupler as well as pending firmware, because clearing works through
            // that coupler.
            if (row.getCoupler() != null
                && row.getCFWUpgradeStatus().getStatus() == CFWUpgradeStatus.STATUS_FIRMWARE_PENDING)
            {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Shows the details of the one selected array and enables the buttons.
     */
    private void selectionChanged()
    {
        m_RefreshButton.setEnabled(m_RunningTasks == 0);
        // Clear is enabled only when no refresh is running and at least one selected row has
        // staged firmware.
        m_ClearButton.setEnabled(m_RunningTasks == 0 && !getStagedRows().isEmpty());
        int[] selected = m_Table.getSelectedRows();
        // Details appear only when exactly one row is selected; with none or several, the pane is
        // emptied.
        if (selected.length == 1)
        {
            JEditorPane details = m_TableModel.getObjectAtRow(m_Table.convertRowIndexToModel(selected[0]))
                .getCFWUpgradeStatus().createFormattedStatusDetailsDocument().getEditorPane();
            details.setEditable(false);
            m_DetailsScrollPane.setViewportView(details);
        }
        else
        {
            m_DetailsScrollPane.setViewportView(null);
        }
    }

    /**
     * Repaints every row; the selection stays.
     */
    private void rowsChanged()
    {
        // On an empty table the range would be 0 to -1, so no event is fired.
        if (m_TableModel.getRowCount() > 0)
        {
            m_TableModel.fireTableRowsUpdated(0, m_TableModel.getRowCount() - 1);
        }
    }

    private void startTask()
    {
        m_RunningTasks++;
        selectionChanged();
    }

    /**
     * Ends a refresh: the buttons and details follow the new states.
     */
    private class TaskComplete implements BackgroundTaskComplete
    {
        @Override
        public void done()
        {
            m_RunningTasks--;
            rowsChanged();
            selectionChanged();
            // The device tree marks the arrays with staged firmware; it shows the new reading.
            for (Window window : Window.getWindows())
            {
                window.repaint();
            }
        }

        @Override
        public void handleException(Exception e)
        {
            // A failed refresh is handled like a finished one, so the counter still drops and the
            // buttons become enabled again.
            done();
        }
    }

    /**
     * The table model: a row per managed array, with its name, upgrade status
     * and controller firmware version.
     */
    private static class ArrayTableModel extends AbstractObjectsTableModel<ArrayTableRow>
    {
        private static final long serialVersionUID = 1L;

        /**
         * The order of these keys fixes the column indices: 0 is the name, 1 the status (which
         * matches getColumnClass) and 2 the firmware version.
         */
        private static final String[] COLUMN_KEYS = {"COLUMN_ARRAY", "COLUMN_STATUS", "COLUMN_FIRMWARE"};

        @Override
        public int getColumnCount()
        {
            return COLUMN_KEYS.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return Resource.getString(COLUMN_KEYS[column]);
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            return (column == 1) ? CFWUpgradeStatus.class : String.class;
        }

        @Override
        protected Object getColumnAt(ArrayTableRow row, int column)
        {
            switch (column)
            {
                case 0:
                    return row.getArray().getName();
                case 1:
                    return row.getCFWUpgradeStatus();
                default:
                    // Every column other than 0 and 1, which in practice is only column 2, shows
                    // the firmware version.
                    return row.getFirmwareVersion();
            }
        }
    }
} // End class FirmwareUtilityFrame
