/*
 * Drives NodeProvider with SYMbolDeviceFactory against a StorageArraySimulator started once for
 * the class, and checks discovery, persistence in DmvDataStore, monitoring, removal and the
 * closing of connections. Before each test the data folder property is pointed at a fresh
 * temporary folder. Persistence is checked by calling flush on one provider and then building a
 * second one through newProvider, which loads what the first wrote. find looks nodes up by name,
 * while assertClosed and waitFor poll, because connections end and monitor updates arrive on other
 * threads.
 */
package zaltevo.dmv.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zaltevo.stubs.array.StorageArraySimulator;
import zaltevo.v1086api28.symbol.ControllerDescriptor;
import zaltevo.v1086api28.symbol.UnicodeTranslator;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device model against the array stand-in: an array with controllers on
 * 127.0.1.2 and 127.0.1.3, a host agent on 127.0.1.10 that reports a second
 * array, and a third array on 127.0.1.4. An array on 127.0.1.5 is kept for
 * another management client, and a host agent on 127.0.1.11 reports no
 * arrays. The broadcast targets of the build are 127.0.1.2, 127.0.1.3 and
 * 127.0.1.10.
 */
class DeviceModelTest
{
    /**
     * Shared by all tests and started once. linkMonitorFollowsTheArrays changes its arrays by
     * command and puts them back in a finally block, so later tests still see the configuration
     * below.
     */
    private static StorageArraySimulator s_Arrays;

    /**
     * JUnit gives each test a new empty folder, and useDataFolder makes its path the data folder
     * property.
     */
    @TempDir
    Path m_DataFolder;

    @BeforeAll
    static void startArrays() throws Exception
    {
        // Arrays and agents are named in comma lists, and each name's keys give its label,
        // addresses and attributes. far lists no addresses, so the tests reach it through the
        // agent that names it in host.arrays.
        Properties config = new Properties();
        config.setProperty("arrays", "lab,far,spare,alien");
        config.setProperty("lab.label", "Lab Array");
        config.setProperty("lab.addresses", "127.0.1.2,127.0.1.3");
        config.setProperty("far.label", "Far Array");
        config.setProperty("spare.label", "Spare Array");
        config.setProperty("spare.addresses", "127.0.1.4");
        config.setProperty("alien.addresses", "127.0.1.5");
        config.setProperty("alien.attributes", "managementClient=other");
        config.setProperty("agents", "host,empty");
        config.setProperty("host.address", "127.0.1.10");
        config.setProperty("host.arrays", "far");
        config.setProperty("empty.address", "127.0.1.11");
        s_Arrays = new StorageArraySimulator(config);
        s_Arrays.start();
    }

    @AfterAll
    static void stopArrays()
    {
        s_Arrays.stop();
    }

    @BeforeEach
    void useDataFolder()
    {
        // Set before each test, so the stores a test builds work in its own empty folder and not
        // in one an earlier test filled.
        System.setProperty("zaltevo.datadir", m_DataFolder.toString());
    }

    @Test
    void arrayAddedByAddressIsKeptWithItsPaths() throws Exception
    {
        NodeProvider provider = newProvider();
        // Discovering through only the first controller address gives the array one path, so it
        // reports an incomplete path.
        provider.discoverDevices(InetAddress.getByName("127.0.1.2"));
        SADeviceNode array = (SADeviceNode) find(provider, "Lab Array");
        // Checks the node type of the parent the model attaches to an array found by address.
        assertEquals(5, array.getDirectParentNodes()[0].getNodeType());
        assertTrue(array.hasIncompletePath());

        // The second controller address adds a second link path to the same node rather than a new
        // node, and this clears the incomplete flag.
        provider.discoverDevices(InetAddress.getByName("127.0.1.3"));
        assertEquals(2, array.getLinkPathList().length);
        assertFalse(array.hasIncompletePath());
        assertEquals(3, array.getStatus());
        // The reloaded provider below can only read what this flush wrote.
        provider.flush();

        SADeviceNode reloaded = (SADeviceNode) find(newProvider(), "Lab Array");
        assertEquals(array.getWorldWideName(), reloaded.getWorldWideName());
        assertEquals(2, reloaded.getLinkPathList().length);
        // Entry 1 of getNodeInfo is cast to SANicAndLocationInfo, and its slot 2 has to survive
        // the reload.
        assertEquals(2, ((SANicAndLocationInfo) reloaded.getNodeInfo()[1]).getSlot());
    }

    @Test
    void hostAgentBringsTheHostAndItsArrays() throws Exception
    {
        NodeProvider provider = newProvider();
        // One discovery at the agent's address yields the host and the array it reports. The array
        // hangs below a ServerNode, and its server address list and first link path both point
        // back at the agent.
        provider.discoverDevices(InetAddress.getByName("127.0.1.10"));
        DomainNode array = find(provider, "Far Array");
        DomainNode host = array.getDirectParentNodes()[0];
        assertTrue(host instanceof ServerNode);
        assertEquals(6, host.getDirectParentNodes()[0].getNodeType());
        assertEquals(InetAddress.getByName("127.0.1.10"), ((SADeviceNode) array).getServerIPs()[0]);
        assertTrue(((SADeviceNode) array).getLinkPathList()[0].isServerLink());
    }

