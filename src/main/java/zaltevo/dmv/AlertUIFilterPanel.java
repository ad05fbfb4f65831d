/*
 * Lets the user choose which alert priorities are hidden, in an actionable group (EMERGENCY,
 * ALERT, CRITICAL, ERROR, WARNING) and a non-actionable group (NOTICE, INFO). The panel copies the
 * manager's filtered set into a working set, and a checkbox is checked when its priority is absent
 * from that set, so checking a box un-filters its priority. On each box, PriorityActionListener
 * edits the working set, while the panel's own actionPerformed keeps group and child boxes in step
 * and expands or collapses the groups through toggle buttons. Callers use isDataChanged to compare
 * against the starting set and call saveData to hand the working set back to the manager.
 */
package zaltevo.dmv;

import zaltevo.shared.AlertInfoV4;
import zaltevo.v1086api28.shared.DataStoreException;
import zaltevo.v1086api28.shared.QuickHelpLabel;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

class AlertUIFilterPanel
        extends JPanel
        implements ActionListener {
    /**
     * Supplies the starting filter set and receives the edited set in saveData.
     */
    private final AlertManager m_AlertManager;
    /**
     * Working set of priorities to hide. Every listener edits this set and never
     * m_OriginalPriorities, so the difference between the two is what isDataChanged reports.
     */
    private Set<AlertInfoV4.AlertPriority> m_FilteredPriorities;
    /**
     * Set obtained from the manager at construction and only read afterwards, as the baseline for
     * isDataChanged.
     */
    private Set<AlertInfoV4.AlertPriority> m_OriginalPriorities;
    /**
     * Group box for the five actionable priorities; its partner covers NOTICE and INFO. A group
     * box is checked only while none of its priorities is filtered.
     */
    private JCheckBox m_ActionableCheckBox;
    private JCheckBox m_NonActionableCheckBox;
    /**
     * One box per priority, each built by buildPriorityCheckBox and checked when its priority is
     * not filtered.
     */
    private JCheckBox m_EmergencyCheckBox;
    private JCheckBox m_AlertCheckBox;
    private JCheckBox m_ErrorCheckBox;
    private JCheckBox m_CriticalCheckBox;
    private JCheckBox m_WarningCheckBox;
    private JCheckBox m_NoticeCheckBox;
    private JCheckBox m_InfoCheckBox;

    /**
     * Expand/collapse arrows: when selected, the matching sub-panel of per-priority boxes is shown
     * and the icon switches from the right arrow to the down arrow.
     */
    private JToggleButton m_ActionableToggleButton;
    private JToggleButton m_NonActionableToggleButton;

    /**
     * Indented sub-panels holding the per-priority rows; they stay hidden until their toggle
     * button is selected.
     */
    private JPanel m_NonActionablePanel;
    private JPanel m_ActionablePanel;


    /**
     * The working set is a new HashSet built from the manager's set, so edits made in the panel
     * leave the baseline untouched until saveData.
     */
    AlertUIFilterPanel(AlertManager mi_AlertMgr) {
        m_AlertManager = mi_AlertMgr;
        m_OriginalPriorities = mi_AlertMgr.getFilteredAlertPriorities();
        m_FilteredPriorities = new HashSet<>(m_OriginalPriorities);
        // Must run after m_FilteredPriorities is assigned, because every checkbox reads its
        // initial state from it.
        initComponents();
    }

    /**
     * Passes the working set and the force flag to the manager; a DataStoreException thrown there
     * propagates to the caller.
     */
    void saveData(boolean force) throws DataStoreException {
        m_AlertManager.setFilteredAlertPriorities(m_FilteredPriorities, force);
    }

    /**
     * Uses set equality, so toggling a box and toggling it back counts as no change. Example:
     * starting from {NOTICE, INFO}, checking Info gives {NOTICE}, which is changed; unchecking it
     * restores {NOTICE, INFO}, which is unchanged.
     */
    boolean isDataChanged() {
        return !m_OriginalPriorities.equals(m_FilteredPriorities);
    }


    /**
     * Builds the boxes first, derives the group boxes' state from them, then lays out the main
     * panel and both sub-panels with GroupLayout and wires the listeners.
     */
    private void initComponents() {
        GroupLayout groupLayout = new GroupLayout(this);
        JLabel introLabel = new JLabel(Resource.getString("ALERT_FILTER_INTRO_LABEL"));
        JLabel selectLabel = new JLabel(Resource.getString("ALERT_FILTER_SELECT_LABEL"));
        // Horizontally, every row shares one parallel group. Vertically, the order in which
        // components are added to vGroup is their top-to-bottom order.
        GroupLayout.ParallelGroup hGroup = groupLayout.createParallelGroup();
        GroupLayout.SequentialGroup vGroup = groupLayout.createSequentialGroup();

        m_NonActionablePanel = new JPanel();
        m_ActionablePanel = new JPanel();

        GroupLayout nonActionablePanelGroupLayout = new GroupLayout(m_NonActionablePanel);
        m_NonActionablePanel.setLayout(nonActionablePanelGroupLayout);
        GroupLayout actionablePanelGroupLayout = new GroupLayout(m_ActionablePanel);
        m_ActionablePanel.setLayout(actionablePanelGroupLayout);

        QuickHelpLabel emergencyQuickHelpLabel = new QuickHelpLabel(Resource.getString("EMERGENCY_QUICK_HELP"));
        QuickHelpLabel errorQuickHelpLabel = new QuickHelpLabel(Resource.getString("ERROR_QUICK_HELP"));
        QuickHelpLabel alertQuickHelpLabel = new QuickHelpLabel(Resource.getString("ALERT_QUICK_HELP"));
        QuickHelpLabel warningQuickHelpLabel = new QuickHelpLabel(Resource.getString("WARNING_QUICK_HELP"));
        QuickHelpLabel criticalQuickHelpLabel = new QuickHelpLabel(Resource.getString("CRITICAL_QUICK_HELP"));
        QuickHelpLabel noticeQuickHelpLabel = new QuickHelpLabel(Resource.getString("NOTICE_QUICK_HELP"));
        QuickHelpLabel infoQuickHelpLabel = new QuickHelpLabel(Resource.getString("INFO_QUICK_HELP"));
        m_ActionableCheckBox = new JCheckBox(Resource.getString("ACTIONABLE_EVENTS_CHECKBOX"));
        m_ActionableCheckBox.setMnemonic(Resource.getChar("ACTIONABLE_EVENTS_CHECKBOX_MNEMONIC"));
        m_NonActionableCheckBox = new JCheckBox(Resource.getString("NON_ACTIONABLE_EVENTS_CHECKBOX"));
        m_NonActionableCheckBox.setMnemonic(Resource.getChar("NON_ACTIONABLE_EVENTS_CHECKBOX_MNEMONIC"));

        // Both toggles start with the right-arrow icon; the down arrow is set below as the
        // selected icon.
        m_ActionableToggleButton = new JToggleButton(Resource.getIcon("ICON_RIGHT_ARROW"));
        m_NonActionableToggleButton = new JToggleButton(Resource.getIcon("ICON_RIGHT_ARROW"));

        // Each call reads m_FilteredPriorities and registers both listeners on the new box.
        m_EmergencyCheckBox = buildPriorityCheckBox(AlertInfoV4.AlertPriority.EMERGENCY);
        m_AlertCheckBox = buildPriorityCheckBox(AlertInfoV4.AlertPriority.ALERT);
        m_ErrorCheckBox = buildPriorityCheckBox(AlertInfoV4.AlertPriority.ERROR);
        m_CriticalCheckBox = buildPriorityCheckBox(AlertInfoV4.AlertPriority.CRITICAL);
        m_WarningCheckBox = buildPriorityCheckBox(AlertInfoV4.AlertPriority.WARNING);
        m_NoticeCheckBox = buildPriorityCheckBox(AlertInfoV4.AlertPriority.NOTICE);
        m_InfoCheckBox = buildPriorityCheckBox(AlertInfoV4.AlertPriority.INFO);


        // A group box starts checked only if none of its priorities is filtered. For example, a
        // filtered set of {WARNING} leaves the actionable box unchecked, while the other four
        // actionable child boxes start checked.
        m_ActionableCheckBox.setSelected(!m_FilteredPriorities.contains(AlertInfoV4.AlertPriority.EMERGENCY) &&
                !m_FilteredPriorities.contains(AlertInfoV4.AlertPriority.CRITICAL) &&
                !m_FilteredPriorities.contains(AlertInfoV4.AlertPriority.ALERT) &&
                !m_FilteredPriorities.contains(AlertInfoV4.AlertPriority.ERROR) &&
                !m_FilteredPriorities.contains(AlertInfoV4.AlertPriority.WARNING));
        m_NonActionableCheckBox.setSelected(!m_FilteredPriorities.contains(AlertInfoV4.AlertPriority.NOTICE) &&
                !m_FilteredPriorities.contains(AlertInfoV4.AlertPriority.INFO));

        // The intro and select labels come first vertically, separated by 12- and 6-pixel gaps,
        // before the two group rows.
        hGroup.addComponent(introLabel);
        hGroup.addComponent(selectLabel);


        vGroup.addComponent(introLabel);
        vGroup.addGap(12);
        vGroup.addComponent(selectLabel);
        vGroup.addGap(6);

        groupLayout.setHorizontalGroup(hGroup);
        groupLayout.setVerticalGroup(vGroup);


        m_ActionableToggleButton.setSelectedIcon(Resource.getIcon("ICON_DOWN_ARROW"));
        m_ActionableToggleButton.setContentAreaFilled(false);
        m_ActionableToggleButton.setHorizontalAlignment(SwingConstants.LEFT);
        m_ActionableToggleButton.setMargin(new Insets(3, 3, 3, 3));
        // Starting unselected keeps the actionable panel collapsed; its visibility is applied from
        // this state further down.
        m_ActionableToggleButton.setSelected(false);

        m_NonActionableToggleButton.setSelectedIcon(Resource.getIcon("ICON_DOWN_ARROW"));
        m_NonActionableToggleButton.setContentAreaFilled(false);
        m_NonActionableToggleButton.setHorizontalAlignment(SwingConstants.LEFT);
        m_NonActionableToggleButton.setMargin(new Insets(3, 3, 3, 3));
        m_NonActionableToggleButton.setSelected(false);


        // Child rows are indented 12 pixels from the group box, each pairing a checkbox with its
        // quick-help label.
        actionablePanelGroupLayout.setHorizontalGroup(actionablePanelGroupLayout.createParallelGroup().
                addGroup(actionablePanelGroupLayout.createSequentialGroup().addGap(12).
                        addGroup(actionablePanelGroupLayout.createParallelGroup().
                                addGroup(actionablePanelGroupLayout.createSequentialGroup().
                                        addComponent(m_EmergencyCheckBox).addComponent(emergencyQuickHelpLabel)).
                                addGroup(actionablePanelGroupLayout.createSequentialGroup().
                                        addComponent(m_AlertCheckBox).addComponent(alertQuickHelpLabel)).
                                addGroup(actionablePanelGroupLayout.createSequentialGroup().
                                        addComponent(m_CriticalCheckBox).addComponent(criticalQuickHelpLabel)).
                                addGroup(actionablePanelGroupLayout.createSequentialGroup().
                                        addComponent(m_ErrorCheckBox).addComponent(errorQuickHelpLabel)).
                                addGroup(actionablePanelGroupLayout.createSequentialGroup().
                                        addComponent(m_WarningCheckBox).addComponent(warningQuickHelpLabel)))));


        // Each row is a centered parallel group, so a checkbox and its help label line up
        // vertically.
        actionablePanelGroupLayout.setVerticalGroup(actionablePanelGroupLayout.createSequentialGroup().
                addGroup(actionablePanelGroupLayout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addComponent(m_EmergencyCheckBox).
                        addComponent(emergencyQuickHelpLabel)).
                addGroup(actionablePanelGroupLayout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addComponent(m_AlertCheckBox).
                        addComponent(alertQuickHelpLabel)).
                addGroup(actionablePanelGroupLayout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addComponent(m_CriticalCheckBox).
                        addComponent(criticalQuickHelpLabel)).
                addGroup(actionablePanelGroupLayout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addComponent(m_ErrorCheckBox).
                        addComponent(errorQuickHelpLabel)).
                addGroup(actionablePanelGroupLayout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addComponent(m_WarningCheckBox).
                        addComponent(warningQuickHelpLabel)));


        // The toggle button sits left of a column holding the group box, with its sub-panel
        // stacked beneath by the vertical group below.
        hGroup.addGroup(groupLayout.createSequentialGroup().
                addComponent(m_ActionableToggleButton).
                addGroup(groupLayout.createParallelGroup().
                        addComponent(m_ActionableCheckBox).addComponent(m_ActionablePanel)));

        vGroup.addGroup(groupLayout.createParallelGroup().
                addComponent(m_ActionableToggleButton).
                addGroup(groupLayout.createSequentialGroup().
                        addComponent(m_ActionableCheckBox).
                        addComponent(m_ActionablePanel)));

        // Same indented row layout as the actionable panel, here for NOTICE and INFO.
        nonActionablePanelGroupLayout.setHorizontalGroup(nonActionablePanelGroupLayout.createParallelGroup().
                addGroup(nonActionablePanelGroupLayout.createSequentialGroup().addGap(12).
                        addGroup(nonActionablePanelGroupLayout.createParallelGroup().
                                addGroup(nonActionablePanelGroupLayout.createSequentialGroup().
                                        addComponent(m_NoticeCheckBox).addComponent(noticeQuickHelpLabel)).
                                addGroup(nonActionablePanelGroupLayout.createSequentialGroup().
                                        addComponent(m_InfoCheckBox).addComponent(infoQuickHelpLabel)))));


        nonActionablePanelGroupLayout.setVerticalGroup(nonActionablePanelGroupLayout.createSequentialGroup().
                addGroup(nonActionablePanelGroupLayout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addComponent(m_NoticeCheckBox).
                        addComponent(noticeQuickHelpLabel)).
                addGroup(nonActionablePanelGroupLayout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addComponent(m_InfoCheckBox).
                        addComponent(infoQuickHelpLabel)));


        hGroup.addGroup(groupLayout.createSequentialGroup().
                addComponent(m_NonActionableToggleButton).
                addGroup(groupLayout.createParallelGroup().
                        addComponent(m_NonActionableCheckBox).addComponent(m_NonActionablePanel)));
        vGroup.addGroup(groupLayout.createParallelGroup().
                addComponent(m_NonActionableToggleButton).
                addGroup(groupLayout.createSequentialGroup().
                        addComponent(m_NonActionableCheckBox).
                        addComponent(m_NonActionablePanel)));

        // The panel listener pushes a group box's state to its children with setSelected, which
        // fires no ActionEvent, so the children's own PriorityActionListeners never run for that
        // change.
        m_ActionableCheckBox.addActionListener(this);
        m_NonActionableCheckBox.addActionListener(this);
        // Group checkboxes carry no single priority; the listener handles them by source
        m_ActionableCheckBox.addActionListener(new PriorityActionListener(null));
        // Because of that, the group's PriorityActionListener must update the working set for
        // every child priority itself.
        m_NonActionableCheckBox.addActionListener(new PriorityActionListener(null));

        m_ActionableToggleButton.addActionListener(this);
        m_NonActionableToggleButton.addActionListener(this);
        // Both panels start hidden, because both toggles were left unselected above.
        m_NonActionablePanel.setVisible(m_NonActionableToggleButton.isSelected());
        m_ActionablePanel.setVisible(m_ActionableToggleButton.isSelected());

        setLayout(groupLayout);
        // Adds a 12-pixel empty border on every side.
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();

        if (source == m_ActionableToggleButton) {
            m_ActionablePanel.setVisible(m_ActionableToggleButton.isSelected());
        } else if (source == m_NonActionableToggleButton) {
            m_NonActionablePanel.setVisible(m_NonActionableToggleButton.isSelected());
        } else if (source == m_ActionableCheckBox) {
            // Copies the group state to all five children. These setSelected calls fire no
            // ActionEvent, so the children's listeners do not run again.
            m_EmergencyCheckBox.setSelected(m_ActionableCheckBox.isSelected());
            m_ErrorCheckBox.setSelected(m_ActionableCheckBox.isSelected());
            m_CriticalCheckBox.setSelected(m_ActionableCheckBox.isSelected());
            m_AlertCheckBox.setSelected(m_ActionableCheckBox.isSelected());
            m_WarningCheckBox.setSelected(m_ActionableCheckBox.isSelected());
        } else if (source == m_NonActionableCheckBox) {
            m_NoticeCheckBox.setSelected(m_NonActionableCheckBox.isSelected());
            m_InfoCheckBox.setSelected(m_NonActionableCheckBox.isSelected());
        } else if (source == m_CriticalCheckBox || source == m_WarningCheckBox || source == m_AlertCheckBox || source == m_ErrorCheckBox || source == m_EmergencyCheckBox) {
            // A child click re-derives the group box, which is checked only when all five children
            // are checked. This setSelected fires no ActionEvent, so the group's
            // PriorityActionListener does not edit the whole group in the set.
            m_ActionableCheckBox.setSelected(m_WarningCheckBox.isSelected() && m_CriticalCheckBox.isSelected() && m_AlertCheckBox.isSelected() && m_ErrorCheckBox.isSelected() && m_EmergencyCheckBox.isSelected());
        } else if (source == m_NoticeCheckBox || source == m_InfoCheckBox) {
            // Same rule for the two non-actionable children.
            m_NonActionableCheckBox.setSelected(m_NoticeCheckBox.isSelected() && m_InfoCheckBox.isSelected());
        }

    }

    /**
     * The label and mnemonic come from resource keys built from the enum name. For example,
     * WARNING reads ALERT_PRIORITY_WARNING and ALERT_PRIORITY_WARNING_MNEMONIC.
     */
    private JCheckBox buildPriorityCheckBox(AlertInfoV4.AlertPriority priority) {
        String propertyName = Resource.getString("ALERT_PRIORITY_" + priority.name());
        char mnemonic = Resource.getChar("ALERT_PRIORITY_" + priority.name() + "_MNEMONIC");
        // Checked means shown: the box is checked when its priority is absent from the filtered
        // set.
        boolean isChecked = !m_FilteredPriorities.contains(priority);

        JCheckBox checkBox = new JCheckBox(propertyName, isChecked);
        checkBox.setMnemonic(mnemonic);
        // The priority listener edits the working set, and the panel listener added next
        // re-derives the group box.
        checkBox.addActionListener(new PriorityActionListener(priority));
        checkBox.addActionListener(this);
        return checkBox;
    }

    /**
     * Turns a box click into an addition to or removal from m_FilteredPriorities: a checked box
     * removes its priority from the filter, and an unchecked box adds it.
     */
    private class PriorityActionListener
            implements ActionListener {
        /**
         * Null for group boxes, which are matched by source identity before this field is used.
         */
        private final AlertInfoV4.AlertPriority mi_Priority;

        /**
         * @param priority The priority of a child box; null for a group box.
         */
        PriorityActionListener(AlertInfoV4.AlertPriority priority) {
            mi_Priority = priority;
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            Object source = actionEvent.getSource();
            assert source instanceof JCheckBox;
            // A group click applies to every priority of that group at once, matching the children
            // the panel listener sets.
            if (source == m_ActionableCheckBox) {
                if (m_ActionableCheckBox.isSelected()) {
                    m_FilteredPriorities.remove(AlertInfoV4.AlertPriority.EMERGENCY);
                    m_FilteredPriorities.remove(AlertInfoV4.AlertPriority.ALERT);
                    m_FilteredPriorities.remove(AlertInfoV4.AlertPriority.ERROR);
                    m_FilteredPriorities.remove(AlertInfoV4.AlertPriority.CRITICAL);
                    m_FilteredPriorities.remove(AlertInfoV4.AlertPriority.WARNING);
                } else {
                    m_FilteredPriorities.add(AlertInfoV4.AlertPriority.EMERGENCY);
                    m_FilteredPriorities.add(AlertInfoV4.AlertPriority.ALERT);
                    m_FilteredPriorities.add(AlertInfoV4.AlertPriority.ERROR);
                    m_FilteredPriorities.add(AlertInfoV4.AlertPriority.CRITICAL);
                    m_FilteredPriorities.add(AlertInfoV4.AlertPriority.WARNING);
                }

            } else if (source == m_NonActionableCheckBox) {
                if (m_NonActionableCheckBox.isSelected()) {
                    m_FilteredPriorities.remove(AlertInfoV4.AlertPriority.NOTICE);
                    m_FilteredPriorities.remove(AlertInfoV4.AlertPriority.INFO);
                } else {
                    m_FilteredPriorities.add(AlertInfoV4.AlertPriority.NOTICE);
                    m_FilteredPriorities.add(AlertInfoV4.AlertPriority.INFO);
                }
            } else if (source instanceof JCheckBox && ((JCheckBox) source).isSelected()) {
                m_FilteredPriorities.remove(mi_Priority);
            } else {
                m_FilteredPriorities.add(mi_Priority);
            }
        }
    }
}
