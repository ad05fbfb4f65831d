package zaltevo.fwutility;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.DeviceCoupler;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.symbol.Convert;
import zaltevo.v1086api28.symbol.SAData;

import java.beans.PropertyChangeEvent;
import java.util.logging.Level;

/**
 * One managed array in the firmware utility's table: the array, its coupler
 * and its firmware upgrade status.
 */
public class ArrayTableRow
{
    private final SADeviceNode m_Array;
    private volatile CFWDeviceCouplerInterfaceV2 m_Coupler;
    private volatile CFWUpgradeStatus m_Status = new CFWUpgradeStatus(CFWUpgradeStatus.STATUS_UNKNOWN);

    /**
     * @param array The managed array.
     */
    ArrayTableRow(SADeviceNode array)
    {
        m_Array = array;
    }

    /**
     * @return the upgrade status of the array.
     */
    CFWUpgradeStatus getCFWUpgradeStatus()
    {
        return m_Status;
    }

    /**
     * @return the array of the row.
     */
    SADeviceNode getArray()
    {
        return m_Array;
    }

    /**
     * @return the coupler the last refresh found, or null when the array has
     *         none that handles firmware.
     */
    CFWDeviceCouplerInterfaceV2 getCoupler()
    {
        return m_Coupler;
    }

    /**
     * @return the controller firmware version as last read, or an empty text.
     */
    String getFirmwareVersion()
    {
        SAData data = m_Array.getSAData();
        return (data == null) ? "" : Convert.toVersionString(data.getFwVersion());
    }

    /**
     * Shows the row as refreshing until the next refresh ends.
     */
    void setRefreshing()
    {
        m_Status = new CFWUpgradeStatus(CFWUpgradeStatus.STATUS_REFRESHING);
    }

    /**
     * Reads the array again and checks whether its firmware can be upgraded;
     * it talks to the array, so it runs off the event thread.
     */
    void refresh()
    {
        m_Array.getNodeProvider().refreshArray(m_Array);
        CFWDeviceCouplerInterfaceV2 coupler = null;
        String problem = null;
        if (m_Array.getStatus() == 4)
        {
            problem = "ArrayIsUnresponsive";
        }
        else if (m_Array.isUnsupportedArray())
        {
            problem = "InvalidFirmwareVersion";
        }
        else
        {
            try
            {
                DeviceCoupler deviceCoupler = m_Array.getDeviceCoupler(false);
                if (deviceCoupler instanceof CFWDeviceCouplerInterfaceV2)
                {
                    coupler = (CFWDeviceCouplerInterfaceV2) deviceCoupler;
                }
                else
                {
                    problem = "InvalidControllerModel";
                }
            }
            catch (Exception e)
            {
                Trace.println(79, Level.WARNING, "No coupler for {0}: {1}", m_Array.getName(), e);
                problem = "ErrorOccurred";
            }
        }
        CFWUpgradeStatus status = new CFWUpgradeStatus(coupler);
        if (problem != null)
        {
            status.addStatusDetail(new PropertyChangeEvent(m_Array, problem, null, null));
        }
        else if (m_Array.getStatus() == 2)
        {
            status.addStatusDetail(new PropertyChangeEvent(m_Array, "AllConditionsOK-NeedsAttention", null, null));
        }
        else
        {
            status.setStatus(CFWUpgradeStatus.STATUS_UPGRADEABLE_OPTIMAL);
        }
        m_Array.setFirmwareStagedForDevice(status.getStatus() == CFWUpgradeStatus.STATUS_FIRMWARE_PENDING);
        m_Coupler = coupler;
        m_Status = status;
    }
} // End class ArrayTableRow
