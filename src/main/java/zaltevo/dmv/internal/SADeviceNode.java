package zaltevo.dmv.internal;

import zaltevo.dmv.unsupported.UnsupportedSADeviceCoupler;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.DeviceCouplerCreationException;
import zaltevo.shared.LinkPath;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.symbol.AccessibleController;
import zaltevo.v1086api28.symbol.ControllerRef;
import zaltevo.v1086api28.symbol.SAData;
import zaltevo.v1086api28.symbol.UnicodeTranslator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A storage array: its identity (the world-wide name), its controllers, the
 * management paths gathered from its edges, and its status as last read.
 */
public class SADeviceNode extends DomainNode
{
    private static final long serialVersionUID = 2086042810736263384L;

    /** The tray id of the virtual controller of a storage complex. */
    private static final int VIRTUAL_CONTROLLER_TRAY_ID = -200;

    protected ControllerInfo[] m_Controllers = new ControllerInfo[0];
    protected SALinkPathImpl[] m_LinkPathList = new SALinkPathImpl[0];

    private final byte[] m_WorldWideName;
    private String m_ManagementClassName;
    private boolean m_ASUPSupportCapable;
    private int m_Status = 0;
    private transient SAData m_SAData;
    private transient boolean m_StatusRead;

    /**
     * @param nodeProvider The node provider.
     * @param saController The array data and the controller it was read through.
     */
    public SADeviceNode(NodeProvider nodeProvider, SAandControllerInfo saController)
    {
        super(nodeProvider, UnicodeTranslator.getString(saController.getSAData().getStorageArrayLabel().getValue()));
        m_WorldWideName = saController.getSAData().getSaId().getWorldWideName();
        takeSAData(saController.getSAData());
    }

    @Override
    public int getNodeType()
    {
        return 2;
    }

    @Override
    protected String getNodeKey()
    {
        return "SA:" + getWorldWideName();
    }

    @Override
    public String getWorldWideName()
    {
        return BytesToHexString.getHexString(m_WorldWideName);
    }

    @Override
    public int getStatus()
    {
        return m_Status;
    }

    /**
     * @return the array data as last read, or null when it was not read since
     *         the node was loaded.
     */
    public SAData getSAData()
    {
        return m_SAData;
    }

    @Override
    public boolean isManageable()
    {
        return true;
    }

    // ---- States shown by the management window ----
    /** Whether firmware waits on the array for activation, as last read by the firmware tools. */
    private transient boolean m_FirmwareStaged;

    /**
     * @return whether firmware was staged on the array and not yet activated, as the firmware
     *         tools last read it (setFirmwareStagedForDevice).
     */
    public boolean isFirmwareStagedForDevice()
    {
        return m_FirmwareStaged;
    }

    /**
     * Keeps what the firmware tools read of the array's staged firmware.
     */
    public void setFirmwareStagedForDevice(boolean staged)
    {
        m_FirmwareStaged = staged;
    }

    /**
     * @return whether the array's audible alarm sounds. The array data carries no alarm state, so
     *         no array is known to sound its alarm.
     */
    public boolean isAlarmSounding()
    {
        return false;
    }

    /**
     * @return whether the array, as last read, names another client as the one allowed to manage it.
     */
    public boolean isArrayUnmanageable()
    {
        return m_SAData != null
            && !zaltevo.dmv.util.DmvUtilities.isArrayDiscoveryManageable(m_SAData,
                Resource.getString("CUSTOMIZED_APOLLO_CLIENT"));
    }
    /**
     * @return whether the management window of the array's library is showing.
     */
    @Override
    public boolean isManagementAppRunning()
    {
        DeviceCoupler coupler = m_DeviceCoupler;
        return coupler != null && coupler.isManagementWindowShowing();
    }

