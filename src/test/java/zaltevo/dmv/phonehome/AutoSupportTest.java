/*
 * Checks the AutoSupport runtime settings, the phone-home transport and the upload scheduler
 * against a SupportServer started once for the class. startServer copies the shipped EMRSConfig
 * files into the temporary installation folder and rewrites their port to the one the server was
 * given, so EMRSWebServerConfig returns this server first. ASUPRuntimeConfigManager,
 * EMRSRuntimeManager, ASUPScheduleManager and PreferenceStore are singletons that keep their state
 * between tests, so each test resets what it switched in a finally block. Tests that need arrays
 * start their own StorageArraySimulator and discover through NodeProvider. The helpers read state
 * files, count open file descriptors and run keytool to make certificates.
 */
package zaltevo.dmv.phonehome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.shared.PreferenceStore;
import zaltevo.stubs.array.StorageArraySimulator;
import zaltevo.stubs.phonehome.ConnectProxy;
import zaltevo.stubs.phonehome.SupportServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AutoSupport and remote status notification against the support-server stand-in on 127.0.0.1
 * (trusted through the .pem it writes into the installation folder), with the array stand-in on
 * 127.0.4.2 for the scheduled upload. One data folder serves the whole class, since the phone-home
 * classes read zaltevo.datadir once.
 */
class AutoSupportTest
{
    /**
     * Holds the data, install and uploads folders and the generated keystores. It is static so
     * startServer can use it before any instance exists.
     */
    @TempDir
    static Path s_Folder;

    /**
     * Stores uploads in the uploads folder and records request lines, which the tests count and
     * match by prefix.
     */
    private static SupportServer s_Server;

    @BeforeAll
    static void startServer() throws Exception
    {
        useFolders();
        Path config = s_Folder.resolve("install/monitor/EMRSConfig");
        s_Server = new SupportServer(s_Folder.resolve("uploads").toFile(), config.toFile());
        // Port 0 lets the system choose a free port. The shipped XML's fixed port is then replaced
        // by the chosen one, so the configured servers reach this server.
        s_Server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The DTD is copied alongside, so the folder holds both shipped files.
        Files.copy(Path.of("install/monitor/EMRSConfig/EMRSConfig.dtd"), config.resolve("EMRSConfig.dtd"));
        Files.writeString(config.resolve("EMRSConfig.xml"), Files.readString(Path.of("install/monitor/EMRSConfig/EMRSConfig.xml"))
            .replace(":18443", ":" + s_Server.getPort()));
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        s_Server.stop();
    }

    @BeforeEach
    void useTheClassFolders()
    {
        // DeviceModelTest points the data folder property at folders of its own, so both
        // properties are set again before every test here.
        useFolders();
    }

    private static void useFolders()
    {
        System.setProperty("zaltevo.datadir", s_Folder.resolve("data").toString());
        System.setProperty("zaltevo.installdir", s_Folder.resolve("install").toString());
    }

    @Test
    void switchingAutoSupportAndPhaseIsWrittenAndTold() throws Exception
    {
        ASUPRuntimeConfigManager manager = ASUPRuntimeConfigManager.getInstance();
        AtomicInteger told = new AtomicInteger();
        manager.addASUPRuntimeListener(told::incrementAndGet);
        Path file = s_Folder.resolve("data/monitor/EMRSState/ASUPRuntimeConfig.xml");

        // The two setters only change the manager. setASUPRuntime writes the file and tells the
        // listeners, once per call, as the counter shows.
        manager.setASUPState(true);
        manager.setFeaturePhase("Test");
        manager.setASUPRuntime();
        assertTrue(Files.readString(file).contains("<ASUPEnabled>Enabled</ASUPEnabled>"));
        assertTrue(Files.readString(file).contains("<FeaturePhase>Test</FeaturePhase>"));
        assertEquals(1, told.get());

        manager.setASUPState(false);
        manager.setFeaturePhase("Release");
        manager.setASUPRuntime();
        assertTrue(Files.readString(file).contains("<ASUPEnabled>Disabled</ASUPEnabled>"));
        assertEquals(2, told.get());

        // Another program switches it on: the next getInstance reads the file and tells.
        Files.writeString(file, Files.readString(file).replace(">Disabled<", ">Enabled<"));
        assertTrue(ASUPRuntimeConfigManager.getInstance().getASUPState());
        assertEquals(3, told.get());
        // Switches AutoSupport off and writes it again, because the singleton and its file outlive
        // this test.
        manager.setASUPState(false);
        manager.setASUPRuntime();
    }

