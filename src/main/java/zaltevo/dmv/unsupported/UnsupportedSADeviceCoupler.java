package zaltevo.dmv.unsupported;

import zaltevo.shared.BytesToHexString;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.DeviceCouplerCreationException;
import zaltevo.shared.SALinkPath;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * The coupler of an array whose management class is of a generation this
 * client no longer manages (see the cutoff of SADeviceNode.isUnsupportedArray).
 * It reaches the array through the storage array facade of that generation's
 * library, loaded by name under the package of the array's management class,
 * and offers only the script engine that downloads new controller firmware.
 */
public class UnsupportedSADeviceCoupler implements DeviceCoupler
{
    /** The facade class of the generation's library, after the package prefix. */
    private static final String FACADE_CLASS_NAME = "sam.jal.StorageArrayFacade";

    /** The facade method that ends its connection to the array. */
    private static final String FACADE_RELEASE_METHOD_NAME = "release";

    private String m_ManagementClassName;
    private Object m_StorageArrayFacade;

    /**
     * Builds a coupler; setManagementClassName and initialization make it usable.
     */
    public UnsupportedSADeviceCoupler()
    {
    }

    /**
     * @param managementClassName The management class the array names, for
     *                            example "zaltevo.v1083api14.Manager"; its
     *                            package is that of the library to load.
     */
    public void setManagementClassName(String managementClassName)
    {
        m_ManagementClassName = managementClassName;
    }

    /**
     * Builds the library's facade of the array from the addresses of the paths
     * and the array's world wide name; the facade connects to the array.
     */
    @Override
    public void initialization(SALinkPath[] paths) throws DeviceCouplerCreationException
    {
        if ((m_ManagementClassName == null) || (paths == null) || (paths.length == 0))
        {
            throw new DeviceCouplerCreationException(MessageFormat.format(Resource.getString("COUPLER_NO_ARRAY"),
                String.valueOf(m_ManagementClassName)));
        }
        Set<InetAddress> addresses = new LinkedHashSet<InetAddress>();
        for (SALinkPath path : paths)
        {
            addresses.add(path.getIPAddress());
        }
        String facadeClassName = getClassNamePrefix() + FACADE_CLASS_NAME;
        try
        {
            m_StorageArrayFacade = Class.forName(facadeClassName).getConstructor(InetAddress[].class, byte[].class)
                .newInstance(addresses.toArray(new InetAddress[addresses.size()]), paths[0].getSAId());
        }
        catch (InvocationTargetException e)
        {
            Trace.printStackTrace(15, Level.WARNING, e.getTargetException());
            throw new DeviceCouplerCreationException(MessageFormat.format(Resource.getString("COUPLER_CONNECT_ERROR"),
                BytesToHexString.getHexString(paths[0].getSAId()), facadeClassName), e.getTargetException());
        }
        catch (ReflectiveOperationException e)
        {
            Trace.printStackTrace(15, Level.WARNING, e);
            throw new DeviceCouplerCreationException(MessageFormat.format(Resource.getString("COUPLER_LIBRARY_ERROR"),
                facadeClassName), e);
        }
        Trace.println(15, Level.INFO, "Facade {0} connected.", facadeClassName);
    }

    /**
     * @return the firmware download engine over the facade.
     * @exception IllegalStateException when the library lacks a class the
     *            engine needs.
     */
    @Override
    public ScriptEngineControl createCLIScriptEngine(BufferedReader reader, BufferedWriter writer)
    {
        try
        {
            return new UnsupportedArrayScriptEngine(m_StorageArrayFacade, reader, writer, getClassNamePrefix());
        }
        catch (Exception e)
        {
            Trace.printStackTrace(15, Level.WARNING, e);
            throw new IllegalStateException(MessageFormat.format(Resource.getString("COUPLER_LIBRARY_ERROR"),
                e.getMessage()), e);
        }
    }

    /**
     * Releases the facade's connection to the array; a failure is only traced.
     */
    @Override
    public void shutdown()
    {
        if (m_StorageArrayFacade != null)
        {
            try
            {
                m_StorageArrayFacade.getClass().getMethod(FACADE_RELEASE_METHOD_NAME).invoke(m_StorageArrayFacade);
            }
            catch (ReflectiveOperationException e)
            {
                Trace.printStackTrace(15, Level.WARNING, e);
            }
            m_StorageArrayFacade = null;
        }
    }

    /**
     * @return null: the array has one password, given to the script engine.
     */
    @Override
    public Object getService(String serviceName)
    {
        return null;
    }

    /**
     * @exception UnsupportedOperationException always: the array's generation
     *            has no management window in this client.
     */
    @Override
    public void showManagementWindow()
    {
        throw new UnsupportedOperationException(getUnsupportedOperationText());
    }

    @Override
    public boolean isManagementWindowShowing()
    {
        return false;
    }

    /**
     * @exception UnsupportedOperationException always: only the firmware
     *            download reaches an array of this generation.
     */
    @Override
    public void locate()
    {
        throw new UnsupportedOperationException(getUnsupportedOperationText());
    }

    /**
     * @return null: the staged firmware of this generation cannot be read.
     */
    @Override
    public byte[] getStagedFirmwareByteArray()
    {
        return null;
    }

    /**
     * @exception UnsupportedOperationException always: the firmware download
     *            of this generation activates the firmware at once.
     */
    @Override
    public void invalidateStagedFirmware()
    {
        throw new UnsupportedOperationException(getUnsupportedOperationText());
    }

    /**
     * @return the package of the management class with its final '.', the
     *         prefix of every library class name.
     */
    private String getClassNamePrefix()
    {
        return m_ManagementClassName.substring(0, m_ManagementClassName.lastIndexOf('.') + 1);
    }

    private String getUnsupportedOperationText()
    {
        return MessageFormat.format(Resource.getString("UNSUPPORTED_ARRAY_OPERATION"), m_ManagementClassName,
            Resource.getString("SUPPORTED_ARRAY_MINIMUM_FIRMWARE_LEVEL"));
    }
} // End class UnsupportedSADeviceCoupler
