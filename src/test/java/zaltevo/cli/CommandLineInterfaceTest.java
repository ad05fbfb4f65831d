/*
 * Runs the command-line client end to end against simulated arrays that start once for the whole
 * class, while each test gets a fresh temporary data folder, named through the zaltevo.datadir
 * property before it runs. Tests call run, which captures System.out around performOpp in this
 * JVM, or main, which starts a separate JVM; both leave the captured text in m_Output for the
 * assertions that follow. Configuration written by one call is read by the next through the data
 * folder, so the order of the add, act and remove steps inside a test matters. arrayNames and
 * preference read that stored state back through the data store.
 */
package zaltevo.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.pm.PMConstants;
import zaltevo.stubs.array.StorageArraySimulator;
import zaltevo.v1086api28.symbol.UnicodeTranslator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the command-line client against the array stand-in: an array
 * with an admin and a monitor password on 127.0.8.2 and 127.0.8.3, an array
 * of an old generation on 127.0.8.4, and a host agent on 127.0.8.10 that
 * reports two arrays. Most jobs run through performOpp, which returns the exit
 * status; the settings kept by programs that read the data folder once run
 * through main in a JVM of their own.
 */
class CommandLineInterfaceTest
{
    /**
     * World wide names the simulator gives the lab array and the first array behind the host
     * agent; tests match listings against them, select arrays by them and build bundle file names
     * from FAR_WWN.
     */
    private static final String LAB_WWN = "600A0B80000000000000000000008002";
    private static final String FAR_WWN = "600A0B80000000000000000000008010";

    /**
     * Shared by every test, so a test that changes an array, such as its label, must set it back
     * before it ends, or the other tests' assertions on "Lab Array" would fail in any order JUnit
     * picks.
     */
    private static StorageArraySimulator s_Arrays;

    /**
     * An instance field, so JUnit creates a new empty folder for each test method, and
     * configuration added in one test is never seen by another.
     */
    @TempDir
    Path m_DataFolder;

    /**
     * Holds only the output of the most recent run or main call; each call overwrites it.
     */
    private String m_Output;

    @BeforeAll
    static void startArrays() throws Exception
    {
        // Each name in "arrays" takes its settings under that name as a prefix; far1 and far2 get
        // no addresses of their own and are configured only as the arrays that host1 reports.
        Properties config = new Properties();
        config.setProperty("arrays", "lab,old,far1,far2");
        config.setProperty("lab.label", "Lab Array");
        config.setProperty("lab.wwn", LAB_WWN);
        config.setProperty("lab.addresses", "127.0.8.2,127.0.8.3");
        config.setProperty("lab.adminPassword", "secret");
        config.setProperty("lab.monitorPassword", "watch");
        config.setProperty("lab.attributes", "asupCapable");
        config.setProperty("old.label", "Old Array");
        config.setProperty("old.addresses", "127.0.8.4");
        // The old array gets another management class and firmware level, which the firmware test
        // then replaces with this package's Manager.
        config.setProperty("old.managementClass", "zaltevo.v1083api14.Manager");
        config.setProperty("old.firmware", "06.60.10.00");
        config.setProperty("far1.label", "Far One");
        config.setProperty("far1.wwn", FAR_WWN);
        config.setProperty("far2.label", "Far Two");
        config.setProperty("agents", "host1");
        config.setProperty("host1.address", "127.0.8.10");
        config.setProperty("host1.arrays", "far1,far2");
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
        // Set again before each test because the temporary folder differs per test.
        System.setProperty("zaltevo.datadir", m_DataFolder.toString());
    }

