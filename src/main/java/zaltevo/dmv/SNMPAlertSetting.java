package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;

import java.text.MessageFormat;

/**
 * An SNMP trap destination of alerts.
 */
public class SNMPAlertSetting extends AlertSetting
{
    private static final long serialVersionUID = 2086042810736263393L;

    private final SNMPDestination m_Destination;

    /**
     * @param snmpCommunityName The community name.
     * @param trapAddress       The trap destination, "host" or "host:port".
     */
    public SNMPAlertSetting(String snmpCommunityName, String trapAddress)
    {
        this(new SNMPDestination(snmpCommunityName, trapAddress));
    }

    public SNMPAlertSetting(SNMPDestination destination)
    {
        m_Destination = destination;
    }

    @Override
    public int getType()
    {
        return SNMP_TYPE;
    }

    /**
     * @return the SNMPDestination.
     */
    @Override
    public Object getDestination()
    {
        return m_Destination;
    }

    @Override
    public String getDestinationDisplay()
    {
        return MessageFormat.format(Resource.getString("SNMP_ALERT_DESTINATION_DISPLAY"),
            m_Destination.getCommunity(), m_Destination.getTrapDestination());
    }
} // End class SNMPAlertSetting
