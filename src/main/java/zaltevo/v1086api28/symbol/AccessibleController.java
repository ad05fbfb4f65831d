package zaltevo.v1086api28.symbol;

import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRDecoder;
import zaltevo.v1086api28.jrpc.XDREncoder;
import zaltevo.v1086api28.jrpc.XDRType;

/**
 * A controller that can be reached at the address asked, as listed by
 * discoverControllers, or one of the controllers of an array in SAData.
 * XDR: SAIdentifier saId; ControllerRef thisController; int trayId; int slot.
 */
public class AccessibleController implements XDRType
{
    private SAIdentifier m_SaId = new SAIdentifier();
    private ControllerRef m_ThisController = new ControllerRef();
    private int m_TrayId = 0;
    private int m_Slot = 0;

    /**
     * @return the controller's array.
     */
    public SAIdentifier getSaId()
    {
        return m_SaId;
    }

    /**
     * @param saId The controller's array.
     */
    public void setSaId(SAIdentifier saId)
    {
        m_SaId = saId;
    }

    /**
     * @return the controller.
     */
    public ControllerRef getThisController()
    {
        return m_ThisController;
    }

    /**
     * @param thisController The controller.
     */
    public void setThisController(ControllerRef thisController)
    {
        m_ThisController = thisController;
    }

    /**
     * @return the tray holding the controller; -200 marks the virtual
     *         controller of a storage complex.
     */
    public int getTrayId()
    {
        return m_TrayId;
    }

    /**
     * @param trayId The tray holding the controller.
     */
    public void setTrayId(int trayId)
    {
        m_TrayId = trayId;
    }

    /**
     * @return the slot of the controller in its tray: 1 controller A, 2 controller B.
     */
    public int getSlot()
    {
        return m_Slot;
    }

    /**
     * @param slot The slot of the controller in its tray.
     */
    public void setSlot(int slot)
    {
        m_Slot = slot;
    }

    @Override
    public void xdrEncode(XDREncoder encoder)
    {
        m_SaId.xdrEncode(encoder);
        m_ThisController.xdrEncode(encoder);
        encoder.encodeInt(m_TrayId);
        encoder.encodeInt(m_Slot);
    }

    @Override
    public void xdrDecode(XDRDecoder decoder) throws RPCError
    {
        m_SaId = new SAIdentifier();
        m_SaId.xdrDecode(decoder);
        m_ThisController = new ControllerRef();
        m_ThisController.xdrDecode(decoder);
        m_TrayId = decoder.decodeInt();
        m_Slot = decoder.decodeInt();
    }
} // End class AccessibleController
