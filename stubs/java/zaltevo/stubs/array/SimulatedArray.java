/*
 * Stand-in for a storage array: the state of one array (label, world wide
 * name, controllers, firmware, status, passwords) that the array stand-in
 * StorageArraySimulator serves and changes.
 */
package zaltevo.stubs.array;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import zaltevo.v1086api28.symbol.AccessibleController;
import zaltevo.v1086api28.symbol.Convert;
import zaltevo.v1086api28.symbol.ControllerRef;
import zaltevo.v1086api28.symbol.SAData;
import zaltevo.v1086api28.symbol.SAIdentifier;
import zaltevo.v1086api28.symbol.UnicodeTranslator;
import zaltevo.v1086api28.symbol.UserLabel;

/**
 * One simulated array. Controllers are numbered from slot 1; a controller's
 * reference token is the world wide name followed by its slot number.
 */
public class SimulatedArray
{
    private final String m_Id;
    private final byte[] m_WorldWideName;
    private final List<InetAddress> m_Addresses;
    private final int m_ControllerCount;
    private String m_Label;
    private String m_ManagementClassName;
    private byte[] m_FwVersion;
    private byte[] m_AppVersion;
    private boolean m_NeedsAttention;
    private String m_AdminPassword;
    private String m_MonitorPassword;
    private byte[] m_StagedFirmware;
    private String m_StagedManagementClassName;
    private String[] m_Attributes;
    private int m_LocateCount = 0;

    /**
     * @param id              The name of the array in the configuration.
     * @param worldWideName   The array's world wide name.
     * @param addresses       The address of each controller, in slot order (may be empty).
     * @param controllerCount The number of controllers (at least the number of addresses).
     */
    public SimulatedArray(String id, byte[] worldWideName, List<InetAddress> addresses, int controllerCount)
    {
        m_Id = id;
        m_WorldWideName = worldWideName;
        m_Addresses = new ArrayList<InetAddress>(addresses);
        m_ControllerCount = Math.max(controllerCount, addresses.size());
    }

    public String getId()
    {
        return m_Id;
    }

    public byte[] getWorldWideName()
    {
        return m_WorldWideName;
    }

    /**
     * @return the controller addresses, in slot order.
     */
    public List<InetAddress> getAddresses()
    {
        return m_Addresses;
    }

    public int getControllerCount()
    {
        return m_ControllerCount;
    }

    /**
     * @return the reference token of the controller in the slot (1, 2, ...).
     */
    public byte[] getRefToken(int slot)
    {
        byte[] token = Arrays.copyOf(m_WorldWideName, m_WorldWideName.length + 1);
        token[m_WorldWideName.length] = (byte) slot;
        return token;
    }

    /**
     * @return the discovery entry of the controller in the slot.
     */
    public AccessibleController getController(int slot)
    {
        AccessibleController controller = new AccessibleController();
        SAIdentifier saId = new SAIdentifier();
        saId.setWorldWideName(m_WorldWideName);
        ControllerRef ref = new ControllerRef();
        ref.setRefToken(getRefToken(slot));
        controller.setSaId(saId);
        controller.setThisController(ref);
        controller.setTrayId(0);
        controller.setSlot(slot);
        return controller;
    }

    /**
     * @return what the array tells about itself now.
     */
    public synchronized SAData getSAData()
    {
        SAData data = new SAData();
        SAIdentifier saId = new SAIdentifier();
        saId.setWorldWideName(m_WorldWideName);
        UserLabel label = new UserLabel();
        label.setValue(UnicodeTranslator.getBytes(m_Label));
        data.setSaId(saId);
        data.setStorageArrayLabel(label);
        data.setManagementClassName(m_ManagementClassName);
        data.setFwVersion(m_FwVersion);
        data.setAppVersion(m_AppVersion);
        data.setNeedsAttention(m_NeedsAttention);
        data.setArrayAttributes(m_Attributes);
        AccessibleController[] controllers = new AccessibleController[getControllerCount()];
        for (int i = 0; i < controllers.length; i++)
        {
            controllers[i] = getController(i + 1);
        }
        data.setControllers(controllers);
        return data;
    }

    public synchronized String getLabel()
    {
        return m_Label;
    }

    public synchronized void setLabel(String label)
    {
        m_Label = label;
    }

    public synchronized String getManagementClassName()
    {
        return m_ManagementClassName;
    }

    public synchronized void setManagementClassName(String managementClassName)
    {
        m_ManagementClassName = managementClassName;
    }

    public synchronized byte[] getFwVersion()
    {
        return m_FwVersion;
    }

    public synchronized void setFwVersion(byte[] fwVersion)
    {
        m_FwVersion = fwVersion;
    }

    public synchronized void setAppVersion(byte[] appVersion)
    {
        m_AppVersion = appVersion;
    }

    public synchronized boolean getNeedsAttention()
    {
        return m_NeedsAttention;
    }

    public synchronized void setNeedsAttention(boolean needsAttention)
    {
        m_NeedsAttention = needsAttention;
    }

    public synchronized void setPasswords(String adminPassword, String monitorPassword)
    {
        m_AdminPassword = adminPassword;
        m_MonitorPassword = monitorPassword;
    }

    public synchronized void setAttributes(String[] attributes)
    {
        m_Attributes = attributes;
    }

    /**
     * @return true when the password is that of the kind, or no password of
     *         the kind is set.
     */
    public synchronized boolean isPasswordValid(int kind, String password)
    {
        String expected = (kind == StandInProcedures.PASSWORD_ADMIN) ? m_AdminPassword : m_MonitorPassword;
        return (expected == null) || expected.isEmpty() || expected.equals(password);
    }

    /**
     * @return the staged firmware version, or null.
     */
    public synchronized byte[] getStagedFirmware()
    {
        return m_StagedFirmware;
    }

    /**
     * Stages a firmware version and the management class it brings (null: unchanged).
     */
    public synchronized void setStagedFirmware(byte[] version, String managementClassName)
    {
        m_StagedFirmware = version;
        m_StagedManagementClassName = managementClassName;
    }

    /**
     * Makes the staged firmware current.
     *
     * @return false when nothing is staged.
     */
    public synchronized boolean activateFirmware()
    {
        if (m_StagedFirmware == null)
        {
            return false;
        }
        m_FwVersion = m_StagedFirmware;
        m_AppVersion = m_StagedFirmware;
        if ((m_StagedManagementClassName != null) && !m_StagedManagementClassName.isEmpty())
        {
            m_ManagementClassName = m_StagedManagementClassName;
        }
        m_StagedFirmware = null;
        m_StagedManagementClassName = null;
        return true;
    }

    public synchronized int getLocateCount()
    {
        return m_LocateCount;
    }

    public synchronized void locate()
    {
        m_LocateCount++;
    }

    @Override
    public synchronized String toString()
    {
        return m_Id + ": label=" + m_Label + " status=" + (m_NeedsAttention ? "attention" : "optimal")
            + " firmware=" + Convert.toVersionString(m_FwVersion) + " class=" + m_ManagementClassName
            + " staged=" + ((m_StagedFirmware == null) ? "none" : Convert.toVersionString(m_StagedFirmware))
            + " located=" + m_LocateCount + " controllers=" + m_ControllerCount + " addresses="
            + m_Addresses.stream().map(InetAddress::getHostAddress).collect(Collectors.joining(","));
    }
} // End class SimulatedArray