    @Test
    void scriptRunsOnAnArrayByAddressWithItsPasswords() throws Exception
    {
        File output = m_DataFolder.resolve("out.txt").toFile();
        // Both addresses of one array on a single command line; with -o the result goes to the
        // file, so the file is read rather than m_Output.
        assertEquals(0, run("127.0.8.2", "127.0.8.3", "-c", "show storageArray;", "-p", "secret", "-o", output.getPath()));
        assertTrue(Files.readString(output.toPath()).contains("Storage array: Lab Array"));
        assertEquals(0, run("127.0.8.2", "-c", "show storageArray;", "-p", "watch", "-role", "monitor"));
        assertTrue(m_Output.contains("World wide name: " + LAB_WWN));

        // These calls differ only in password and role, and each gives its own status: no password
        // 36, a wrong admin password 38, a wrong monitor password 37.
        assertEquals(36, run("127.0.8.2", "-c", "show storageArray;"));
        assertEquals(38, run("127.0.8.2", "-c", "show storageArray;", "-p", "wrong"));
        assertEquals(37, run("127.0.8.3", "-c", "show storageArray;", "-p", "wrong", "-role", "monitor"));
        // A monitor login trying to rename the array gives 16. Splitting with limit -1 keeps
        // trailing empty pieces, so pieces minus one counts every match even at the end of the
        // text: "x failed." splits into "x " and "", which is one match.
        assertEquals(16, run("127.0.8.2", "-c", "set storageArray userLabel=\"X\";", "-p", "watch", "-role", "monitor"));
        assertEquals(1, m_Output.split("failed\\.", -1).length - 1);
    }

    @Test
    void configurationFollowsAnArrayRenamedByAScript() throws Exception
    {
        // Configures the array by both addresses, so later calls can name it by label with -n.
        assertEquals(0, run("-A", "127.0.8.2", "127.0.8.3"));
        assertEquals(0, run("-n", "Lab Array", "-c", "set storageArray userLabel=\"Lab Renamed\";", "-p", "secret"));
        // Reading the stored nodes again shows that a rename done by a script also updates the
        // configured name.
        assertEquals(List.of("Lab Renamed"), arrayNames());
        assertEquals(0, run("-n", "Lab Renamed", "-c", "set storageArray userLabel=\"Lab Array\";", "-p", "secret"));
        assertEquals(List.of("Lab Array"), arrayNames());
    }

    @Test
    void scriptRunsOnAnArrayOfTheConfigurationWithAndWithoutSyntaxCheck() throws Exception
    {
        assertEquals(0, run("-A", "127.0.8.2"));
        assertEquals(0, run("-A", "127.0.8.10"));
        Path script = Files.writeString(m_DataFolder.resolve("profile.txt"), "// the profile\nshow storageArray profile;\n");
        // The lower-case name still selects "Lab Array", and the script file's comment line is
        // accepted.
        assertEquals(0, run("-n", "lab array", "-f", script.toString(), "-p", "secret"));
        assertTrue(m_Output.contains("Checking the script syntax"));
        assertTrue(m_Output.contains("PROFILE FOR STORAGE ARRAY: Lab Array"));
        // Selects the host agent's first array by world wide name alone, with no password.
        assertEquals(0, run("-w", FAR_WWN, "-c", "show storageArray;", "-e"));
        assertTrue(m_Output.contains("Storage array: Far One") && !m_Output.contains("Checking the script syntax"));
        // An agent address plus -n picks one of the two arrays that agent reports.
        assertEquals(0, run("127.0.8.10", "-n", "Far Two", "-c", "show storageArray;"));
        // The assertion expects getSAData to describe Far One, the array of the last of the two
        // lookups.
        ConfigurationFiles configuration = new ConfigurationFiles();
        configuration.getDeviceCoupler("Lab Array", null);
        configuration.getDeviceCoupler(null, FAR_WWN);
        assertEquals("Far One", UnicodeTranslator.getString(configuration.getSAData().getStorageArrayLabel().getValue()));

        // A script with an unknown second command gives 13, an unconfigured name 9, and the agent
        // address with no array name 6.
        assertEquals(13, run("-n", "Lab Array", "-c", "show storageArray; show it;", "-p", "secret"));
        assertEquals(9, run("-n", "No Array", "-c", "show storageArray;"));
        assertEquals(6, run("127.0.8.10", "-c", "show storageArray;"));
    }