    /**
     * Shows the management window of the array's library, loading the library first.
     *
     * @exception NodeProviderException 3 when the library cannot be loaded or shows no window.
     */
    @Override
    public void invokeManagementApp() throws NodeProviderException
    {
        try
        {
            getDeviceCoupler(false).showManagementWindow();
        }
        catch (Exception e)
        {
            Trace.println(19, Level.WARNING, "The management window of {0} cannot be shown: {1}", getName(), e);
            throw new NodeProviderException(3);
        }
    }
    // ---- End states shown by the management window ----

    /**
     * @return whether the array is of a generation this client manages only
     *         through the unsupported-array coupler.
     */
    @Override
    public boolean isUnsupportedArray()
    {
        String className = m_ManagementClassName;
        return className != null && className.lastIndexOf('.') > 0
            && Resource.getString("UNSUPPORTED_ARRAY_CUTOFF_MANAGEMENT_CLASS_NAME")
                .compareTo(className.substring(0, className.lastIndexOf('.'))) >= 0;
    }

    /**
     * @return the paths to the array, the same objects its edges hold.
     */
    public SALinkPathImpl[] getLinkPathList()
    {
        updateLinkPathList();
        return m_LinkPathList;
    }

    /**
     * Gathers the paths of the out-edges.
     */
    protected void updateLinkPathList()
    {
        Vector<SALinkPathImpl> paths = new Vector<SALinkPathImpl>();
        for (Edge edge : getConnectivity().getOutEdges())
        {
            for (LinkPath path : edge.getLinkPath())
            {
                if (path instanceof SALinkPathImpl && !paths.contains(path))
                {
                    paths.add((SALinkPathImpl) path);
                }
            }
        }
        m_LinkPathList = paths.toArray(new SALinkPathImpl[paths.size()]);
    }

    /**
     * Called when an edge is added to or removed from the node.
     */
    void edgeChanged(boolean added)
    {
        updateLinkPathList();
    }

    /**
     * @return the controller with the reference, or null.
     */
    public ControllerInfo refToController(ControllerRef controllerReference)
    {
        for (ControllerInfo controller : m_Controllers)
        {
            if (controller.equals(controllerReference))
            {
                return controller;
            }
        }
        return null;
    }

    /**
     * @return an SANicAndLocationInfo for each direct path to a controller.
     */
    @Override
    public Object[] getNodeInfo()
    {
        Vector<SANicAndLocationInfo> nics = new Vector<SANicAndLocationInfo>();
        for (SALinkPathImpl path : getLinkPathList())
        {
            if (!path.isServerLink())
            {
                ControllerInfo controller = refToController(path.getControllerRefObj());
                nics.add(new SANicAndLocationInfo(path.getIPAddress(), path.getHostName(),
                    controller == null ? -1 : controller.getTrayId(), controller == null ? 0 : controller.getSlot()));
            }
        }
        return nics.toArray(new SANicAndLocationInfo[nics.size()]);
    }

    /**
     * @return the addresses of the hosts whose agents manage the array.
     */
    public InetAddress[] getServerIPs()
    {
        Vector<InetAddress> addresses = new Vector<InetAddress>();
        for (DomainNode parent : getDirectParentNodes())
        {
            if (parent instanceof ServerNode)
            {
                for (Object address : parent.getNodeInfo())
                {
                    addresses.add((InetAddress) address);
                }
            }
        }
        return addresses.toArray(new InetAddress[addresses.size()]);
    }

    /**
     * @return whether the array is managed directly through fewer controllers
     *         than it has.
     */
    public boolean hasIncompletePath()
    {
        Vector<String> managedControllers = new Vector<String>();
        for (SALinkPathImpl path : getLinkPathList())
        {
            if (path.isServerLink())
            {
                return false;
            }
            String controller = BytesToHexString.getHexString(path.getControllerRef());
            if (!managedControllers.contains(controller))
            {
                managedControllers.add(controller);
            }
        }
        int controllers = 0;
        for (ControllerInfo controller : m_Controllers)
        {
            if (controller.getTrayId() != VIRTUAL_CONTROLLER_TRAY_ID)
            {
                controllers++;
            }
        }
        return managedControllers.size() < controllers;
    }

