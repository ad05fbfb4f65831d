/*
 * Exercises AlertManager and the alert settings of domain nodes against real peers: one
 * StorageArraySimulator for the class, and for each test a GreenMail SMTP server and an SNMP4J
 * trap receiver bound to LOCAL on ports the system picks. Each test first points zaltevo.datadir
 * at its own temporary folder, then builds DmvDataStore, NodeProvider and AlertManager objects. A
 * second store or provider built later reads back what a restart or another process would see
 * after a flush. Traps collect in m_Traps and mails in the GreenMail server, and tests poll both
 * with timeouts. A test that changes the array's status puts it back in its finally block.
 */
package zaltevo.dmv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.shared.AlertInfoV4.AlertPriority;
import zaltevo.stubs.array.StorageArraySimulator;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Alert settings, test e-mails and traps, and the alerts of array events.
 * The array stand-in serves an array on 127.0.5.2 and 127.0.5.3; the mail
 * server (GreenMail) and the trap receiver (SNMP4J) listen on 127.0.5.1.
 */
class AlertManagerTest
{
    /**
     * Address of both local receivers; tests append a port to form host:port destinations.
     */
    private static final String LOCAL = "127.0.5.1";

    /**
     * One simulator serves every test, from startArrays to stopArrays, so a test that changes its
     * state must restore it.
     */
    private static StorageArraySimulator s_Arrays;

    /**
     * A new folder for each test, exported as the zaltevo.datadir system property before the test
     * body runs.
     */
    @TempDir
    Path m_DataFolder;

    private GreenMail m_MailServer;
    private Snmp m_TrapReceiver;
    /**
     * Port the operating system gave the trap receiver, read once it listens.
     */
    private int m_TrapPort;
    /**
     * Every PDU the receiver gets is added here; JUnit creates a new instance per test method, so
     * each test starts with an empty queue, and poll returns null when nothing came in time.
     */
    private final BlockingQueue<CommandResponderEvent<?>> m_Traps = new LinkedBlockingQueue<CommandResponderEvent<?>>();

    @BeforeAll
    static void startArrays() throws Exception
    {
        // Simulator configuration: "arrays" lists the ids, and each id gets a label and a
        // comma-separated list of addresses; here one array answers on two addresses.
        Properties config = new Properties();
        config.setProperty("arrays", "alpha");
        config.setProperty("alpha.label", "Alert Array");
        config.setProperty("alpha.addresses", "127.0.5.2,127.0.5.3");
        s_Arrays = new StorageArraySimulator(config);
        s_Arrays.start();
    }

    @AfterAll
    static void stopArrays()
    {
        s_Arrays.stop();
    }

    @BeforeEach
    void startPeers() throws Exception
    {
        // Set ahead of every DmvDataStore the test builds.
        System.setProperty("zaltevo.datadir", m_DataFolder.toString());
        // Port 0 with dynamicPort lets GreenMail take a free port; tests read it back with
        // getSmtp().getPort().
        m_MailServer = new GreenMail(new ServerSetup(0, LOCAL, ServerSetup.PROTOCOL_SMTP).dynamicPort());
        m_MailServer.start();
        // Binding port 0 on LOCAL only leaves the port to the system, which is why m_TrapPort is
        // read after listen.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(LOCAL), 0));
        m_TrapReceiver = new Snmp(transport);
        // The queue's add serves as the command responder, so each incoming trap event is kept for
        // the test to poll.
        m_TrapReceiver.addCommandResponder(m_Traps::add);
        m_TrapReceiver.listen();
        m_TrapPort = transport.getListenAddress().getPort();
    }

    @AfterEach
    void stopPeers() throws Exception
    {
        // Both peers stop after every test, so the next one binds new ports and sees no old mails
        // or traps.
        m_MailServer.stop();
        m_TrapReceiver.close();
    }

    @Test
    void mailServerSettingsAreReadBackFromTheDataStore() throws Exception
    {
        DmvDataStore store = new DmvDataStore(true);
        AlertManager manager = new AlertManager(store, new NodeProvider(store));
        AlertManager.setMailServerName("127.0.5.1:2525", true);
        AlertManager.setMailSenderAddr("monitor@example.com", true);
        AlertManager.setMailSenderContact("Storage team, room 5", true);
        AlertManager.setIncludeSenderInfo(Boolean.FALSE, true);
        manager.setAlertGlobals();
        manager.setFilteredAlertPriorities(Set.of(AlertPriority.INFO), true);
        AlertManager.setMailServerName("127.0.5.9", true);

        // A second store on the same folder reads what a new start would.
        DmvDataStore newStore = new DmvDataStore(true);
        AlertManager reread = new AlertManager(newStore, new NodeProvider(newStore));
        assertEquals("127.0.5.1:2525", reread.getMailServerName());
        assertEquals("monitor@example.com", reread.getMailSenderAddr());
        assertEquals("Storage team, room 5", reread.getSenderContactInformation());
        assertEquals(Boolean.FALSE, reread.getIncludeSenderInformation());
        assertEquals(Set.of(AlertPriority.INFO), reread.getFilteredAlertPriorities());
    }