    @Test
    void testConnectionSucceedsOnlyWithATrustedCertificate() throws Exception
    {
        // After the port rewrite, the first configured server is this class's SupportServer.
        EMRSServer server = new EMRSWebServerConfig().getEMRSServers().get(0);
        PhoneHomeClient client = new PhoneHomeClient(server, null, null);
        // Fetches a test session key and posts test content with it, so the server's log must then
        // hold a POST line.
        assertTrue(client.testUploadContent(client.getTestSession()));
        assertTrue(s_Server.getRequests().stream().anyMatch(request -> request.startsWith("POST ")));

        // A second server built without a configuration folder, whose certificate the client
        // therefore does not trust. The handshake must fail with ERROR_CERTIFICATE.
        SupportServer untrusted = new SupportServer(s_Folder.resolve("untrusted").toFile(), null);
        untrusted.start(InetAddress.getByName("127.0.0.1"), 0);
        try
        {
            EMRSServer other = new EMRSServer();
            other.setSessionKeyAccessPoint("https://127.0.0.1:" + untrusted.getPort() + "/asup/session");
            EMRSException error = assertThrows(EMRSException.class,
                () -> new PhoneHomeClient(other, null, null).getTestSession());
            assertEquals(EMRSException.ERROR_CERTIFICATE, error.getErrorCode());
        }
        finally
        {
            untrusted.stop();
        }
    }

    @Test
    void testConnectionGoesThroughTheHostPortProxy() throws Exception
    {
        // Credentials kept with a direct connection.
        EMRSRuntimeManager.getInstance().setEMRSRuntime(false, null, null, null, "user", "secret");
        EMRSRuntimeManager direct = EMRSRuntimeManager.getInstance();
        // The password is kept although no proxy host is set, and with no host no proxy is
        // returned for the session URL.
        assertEquals("secret", direct.getProxyPassword());
        EMRSServer server = new EMRSWebServerConfig().getEMRSServers().get(0);
        assertNull(direct.getProxy(new URL(server.getSessionKeyAccessPoint())));

        ConnectProxy proxy = new ConnectProxy();
        proxy.start();
        try
        {
            // The second and third arguments give the proxy's host and port. The PAC and
            // credential arguments are left null.
            direct.setEMRSRuntime(false, "127.0.0.1", String.valueOf(proxy.getPort()), null, null, null);
            EMRSProxy viaProxy = EMRSRuntimeManager.getInstance().getProxy(new URL(server.getSessionKeyAccessPoint()));
            PhoneHomeClient client = new PhoneHomeClient(server, viaProxy, null);
            assertTrue(client.testUploadContent(client.getTestSession()));
            // Two CONNECT lines, one for the session request and one for the upload, each
            // tunnelling to the support server's port.
            assertEquals(List.of("CONNECT 127.0.0.1:" + s_Server.getPort() + " HTTP/1.1",
                "CONNECT 127.0.0.1:" + s_Server.getPort() + " HTTP/1.1"), proxy.getRequests());
        }
        finally
        {
            proxy.stop();
            // Resets the singleton to a direct connection without credentials for the later tests.
            EMRSRuntimeManager.getInstance().setEMRSRuntime(false, null, null, null, null, null);
        }
    }

    @Test
    void pacScriptWithAFallbackGivesItsProxy() throws Exception
    {
        Path pac = s_Folder.resolve("proxy.pac");
        // The script returns a proxy followed by DIRECT, and the first entry is the one expected
        // back.
        Files.writeString(pac, "function FindProxyForURL(url, host) { return \"PROXY 127.0.0.1:3128; DIRECT\"; }");
        try
        {
            // The fourth argument takes the script's file URI, and the host and port are left
            // null.
            EMRSRuntimeManager.getInstance().setEMRSRuntime(false, null, null, pac.toUri().toString(), null, null);
            EMRSProxy proxy = EMRSRuntimeManager.getInstance().getProxy(new URL("https://127.0.0.1/asup/session"));
            assertEquals("127.0.0.1", proxy.getHost());
            assertEquals(3128, proxy.getPort());
        }
        finally
        {
            EMRSRuntimeManager.getInstance().setEMRSRuntime(false, null, null, null, null, null);
        }
    }

