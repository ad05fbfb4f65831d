package zaltevo.dmv.internal;

import java.io.Serializable;

/**
 * A destination that alerts of a node are sent to. Two settings of the same
 * type with the same destination are equivalent: a node holds at most one of
 * them.
 */
public abstract class AlertSetting implements Serializable
{
    private static final long serialVersionUID = 2086042810736263390L;

    /** The type of an e-mail destination. */
    public static final int SMTP_TYPE = 0;

    /** The type of an SNMP trap destination. */
    public static final int SNMP_TYPE = 1;

    /**
     * @return SMTP_TYPE or SNMP_TYPE.
     */
    public abstract int getType();

    /**
     * @return the destination: the e-mail address (a String) or the
     *         SNMPDestination.
     */
    public abstract Object getDestination();

    /**
     * @return the destination as shown to the user.
     */
    public abstract String getDestinationDisplay();

    /**
     * Settings are equal when they are of one type and go to the same
     * destination; e-mail addresses are compared without case.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof AlertSetting) || ((AlertSetting) other).getType() != getType())
        {
            return false;
        }
        Object destination = getDestination();
        Object otherDestination = ((AlertSetting) other).getDestination();
        if (destination instanceof String && otherDestination instanceof String)
        {
            return ((String) destination).equalsIgnoreCase((String) otherDestination);
        }
        return destination != null && destination.equals(otherDestination);
    }

    @Override
    public int hashCode()
    {
        Object destination = getDestination();
        return getType() * 31 + (destination instanceof String
            ? ((String) destination).toLowerCase().hashCode() : (destination == null ? 0 : destination.hashCode()));
    }
} // End class AlertSetting