    @Test
    void refreshOfAHostClosesItsConnection() throws Exception
    {
        NodeProvider provider = newProvider();
        provider.discoverDevices(InetAddress.getByName("127.0.1.10"));
        // Refresh is run on the host node, which is the array's parent. The connection thread the
        // simulator keeps for the agent must then end within the assertClosed wait.
        provider.refreshNode(find(provider, "Far Array").getDirectParentNodes()[0]);
        assertClosed("127.0.1.10");
    }

    @Test
    void failedDiscoveryClosesItsConnection() throws Exception
    {
        NodeProvider provider = newProvider();
        // The array at this address is marked for another management client, so discovery throws
        // the error code asserted, and the connection opened for the attempt must still end.
        NodeProviderException error = assertThrows(NodeProviderException.class,
            () -> provider.discoverDevices(InetAddress.getByName("127.0.1.5")));
        assertEquals(3, error.getErrorCode());
        assertClosed("127.0.1.5");
    }

    @Test
    void arrayDataIsReadOverAClosedConnection() throws Exception
    {
        // Built by hand rather than through newProvider so the test keeps the factory and can call
        // getSAData on it directly.
        NodeProvider provider = new NodeProvider(new DmvDataStore(true));
        SYMbolDeviceFactory factory = new SYMbolDeviceFactory(provider);
        provider.addDeviceFactory(factory);
        provider.discoverDevices(InetAddress.getByName("127.0.1.4"));
        // The controller descriptor from the first link path tells getSAData which array to read.
        // The label comes back as a value that UnicodeTranslator turns into a String.
        ControllerDescriptor spare = ((SADeviceNode) find(provider, "Spare Array")).getLinkPathList()[0].getCtlDes();
        assertEquals("Spare Array", UnicodeTranslator.getString(
            factory.getSAData(InetAddress.getByName("127.0.1.4"), spare).getStorageArrayLabel().getValue()));
        // getSAData opens its own connection, and that connection must be gone once the call
        // returns.
        assertClosed("127.0.1.4");
    }

    @Test
    void arrayDataAtAnAddressWithNoControllersIsUnresponsive() throws Exception
    {
        NodeProvider provider = new NodeProvider(new DmvDataStore(true));
        SYMbolDeviceFactory factory = new SYMbolDeviceFactory(provider);
        provider.addDeviceFactory(factory);
        provider.discoverDevices(InetAddress.getByName("127.0.1.4"));
        ControllerDescriptor spare = ((SADeviceNode) find(provider, "Spare Array")).getLinkPathList()[0].getCtlDes();
        // Asking the address of the agent that reports no arrays for the spare array's data throws
        // the error code asserted instead of returning data.
        NodeProviderException error = assertThrows(NodeProviderException.class,
            () -> factory.getSAData(InetAddress.getByName("127.0.1.11"), spare));
        assertEquals(9, error.getErrorCode());
    }

    @Test
    void automaticDiscoveryFindsTheLoopbackArrays() throws Exception
    {
        NodeProvider provider = newProvider();
        // CopyOnWriteArrayList, because listeners may be called from discovery threads while the
        // test reads the list.
        List<OperationProgressEvent> progress = new CopyOnWriteArrayList<OperationProgressEvent>();
        provider.addOperationProgressListener(progress::add);
        provider.startAutoDiscovery();

        // The last event is read right after startAutoDiscovery returns, so the test relies on the
        // call finishing its pass first. The event must carry the type asserted and progress 100.
        OperationProgressEvent last = progress.get(progress.size() - 1);
        assertEquals(2, last.getEventType());
        assertEquals(100, last.getProgress());
        assertTrue(find(provider, "Far Array").getDirectParentNodes()[0] instanceof ServerNode);
        // A fresh provider sees both controller paths of the lab array, so automatic discovery
        // also wrote the model to the store.
        assertEquals(2, ((SADeviceNode) find(newProvider(), "Lab Array")).getLinkPathList().length);
    }