    @Test
    void stateFilesAreClosedAfterEachSchedulingPassAndUpdate() throws Exception
    {
        Properties arrays = new Properties();
        arrays.setProperty("arrays", "kept");
        arrays.setProperty("kept.addresses", "127.0.4.4");
        // A fixed WWN lets the test find the array among the nodes and name its state file.
        arrays.setProperty("kept.wwn", "600A0B800011223300000000CCCC0001");
        StorageArraySimulator simulator = new StorageArraySimulator(arrays);
        simulator.start();
        try
        {
            NodeProvider provider = new NodeProvider(new DmvDataStore(true));
            provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
            provider.discoverDevices(InetAddress.getByName("127.0.4.4"));
            SADeviceNode array = (SADeviceNode) List.of(provider.getNodes()).stream()
                .filter(node -> "600A0B800011223300000000CCCC0001".equals(node.getWorldWideName())).findFirst().get();
            EMRSServer daily = new EMRSWebServerConfig().getEMRSServers().get(0);
            HashMap<EMRSServer, ArrayList<SADeviceNode>> candidates = new HashMap<EMRSServer, ArrayList<SADeviceNode>>();
            candidates.put(daily, new ArrayList<SADeviceNode>(List.of(array)));

            // The first pass writes the new state file, the update and the next pass read it again.
            EMRSStateFileManager.getNextSchedulingInterval(candidates, new HashMap<EMRSServer, ArrayList<SADeviceNode>>());
            EMRSStateFileManager.updateEMRSStateFile(array.getWorldWideName(), daily, "OK", System.currentTimeMillis());
            EMRSStateFileManager.getNextSchedulingInterval(candidates, new HashMap<EMRSServer, ArrayList<SADeviceNode>>());
            // Counts this process's descriptors on the state file, so any of the three calls
            // leaving it open shows up here. Reading /proc/self/fd ties the check to systems that
            // provide it.
            assertEquals(0, openDescriptors(stateFileOf(array.getWorldWideName())));
        }
        finally
        {
            simulator.stop();
        }
    }

    @Test
    void arraysDiscoveredTogetherAreAllDeliveredWhileTheSchedulerWaits() throws Exception
    {
        Properties arrays = new Properties();
        arrays.setProperty("arrays", "first,left,right");
        arrays.setProperty("first.addresses", "127.0.4.5");
        arrays.setProperty("first.wwn", "600A0B800011223300000000DDDD0001");
        arrays.setProperty("left.wwn", "600A0B800011223300000000DDDD0002");
        arrays.setProperty("right.wwn", "600A0B800011223300000000DDDD0003");
        for (String id : List.of("first", "left", "right"))
        {
            // All three arrays are marked asupCapable. The scheduling test below shows that an
            // array without the mark gets no state file.
            arrays.setProperty(id + ".attributes", "asupCapable");
        }
        arrays.setProperty("agents", "agent");
        arrays.setProperty("agent.address", "127.0.4.6");
        // left and right have no addresses and are reached only through the agent, which reports
        // both in one discovery.
        arrays.setProperty("agent.arrays", "left,right");
        StorageArraySimulator simulator = new StorageArraySimulator(arrays);
        simulator.start();
        NodeProvider provider = new NodeProvider(new DmvDataStore(true));
        provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
        PhoneHomeManager manager = null;
        try
        {
            provider.discoverDevices(InetAddress.getByName("127.0.4.5"));
            EMRSRuntimeManager.getInstance().setEMRSRuntime(true, null, null, null, null, null);
            // The runtime is set before the manager is built, and the finally block sets it back.
            manager = new PhoneHomeManager(provider);
            // The scheduler's first round takes the first array, then waits for the next delivery.
            waitFor(() -> stateFileOf("600A0B800011223300000000DDDD0001").exists());

            // The host reports both its arrays in one discovery.
            provider.discoverDevices(InetAddress.getByName("127.0.4.6"));
            for (String wwn : List.of("600A0B800011223300000000DDDD0002", "600A0B800011223300000000DDDD0003"))
            {
                // An array counts as delivered once its OK_Timestamp differs from the default 0.
                // Both arrays must get there, even though they arrived while the scheduler was
                // waiting.
                waitFor(() -> !"0".equals(stateOf(stateFileOf(wwn)).getProperty("OK_Timestamp", "0")));
            }
        }
        finally
        {
            // manager is still null if discovery or the runtime call threw, hence the check.
            if (manager != null)
            {
                manager.shutdown();
            }
            EMRSRuntimeManager.getInstance().setEMRSRuntime(false, null, null, null, null, null);
            simulator.stop();
        }
    }

