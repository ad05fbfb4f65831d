/*
 * Exercises the event monitor end to end. Each test writes array and alert settings into the
 * shared data store, either through the command-line client in a separate JVM or through a
 * NodeProvider in this JVM. It then starts the monitor with startMonitor and checks what reaches
 * the log, syslog, mail, trap, file and upload receivers. The before-each step clears the data
 * store and output folders, and the after-each step shuts the monitor down, so only one monitor
 * runs at a time. Results arrive asynchronously, so checks poll through waitFor, and tests restore
 * shared simulator and process settings in finally blocks.
 */
package zaltevo.dmv.pm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.SNMPAlertSetting;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.dmv.phonehome.ASUPRuntimeConfigManager;
import zaltevo.logger.ConsoleLogger;
import zaltevo.logger.TraceLogger;
import zaltevo.logger.windows.WindowsEventLogger;
import zaltevo.shared.AlertInfoV4.AlertPriority;
import zaltevo.shared.SystemLog;
import zaltevo.stubs.array.StorageArraySimulator;
import zaltevo.stubs.phonehome.SupportServer;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import jakarta.mail.internet.MimeMessage;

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
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The event monitor as the start runs it, against the array stand-in (arrays
 * on 127.0.9.2 to 127.0.9.6), a mail server (GreenMail) and a trap receiver
 * (SNMP4J) on 127.0.9.1, a syslog receiver and the support-server stand-in on
 * the local host. The monitor keeps process-wide state (the folders it reads
 * once, the system log), so the class uses one data folder; each test starts
 * from an empty configuration.
 */
class EventMonitorTest
{
    /**
     * Loopback address for the mail server, the trap receiver and the alert destinations;
     * address() also yields it for any name missing from its list.
     */
    private static final String LOCAL = "127.0.9.1";

    /**
     * Static and created once for the class, so every test and every client child process share
     * the same data folder; JUnit removes it after the last test.
     */
    @TempDir
    static Path s_DataFolder;

    private static StorageArraySimulator s_Arrays;

    private static SupportServer s_SupportServer;

    /** Every message of the system log, as "priority message". */
    private static final List<String> s_Log = new CopyOnWriteArrayList<String>();

    /**
     * Fresh for each test; its port is handed to the monitor through a system property in
     * startSyslogReceiver.
     */
    private DatagramSocket m_Syslog;
    private EventMonitor m_Monitor;

    @BeforeAll
    static void startArrays() throws Exception
    {
        // Set before any monitor or data store code runs, because those folders are read once per
        // process.
        System.setProperty("zaltevo.datadir", s_DataFolder.toString());
        Path install = s_DataFolder.resolve("install/monitor/EMRSConfig");
        System.setProperty("zaltevo.installdir", s_DataFolder.resolve("install").toString());
        s_SupportServer = new SupportServer(s_DataFolder.resolve("uploads").toFile(), install.toFile());
        // Port 0 lets the system pick a free port, which is written into the copied configuration
        // below.
        s_SupportServer.start(InetAddress.getByName("127.0.0.1"), 0);
        Files.copy(Path.of("install/monitor/EMRSConfig/EMRSConfig.dtd"), install.resolve("EMRSConfig.dtd"));
        // The shipped configuration is copied with its port replaced by the support server's real
        // port, so uploads reach this server.
        Files.writeString(install.resolve("EMRSConfig.xml"), Files.readString(Path.of("install/monitor/EMRSConfig/EMRSConfig.xml"))
            .replace(":18443", ":" + s_SupportServer.getPort()));
        Properties config = new Properties();
        config.setProperty("arrays", "lab,att,back,gone,late");
        config.setProperty("lab.label", "Lab");
        config.setProperty("lab.attributes", "asupCapable");
        config.setProperty("att.label", "Att");
        config.setProperty("back.label", "Back");
        config.setProperty("gone.label", "Gone");
        config.setProperty("late.label", "Late");
        for (String array : List.of("lab", "att", "back", "gone", "late"))
        {
            config.setProperty(array + ".addresses", address(array));
        }
        s_Arrays = new StorageArraySimulator(config);
        s_Arrays.start();
        // Records every system log message as priority, a space and the message, the form the
        // tests match with strings such as "6 " plus a message.
        SystemLog.getSystemLog().registerLogger((message, priority) -> s_Log.add(priority + " " + message));
    }

