package zaltevo.dmv;

import zaltevo.dmv.pm.PMConstants;
import zaltevo.shared.PreferenceStore;
import zaltevo.v1086api28.shared.wizard.ContentPanel;
import zaltevo.v1086api28.shared.wizard.DialogPanel;
import zaltevo.v1086api28.shared.wizard.DialogPanelEvent;
import zaltevo.v1086api28.shared.wizard.DialogPanelListener;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The settings of the event monitor's support data collection, kept in the
 * preference store: whether the support data is collected automatically
 * (automatic settings), or every how many days and at which hour it is
 * collected (scheduler settings).
 */
class SupportDataSettingsPanel extends DialogPanel implements DialogPanelListener
{
    private static final long serialVersionUID = 1L;

    /** Whether the monitor collects support data automatically (Boolean). */
    static final String AUTO_COLLECT_KEY = PMConstants.SUPPORT_BUNDLE_AUTO_ENABLED_KEY;

    /** Every how many days the collection runs (Integer). */
    static final String SCHEDULE_INTERVAL_DAYS_KEY = PMConstants.SUPPORT_BUNDLE_INTERVAL_DAYS_KEY;

    /** The hour of the day, 0 to 23, at which the collection runs (Integer). */
    static final String SCHEDULE_HOUR_KEY = PMConstants.SUPPORT_BUNDLE_HOUR_KEY;

    /** The interval when none is kept: the monitor's default. */
    private static final int DEFAULT_INTERVAL_DAYS =
        (int) (PMConstants.BUNDLE_COLLECT_TIME_INTERVAL / PMConstants.CONVERT_DAYS_TO_MILLISECONDS);

    private final boolean m_IsScheduler;
    private JCheckBox m_AutoCollectCheckBox;
    private JSpinner m_IntervalSpinner;
    private JSpinner m_HourSpinner;

    /**
     * @param isScheduler true for the scheduler settings, false for the
     *                    automatic settings.
     */
    SupportDataSettingsPanel(boolean isScheduler)
    {
        super(2, false);
        m_IsScheduler = isScheduler;
        PreferenceStore preferences = PreferenceStore.getInstance();
        JPanel panel;
        if (isScheduler)
        {
            setTitle(Resource.getString("TITLE_SUPPORT_DATA_SCHEDULER"));
            m_IntervalSpinner = new JSpinner(new SpinnerNumberModel(
                getInt(preferences, SCHEDULE_INTERVAL_DAYS_KEY, DEFAULT_INTERVAL_DAYS), 1, 365, 1));
            m_HourSpinner = new JSpinner(new SpinnerNumberModel(getInt(preferences, SCHEDULE_HOUR_KEY, 0), 0, 23, 1));
            panel = new JPanel(new GridLayout(2, 2, 8, 8));
            panel.add(new JLabel(Resource.getString("LABEL_SUPPORT_DATA_INTERVAL_DAYS")));
            panel.add(m_IntervalSpinner);
            panel.add(new JLabel(Resource.getString("LABEL_SUPPORT_DATA_HOUR")));
            panel.add(m_HourSpinner);
        }
        else
        {
            setTitle(Resource.getString("TITLE_SUPPORT_DATA_AUTOMATIC"));
            m_AutoCollectCheckBox = new JCheckBox(Resource.getString("LABEL_SUPPORT_DATA_AUTO_COLLECT"),
                !Boolean.FALSE.equals(preferences.get(AUTO_COLLECT_KEY)));
            m_AutoCollectCheckBox.setMnemonic(Resource.getChar("LABEL_SUPPORT_DATA_AUTO_COLLECT_MNEMONIC"));
            panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panel.add(m_AutoCollectCheckBox);
        }
        setContentPanel(new ContentPanel(panel, false));
        addDialogPanelListener(this);
    }

    /**
     * Keeps the settings when the panel is closed with OK.
     */
    @Override
    public void panelClosed(DialogPanelEvent event)
    {
        if (!OK_LABEL.equals(getResponse()))
        {
            return;
        }
        PreferenceStore preferences = PreferenceStore.getInstance();
        if (m_IsScheduler)
        {
            preferences.put(SCHEDULE_INTERVAL_DAYS_KEY, (Integer) m_IntervalSpinner.getValue());
            preferences.put(SCHEDULE_HOUR_KEY, (Integer) m_HourSpinner.getValue());
        }
        else
        {
            preferences.put(AUTO_COLLECT_KEY, Boolean.valueOf(m_AutoCollectCheckBox.isSelected()));
        }
    }

    private static int getInt(PreferenceStore preferences, String key, int defaultValue)
    {
        Object value = preferences.get(key);
        return (value instanceof Integer) ? ((Integer) value).intValue() : defaultValue;
    }
} // End class SupportDataSettingsPanel
