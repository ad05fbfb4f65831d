package zaltevo.dmv.internal;

import zaltevo.shared.BytesToHexString;
import zaltevo.v1086api28.symbol.ControllerRef;

import java.io.Serializable;
import java.util.Arrays;

/** 
 * This class is intended to be internal class to represent controller
 * items within a Parent Node in the model.
 */
public class ControllerInfo implements Serializable
{
    /**
     * Both ids start at -1 but are always set by the constructor.
     */
    private int           m_TrayId             = -1;
    private int           m_Slot               = -1;
    /**
     * Not serialized. After deserialization it is rebuilt from m_ControllerRefByte when first
     * needed.
     */
    private transient ControllerRef m_MyRef              = null;
    private byte[]        m_ControllerRefByte  = null;
    /**
     * Not serialized, so a deserialized object reports false until it is rebuilt.
     */
    private transient boolean       m_Reachable          = false;
   private static final long serialVersionUID = -708441444950017614L;     
    
    /**
     * Constructor for the ControllerInfo objects.  It stores the information needed by
     * the caller.
     * @param trayId   The tray ID of the Controller
     * @param slot     The Slot of the Controller
     * @param myRef    The controller reference
     * @param reachable whether we believe this value is reachable or not.
     */
    public ControllerInfo( int trayId, int slot, ControllerRef myRef, boolean reachable)
    {
        m_TrayId   = trayId;
        m_Slot     = slot;
        m_MyRef    = myRef;
        m_Reachable = reachable;
        // myRef must be non-null. Its token is kept so the reference can be recreated after
        // deserialization.
        m_ControllerRefByte = myRef.getRefToken();
    }
    
    /**
     * This method returns the tray ID of this controller.
     * @return  The Tray
     */
    public int getTrayId()
    {
        return m_TrayId;
    }
    
    /**
     * This method gets the slot ID of this ControllerInfo Object.
     * @return int - The slot ID of this object.
     */
    public int getSlot()
    {
        return m_Slot;
    }
    
    /**  
     * This method returns the controller ref in the object.  This is internal
     * to the SADeviceNode Object in which this is the controller
     * @return ControllerRef - The controller reference for this object.
     */
    public ControllerRef getControllerRef()
    {
        // Rebuilds the reference from the stored token when the transient field is null.
        if (m_MyRef == null)
        {
            m_MyRef = new ControllerRef();
            m_MyRef.setRefToken(m_ControllerRefByte);
        }
        return m_MyRef;
    }
    
    /**
     * This method gets the reachable state of this controller object.
     * @return boolean - true if reachable, otherwise false
     */
    public boolean isReachable()
    {
        return m_Reachable;
    }

    /**
     * This method allows for the object comparision of this controller info and another
     * object
     */
    public  boolean equals(Object target)
    {
        boolean retValue = false;  // default value
        //first comparison is if this is a controller info
        if ( (target != null) && (target instanceof ControllerInfo))
        {
            // Rebuilt here too, since equals may run on a deserialized object before any getter
            // has been called.
            if (m_MyRef == null)
            {
                m_MyRef = new ControllerRef();
                m_MyRef.setRefToken(m_ControllerRefByte);
            }
            // Equality depends only on the reference token bytes. Tray, slot and reachability are
            // ignored.
            retValue = InternalUtilities.areByteArraysEqual(m_MyRef.getRefToken(), ((ControllerInfo)target).getControllerRef().getRefToken());
        }
        return retValue;
    }

    /**
     * The hash code of the reference token, so that equal controller infos hash alike.
     */
    public int hashCode()
    {
        return Arrays.hashCode(getControllerRef().getRefToken());
    }
    /**
     * This method allows for the object comparision of this controller info and ControllerRef
     * object passed in.
     * @param theRef  The controllerRef to compare against this ControllerInfo Object.
     * @return boolean - true if the two are equal, otherwise false
     */
    public boolean equals(ControllerRef theRef)
    {
        // This overload is chosen only when the argument's static type is ControllerRef. Through
        // equals(Object), a ControllerRef fails the instanceof check and gives false.
        boolean retValue = false;  // default value
        if (theRef != null )
        {
            if (m_MyRef == null)
            {
                m_MyRef = new ControllerRef();
                m_MyRef.setRefToken(m_ControllerRefByte);
            }
            retValue = InternalUtilities.areByteArraysEqual(m_MyRef.getRefToken(), theRef.getRefToken());
        }
        return retValue;
    }
    
    /**
     * This method returns the current state of the information of this current Controller Info
     * object.
     * @return String - the current state information of this object.
     */
    public String toString()
    {
        StringBuffer retValue = new StringBuffer("My controller Ref: ");
        if (m_MyRef == null)
        {    
            m_MyRef = new ControllerRef();
            m_MyRef.setRefToken(m_ControllerRefByte);
        }
        retValue.append("\t " + BytesToHexString.getHexString(m_MyRef.getRefToken()));
        retValue.append("\n\t My tray ID: ");
        retValue.append(m_TrayId);
        retValue.append("\n\t My slot ID: ");
        retValue.append(m_Slot);
        retValue.append("\n\t Am I reachable: ");
        retValue.append(m_Reachable);
        return retValue.toString();
    }
    
}
