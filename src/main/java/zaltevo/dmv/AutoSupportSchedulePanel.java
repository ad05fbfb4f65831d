package zaltevo.dmv;

import zaltevo.dmv.phonehome.ASUPScheduleDataManager;
import zaltevo.v1086api28.shared.wizard.ContentPanel;
import zaltevo.v1086api28.shared.wizard.DialogPanel;
import zaltevo.v1086api28.shared.wizard.DialogPanelEvent;
import zaltevo.v1086api28.shared.wizard.DialogPanelListener;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * The AutoSupport schedule: the time of the daily delivery and the day and time
 * of the weekly one, as ASUPScheduleDataManager keeps them; OK keeps the
 * changes.
 */
class AutoSupportSchedulePanel extends DialogPanel implements DialogPanelListener
{
    private static final long serialVersionUID = 1L;

    private final JSpinner m_DailyTime;
    private final JComboBox<String> m_WeeklyDay;
    private final JSpinner m_WeeklyTime;

    AutoSupportSchedulePanel()
    {
        super(2, false);
        setTitle(Resource.getString("TITLE_ASUP_SCHEDULE"));
        ASUPScheduleDataManager schedule = ASUPScheduleDataManager.getInstance();
        m_DailyTime = createTimeSpinner(schedule.getDailyTime());
        m_WeeklyTime = createTimeSpinner(schedule.getWeeklyTime());
        // The names of the days, Sunday first as Calendar numbers them from 1.
        String[] days = Arrays.copyOfRange(new DateFormatSymbols().getWeekdays(), Calendar.SUNDAY,
            Calendar.SATURDAY + 1);
        m_WeeklyDay = new JComboBox<String>(days);
        m_WeeklyDay.setSelectedIndex(schedule.getWeeklyDay() - Calendar.SUNDAY);

        JPanel weekly = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        weekly.add(m_WeeklyDay);
        weekly.add(new JLabel(Resource.getString("LABEL_ASUP_SCHEDULE_AT")));
        weekly.add(m_WeeklyTime);
        JPanel daily = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        daily.add(m_DailyTime);
        JPanel panel = new JPanel(new GridLayout(2, 2, 8, 8));
        panel.add(new JLabel(Resource.getString("LABEL_ASUP_SCHEDULE_DAILY")));
        panel.add(daily);
        panel.add(new JLabel(Resource.getString("LABEL_ASUP_SCHEDULE_WEEKLY")));
        panel.add(weekly);
        setContentPanel(new ContentPanel(panel, false));
        addDialogPanelListener(this);
    }

    /**
     * Keeps the times when the panel is closed with OK.
     */
    @Override
    public void panelClosed(DialogPanelEvent event)
    {
        if (OK_LABEL.equals(getResponse()))
        {
            ASUPScheduleDataManager.getInstance().setSchedule(getMinutes(m_DailyTime),
                m_WeeklyDay.getSelectedIndex() + Calendar.SUNDAY, getMinutes(m_WeeklyTime));
        }
    }

    /**
     * @param minutes The time shown, in minutes after midnight.
     * @return a spinner of hours and minutes.
     */
    private static JSpinner createTimeSpinner(int minutes)
    {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, minutes / 60);
        time.set(Calendar.MINUTE, minutes % 60);
        JSpinner spinner = new JSpinner(new SpinnerDateModel(time.getTime(), null, null, Calendar.MINUTE));
        spinner.setEditor(new JSpinner.DateEditor(spinner, Resource.getString("ASUP_SCHEDULE_TIME_FORMAT")));
        return spinner;
    }

    /**
     * @return the time of the spinner, in minutes after midnight.
     */
    private static int getMinutes(JSpinner spinner)
    {
        Calendar time = Calendar.getInstance();
        time.setTime((Date) spinner.getValue());
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }
} // End class AutoSupportSchedulePanel