    @Test
    void oldGenerationArrayTakesNewFirmwareAndTheScriptGoesOnWithTheNewClass() throws Exception
    {
        // A firmware package file of key=value lines naming the new version and this package's
        // management class.
        Path firmware = Files.writeString(m_DataFolder.resolve("fw.txt"),
            "package=firmware\nversion=07.86.30.00\nmanagementClass=zaltevo.v1086api28.Manager\n");
        // Before the download the old array gives 13 for the same command that succeeds after the
        // download within one script, so the script goes on under the new class.
        assertEquals(13, run("127.0.8.4", "-c", "show storageArray;"));
        assertEquals(0, run("127.0.8.4", "-c", "download storageArray firmware file=\"" + firmware
            + "\" downgrade=FALSE activateNow=TRUE; show storageArray;"));
        assertTrue(m_Output.contains("Controller firmware version: 07.86.30.00"));
    }

    @Test
    void arraysAndHostsAreAddedListedAndRemoved() throws Exception
    {
        // Listing an empty configuration gives 11.
        assertEquals(11, run("-d"));
        assertEquals(0, run("-A", "127.0.8.2", "127.0.8.3"));
        assertEquals(0, run("-A", "-host", "127.0.8.10"));
        // (?s) lets .* cross line ends; each row holds label, world wide name, addresses separated
        // by two spaces, and status.
        assertEquals(0, run("-d", "-i", "-w", "-status"));
        assertTrue(m_Output.matches("(?s).*Lab Array +" + LAB_WWN + " +127\\.0\\.8\\.2  127\\.0\\.8\\.3 +Optimal.*"));
        // Far Two is configured without a world wide name, so the pattern accepts any 32 hex
        // digits.
        assertTrue(m_Output.matches("(?s).*Far Two +[0-9A-F]{32} +127\\.0\\.8\\.10 +Optimal.*"));

        // An empty name is refused with 9 rather than matching every array.
        assertEquals(9, run("-X", "-n", ""));
        assertEquals(0, run("-X", "-n", "Far Two"));
        assertEquals(0, run("-X", "-w", LAB_WWN));
        assertEquals(List.of("Far One"), arrayNames());
        // Removing a host that was never added gives 17; removing the real agent then takes Far
        // One with it.
        assertEquals(17, run("-X", "-host", "127.0.8.99"));
        assertEquals(0, run("-X", "-host", "127.0.8.10"));
        assertEquals(List.of(), arrayNames());
    }

    @Test
    void alertDestinationsAreAddedShownAndDeleted() throws Exception
    {
        assertEquals(0, run("-A", "127.0.8.2", "127.0.8.10"));
        Path contact = Files.writeString(m_DataFolder.resolve("contact.txt"), "Operations, room 4\n");
        // Sets the mail server and sender, with the contact text read from a file.
        assertEquals(0, run("-m", "127.0.0.1", "-F", "ops@example.com", "-contactFile", contact.toString()));
        assertEquals(0, run("-a", "-email:all@example.com"));
        assertEquals(0, run("-a", "-email:lab@example.com", "-n", "Lab Array", "-include", "eventAndProfile",
            "-frequency", "4"));
        assertEquals(0, run("-a", "-email:host@example.com", "-host", "127.0.8.10"));
        assertEquals(0, run("-a", "-snmp:public,127.0.0.1", "127.0.8.2"));
        // -include and -frequency with no array named give 33; an e-mail destination for the agent
        // address given without -host gives 8.
        assertEquals(33, run("-a", "-email:x@example.com", "-include", "eventOnly", "-frequency", "4"));
        assertEquals(8, run("-a", "-email:x@example.com", "127.0.8.10"));

        assertEquals(0, run("-d", "-s"));
        assertTrue(m_Output.contains("127.0.0.1 ops@example.com"));
        assertTrue(m_Output.matches("(?s).*All storage arrays\\s+E-mail all@example\\.com.*"));
        // An array block starts with its label and a tab, then lists its destinations with their
        // content and frequency.
        assertTrue(m_Output.matches("(?s).*Lab Array\\t[^\\n]*\\s+E-mail lab@example\\.com: Event \\+ profile, Every 4 hours"
            + "\\s+SNMP trap to 127\\.0\\.0\\.1, community public.*"));
        assertTrue(m_Output.matches("(?s).*Far Two\\t[^\\n]*\\s+E-mail host@example\\.com.*"));

        assertEquals(0, run("-x", "-email:all@example.com"));
        // Deleting the same destination a second time gives 23.
        assertEquals(23, run("-x", "-email:all@example.com"));
        assertEquals(0, run("-x", "-snmp:public,127.0.0.1", "-w", LAB_WWN));
        assertEquals(0, run("-d", "-s"));
        assertTrue(!m_Output.contains("all@example.com") && !m_Output.contains("SNMP trap"));
    }

