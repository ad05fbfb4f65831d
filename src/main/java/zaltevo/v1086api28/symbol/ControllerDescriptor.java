package zaltevo.v1086api28.symbol;

import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRDecoder;
import zaltevo.v1086api28.jrpc.XDREncoder;
import zaltevo.v1086api28.jrpc.XDRType;

/**
 * Names one controller of one array: the argument of bindToController.
 * XDR: SAIdentifier saId; ControllerRef controllerRef.
 */
public class ControllerDescriptor implements XDRType
{
    private SAIdentifier m_SaId = new SAIdentifier();
    private ControllerRef m_ControllerRef = new ControllerRef();

    /**
     * @return the array.
     */
    public SAIdentifier getSaId()
    {
        return m_SaId;
    }

    /**
     * @param saId The array.
     */
    public void setSaId(SAIdentifier saId)
    {
        m_SaId = saId;
    }

    /**
     * @return the controller.
     */
    public ControllerRef getControllerRef()
    {
        return m_ControllerRef;
    }

    /**
     * @param controllerRef The controller.
     */
    public void setControllerRef(ControllerRef controllerRef)
    {
        m_ControllerRef = controllerRef;
    }

    @Override
    public void xdrEncode(XDREncoder encoder)
    {
        m_SaId.xdrEncode(encoder);
        m_ControllerRef.xdrEncode(encoder);
    }

    @Override
    public void xdrDecode(XDRDecoder decoder) throws RPCError
    {
        m_SaId = new SAIdentifier();
        m_SaId.xdrDecode(decoder);
        m_ControllerRef = new ControllerRef();
        m_ControllerRef.xdrDecode(decoder);
    }
} // End class ControllerDescriptor