    @Test
    void schedulerUploadsTheProfileWhileAutoSupportIsOnAndAgainAtTheDailyTime() throws Exception
    {
        Properties arrays = new Properties();
        arrays.setProperty("arrays", "home,other");
        arrays.setProperty("home.label", "Home Array");
        arrays.setProperty("home.addresses", "127.0.4.2");
        arrays.setProperty("home.wwn", "600A0B800011223300000000AABB0001");
        arrays.setProperty("home.attributes", "asupCapable");
        arrays.setProperty("other.addresses", "127.0.4.3");
        // This array has passwords and no asupCapable attribute. It is the one that must receive
        // no uploads.
        arrays.setProperty("other.adminPassword", "secret");
        arrays.setProperty("other.monitorPassword", "watch");
        StorageArraySimulator simulator = new StorageArraySimulator(arrays);
        simulator.start();
        NodeProvider provider = new NodeProvider(new DmvDataStore(true));
        provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
        // Ties ASUP events to the provider and is detached in the finally block.
        ASUPEventListener listener = new ASUPEventListener(provider);
        ASUPRuntimeConfigManager runtime = ASUPRuntimeConfigManager.getInstance();
        try
        {
            provider.discoverDevices(InetAddress.getByName("127.0.4.2"));
            provider.discoverDevices(InetAddress.getByName("127.0.4.3"));
            SADeviceNode array = (SADeviceNode) List.of(provider.getNodes()).stream()
                .filter(node -> "Home Array".equals(node.getName())).findFirst().get();
            SADeviceNode other = (SADeviceNode) List.of(provider.getNodes()).stream()
                .filter(node -> node instanceof SADeviceNode && node != array).findFirst().get();
            // The name joins the WWN and the configured server's host, as stateFileOf does.
            File stateFile = s_Folder.resolve("data/monitor/EMRSState/" + array.getWorldWideName()
                + ".127.0.0.1.EMRSState.cfg").toFile();
            // The request count before scheduling starts, so any upload made while AutoSupport is
            // off shows as a change.
            int requests = s_Server.getRequests().size();

            runtime.setASUPState(false);
            runtime.setASUPRuntime();
            // The scheduler is started while AutoSupport is off. After a second, no new request
            // and no state file may exist.
            ASUPScheduleManager.getInstance().initiateASUPScheduleTask(true);
            Thread.sleep(1000);
            assertEquals(requests, s_Server.getRequests().size());
            assertTrue(!stateFile.exists());

            runtime.setASUPState(true);
            runtime.setASUPRuntime();
            // Once AutoSupport is on and written, the scheduler delivers. The wait lasts until the
            // state file records OK and a timestamp other than 0.
            waitFor(() -> "OK".equals(stateOf(stateFile).getProperty("Last_Attempt_State"))
                && !"0".equals(stateOf(stateFile).getProperty("OK_Timestamp")));
            File[] profiles = s_Folder.resolve("uploads").toFile().listFiles(
                (folder, name) -> name.endsWith(array.getWorldWideName() + "-storage_profiles.txt"));
            // Exactly one profile upload named after the WWN, and it contains the array's label.
            assertEquals(1, profiles.length);
            assertTrue(Files.readString(profiles[0].toPath()).contains("Home Array"));
            // The weekly server of the shipped list gets the support bundle; the array that is not
            // AutoSupport capable gets nothing, not even for an event; a failed profile is none.
            waitFor(() -> s_Folder.resolve("uploads").toFile().list(
                (folder, name) -> name.endsWith(array.getWorldWideName() + "-support_bundle.zip")).length == 1);
            assertTrue(!ASUPScheduleManager.getInstance().deliverEvent(other));
            assertEquals(0, stateFile.getParentFile().list((folder, name) -> name.startsWith(other.getWorldWideName())).length);
            EMRSServer daily = new EMRSWebServerConfig().getEMRSServers().get(0);
            assertEquals(-1, new PhoneHomeTask(daily, other).createStorageArrayProfile(other, s_Folder.resolve("failed.txt").toFile()));

            // Delivered last two hours ago: due again only when the daily time came since then.
            // The monitor follows a daily time another program changes.
            PreferenceStore.getInstance().startChangeDetection();
            long lastAttempt = System.currentTimeMillis() - 2 * 3600000;
            // With the last delivery two hours back and the daily time three hours back, the
            // delivery already followed the daily time, so nothing is due and OK_Timestamp stays.
            deliverDailyAt(stateFile, lastAttempt, "OK", 3);
            Thread.sleep(3000);
            assertEquals(String.valueOf(lastAttempt), stateOf(stateFile).getProperty("OK_Timestamp"));
            // With the daily time moved to one hour back, it now falls after the delivery two
            // hours back, so a new delivery must raise OK_Timestamp.
            deliverDailyAt(stateFile, lastAttempt, "OK", 1);
            waitFor(() -> Long.parseLong(stateOf(stateFile).getProperty("OK_Timestamp", "0")) > lastAttempt);
            // A failed delivery waits at least the retry interval, whatever the array's id.
            long failed = System.currentTimeMillis() - 60000;
            // A failure one minute back, with the daily time two hours back: the retry interval
            // has not passed, so Last_Attempt_Timestamp must stay.
            deliverDailyAt(stateFile, failed, "Failed", 2);
            Thread.sleep(3000);
            assertEquals(String.valueOf(failed), stateOf(stateFile).getProperty("Last_Attempt_Timestamp"));
        }
        finally
        {
            // Stops the scheduler singleton and turns AutoSupport off, so later tests start with
            // nothing scheduled.
            ASUPScheduleManager.getInstance().shutdownASUPScheduleManager();
            listener.removeAllListeners();
            runtime.setASUPState(false);
            runtime.setASUPRuntime();
            simulator.stop();
        }
    }