    /**
     * Two providers share the data folder: monitor has change detection running, cli writes and
     * flushes, and each waitFor gives the monitor up to 30 seconds to notice.
     */
    @Test
    void destinationsOnArrayAndGlobalNodeSurviveAndReachARunningMonitor() throws Exception
    {
        DmvDataStore monitorStore = new DmvDataStore(true);
        NodeProvider monitor = new NodeProvider(monitorStore);
        NodeProvider cli = newProvider();
        cli.discoverDevices(InetAddress.getByName("127.0.5.2"));
        cli.flush();
        // Started only after the cli flush, so the array written before it must still reach the
        // monitor.
        monitorStore.startChangeDetection();
        try
        {
            waitFor(() -> find(monitor, "Alert Array") != null);
            find(cli, "Alert Array").addOrUpdateAlert(new SMTPAlertSetting("ops@example.com", 101, 4));
            find(cli, "Alert Array").addOrUpdateAlert(new SNMPAlertSetting("alarms", "127.0.5.1"));
            root(cli).addOrUpdateAlert(new SMTPAlertSetting("boss@example.com"));
            root(cli).addOrUpdateAlert(new SNMPAlertSetting("public", "127.0.5.1:1162"));
            cli.flush();
            // Only the array's two settings are awaited here; the root settings are checked on the
            // reloaded provider.
            waitFor(() -> find(monitor, "Alert Array").getAlertSettings().length == 2);

            NodeProvider reloaded = newProvider();
            DomainNode array = find(reloaded, "Alert Array");
            // Looked up with an upper-case address: the test expects the match to ignore case and
            // to return the stored setting with its 101 and 4.
            SMTPAlertSetting ops = (SMTPAlertSetting) array.findEquivalentAlert(new SMTPAlertSetting("OPS@example.com"));
            assertEquals(101, ops.getInformationToInclude());
            assertEquals(4, ops.getNotificationFrequency());
            assertNotNull(array.findEquivalentAlert(new SNMPAlertSetting("alarms", "127.0.5.1")));
            assertEquals(2, root(reloaded).getAlertSettings().length);

            // Removal is asked with new, equivalent setting objects, not the stored ones.
            array.removeAlert(new SNMPAlertSetting("alarms", "127.0.5.1"));
            root(reloaded).removeAlert(new SMTPAlertSetting("boss@example.com"));
            reloaded.flush();
            // The root drops from two settings to one once the monitor sees the removal.
            waitFor(() -> root(monitor).getAlertSettings().length == 1);
            AlertSetting[] left = find(newProvider(), "Alert Array").getAlertSettings();
            assertEquals(1, left.length);
            assertEquals("ops@example.com", left[0].getDestination());
            // The monitor's own copy of the array must have lost the SNMP destination too.
            assertNull(find(monitor, "Alert Array").findEquivalentAlert(new SNMPAlertSetting("alarms", "127.0.5.1")));
        }
        finally
        {
            // Runs even when an assertion fails, so detection does not outlast the test.
            monitorStore.stopChangeDetection();
        }
    }

    /**
     * A hand-built test mail with one SMTP destination goes to the GreenMail port; sender, first
     * recipient and the test message in the body are checked.
     */
    @Test
    void testEmailReachesTheMailServer() throws Exception
    {
        DmvDataStore store = new DmvDataStore(true);
        AlertManager manager = new AlertManager(store, new NodeProvider(store));
        SMTPMsgPackager packager = new SMTPMsgPackager();
        packager.setFromAddressString("monitor@example.com");
        packager.setAlertSettings(new Vector<SMTPAlertSetting>(List.of(new SMTPAlertSetting("ops@example.com"))));
        packager.setNodeName("All storage arrays");
        packager.setAlertTimeStampString(manager.getAlertSentTime(false));
        packager.setEmailTimeStamp(manager.getAlertSentTime(true));
        packager.setAlertMessage(Resource.getString("ALERT_TEST_MESSAGE"));
        manager.sendTestMail(packager, LOCAL + ":" + m_MailServer.getSmtp().getPort());

        // Waits up to 5 seconds for at least one mail.
        assertTrue(m_MailServer.waitForIncomingEmail(5000, 1));
        MimeMessage mail = m_MailServer.getReceivedMessages()[0];
        assertEquals("monitor@example.com", mail.getFrom()[0].toString());
        assertEquals("ops@example.com", mail.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(mail).contains(Resource.getString("ALERT_TEST_MESSAGE")));
    }

