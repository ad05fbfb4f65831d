package zaltevo.shared;

import java.net.InetAddress;

/**
 * A management path to one controller of a storage array.
 */
public interface SALinkPath extends LinkPath
{
    /** @return the address the controller is reached at. */
    InetAddress getIPAddress();

    /** @return the reference token of the controller. */
    byte[] getControllerRef();

    /** @return the world-wide name of the storage array. */
    byte[] getSAId();
} // End interface SALinkPath
