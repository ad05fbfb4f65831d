package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;

import java.text.MessageFormat;

/**
 * An e-mail destination of alerts: the address, the information to include
 * (100 the event only, 101 the event and the array profile, 102 the event and
 * the support data) and the notification frequency in hours (0 every event;
 * N the profile or support data at most once in N hours, the event alone
 * in between; -1 not chosen yet, taken as 0). The original values are the
 * ones last saved, to which an edit can go back.
 */
public class SMTPAlertSetting extends AlertSetting
{
    private static final long serialVersionUID = 2086042810736263391L;

    /** The notification frequencies a user can choose, in hours. */
    private static final int[] SUPPORTED_FREQUENCIES = {0, 2, 4, 8, 12, 24};

    private String m_EmailAddress;
    private int m_InformationToInclude;
    private int m_NotificationFrequency;
    private int m_OriginalInformationToInclude;
    private int m_OriginalNotificationFrequency;

    /**
     * A destination that gets the event only, on every event.
     */
    public SMTPAlertSetting(String emailAddress)
    {
        this(emailAddress, 100, 0);
    }

    /**
     * @param toAddress The e-mail address.
     * @param include   100, 101 or 102.
     * @param frequency The notification frequency in hours.
     */
    public SMTPAlertSetting(String toAddress, int include, int frequency)
    {
        m_EmailAddress = toAddress;
        m_InformationToInclude = include;
        m_NotificationFrequency = frequency;
        setOriginalInfoFreqValues();
    }

    @Override
    public int getType()
    {
        return SMTP_TYPE;
    }

    /**
     * @return the e-mail address.
     */
    @Override
    public Object getDestination()
    {
        return m_EmailAddress;
    }

    @Override
    public String getDestinationDisplay()
    {
        return MessageFormat.format(Resource.getString("EMAIL_ALERT_DESTINATION_DISPLAY"), m_EmailAddress,
            getInformationToIncludeStringFor(Integer.valueOf(m_InformationToInclude)),
            getNotificationFrequencyStringFor(Integer.valueOf(m_NotificationFrequency)));
    }

    public void setEmailAddress(Object aValue)
    {
        m_EmailAddress = aValue == null ? null : aValue.toString();
    }

    public int getInformationToInclude()
    {
        return m_InformationToInclude;
    }

    public void setInformationToInclude(int includeValue)
    {
        m_InformationToInclude = includeValue;
    }

    public int getNotificationFrequency()
    {
        return m_NotificationFrequency;
    }

    public void setNotificationFrequency(int value)
    {
        m_NotificationFrequency = value;
    }

    public int getOriginalInformationToInclude()
    {
        return m_OriginalInformationToInclude;
    }

    public int getOriginalNotificationFrequency()
    {
        return m_OriginalNotificationFrequency;
    }

    /**
     * Takes the current values as the original ones.
     */
    public void setOriginalInfoFreqValues()
    {
        m_OriginalInformationToInclude = m_InformationToInclude;
        m_OriginalNotificationFrequency = m_NotificationFrequency;
    }

    /**
     * @return the text of an information-to-include value (100, 101, 102).
     */
    public static String getInformationToIncludeStringFor(Integer value)
    {
        return Resource.getString("EMAIL_INCLUDE_" + value);
    }

    /**
     * @return the text of a notification frequency: every event, a number of
     *         hours, or the prompt to choose one (-1).
     */
    public static String getNotificationFrequencyStringFor(Integer value)
    {
        if (value.intValue() <= 0)
        {
            return Resource.getString(value.intValue() == 0 ? "EMAIL_FREQUENCY_EVERY_EVENT" : "EMAIL_FREQUENCY_CHOOSE");
        }
        return MessageFormat.format(Resource.getString("EMAIL_FREQUENCY_HOURS"), value);
    }

    /**
     * @return whether the number of hours is one a user can choose.
     */
    public static boolean isNotificationFrequencyValueSupported(int frequencyInHours)
    {
        for (int supported : SUPPORTED_FREQUENCIES)
        {
            if (supported == frequencyInHours)
            {
                return true;
            }
        }
        return false;
    }
} // End class SMTPAlertSetting
