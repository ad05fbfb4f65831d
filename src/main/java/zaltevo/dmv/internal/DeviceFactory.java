package zaltevo.dmv.internal;

import java.net.InetAddress;

/**
 * Finds devices of one kind on the network and watches their links.
 */
public interface DeviceFactory
{
    /**
     * Discovers the devices that answer on the local networks.
     *
     * @return the edges of the devices found and merged into the graph, or null.
     */
    Edge[] startAutoDiscovery();

    /**
     * Reads again the devices that a host reports.
     */
    DomainNode[] refreshNode(DomainNode serverNode) throws NodeProviderException;

    /**
     * Reads again the state of an array over each of its paths.
     */
    void refreshArray(SADeviceNode array);

    /**
     * Discovers the devices at an address.
     *
     * @return the nodes found; the first one is the node to merge.
     */
    DomainNode[] discoverDevices(InetAddress address) throws NodeProviderException;

    /** Starts watching the links of the devices in the graph. */
    void start();

    /** Stops the factory's threads. */
    void stop();
} // End interface DeviceFactory