    /**
     * Sets the state file's last delivery and its state, then the daily time the given hours ago as the window
     * keeps it: from a data store of its own, as another program writes it.
     */
    @SuppressWarnings("unchecked")
    private static void deliverDailyAt(File stateFile, long lastAttempt, String lastState, int hoursAgo) throws Exception
    {
        // All three keys are written together, replacing whatever the scheduler last wrote to the
        // file.
        Properties state = new Properties();
        state.setProperty("OK_Timestamp", String.valueOf(lastAttempt));
        state.setProperty("Last_Attempt_Timestamp", String.valueOf(lastAttempt));
        state.setProperty("Last_Attempt_State", lastState);
        try (FileOutputStream out = new FileOutputStream(stateFile))
        {
            state.store(out, null);
        }
        // The daily time is stored as minutes after midnight of the hour and minute hoursAgo back.
        // At 14:20 with hoursAgo 3, the value is 11 * 60 + 20 = 680.
        Calendar daily = Calendar.getInstance();
        daily.add(Calendar.HOUR_OF_DAY, -hoursAgo);
        // A store of its own writes the map under the PreferenceStore key, which the change
        // detection started in the scheduling test picks up.
        DmvDataStore window = new DmvDataStore(true);
        HashMap<String, Object> preferences = (HashMap<String, Object>) window.get("PreferenceStore");
        // Starts a new map when the store holds none yet; otherwise the other preferences are
        // kept.
        preferences = (preferences == null) ? new HashMap<String, Object>() : preferences;
        preferences.put("zaltevo.dmv.phonehome.ASUP_daily_time", daily.get(Calendar.HOUR_OF_DAY) * 60 + daily.get(Calendar.MINUTE));
        window.put("PreferenceStore", preferences, true);
    }

    private static File stateFileOf(String wwn)
    {
        // The same naming as in the scheduling test: the WWN, the configured server's host and a
        // fixed suffix.
        return s_Folder.resolve("data/monitor/EMRSState/" + wwn + ".127.0.0.1.EMRSState.cfg").toFile();
    }