    @AfterAll
    static void stopArrays() throws Exception
    {
        s_Arrays.stop();
        s_SupportServer.stop();
    }

    @BeforeEach
    void startSyslogReceiver() throws Exception
    {
        // Removing the data store and its backup gives each test an empty configuration.
        Files.deleteIfExists(Path.of(DmvDataStore.getFileName()));
        Files.deleteIfExists(Path.of(DmvDataStore.getBackupFileName()));
        for (String folder : List.of("monitor", "dbcapture", "supportdata"))
        {
            // Only plain files are deleted; listFiles yields null while the folder does not exist
            // yet, as before the first monitor run, so the loop then gets an empty array.
            File[] files = new File(s_DataFolder.toFile(), folder).listFiles(File::isFile);
            for (File file : (files == null) ? new File[0] : files)
            {
                file.delete();
            }
        }
        s_Log.clear();
        // Bound to port 0 on the loopback, so each test gets a free port.
        m_Syslog = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        // The five-second timeout makes receiveSyslog throw instead of blocking forever when an
        // expected line never arrives.
        m_Syslog.setSoTimeout(5000);
        System.setProperty(PMUtilities.SYSLOG_PORT_PROPERTY, String.valueOf(m_Syslog.getLocalPort()));
    }

    @AfterEach
    void stopMonitor()
    {
        // The first test shuts its monitor down and clears the field itself, so this check avoids
        // a second shutdown.
        if (m_Monitor != null)
        {
            m_Monitor.shutDownMonitor();
        }
        m_Syslog.close();
    }

    @Test
    void monitorRunsOncePerFolderAndLogsItsStartAndStop() throws Exception
    {
        // Adds Lab through the client's own JVM, so the monitor has one array to collect from.
        cli("-A", address("lab"));
        NodeProvider cli = newProvider();

        m_Monitor = startMonitor();
        assertTrue(s_Log.contains("6 " + Resource.getString("PM_LOADED")));
        assertTrue(receiveSyslog().endsWith("EventMonitor: " + Resource.getString("PM_LOADED")));
        // The data collection reads the array of the configuration at once.
        waitFor(() -> new File(s_DataFolder.toFile(), "monitor/RLS." + wwn(cli, "Lab") + ".txt").exists());

        // A second monitor in the same process must be refused while the first one runs; its
        // message names the user directory and is logged at priority 3.
        EventMonitor second = new EventMonitor(null);
        EventMonitorException refused = assertThrows(EventMonitorException.class, second::loadMonitor);
        assertTrue(refused.getMessage().contains(PMUtilities.USER_DIRECTORY));
        assertTrue(s_Log.contains("3 " + refused.getMessage()));

        m_Monitor.shutDownMonitor();
        m_Monitor = null;
        // The shutdown message must be the last one logged.
        assertEquals("6 " + Resource.getString("PM_SHUTDOWN"), s_Log.get(s_Log.size() - 1));
        // tryLock returns null if another process holds the lock and throws if this JVM still
        // holds an overlapping one, so a non-null lock shows the monitor released it; closing the
        // channel releases it again.
        try (FileChannel lock = FileChannel.open(Path.of(PMUtilities.USER_DIRECTORY, PMConstants.MONITOR_LOCK_FILE_NAME),
            StandardOpenOption.WRITE))
        {
            assertNotNull(lock.tryLock());
        }
    }