    /**
     * @return the status of the edge to a parent: 1 connected, 2 some paths
     *         down, 3 unresponsive, 0 no such edge.
     */
    public int checkEdgeStatusTo(DomainNode parentNode)
    {
        for (Edge edge : getConnectivity().getOutEdges())
        {
            if (parentNode.equals(edge.getToNode()))
            {
                int status = edge.getEdgeStatus();
                return status == 0 ? 1 : (status == 4 ? 3 : 2);
            }
        }
        return 0;
    }

    /**
     * Takes the array data read from a controller; null means no data could be
     * read, and the array is unresponsive once none of its edges is up.
     */
    public void updateNodeStatus(SAData saData)
    {
        int oldStatus = m_Status;
        if (saData != null)
        {
            takeSAData(saData);
            m_StatusRead = true;
        }
        else
        {
            boolean reachable = false;
            for (Edge edge : getConnectivity().getOutEdges())
            {
                reachable |= edge.getEdgeStatus() != 4;
            }
            if (!reachable)
            {
                m_Status = 4;
            }
        }
        if (oldStatus != m_Status && getNodeProvider() != null)
        {
            getNodeProvider().fireNodeStateChangeEvent(new NodeStateChangeEvent(this, 5, oldStatus));
        }
    }

    /**
     * Reads the status of the array over its paths now.
     *
     * @return the status; 4 when no path answered.
     */
    public int queryCurrentStatus()
    {
        m_StatusRead = false;
        getNodeProvider().refreshArray(this);
        if (!m_StatusRead && m_Status != 4)
        {
            int oldStatus = m_Status;
            m_Status = 4;
            getNodeProvider().fireNodeStateChangeEvent(new NodeStateChangeEvent(this, 5, oldStatus));
        }
        return m_Status;
    }

    // AutoSupport: the support bundle and the AutoSupport capability of the array.

    /** The array attribute of an array that can take part in AutoSupport. */
    private static final String ASUP_CAPABLE_ATTRIBUTE = "asupCapable";

    /** The script whose report a support bundle holds. */
    private static final String SUPPORT_BUNDLE_SCRIPT = "show storageArray profile;";

    /** The name of the report in a support bundle. */
    private static final String SUPPORT_BUNDLE_ENTRY = "storageArrayProfile.txt";