    /**
     * The descriptors this process holds open on the file.
     */
    private static long openDescriptors(File file) throws Exception
    {
        // Canonical, because the descriptor links resolve to real paths.
        Path target = file.getCanonicalFile().toPath();
        try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd")))
        {
            return descriptors.filter(descriptor ->
            {
                try
                {
                    return target.equals(Files.readSymbolicLink(descriptor));
                }
                catch (Exception e)
                {
                    // Closed meanwhile.
                    return false;
                }
            }).count();
        }
    }

    private static Properties stateOf(File stateFile)
    {
        // Returns empty Properties when the file is missing or unreadable, so the callers'
        // defaults apply.
        Properties state = new Properties();
        try (FileInputStream in = new FileInputStream(stateFile))
        {
            state.load(in);
        }
        catch (Exception e)
        {
            // Not written yet.
        }
        return state;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 200 ms for up to 30 s, then asserts the condition once more.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean());
    }

    // The transport: certificates, the reply's headers and body, the upload's JSON.

    @Test
    void anExpiredCertificateBesideTheServersOneIsPassedOver() throws Exception
    {
        Path config = s_Folder.resolve("install/monitor/EMRSConfig");
        File store = s_Folder.resolve("expired.p12").toFile();
        // The certificate's validity started 30 days back and lasted one day, so it has expired by
        // now.
        keyTool(store, "-genkeypair", "-alias", "old", "-keyalg", "EC", "-dname", "CN=old", "-startdate", "-30d", "-validity", "1");
        keyTool(store, "-exportcert", "-rfc", "-alias", "old", "-file", s_Folder.resolve("expired.pem").toString());
        byte[] expired = Files.readAllBytes(s_Folder.resolve("expired.pem"));
        // The trusted certificate's bytes are kept so the finally block can restore them.
        byte[] trusted = Files.readAllBytes(config.resolve("support-server.pem"));
        EMRSServer server = new EMRSWebServerConfig().getEMRSServers().get(0);
        try
        {
            // The folder lists the two files in one order: the expired certificate comes first in one of the two.
            Files.write(config.resolve("expired.pem"), expired);
            assertTrue(new PhoneHomeClient(server, null, null).getTestSession().length() > 0);
            // The contents are swapped between the two names. Whatever order the folder lists them
            // in, the expired certificate comes first in one of the two runs and must be passed
            // over.
            Files.write(config.resolve("expired.pem"), trusted);
            Files.write(config.resolve("support-server.pem"), expired);
            assertTrue(new PhoneHomeClient(server, null, null).getTestSession().length() > 0);
        }
        finally
        {
            Files.write(config.resolve("support-server.pem"), trusted);
            Files.delete(config.resolve("expired.pem"));
        }
    }

    @Test
    void aBodyWithMultiByteCharactersIsReadToItsLengthOnAKeptAliveConnection() throws Exception
    {
        // ü and the other letters take more than one byte, so the byte length exceeds the
        // character count. The server keeps the connection open, so reading past Content-Length
        // would block until the 20 s timeout.
        byte[] body = "Grüße aus Łódź – sessionKey=k26".getBytes(StandardCharsets.UTF_8);
        assertEquals("k26", sessionKeyAnswered("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n", body));
    }

    @Test
    void headersWithoutASpaceWithAnEmptyValueOrInLowerCaseAreRead() throws Exception
    {
        byte[] body = "sessionKey=k29".getBytes(StandardCharsets.US_ASCII);
        // A header with no space after its colon, an empty value and a lower-case content-length
        // must all be parsed.
        assertEquals("k29", sessionKeyAnswered("HTTP/1.1 200 OK\r\nServer:test\r\nX-Note:\r\ncontent-length:" + body.length
            + "\r\n\r\n", body));
    }

    @Test
    void theUploadDescriptorCarriesAnArrayNameBeyondASCII() throws Exception
    {
        Properties arrays = new Properties();
        arrays.setProperty("arrays", "office");
        // A label beyond ASCII, which the JSON descriptor must carry as these very characters.
        arrays.setProperty("office.label", "Büro Łódź");
        arrays.setProperty("office.addresses", "127.0.4.12");
        StorageArraySimulator simulator = new StorageArraySimulator(arrays);
        simulator.start();
        NodeProvider provider = new NodeProvider(new DmvDataStore(true));
        provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
        try
        {
            provider.discoverDevices(InetAddress.getByName("127.0.4.12"));
            SADeviceNode array = (SADeviceNode) List.of(provider.getNodes()).stream()
                .filter(node -> "Büro Łódź".equals(node.getName())).findFirst().get();
            File profile = s_Folder.resolve("storage_profiles.txt").toFile();
            Files.writeString(profile.toPath(), "profile");
            PhoneHomeClient client = new PhoneHomeClient(new EMRSWebServerConfig().getEMRSServers().get(0), null, array);
            // The client is given the array, so the upload places a JSON descriptor named after
            // its WWN beside the profile.
            assertTrue(client.uploadContent(client.getSession(), profile));
            File[] descriptors = s_Folder.resolve("uploads").toFile().listFiles(
                (folder, name) -> name.endsWith(array.getWorldWideName() + ".json"));
            assertEquals(1, descriptors.length);
            assertTrue(new String(Files.readAllBytes(descriptors[0].toPath()), StandardCharsets.UTF_8)
                .contains("\"arrayName\":\"Büro Łódź\""));
        }
        finally
        {
            // Removes the array from the model kept in the class's data folder.
            for (DomainNode node : provider.getNodes())
            {
                if ("Büro Łódź".equals(node.getName()))
                {
                    provider.removeNode(node, this);
                }
            }
            simulator.stop();
        }
    }

    /**
     * Asks a session key of a server of the test's own on 127.0.0.1 (trusted through reply-server.pem), which
     * answers the head and body given and keeps the connection open, as an HTTP/1.1 server does, until the client
     * closes it.
     */
    private static String sessionKeyAnswered(String head, byte[] body) throws Exception
    {
        File store = s_Folder.resolve("reply-server.p12").toFile();
        // The keystore is made on the first call and reused after that. Its certificate is
        // exported into the configuration folder.
        if (!store.exists())
        {
            // The IP subject alternative name matches the address the client connects to, which
            // the hostname check requires.
            keyTool(store, "-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1");
            keyTool(store, "-exportcert", "-rfc", "-alias", "server",
                "-file", s_Folder.resolve("install/monitor/EMRSConfig/reply-server.pem").toString());
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store))
        {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 picks a free port, and a backlog of 1 suits the single connection served.
        try (SSLServerSocket listener = (SSLServerSocket) context.getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            Thread answer = new Thread(() ->
            {
                try (Socket connection = listener.accept())
                {
                    connection.setSoTimeout(60000);
                    InputStream in = connection.getInputStream();
                    StringBuilder request = new StringBuilder();
                    // Reads byte by byte until the head ends in a blank line.
                    for (int c = in.read(); c != -1 && !request.append((char) c).toString().endsWith("\r\n\r\n"); c = in.read())
                    {
                        // The request's head, up to its blank line.
                    }
                    connection.getOutputStream().write(head.getBytes(StandardCharsets.US_ASCII));
                    connection.getOutputStream().write(body);
                    connection.getOutputStream().flush();
                    while (in.read() != -1)
                    {
                        // Kept open until the client closes it.
                    }
                }
                catch (IOException e)
                {
                    // The client left.
                }
            });
            // A daemon thread, so a client that never closes cannot keep the JVM alive.
            answer.setDaemon(true);
            answer.start();
            EMRSServer server = new EMRSServer();
            server.setSessionKeyAccessPoint("https://127.0.0.1:" + listener.getLocalPort() + "/asup/session");
            // The call runs on another thread and is aborted after 20 s, so a client that reads
            // past the body fails instead of hanging. The listener is closed when the try block
            // ends.
            return assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new PhoneHomeClient(server, null, null).getTestSession());
        }
    }

    private static void keyTool(File store, String... arguments) throws Exception
    {
        // Runs the keytool of the running JDK with the store type, store and password added to
        // every command. Its merged output becomes the failure message if the exit code is not 0.
        List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        command.addAll(List.of(arguments));
        command.addAll(List.of("-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit"));
        Process keytool = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, keytool.waitFor(), output);
    }
}