    @Test
    void automaticDiscoveryFindsTheArraysAtTheBroadcastAddresses() throws Exception
    {
        // A second simulator on other loopback addresses, holding one array with two addresses.
        Properties config = new Properties();
        config.setProperty("arrays", "near");
        config.setProperty("near.label", "Broadcast Array");
        config.setProperty("near.addresses", "127.0.1.2,127.0.1.3");
        StorageArraySimulator broadcastArrays = new StorageArraySimulator(config);
        broadcastArrays.start();
        try
        {
            assertEquals(0, run("-A"));
        }
        finally
        {
            // Stopped in finally so a failing run does not leave it holding its addresses for
            // later tests.
            broadcastArrays.stop();
        }
        assertTrue(m_Output.contains("Automatic discovery completed."));
        // The lab, old and agent arrays are not added here, so the list holds only the array of
        // the second simulator.
        assertEquals(List.of("Broadcast Array"), arrayNames());
    }

    @Test
    void supportBundleIsCollectedFromANamedArray() throws Exception
    {
        // The bundle folder is under the user directory, not the temporary data folder, so earlier
        // bundles of Far One are removed first or the count of one could fail; listFiles returns
        // null for a missing folder, hence the isDirectory check.
        File bundleFolder = new File(PMConstants.USER_DIRECTORY, PMConstants.SUPPORTDATA_DIR);
        FilenameFilter farBundles = (folder, name) -> name.startsWith("BUNDLE." + FAR_WWN + ".") && name.endsWith(".zip");
        for (File old : (bundleFolder.isDirectory() ? bundleFolder.listFiles(farBundles) : new File[0]))
        {
            old.delete();
        }
        assertEquals(0, run("-A", "127.0.8.10"));
        assertEquals(0, run("-supportBundle", "Far One"));
        File[] bundles = bundleFolder.listFiles(farBundles);
        assertEquals(1, bundles.length);
        try (ZipFile zip = new ZipFile(bundles[0]))
        {
            assertNotNull(zip.getEntry("storageArrayProfile.txt"));
        }
        // Removes the bundle so the user directory holds none of this test's files afterwards.
        assertTrue(bundles[0].delete());
        assertEquals(13, run("-supportBundle", "No Array"));
    }