    @Test
    void arrayEventsAreLoggedEverywhereAndAlertedUnlessFiltered() throws Exception
    {
        // dynamicPort lets GreenMail choose a free SMTP port, which is read back when the mail
        // server name is set.
        GreenMail mailServer = new GreenMail(new ServerSetup(0, LOCAL, ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mailServer.start();
        BlockingQueue<CommandResponderEvent<?>> traps = new LinkedBlockingQueue<CommandResponderEvent<?>>();
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(LOCAL), 0));
        Snmp trapReceiver = new Snmp(transport);
        // Each received trap event is queued for specificTrap to take.
        trapReceiver.addCommandResponder(traps::add);
        trapReceiver.listen();
        Path traceFile = s_DataFolder.resolve("trace.txt");
        TraceConfiguration traceConfig = Trace.getTrace().getCurrentSettings();
        traceConfig.setGlobalTracing(true);
        traceConfig.setTraceFile(traceFile.toString());
        Trace.getTrace().setTraceConfiguration(traceConfig);
        Trace.getTrace().enableComponents(new int[] {46}, null);
        // The event logger's entries are read from the file named by SMEVENTLOG_FILE; deleting it
        // first leaves only this test's lines.
        Path eventLog = Path.of(System.getenv("SMEVENTLOG_FILE"));
        Files.deleteIfExists(eventLog);
        SystemLog.getSystemLog().registerLogger(new TraceLogger());
        SystemLog.getSystemLog().registerLogger(new WindowsEventLogger(PMUtilities.getEventLogSourceName()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream systemOut = System.out;
        PrintStream systemErr = System.err;
        try
        {
            // The configuration: Back was seen needing attention; e-mail and trap for every
            // array; unresponsive arrays (priority ERROR) send no alert.
            s_Arrays.command("status back attention");
            // Back is discovered while it reports attention and is stored that way; Att and Gone
            // are discovered as the simulator reports them now.
            NodeProvider cli = newProvider();
            for (String array : List.of("att", "back", "gone"))
            {
                cli.discoverDevices(InetAddress.getByName(address(array)));
            }
            root(cli).addOrUpdateAlert(new SMTPAlertSetting("ops@example.com"));
            // The trap destination carries the receiver's listen port after the colon.
            root(cli).addOrUpdateAlert(new SNMPAlertSetting("alarms", LOCAL + ":" + transport.getListenAddress().getPort()));
            // A separate AlertManager over the same data store sets the mail server, the sender
            // and the ERROR filter, and is stopped before the monitor starts.
            AlertManager alerts = new AlertManager(new DmvDataStore(true), cli);
            AlertManager.setMailServerName(LOCAL + ":" + mailServer.getSmtp().getPort(), true);
            AlertManager.setMailSenderAddr("monitor@example.com", true);
            alerts.setFilteredAlertPriorities(Set.of(AlertPriority.ERROR), true);
            alerts.setAlertGlobals();
            alerts.stop();
            // What the first link check finds.
            s_Arrays.command("status att attention");
            s_Arrays.command("status back optimal");
            s_Arrays.command("stop gone");

            // The standard streams are swapped before the console logger is registered, so its
            // output lands in out and err.
            System.setOut(new PrintStream(out, true));
            System.setErr(new PrintStream(err, true));
            SystemLog.getSystemLog().registerLogger(new ConsoleLogger());
            m_Monitor = startMonitor();
            // The status codes follow the commands above: Att moves from 3 to 2, Back from 2 to 3
            // and Gone from 3 to 4, each formatted into the status-changed message.
            String att = statusMessage(cli, "Att", 3, 2);
            String back = statusMessage(cli, "Back", 2, 3);
            String gone = statusMessage(cli, "Gone", 3, 4);
            // Each change is logged at its own priority: 2 for Att, 5 for Back and 3 for Gone.
            waitFor(() -> s_Log.containsAll(List.of("2 " + att, "5 " + back, "3 " + gone)));
            // Two mails are expected, for Att and Back; Gone's change is filtered out.
            assertTrue(mailServer.waitForIncomingEmail(10000, 2));
            // Facility 3: 24 plus the priority.
            List<String> expected = new Vector<String>(List.of("<26> " + att, "<29> " + back, "<27> " + gone));
            while (!expected.isEmpty())
            {
                String line = receiveSyslog();
                expected.removeIf(entry -> line.startsWith(entry.substring(0, 4)) && line.endsWith(entry.substring(5)));
            }
            // Priorities 2 and 3 appear on the error stream, and priority 5 appears on the output
            // stream.
            assertTrue(err.toString().contains(att) && out.toString().contains(back) && err.toString().contains(gone));
            String trace = Files.readString(traceFile);
            assertTrue(trace.contains(att) && trace.contains(back) && trace.contains(gone));
            List<String> events = Files.readAllLines(eventLog);
            // Event log types differ from the syslog priorities: 1 for Att, 4 for Back and 2 for
            // Gone.
            assertTrue(events.contains("source=EventMonitor type=1 message=" + att));
            assertTrue(events.contains("source=EventMonitor type=4 message=" + back));
            assertTrue(events.contains("source=EventMonitor type=2 message=" + gone));
            // Comparing sets lets the two traps arrive in either order; each carries its alert
            // priority's ordinal plus one as the specific trap number.
            assertEquals(Set.of(AlertPriority.CRITICAL.ordinal() + 1, AlertPriority.NOTICE.ordinal() + 1),
                Set.of(specificTrap(traps), specificTrap(traps)));
            // No third trap arrives within a second, because Gone's ERROR-priority alert is
            // filtered.
            assertNull(traps.poll(1, TimeUnit.SECONDS));
            assertEquals(2, mailServer.getReceivedMessages().length);

            // A destination the client adds while the monitor runs gets the next alert: Late,
            // seen needing attention, comes in and is optimal again.
            cli("-a", "-email:night@example.com");
            s_Arrays.command("status late attention");
            NodeProvider laterCli = newProvider();
            laterCli.discoverDevices(InetAddress.getByName(address("late")));
            s_Arrays.command("status late optimal");
            // Late is stored as needing attention and flushed after the simulator reports it
            // optimal, so the monitor sees a change for Late.
            laterCli.flush();
            // The single Late message counts twice, once per recipient, which makes four after the
            // first two.
            waitFor(() -> mailServer.getReceivedMessages().length == 4);
            // One message to both: the mail server keeps a copy for each.
            MimeMessage lateMail = mailServer.getReceivedMessages()[3];
            assertEquals("[ops@example.com, night@example.com]", Arrays.toString(lateMail.getAllRecipients()));
        }
        finally
        {
            // The simulator and process settings outlive this test, so the streams, trace settings
            // and array states are restored even when an assertion fails.
            System.setOut(systemOut);
            System.setErr(systemErr);
            Trace.getTrace().setTraceConfiguration(new TraceConfiguration());
            s_Arrays.command("status att optimal");
            s_Arrays.command("start gone");
            mailServer.stop();
            trapReceiver.close();
        }
    }

    @Test
    void collectorsWriteTheirFilesAndAutoSupportUploads() throws Exception
    {
        NodeProvider cli = newProvider();
        cli.discoverDevices(InetAddress.getByName(address("lab")));
        cli.flush();
        String wwn = wwn(cli, "Lab");
        // 21 captures of three weeks ago: at most 20 are kept, of those older than 14 days only
        // while more than 5 remain.
        File dbCapture = PMUtilities.getDataFolder("dbcapture");
        // i runs from 10 to 30, which makes 21 captures named with timestamps 20200101000010
        // through 20200101000030.
        for (int i = 10; i < 31; i++)
        {
            File old = new File(dbCapture, "RetrievedRecords_" + wwn + ".202001010000" + i + ".csv");
            Files.writeString(old.toPath(), "old");
            // Dated 21 days back, past the 14-day age limit.
            old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(21));
        }
        try
        {
            m_Monitor = startMonitor();
            File data = new File(s_DataFolder.toFile(), "monitor/RLS." + wwn + ".txt");
            waitFor(() -> data.exists());
            assertTrue(Files.readString(data.toPath()).contains("World Wide Name: " + wwn + System.lineSeparator()));
            waitFor(() -> dbCapture.list().length == 5);
            String[] records = dbCapture.list();
            Arrays.sort(records);
            // Sorted by name, the first file left must be the old capture numbered 27, and the
            // last must be a capture written now, holding the array's WWN instead of the text old.
            assertEquals("RetrievedRecords_" + wwn + ".20200101000027.csv", records[0]);
            assertTrue(Files.readString(new File(dbCapture, records[4]).toPath())
                .contains("\"World wide name\",\"" + wwn + "\""));
            // A scheduled support bundle for Lab must appear and open as a non-empty zip.
            File[] bundles = waitForFile("supportdata", "BUNDLE.Sched." + wwn + ".", ".zip");
            try (ZipFile bundle = new ZipFile(bundles[0]))
            {
                assertTrue(bundle.size() > 0);
            }
            // AutoSupport switched on by the client while the monitor runs: it delivers at once.
            cli("-enable", "-autoSupport");
            // The upload lands in the support server's uploads folder, named with Lab's WWN.
            File[] uploads = waitForFile("uploads", "", wwn + "-storage_profiles.txt");
            assertTrue(Files.readString(uploads[0].toPath()).contains("Lab"));
        }
        finally
        {
            // The AutoSupport state lives in a shared instance, so it is switched off again for
            // later tests.
            ASUPRuntimeConfigManager.getInstance().setASUPState(false);
            ASUPRuntimeConfigManager.getInstance().setASUPRuntime();
        }
    }

    private static File[] waitForFile(String folder, String prefix, String suffix) throws InterruptedException
    {
        // A one-element array lets the lambda keep the last listing so it can be returned.
        File[][] files = new File[1][];
        // listFiles gives null while the folder is missing, which counts as not found yet.
        waitFor(() -> (files[0] = new File(s_DataFolder.toFile(), folder).listFiles(
            (parent, name) -> name.startsWith(prefix) && name.endsWith(suffix))) != null && files[0].length > 0);
        return files[0];
    }

    /**
     * Runs the command-line client on the data folder in a JVM of its own.
     */
    private static void cli(String... args) throws Exception
    {
        // The child JVM resolves names only from this file, which maps localhost to 127.0.0.1.
        Path hosts = Files.writeString(s_DataFolder.resolve("hosts"), "127.0.0.1 localhost\n");
        List<String> command = new Vector<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "-Dzaltevo.datadir=" + s_DataFolder,
            "-Djdk.net.hosts.file=" + hosts, "zaltevo.cli.CommandLineInterface"));
        command.addAll(List.of(args));
        // The merged output is read to the end before waiting, so the child cannot block on a full
        // pipe. The test fails unless the client exits with 0 within 60 seconds, and the output is
        // shown in the failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), output);
    }

    private EventMonitor startMonitor() throws EventMonitorException
    {
        // loadMonitor throws EventMonitorException when another monitor already runs in the
        // process, as the first test shows.
        EventMonitor monitor = new EventMonitor(PMUtilities.createLocalLogger());
        monitor.loadMonitor();
        return monitor;
    }

    private String receiveSyslog() throws Exception
    {
        // Datagrams longer than 2048 bytes are cut off, and the text is decoded as ASCII.
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        m_Syslog.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
    }

    private static int specificTrap(BlockingQueue<CommandResponderEvent<?>> traps) throws InterruptedException
    {
        // poll returns null after ten seconds without a trap, and the test then fails with a
        // NullPointerException.
        return ((PDUv1) traps.poll(10, TimeUnit.SECONDS).getPDU()).getSpecificTrap();
    }

    private static String statusMessage(NodeProvider provider, String name, int oldStatus, int status)
    {
        // The pattern arguments are the name, the WWN and the texts for the old and new status
        // codes, for example PM_STATUS_3 and PM_STATUS_2 for Att.
        return MessageFormat.format(Resource.getString("PM_ARRAY_STATUS_CHANGED"), name, wwn(provider, name),
            Resource.getString("PM_STATUS_" + oldStatus), Resource.getString("PM_STATUS_" + status));
    }

    private static String address(String array)
    {
        return "127.0.9." + (2 + List.of("lab", "att", "back", "gone", "late").indexOf(array));
    }

    private static NodeProvider newProvider() throws Exception
    {
        // Each call builds a new provider, so nodes written by the client JVM before the call are
        // seen, as the first test relies on.
        NodeProvider provider = new NodeProvider(new DmvDataStore(true));
        provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
        return provider;
    }

    private static DomainNode root(NodeProvider provider)
    {
        for (DomainNode node : provider.getNodes())
        {
            // The root is the first node of type 0; the method returns null if there is none.
            if (node.getNodeType() == 0)
            {
                return node;
            }
        }
        return null;
    }

    private static String wwn(NodeProvider provider, String name)
    {
        for (DomainNode node : provider.getNodes())
        {
            // Returns the first node with exactly this name, or null if there is none.
            if (name.equals(node.getName()))
            {
                return node.getWorldWideName();
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 200 ms for up to 60 seconds, then asserts once more so that the final state
        // decides the result.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean());
    }
} // End class EventMonitorTest