    /**
     * Writes a support bundle of the array: a zip file holding what the array's script engine
     * reports for the profile script.
     *
     * @param bundleFile The zip file to write.
     * @return 0 when the bundle was written, -1 when the array could not report.
     */
    public int createSupportBundle(File bundleFile)
    {
        StringWriter report = new StringWriter();
        try (BufferedWriter writer = new BufferedWriter(report))
        {
            getScriptEngine(new BufferedReader(new StringReader(SUPPORT_BUNDLE_SCRIPT)), writer, true, false).execute(false);
            writer.flush();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundleFile)))
            {
                zip.putNextEntry(new ZipEntry(SUPPORT_BUNDLE_ENTRY));
                zip.write(report.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return 0;
        }
        catch (Exception e)
        {
            Trace.println(111, Level.SEVERE, "No support bundle of {0}: {1}", getName(), e.toString());
            return -1;
        }
    }

    /**
     * @return whether the array can take part in AutoSupport: its data, as last read by any
     *         program, carries the AutoSupport attribute.
     */
    public boolean isASUPSupportCapable()
    {
        return m_ASUPSupportCapable;
    }

    /**
     * Takes the state of a newer copy: the data read again, or the name and
     * settings stored by another program.
     */
    @Override
    public void updateStates(DomainNode newNode)
    {
        super.updateStates(newNode);
        SADeviceNode newDevice = (SADeviceNode) newNode;
        if (newDevice.m_SAData != null)
        {
            takeSAData(newDevice.m_SAData);
        }
    }

    private void takeSAData(SAData saData)
    {
        m_SAData = saData;
        setName(UnicodeTranslator.getString(saData.getStorageArrayLabel().getValue()));
        m_ManagementClassName = saData.getManagementClassName();
        m_ASUPSupportCapable = false;
        for (Object attribute : saData.getArrayAttributes())
        {
            m_ASUPSupportCapable |= ASUP_CAPABLE_ATTRIBUTE.equals(String.valueOf(attribute));
        }
        m_Status = saData.getNeedsAttention() ? 2 : 3;
        AccessibleController[] controllers = saData.getControllers();
        m_Controllers = new ControllerInfo[controllers.length];
        for (int i = 0; i < controllers.length; i++)
        {
            m_Controllers[i] = new ControllerInfo(controllers[i].getTrayId(), controllers[i].getSlot(),
                controllers[i].getThisController(), true);
        }
    }

    /** The coupler of the array's management library, once loaded (see getDeviceCoupler). */
    private transient DeviceCoupler m_DeviceCoupler;

    /** The management class the coupler held was loaded for. */
    private transient String m_CouplerManagementClassName;

    /**
     * Gives the coupler of the management class the array names, loading it
     * when none is held or the array names another class now. A class whose
     * package sorts at or below the cutoff (isUnsupportedArray) gets the
     * unsupported-array coupler, told the array's class name. A new coupler is
     * initialized with the node's paths and its services are connected to the
     * node provider's broker; the coupler it replaces is shut down.
     *
     * @param reload true to read the array again first, so that a class the
     *               array names after a firmware download is loaded.
     * @exception ClassNotFoundException when the management class is not on
     *            the class path.
     * @exception DeviceCouplerCreationException when the class is no coupler,
     *            or the coupler cannot reach the array.
     */
    public synchronized DeviceCoupler getDeviceCoupler(boolean reload)
        throws ClassNotFoundException, DeviceCouplerCreationException
    {
        if (reload)
        {
            getNodeProvider().refreshArray(this);
        }
        if ((m_DeviceCoupler != null) && !Objects.equals(m_CouplerManagementClassName, m_ManagementClassName))
        {
            m_DeviceCoupler.shutdown();
            m_DeviceCoupler = null;
        }
        if (m_DeviceCoupler == null)
        {
            DeviceCoupler coupler;
            if (isUnsupportedArray())
            {
                UnsupportedSADeviceCoupler unsupportedCoupler = new UnsupportedSADeviceCoupler();
                unsupportedCoupler.setManagementClassName(m_ManagementClassName);
                coupler = unsupportedCoupler;
            }
            else
            {
                Class<?> couplerClass = Class.forName(String.valueOf(m_ManagementClassName));
                try
                {
                    coupler = (DeviceCoupler) couplerClass.getDeclaredConstructor().newInstance();
                }
                catch (ReflectiveOperationException | ClassCastException e)
                {
                    throw new DeviceCouplerCreationException(MessageFormat.format(
                        Resource.getString("COUPLER_LOAD_ERROR"), m_ManagementClassName, getName()), e);
                }
            }
            Trace.println(19, Level.INFO, "Loading the coupler {0} for {1}.", coupler.getClass().getName(), getName());
            coupler.initialization(getLinkPathList());
            getNodeProvider().getServiceBroker().connectCouplerServices(coupler);
            m_DeviceCoupler = coupler;
            m_CouplerManagementClassName = m_ManagementClassName;
        }
        return m_DeviceCoupler;
    }

    /**
     * @param reader        The script.
     * @param writer        Where its output goes.
     * @param stopOnError   true to end the script at its first failed statement.
     * @param reloadCoupler true to read the array again and load the coupler
     *                      of the class it names now (see getDeviceCoupler).
     * @return a script engine of the array's coupler.
     */
    public ScriptEngineControl getScriptEngine(BufferedReader reader, BufferedWriter writer, boolean stopOnError,
        boolean reloadCoupler) throws ClassNotFoundException, DeviceCouplerCreationException
    {
        ScriptEngineControl engine = getDeviceCoupler(reloadCoupler).createCLIScriptEngine(reader, writer);
        engine.setStopOnError(stopOnError);
        return engine;
    }
} // End class SADeviceNode