    /**
     * Runs main in a JVM of its own on a data folder of its own: the settings
     * of AutoSupport, the volume-delete restriction, the mail server name,
     * tracing and help.
     */
    @Test
    void settingsTracingAndHelpThroughMain() throws Exception
    {
        assertEquals(0, main("-h"));
        assertTrue(m_Output.startsWith("Usage:"));
        assertEquals(0, main("-trace"));
        assertTrue(m_Output.contains("79 - CLI - Command line interface"));
        // The child JVM resolves only localhost, so this mail server name cannot be resolved,
        // giving 42.
        assertEquals(42, main("-m", "mail.example.invalid", "-F", "ops@example.com"));

        assertEquals(0, main("-enable", "-volumeDeleteRestriction"));
        assertEquals(Boolean.TRUE, preference("zaltevo.v1086api28.sam.main.scriptengine.VolumeDeleteRestrictions"));
        assertEquals(0, main("-disable", "-volumeDeleteRestriction"));
        assertEquals(Boolean.FALSE, preference("zaltevo.v1086api28.sam.main.scriptengine.VolumeDeleteRestrictions"));

        Path runtime = m_DataFolder.resolve("monitor/EMRSState/ASUPRuntimeConfig.xml");
        // Enabling AutoSupport with no array configured gives 41 and leaves it Disabled; after an
        // array is added the same call succeeds.
        assertEquals(41, main("-enable", "-autoSupport"));
        assertTrue(Files.readString(runtime).contains("<ASUPEnabled>Disabled</ASUPEnabled>"));
        Path trace = m_DataFolder.resolve("trace.txt");
        // Trace level 19 to a file records the device factory while the array is added.
        assertEquals(0, main("-trace", "19", "-traceFile", trace.toString(), "-A", "127.0.8.2"));
        assertTrue(Files.readString(trace).contains("SYMbolDeviceFactory"));
        assertEquals(0, main("-enable", "-autoSupport"));
        assertTrue(Files.readString(runtime).contains("<ASUPEnabled>Enabled</ASUPEnabled>"));
        assertEquals(0, main("-autoSupport", "featurePhase=Test"));
        assertTrue(Files.readString(runtime).contains("<FeaturePhase>Test</FeaturePhase>"));
        assertEquals(0, main("-disable", "-autoSupport"));
        assertTrue(Files.readString(runtime).contains("<ASUPEnabled>Disabled</ASUPEnabled>"));
    }

    /**
     * Runs the client in this JVM; the output goes to m_Output.
     *
     * @return the exit status.
     */
    private int run(String... args)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush with UTF-8, decoded with the same charset below, so non-ASCII output survives.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try
        {
            return new CommandLineInterface().performOpp(args);
        }
        finally
        {
            // Restored in finally, so a throwing performOpp still leaves System.out as it was and
            // m_Output filled.
            System.setOut(console);
            m_Output = output.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the client's main in a new JVM that resolves host names from a
     * hosts file of its own; the output goes to m_Output.
     *
     * @return the exit status.
     */
    private int main(String... args) throws Exception
    {
        // The child JVM resolves host names only from this file, so every name except localhost
        // fails there.
        Path hosts = Files.writeString(m_DataFolder.resolve("hosts"), "127.0.0.1 localhost\n");
        // Same java binary and class path as this JVM, with the data folder and broadcast address
        // passed as system properties.
        List<String> command = new ArrayList<String>(List.of(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Dzaltevo.datadir=" + m_DataFolder,
            "-Dzaltevo.broadcast.address=" + System.getProperty("zaltevo.broadcast.address"),
            "-Djdk.net.hosts.file=" + hosts,
            CommandLineInterface.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read to its end before waitFor, so the child never blocks on a full pipe;
        // stderr is merged in by redirectErrorStream.
        m_Output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return process.exitValue();
    }

    private Object preference(String key) throws Exception
    {
        // A new data store is opened on each call, so values written by the child JVM are seen.
        return ((Map<?, ?>) new DmvDataStore(true).get("PreferenceStore")).get(key);
    }

    private static List<String> arrayNames() throws Exception
    {
        List<String> names = new ArrayList<String>();
        for (DomainNode node : new NodeProvider(new DmvDataStore(true)).getNodes())
        {
            // Keeps nodes of type 2 only, in the order getNodes gives them; the assertions compare
            // whole lists, so order and duplicates count.
            if (node.getNodeType() == 2)
            {
                names.add(node.getName());
            }
        }
        return names;
    }
} // End class CommandLineInterfaceTest
