package zaltevo.dmv;

import java.io.Serializable;

/**
 * Where SNMP traps go: a community name and a trap destination, "host" or
 * "host:port" (port 162 when none is given).
 */
public class SNMPDestination implements Serializable
{
    private static final long serialVersionUID = 2086042810736263392L;

    private final String m_CommunityName;
    private final String m_TrapDestination;

    public SNMPDestination(String communityName, String trapDest)
    {
        m_CommunityName = communityName;
        m_TrapDestination = trapDest;
    }

    public String getCommunity()
    {
        return m_CommunityName;
    }

    public String getTrapDestination()
    {
        return m_TrapDestination;
    }

    /**
     * Destinations are equal when community and destination are; host names
     * are compared without case.
     */
    @Override
    public boolean equals(Object other)
    {
        return other instanceof SNMPDestination
            && String.valueOf(m_CommunityName).equals(String.valueOf(((SNMPDestination) other).m_CommunityName))
            && String.valueOf(m_TrapDestination).equalsIgnoreCase(String.valueOf(((SNMPDestination) other).m_TrapDestination));
    }

    @Override
    public int hashCode()
    {
        return String.valueOf(m_CommunityName).hashCode() * 31 + String.valueOf(m_TrapDestination).toLowerCase().hashCode();
    }
} // End class SNMPDestination
