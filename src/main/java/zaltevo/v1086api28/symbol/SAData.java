package zaltevo.v1086api28.symbol;

import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRDecoder;
import zaltevo.v1086api28.jrpc.XDREncoder;
import zaltevo.v1086api28.jrpc.XDRType;

/**
 * What an array tells about itself through the bound controller.
 * XDR: SAIdentifier saId; UserLabel storageArrayLabel; string
 * managementClassName; opaque fwVersion&lt;&gt;; opaque appVersion&lt;&gt;;
 * bool needsAttention; string arrayAttributes&lt;&gt;; AccessibleController
 * controllers&lt;&gt;.
 */
public class SAData implements XDRType
{
    private SAIdentifier m_SaId = new SAIdentifier();
    private UserLabel m_StorageArrayLabel = new UserLabel();
    private String m_ManagementClassName = "";
    private byte[] m_FwVersion = new byte[0];
    private byte[] m_AppVersion = new byte[0];
    private boolean m_NeedsAttention = false;
    private String[] m_ArrayAttributes = new String[0];
    private AccessibleController[] m_Controllers = new AccessibleController[0];

    /**
     * @return the array's identity.
     */
    public SAIdentifier getSaId()
    {
        return m_SaId;
    }

    /**
     * @param saId The array's identity.
     */
    public void setSaId(SAIdentifier saId)
    {
        m_SaId = saId;
    }

    /**
     * @return the array's name.
     */
    public UserLabel getStorageArrayLabel()
    {
        return m_StorageArrayLabel;
    }

    /**
     * @param storageArrayLabel The array's name.
     */
    public void setStorageArrayLabel(UserLabel storageArrayLabel)
    {
        m_StorageArrayLabel = storageArrayLabel;
    }

    /**
     * @return the fully qualified name of the class that manages arrays of
     *         this firmware generation.
     */
    public String getManagementClassName()
    {
        return m_ManagementClassName;
    }

    /**
     * @param managementClassName The management class of the firmware generation.
     */
    public void setManagementClassName(String managementClassName)
    {
        m_ManagementClassName = managementClassName;
    }

    /**
     * @return the controller firmware version, one byte per part.
     */
    public byte[] getFwVersion()
    {
        return m_FwVersion;
    }

    /**
     * @param fwVersion The controller firmware version, one byte per part.
     */
    public void setFwVersion(byte[] fwVersion)
    {
        m_FwVersion = fwVersion;
    }

    /**
     * @return the controller application version, one byte per part.
     */
    public byte[] getAppVersion()
    {
        return m_AppVersion;
    }

    /**
     * @param appVersion The controller application version, one byte per part.
     */
    public void setAppVersion(byte[] appVersion)
    {
        m_AppVersion = appVersion;
    }

    /**
     * @return true when the array needs attention.
     */
    public boolean getNeedsAttention()
    {
        return m_NeedsAttention;
    }

    /**
     * @param needsAttention true when the array needs attention.
     */
    public void setNeedsAttention(boolean needsAttention)
    {
        m_NeedsAttention = needsAttention;
    }

    /**
     * @return the array's attributes, each a String.
     */
    public Object[] getArrayAttributes()
    {
        return m_ArrayAttributes;
    }

    /**
     * @param arrayAttributes The array's attributes.
     */
    public void setArrayAttributes(String[] arrayAttributes)
    {
        m_ArrayAttributes = arrayAttributes;
    }

    /**
     * @return every controller of the array, with its tray and slot.
     */
    public AccessibleController[] getControllers()
    {
        return m_Controllers;
    }

    /**
     * @param controllers Every controller of the array.
     */
    public void setControllers(AccessibleController[] controllers)
    {
        m_Controllers = controllers;
    }

    @Override
    public void xdrEncode(XDREncoder encoder)
    {
        m_SaId.xdrEncode(encoder);
        m_StorageArrayLabel.xdrEncode(encoder);
        encoder.encodeString(m_ManagementClassName);
        encoder.encodeOpaque(m_FwVersion);
        encoder.encodeOpaque(m_AppVersion);
        encoder.encodeBoolean(m_NeedsAttention);
        encoder.encodeInt(m_ArrayAttributes.length);
        for (String attribute : m_ArrayAttributes)
        {
            encoder.encodeString(attribute);
        }
        encoder.encodeInt(m_Controllers.length);
        for (AccessibleController controller : m_Controllers)
        {
            controller.xdrEncode(encoder);
        }
    }

    @Override
    public void xdrDecode(XDRDecoder decoder) throws RPCError
    {
        m_SaId = new SAIdentifier();
        m_SaId.xdrDecode(decoder);
        m_StorageArrayLabel = new UserLabel();
        m_StorageArrayLabel.xdrDecode(decoder);
        m_ManagementClassName = decoder.decodeString();
        m_FwVersion = decoder.decodeOpaque();
        m_AppVersion = decoder.decodeOpaque();
        m_NeedsAttention = decoder.decodeBoolean();
        m_ArrayAttributes = new String[decoder.decodeArrayLength()];
        for (int i = 0; i < m_ArrayAttributes.length; i++)
        {
            m_ArrayAttributes[i] = decoder.decodeString();
        }
        m_Controllers = new AccessibleController[decoder.decodeArrayLength()];
        for (int i = 0; i < m_Controllers.length; i++)
        {
            m_Controllers[i] = new AccessibleController();
            m_Controllers[i].xdrDecode(decoder);
        }
    }
} // End class SAData
