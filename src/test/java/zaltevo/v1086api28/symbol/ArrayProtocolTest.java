/*
 * Runs the storage-array RPC protocol over port 2463 against one StorageArraySimulator shared by
 * every test. The simulator is started once from a Properties description of two arrays and one
 * host agent, and stopped after all tests. Clients at the protocol level (SYMbolAPIClientV1), at
 * the raw RPC level (RPCClientTCP) and at the UDP broadcast level (RPCClientBroadcast) discover
 * controllers, bind them, read array data and check error replies. One test stops and restarts an
 * array, so it must leave the simulator as it found it for the other tests.
 */
package zaltevo.v1086api28.symbol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zaltevo.shared.BytesToHexString;
import zaltevo.stubs.array.StorageArraySimulator;
import zaltevo.v1086api28.jrpc.RPCClientBroadcast;
import zaltevo.v1086api28.jrpc.RPCClientTCP;
import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRvoid;

/**
 * The storage-array protocol against the array stand-in: one array with a
 * controller on each of 127.0.1.2 and 127.0.1.3, and a host agent on
 * 127.0.1.10 that reports it and an older array. The broadcast targets are
 * these three addresses (zaltevo.broadcast.address, set by the build).
 */
class ArrayProtocolTest
{
    /**
     * Compared with BytesToHexString output, so the test expects that output in upper case.
     */
    private static final String WWN = "600A0B800011223300000000AABBCCDD";

    private static StorageArraySimulator s_Arrays;

    @BeforeAll
    static void startArrays() throws IOException
    {
        Properties config = new Properties();
        // Every other key is prefixed by one of these array names. "old" has no addresses, so it
        // can only be reached through the host agent.
        config.setProperty("arrays", "lab,old");
        config.setProperty("lab.label", "Lab Array");
        config.setProperty("lab.wwn", WWN);
        config.setProperty("lab.addresses", "127.0.1.2,127.0.1.3");
        config.setProperty("lab.firmware", "07.86.28.00");
        config.setProperty("old.label", "Old Array");
        config.setProperty("old.managementClass", "zaltevo.v1083api14.Manager");
        config.setProperty("agents", "host");
        config.setProperty("host.address", "127.0.1.10");
        config.setProperty("host.arrays", "lab,old");
        s_Arrays = new StorageArraySimulator(config);
        s_Arrays.start();
    }

    @AfterAll
    static void stopArrays()
    {
        s_Arrays.stop();
    }

    @Test
    void discoverControllersAndBind() throws Exception
    {
        SYMbolAPIClientV1 client = new SYMbolAPIClientV1(InetAddress.getByName("127.0.1.3"), 2463, true);
        DiscoveryResponse response = client.discoverControllers();
        // A controller's own address answers directly, not as an agent, and lists only the
        // controller reached there.
        assertFalse(response.getResponseFromAgent());
        assertEquals(1, response.getControllers().length);
        AccessibleController controllerB = response.getControllers()[0];
        assertEquals(WWN, BytesToHexString.getHexString(controllerB.getSaId().getWorldWideName()));

        assertEquals(1, client.bindToController(descriptor(controllerB)).getValue());
        SAData data = client.getSAData();
        assertEquals("Lab Array", UnicodeTranslator.getString(data.getStorageArrayLabel().getValue()));
        assertEquals(WWN, BytesToHexString.getHexString(data.getSaId().getWorldWideName()));
        assertEquals("zaltevo.v1086api28.Manager", data.getManagementClassName());
        assertEquals("07.86.28.00", Convert.toVersionString(data.getFwVersion()));
        client.close();

        // The agent reports both controllers of both arrays; binding one selects its array.
        client = new SYMbolAPIClientV1(InetAddress.getByName("127.0.1.10"), 2463, true);
        response = client.discoverControllers();
        assertTrue(response.getResponseFromAgent());
        assertArrayEquals("host".getBytes("UTF-8"), response.getAgentId());
        // Two controllers each for lab and old. Index 3 is expected to be one of old's, since
        // lab's come first, and the label read next confirms it.
        assertEquals(4, response.getControllers().length);
        assertEquals(1, client.bindToController(descriptor(response.getControllers()[3])).getValue());
        data = client.getSAData();
        assertEquals("Old Array", UnicodeTranslator.getString(data.getStorageArrayLabel().getValue()));
        assertEquals("zaltevo.v1083api14.Manager", data.getManagementClassName());

        // A controller that is not reached at an address cannot be bound there.
        SYMbolAPIClientV1 atB = new SYMbolAPIClientV1(InetAddress.getByName("127.0.1.3"), 2463, true);
        assertEquals(SYMbolConstants.RETCODE_UNKNOWN_CONTROLLER,
            atB.bindToController(descriptor(response.getControllers()[0])).getValue());
        atB.close();
        client.close();
    }