    @Test
    void linkMonitorFollowsTheArrays() throws Exception
    {
        NodeProvider provider = newProvider();
        provider.discoverDevices(InetAddress.getByName("127.0.1.2"));
        provider.discoverDevices(InetAddress.getByName("127.0.1.4"));
        List<NodeStateChangeEvent> states = new CopyOnWriteArrayList<NodeStateChangeEvent>();
        List<NodeLinkStateChangeEvent> links = new CopyOnWriteArrayList<NodeLinkStateChangeEvent>();
        provider.addNodeStateChangeListener(states::add);
        provider.addNodeLinkStateChangeListener(links::add);
        DomainNode lab = find(provider, "Lab Array");
        DomainNode spare = find(provider, "Spare Array");
        // The simulator commands change the lab array's status and stop the spare array. The
        // monitor has to notice both.
        s_Arrays.command("status lab attention");
        s_Arrays.command("stop spare");
        try
        {
            // fastStart starts monitoring. waitFor then polls for up to 30 s until both arrays
            // show the status values asserted.
            provider.fastStart();
            waitFor(() -> lab.getStatus() == 2 && spare.getStatus() == 4);
            assertTrue(states.stream().anyMatch(event -> event.getSource() == lab));
            // The first link-state event must concern the stopped array and carry the link status
            // asserted.
            assertEquals(spare, links.get(0).getTheNode());
            assertEquals(4, links.get(0).getNodeLinkStatus());
        }
        finally
        {
            // Stops the monitor and restores both arrays, so the shared simulator matches its
            // configuration for the other tests.
            provider.stop();
            s_Arrays.command("status lab optimal");
            s_Arrays.command("start spare");
        }
    }

    @Test
    void removedHostTakesItsOnlyArrayAlong() throws Exception
    {
        NodeProvider provider = newProvider();
        provider.discoverDevices(InetAddress.getByName("127.0.1.10"));
        provider.discoverDevices(InetAddress.getByName("127.0.1.2"));
        List<DomainChangeEvent> changes = new CopyOnWriteArrayList<DomainChangeEvent>();
        provider.addDomainChangeListener(changes::add);
        // The host is removed with this as the requester. The host reports only the far array, so
        // that array goes with it, while the lab array, found by its own address, stays.
        provider.removeNode(find(provider, "Far Array").getDirectParentNodes()[0], this);

        assertEquals(5, changes.get(0).getEventType());
        NodeProvider reloaded = newProvider();
        assertNull(find(reloaded, "Far Array"));
        assertEquals("Lab Array", find(reloaded, "Lab Array").getName());
        // After the reload, no ServerNode is left among the nodes.
        assertFalse(List.of(reloaded.getNodes()).stream().anyMatch(node -> node instanceof ServerNode));
    }

    @Test
    void changeWrittenByOneStoreReachesAnother() throws Exception
    {
        NodeProvider writer = newProvider();
        // A separate store and provider: the reader learns of the writer's flush only through the
        // change detection started below.
        DmvDataStore readerStore = new DmvDataStore(true);
        NodeProvider reader = new NodeProvider(readerStore);
        List<DomainChangeEvent> changes = new CopyOnWriteArrayList<DomainChangeEvent>();
        reader.addDomainChangeListener(changes::add);
        readerStore.startChangeDetection();
        try
        {
            writer.discoverDevices(InetAddress.getByName("127.0.1.2"));
            writer.flush();
            // Polls until the lab array written by the other store appears. The first domain event
            // must then have the type asserted.
            waitFor(() -> find(reader, "Lab Array") != null);
            assertEquals(6, changes.get(0).getEventType());
        }
        finally
        {
            // Stops the detection thread so it does not outlive the test.
            readerStore.stopChangeDetection();
        }
    }

    @Test
    void corruptStoreFileFallsBackToTheBackup() throws Exception
    {
        DmvDataStore store = new DmvDataStore(true);
        // After two saves, the store file holds second and its backup holds first. Overwriting the
        // main file with text that is not a store makes a new store fall back to the backup.
        store.put("comment", "first", true);
        store.put("comment", "second", true);
        Files.writeString(Path.of(DmvDataStore.getFileName()), "not a store");
        assertEquals("first", new DmvDataStore(true).get("comment"));
    }

    private static NodeProvider newProvider() throws Exception
    {
        // A provider on a new store in the current data folder, with the SYMbol factory
        // registered. Tests that need the factory itself build their provider by hand.
        NodeProvider provider = new NodeProvider(new DmvDataStore(true));
        provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
        return provider;
    }

    private static DomainNode find(NodeProvider provider, String name)
    {
        // A linear search by exact name. It returns the first match or null, and several tests
        // assert on null.
        for (DomainNode node : provider.getNodes())
        {
            if (name.equals(node.getName()))
            {
                return node;
            }
        }
        return null;
    }

    /**
     * Asserts that the array stand-in serves no connection at the address within 3 s: a closed
     * session ends there at once, a leaked one stays until its client is collected.
     */
    private static void assertClosed(String address) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 3000;
        // Polls every 50 ms until no connection thread for the address is left or 3 s pass. The
        // final assertion then reports the count if time ran out.
        while (openConnections(address) > 0 && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        assertEquals(0, openConnections(address));
    }

    private static long openConnections(String address)
    {
        // The simulator names each connection thread after its address, so counting live threads
        // with that name counts open connections.
        return Thread.getAllStackTraces().keySet().stream()
            .filter(thread -> thread.getName().equals("array-stand-in-connection-" + address)).count();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 200 ms for up to 30 s and asserts the condition once more, so a condition
        // that never holds fails only after the full wait.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean());
    }
} // End class DeviceModelTest
