/*
 * Stand-in for an old generation's management library (10.83): what its
 * storage array facade tells of an array (<prefix>sam.jal.StorageArrayInfo).
 */
package zaltevo.v1083api14.sam.jal;

import zaltevo.v1086api28.symbol.Convert;

/**
 * The label and firmware of an array as read.
 */
public class StorageArrayInfo
{
    private final String m_UserAssignedLabel;
    private final byte[] m_FwVersion;

    public StorageArrayInfo(String userAssignedLabel, byte[] fwVersion)
    {
        m_UserAssignedLabel = userAssignedLabel;
        m_FwVersion = fwVersion;
    }

    public String getUserAssignedLabel()
    {
        return m_UserAssignedLabel;
    }

    /**
     * @return the controller firmware version, for example "06.60.08.00".
     */
    public String getFwVersionString()
    {
        return Convert.toVersionString(m_FwVersion);
    }

    /**
     * @return the controller firmware version, one byte per part.
     */
    public byte[] getFwVersion()
    {
        return m_FwVersion;
    }
} // End class StorageArrayInfo