    @Test
    void pingControllerAndFailures() throws Exception
    {
        InetAddress controllerA = InetAddress.getByName("127.0.1.2");
        SYMbolAPIClientV1 client = new SYMbolAPIClientV1(controllerA, 2463, true);
        // The session is bound first, since the ping is served on the controller a connection has
        // bound.
        client.bindToController(descriptor(client.discoverControllers().getControllers()[0]));
        assertEquals(1, client.pingController().getValue());

        // Nothing listens: the connection fails with an IOException.
        assertThrows(IOException.class, () -> new SYMbolAPIClientV1(InetAddress.getByName("127.0.1.9"), 2463, true));

        // A procedure the array does not serve.
        RPCClientTCP raw = new RPCClientTCP(controllerA, SYMbolConstants.PROGRAM, SYMbolConstants.VERSION, 2463);
        // Procedure 99 is not served, so the RPC layer is expected to raise an RPCError named
        // after the PROC_UNAVAIL reply.
        RPCError error = assertThrows(RPCError.class, () -> raw.call(99, new XDRvoid(), new XDRvoid()));
        assertEquals("PROC_UNAVAILABLE", error.getMessage());
        raw.close();

        // The array goes away while the session is open.
        s_Arrays.command("stop lab");
        // The finally block restarts lab even when the assertion fails, because the other tests
        // share s_Arrays.
        try
        {
            // Stopping lab closed the client's open TCP connection, so the next call is expected
            // to fail as CONNECTION_LOST.
            error = assertThrows(RPCError.class, () -> client.pingController());
            assertEquals("CONNECTION_LOST", error.getMessage());
        }
        finally
        {
            s_Arrays.command("start lab");
        }
    }

    @Test
    void broadcastPingReachesEveryAddress() throws Exception
    {
        Set<String> repliers = new TreeSet<String>();
        RPCClientBroadcast broadcast = new RPCClientBroadcast(SYMbolConstants.PROGRAM, SYMbolConstants.VERSION, 2463);
        broadcast.setTimeout(3);
        // Datagrams may be lost: a second round asks again, as the device factory's discovery does.
        for (int round = 0; round < 2 && repliers.size() < 3; round++)
        {
            // PROC_NULL needs no bound controller, so every listening address can answer it over
            // UDP. The TreeSet keeps each replier once, across both rounds.
            broadcast.broadcast(SYMbolConstants.PROC_NULL, new XDRvoid(), new XDRvoid(),
                (server, result) -> repliers.add(server.getHostAddress()));
        }
        broadcast.close();
        assertEquals(Set.of("127.0.1.2", "127.0.1.3", "127.0.1.10"), repliers);
    }

    /**
     * Bind matches a controller by its array's world wide name together with the controller's
     * reference token, so both are copied from the discovery entry.
     */
    private static ControllerDescriptor descriptor(AccessibleController controller)
    {
        ControllerDescriptor descriptor = new ControllerDescriptor();
        descriptor.setSaId(controller.getSaId());
        descriptor.setControllerRef(controller.getThisController());
        return descriptor;
    }
} // End class ArrayProtocolTest
