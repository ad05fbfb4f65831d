package zaltevo.dmv;

import zaltevo.v1086api28.shared.BackgroundTask;

import java.util.Hashtable;

/**
 * Sends the test trap of the SNMP tab, away from the event thread, and tells
 * the completion object how it went.
 */
public class SNMPTestNotifyThread extends BackgroundTask
{
    private final String m_TrapDestination;
    private final Hashtable m_Contents;
    private final AlertManager m_AlertManager;

    /**
     * @param trapDestination        The receiver, "host" or "host:port".
     * @param contents               The community and the variables of the trap.
     * @param snmpTestNotifyComplete Told how the sending ended.
     * @param alertManager           The alert manager that builds and sends the trap.
     */
    public SNMPTestNotifyThread(String trapDestination, Hashtable contents,
                                SNMPTestNotifyComplete snmpTestNotifyComplete, AlertManager alertManager)
    {
        super(snmpTestNotifyComplete);
        setName("SNMP test trap");
        m_TrapDestination = trapDestination;
        m_Contents = new Hashtable(contents);
        m_AlertManager = alertManager;
    }

    @Override
    public void performOp() throws Exception
    {
        m_AlertManager.sendTrap(m_TrapDestination, m_Contents);
    }
} // End class SNMPTestNotifyThread
