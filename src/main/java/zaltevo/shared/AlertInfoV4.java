package zaltevo.shared;

/**
 * Alert information: the priorities an alert can have.
 */
public class AlertInfoV4
{
    /**
     * The priority of an alert, from the most urgent to the least. EMERGENCY
     * to WARNING are actionable, NOTICE and INFO are not.
     */
    public enum AlertPriority
    {
        EMERGENCY, ALERT, CRITICAL, ERROR, WARNING, NOTICE, INFO
    }
} // End class AlertInfoV4
