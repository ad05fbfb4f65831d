package zaltevo.dmv.internal;

/**
 * An array that is managed through fewer paths than it has controllers.
 */
public class SAPathInfo
{
    private final SADeviceNode m_DeviceNode;

    public SAPathInfo(SADeviceNode deviceNode)
    {
        m_DeviceNode = deviceNode;
    }

    public SADeviceNode getDeviceNode()
    {
        return m_DeviceNode;
    }
} // End class SAPathInfo