    /**
     * A test trap built from keyed contents must arrive as an SNMPv1 PDU carrying the community,
     * the enterprise and specific trap number, and in variable bindings 0, 2 and 3 the node name,
     * the message and the priority name.
     */
    @Test
    void testTrapReachesTheReceiver() throws Exception
    {
        DmvDataStore store = new DmvDataStore(true);
        AlertManager manager = new AlertManager(store, new NodeProvider(store));
        Hashtable<String, String> contents = new Hashtable<String, String>();
        contents.put("CommunityKey", "alarms");
        contents.put("NodeNameKey", "Alert Array");
        contents.put("DateTimeKey", manager.getAlertSentTime(false));
        contents.put("MessageKey", Resource.getString("ALERT_TEST_MESSAGE"));
        manager.sendTrap(LOCAL + ":" + m_TrapPort, contents);

        // Null after 5 seconds without a trap, which then fails the next line.
        CommandResponderEvent<?> trap = m_Traps.poll(5, TimeUnit.SECONDS);
        // For SNMPv1, SNMP4J reports the community as the security name.
        assertEquals("alarms", new String(trap.getSecurityName()));
        PDUv1 pdu = (PDUv1) trap.getPDU();
        assertEquals("1.3.6.1.4.1.32473.1", pdu.getEnterprise().toString());
        assertEquals(7, pdu.getSpecificTrap());
        assertEquals("Alert Array", pdu.get(0).getVariable().toString());
        assertEquals(Resource.getString("ALERT_TEST_MESSAGE"), pdu.get(2).getVariable().toString());
        assertEquals("INFO", pdu.get(3).getVariable().toString());
    }

    /**
     * One array event must reach two mail addresses and one trap destination under each
     * destination's frequency and content rules, and once CRITICAL is filtered a repeat must send
     * nothing. ops sits on both the array and the root, yet must get one mail per event: after two
     * events mailTo needs a second mail for both ops and boss, and fewer than five may exist in
     * all, so each gets exactly two.
     */
    @Test
    void arrayEventSendsMailsAndTrapsUnlessFiltered() throws Exception
    {
        NodeProvider provider = newProvider();
        provider.discoverDevices(InetAddress.getByName("127.0.5.2"));
        DomainNode array = find(provider, "Alert Array");
        // The manager gets its own store but shares the provider whose events it turns into
        // alerts.
        AlertManager manager = new AlertManager(new DmvDataStore(true), provider);
        List<DMVLogEvent> log = new CopyOnWriteArrayList<DMVLogEvent>();
        manager.addDMVLogListener(log::add);
        AlertManager.setMailServerName(LOCAL + ":" + m_MailServer.getSmtp().getPort(), true);
        AlertManager.setMailSenderAddr("monitor@example.com", true);
        AlertManager.setMailSenderContact("...Storage team\nRoom 5", true);
        array.addOrUpdateAlert(new SMTPAlertSetting("ops@example.com", 101, 0));
        root(provider).addOrUpdateAlert(new SMTPAlertSetting("ops@example.com"));
        root(provider).addOrUpdateAlert(new SMTPAlertSetting("boss@example.com", 102, 24));
        root(provider).addOrUpdateAlert(new SNMPAlertSetting("alarms", LOCAL + ":" + m_TrapPort));
        // An unresolvable trap destination next to the real one; the trap to the real one must
        // still arrive.
        root(provider).addOrUpdateAlert(new SNMPAlertSetting("public", "no such host"));
        manager.setAlertGlobals();
        // Puts the array into the state the first poll should alert on; restored in finally.
        s_Arrays.command("status alpha attention");
        try
        {
            // Starts polling the array; the first two mails get up to 30 seconds.
            provider.fastStart();
            assertTrue(m_MailServer.waitForIncomingEmail(30000, 2));
            CommandResponderEvent<?> trap = m_Traps.poll(5, TimeUnit.SECONDS);
            assertEquals("alarms", new String(trap.getSecurityName()));
            // The attention status must raise a CRITICAL alert, sent as specific trap number
            // ordinal plus one.
            assertEquals(AlertPriority.CRITICAL.ordinal() + 1, ((PDUv1) trap.getPDU()).getSpecificTrap());
            // The same event also reaches the log listener, once.
            waitFor(() -> log.size() == 1);
            assertEquals(21, log.get(0).getCode());
            MimeMessage opsMail = mailTo("ops@example.com", 0);
            String body = GreenMailUtil.getBody(opsMail);
            assertTrue(opsMail.getSubject().contains("Critical"));
            // The sender contact's line break arrives in the mail body as CRLF.
            assertTrue(body.contains("...Storage team\r\nRoom 5"));
            // ops, with 101, gets the profile as text in the body; boss, with 102, gets it zipped
            // in the second body part.
            assertTrue(body.contains("Storage array profile"));
            MimeMultipart bossMail = (MimeMultipart) mailTo("boss@example.com", 0).getContent();
            ZipInputStream bundle = new ZipInputStream(bossMail.getBodyPart(1).getInputStream());
            assertEquals("storageArrayProfile.txt", bundle.getNextEntry().getName());
            assertTrue(new String(bundle.readAllBytes()).contains("Alert Array"));

            // Within its 24 hours boss gets the event alone; ops, every event, the profile again.
            provider.fireNodeStateChangeEvent(new NodeStateChangeEvent(array, 5, 3));
            assertTrue(m_MailServer.waitForIncomingEmail(10000, 4));
            // A single body part: no zip this time.
            assertEquals(1, ((MimeMultipart) mailTo("boss@example.com", 1).getContent()).getCount());
            assertTrue(GreenMailUtil.getBody(mailTo("ops@example.com", 1)).contains("Storage array profile"));
            assertNotNull(m_Traps.poll(5, TimeUnit.SECONDS));

            // From here alerts of CRITICAL priority are dropped, so the repeated state change must
            // yield neither mail nor trap.
            manager.setFilteredAlertPriorities(Set.of(AlertPriority.CRITICAL), true);
            provider.fireNodeStateChangeEvent(new NodeStateChangeEvent(array, 5, 3));
            // False means fewer than five mails within two seconds.
            assertFalse(m_MailServer.waitForIncomingEmail(2000, 5));
            assertNull(m_Traps.poll(1, TimeUnit.SECONDS));
        }
        finally
        {
            // Provider and manager stop and the array returns to optimal even on failure, since
            // the simulator outlives the test.
            provider.stop();
            manager.stop();
            s_Arrays.command("status alpha optimal");
        }
    }

