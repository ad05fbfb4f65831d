package zaltevo.dmv.internal;

import java.net.InetAddress;

/**
 * The network address of a controller with its place in the array: tray and
 * slot (1 controller A, 2 controller B).
 */
public class SANicAndLocationInfo
{
    private final InetAddress m_NicIp;
    private final String m_HostName;
    private final int m_Tray;
    private final int m_Slot;

    public SANicAndLocationInfo(InetAddress nicIp, String hostName, int tray, int slot)
    {
        m_NicIp = nicIp;
        m_HostName = hostName;
        m_Tray = tray;
        m_Slot = slot;
    }

    public InetAddress getNicIp()
    {
        return m_NicIp;
    }

    public String getHostName()
    {
        return m_HostName;
    }

    public int getTray()
    {
        return m_Tray;
    }

    public int getSlot()
    {
        return m_Slot;
    }
} // End class SANicAndLocationInfo