    @Test
    void wrongMailServerGivesTheErrorsCallersExpect() throws Exception
    {
        // An unresolvable host and a non-numeric port are both rejected with UnknownHostException.
        assertThrows(UnknownHostException.class, () -> AlertManager.setMailServerName("no such host", true));
        assertThrows(UnknownHostException.class, () -> AlertManager.setMailServerName("127.0.5.1:smtp", true));
        DmvDataStore store = new DmvDataStore(true);
        AlertManager manager = new AlertManager(store, new NodeProvider(store));
        SMTPMsgPackager packager = new SMTPMsgPackager();
        packager.setAlertSettings(new Vector<SMTPAlertSetting>(List.of(new SMTPAlertSetting("ops@example.com"))));
        assertThrows(UnknownHostException.class, () -> manager.sendTestMail(packager, "no such host"));
        int closedPort;
        // Binds a free port on LOCAL and closes it at once, so nothing listens there and sending
        // must fail with ConnectException.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(LOCAL)))
        {
            closedPort = socket.getLocalPort();
        }
        assertThrows(ConnectException.class, () -> manager.sendTestMail(packager, LOCAL + ":" + closedPort));
    }

    /**
     * @return the n-th mail the server got for the address.
     */
    private MimeMessage mailTo(String address, int n) throws Exception
    {
        // Keeps received order and compares only the first recipient; an n past the matches throws
        // IndexOutOfBoundsException.
        List<MimeMessage> mails = new Vector<MimeMessage>();
        for (MimeMessage mail : m_MailServer.getReceivedMessages())
        {
            if (address.equals(mail.getAllRecipients()[0].toString()))
            {
                mails.add(mail);
            }
        }
        return mails.get(n);
    }

    private static NodeProvider newProvider() throws Exception
    {
        // Each call builds a fresh store and provider with the device factory registered, so it
        // reads whatever was flushed before.
        NodeProvider provider = new NodeProvider(new DmvDataStore(true));
        provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
        return provider;
    }

    private static DomainNode root(NodeProvider provider)
    {
        for (DomainNode node : provider.getNodes())
        {
            // Type 0 marks the node whose settings these tests treat as global.
            if (node.getNodeType() == 0)
            {
                return node;
            }
        }
        return null;
    }

    /**
     * First node with the name, or null; callers that chain a call on it fail with
     * NullPointerException when it is absent.
     */
    private static DomainNode find(NodeProvider provider, String name)
    {
        for (DomainNode node : provider.getNodes())
        {
            if (name.equals(node.getName()))
            {
                return node;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 200 ms for up to 30 seconds; the condition is checked once more so a failure
        // surfaces as an assertion.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean());
    }
} // End class AlertManagerTest
