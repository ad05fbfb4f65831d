/*
 * Checks the coupler an array's named management class loads, through the node's script engine,
 * its password service and its firmware download. The simulator starts once for the class, while
 * each test sets a fresh data folder, builds a new NodeProvider with the SYMbol device factory and
 * discovers only the array it needs by address. Scripts are read from a string and all engine
 * output of a test goes to one StringWriter, so checks read everything written so far.
 */
package zaltevo.dmv.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zaltevo.dmv.unsupported.UnsupportedSADeviceCoupler;
import zaltevo.services.sa.DualPasswordService;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.shared.ScriptEngineControlV2;
import zaltevo.shared.ScriptExceptionControl;
import zaltevo.stubs.array.SimulatedArray;
import zaltevo.stubs.array.StorageArraySimulator;
import zaltevo.v1086api28.symbol.Convert;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Device couplers loaded by the management class an array names, against the
 * array stand-in: a current array on 127.0.3.2, arrays of an old generation
 * on 127.0.3.3 and 127.0.3.5, and one whose management library is missing on
 * 127.0.3.4.
 */
class DeviceCouplerTest
{
    /**
     * Shared by every test; the arrays keep the state earlier tests gave them.
     */
    private static StorageArraySimulator s_Arrays;

    /**
     * JUnit creates a new instance for each test, so the folder, provider and output writer are
     * new every time.
     */
    @TempDir
    Path m_DataFolder;

    private NodeProvider m_Provider;
    /**
     * Every writer returned by output wraps this one writer, so the output of all engines in a
     * test gathers here.
     */
    private final StringWriter m_Output = new StringWriter();

    @BeforeAll
    static void startArrays() throws Exception
    {
        Properties config = new Properties();
        // Four arrays: lab with admin and monitor passwords, old and aged naming an older
        // management class and firmware, and next naming a management class that the last test
        // expects to be missing. Old and aged are separate so the refused download on aged cannot
        // see the firmware installed on old.
        config.setProperty("arrays", "lab,old,next,aged");
        config.setProperty("lab.label", "Coupler Lab");
        config.setProperty("lab.addresses", "127.0.3.2");
        config.setProperty("lab.adminPassword", "secret");
        config.setProperty("lab.monitorPassword", "watch");
        config.setProperty("old.label", "Old Array");
        config.setProperty("old.addresses", "127.0.3.3");
        config.setProperty("old.managementClass", "zaltevo.v1083api14.Manager");
        config.setProperty("old.firmware", "06.60.08.00");
        config.setProperty("old.adminPassword", "old");
        config.setProperty("next.addresses", "127.0.3.4");
        config.setProperty("next.managementClass", "zaltevo.v1090api01.Manager");
        config.setProperty("aged.addresses", "127.0.3.5");
        config.setProperty("aged.managementClass", "zaltevo.v1083api14.Manager");
        config.setProperty("aged.firmware", "06.60.08.00");
        s_Arrays = new StorageArraySimulator(config);
        s_Arrays.start();
    }

    @AfterAll
    static void stopArrays()
    {
        s_Arrays.stop();
    }

    @BeforeEach
    void useDataFolder() throws Exception
    {
        // The data folder property is set before the data store is created, and a new provider
        // each time means no node is left over from another test.
        System.setProperty("zaltevo.datadir", m_DataFolder.toString());
        m_Provider = new NodeProvider(new DmvDataStore(true));
        m_Provider.addDeviceFactory(new SYMbolDeviceFactory(m_Provider));
    }

    @Test
    void currentArrayScriptShowsTheArrayAndRefusesMisspeltStatements() throws Exception
    {
        SADeviceNode node = discover("127.0.3.2");
        ScriptEngineControl engine = node.getScriptEngine(script("show storageArray;"), output(), true, false);
        engine.usePassword("secret");
        // Output must hold both the label and the world wide name of the node.
        engine.execute(false);
        assertTrue(m_Output.toString().contains("Coupler Lab"));
        assertTrue(m_Output.toString().contains(node.getWorldWideName()));

        engine = node.getScriptEngine(script("set storageArray userLabel=\"Renamed\";"), output(), true, false);
        engine.usePassword("secret");
        // With true the run returns 0 and the array keeps its label, as the next line checks.
        assertEquals(0, engine.execute(true));
        assertEquals("Coupler Lab", s_Arrays.getArray("lab").getLabel());

        ScriptEngineControl misspelt = node.getScriptEngine(script("on error stop;\nshow storageAray;"), output(), true, false);
        ScriptExceptionControl error = assertThrows(ScriptExceptionControl.class, () -> misspelt.execute(true));
        assertEquals(0, error.getType());
        assertEquals(2, error.getLine());
    }

    @Test
    void passwordServiceOfTheCouplerAsksTheArray() throws Exception
    {
        SADeviceNode node = discover("127.0.3.2");
        // The service is looked up by name for the node's coupler; the last check expects null for
        // an unsupported coupler.
        DualPasswordService passwords = (DualPasswordService) m_Provider.getServiceBroker()
            .getServiceForDevice("DualPasswordService", node.getDeviceCoupler(false));
        assertTrue(passwords.isAdminPasswordValid("secret"));
        assertFalse(passwords.isAdminPasswordValid("watch"));
        assertTrue(passwords.isMonitorPasswordValid("watch"));
        assertFalse(passwords.isMonitorPasswordValid(""));
        assertFalse(passwords.isWeakPasswordAndNonDataRetention());
        assertNull(m_Provider.getServiceBroker().getServiceForDevice("DualPasswordService", new UnsupportedSADeviceCoupler()));
    }

    @Test
    void oldGenerationArrayTakesOnlyTheFirmwareDownloadThenRestarts() throws Exception
    {
        SADeviceNode node = discover("127.0.3.3");
        ResourceBundle texts = ResourceBundle.getBundle("zaltevo/dmv/unsupported/UnsupportedStrings");
        Path firmware = m_DataFolder.resolve("firmware.dlp");
        // The package file names its own version and the management class the array takes after
        // the download.
        Files.writeString(firmware, "package=firmware\nversion=07.86.30.00\nmanagementClass=zaltevo.v1086api28.Manager\n");
        String download = "download storageArray firmware file=\"" + firmware + "\" ";

        // Downgrade set to TRUE and activateNow set to FALSE are each refused with their own
        // message, and any other statement with a message naming the array's firmware.
        assertEquals(texts.getString("SCRIPT_INVALID_OPTION_DOWNGRADE_ERROR"),
            syntaxError(node, download + "downgrade=TRUE activateNow=TRUE;").getMessage());
        assertEquals(texts.getString("SCRIPT_INVALID_OPTION_ACTIVATENOW_ERROR"),
            syntaxError(node, download + "downgrade=FALSE activateNow=FALSE;").getMessage());
        assertTrue(syntaxError(node, "show storageArray;").getMessage().contains("Old Array runs controller firmware 06.60.08.00"));

        String accepted = download + "downgrade=FALSE activateNow=TRUE;";
        ScriptEngineControl engine = node.getScriptEngine(script(accepted), output(), false, false);
        engine.usePassword("old");
        // A run with true returns 0; the engine is then set up again with the same script, and the
        // run with false ends in an exception that carries the password used.
        assertEquals(0, engine.execute(true));
        engine.initialize(script(accepted));
        ScriptExceptionControl restart = assertThrows(ScriptExceptionControl.class, () -> engine.execute(false));
        assertEquals(1, restart.getType());
        assertEquals("old", restart.getPassword());

        SimulatedArray array = s_Arrays.getArray("old");
        // The array in the simulator now reports the firmware and management class named in the
        // package.
        assertEquals("07.86.30.00", Convert.toVersionString(array.getFwVersion()));
        assertEquals("zaltevo.v1086api28.Manager", array.getManagementClassName());
        // The restart loads the coupler of the class the array names now.
        assertTrue(node.getScriptEngine(script(""), output(), false, true) instanceof ScriptEngineControlV2);
    }

    @Test
    void olderFirmwareIsRefusedAsIncompatibleNotAsAFailedDownload() throws Exception
    {
        SADeviceNode node = discover("127.0.3.5");
        Path firmware = m_DataFolder.resolve("older.dlp");
        // The package version is older than the array's firmware.
        Files.writeString(firmware, "package=firmware\nversion=05.00.00.00\n");
        ScriptEngineControl engine = node.getScriptEngine(
            script("download storageArray firmware file=\"" + firmware + "\" downgrade=FALSE activateNow=TRUE;"), output(), false, false);
        ScriptExceptionControl error = assertThrows(ScriptExceptionControl.class, () -> engine.execute(false));
        assertEquals(4, error.getType());
        // The refused download leaves the array's firmware as it was.
        assertEquals("06.60.08.00", Convert.toVersionString(s_Arrays.getArray("aged").getFwVersion()));
    }

    @Test
    void missingManagementLibraryIsAClassNotFound() throws Exception
    {
        SADeviceNode node = discover("127.0.3.4");
        // The node is not marked unsupported; only asking for its coupler fails, with
        // ClassNotFoundException.
        assertFalse(node.isUnsupportedArray());
        assertThrows(ClassNotFoundException.class, () -> node.getDeviceCoupler(false));
    }

    private ScriptExceptionControl syntaxError(SADeviceNode node, String text) throws Exception
    {
        // Runs the text with true and requires a ScriptExceptionControl of type 0, which the
        // callers then check by its message.
        ScriptEngineControl engine = node.getScriptEngine(script(text), output(), false, false);
        ScriptExceptionControl error = assertThrows(ScriptExceptionControl.class, () -> engine.execute(true));
        assertEquals(0, error.getType());
        return error;
    }

    private SADeviceNode discover(String address) throws Exception
    {
        // Discovers the address, then returns the array node whose first link path has that
        // address, or fails with an AssertionError when none has.
        m_Provider.discoverDevices(InetAddress.getByName(address));
        for (DomainNode node : m_Provider.getNodes())
        {
            if (node instanceof SADeviceNode && ((SADeviceNode) node).getLinkPathList()[0].getIPAddress()
                .equals(InetAddress.getByName(address)))
            {
                return (SADeviceNode) node;
            }
        }
        throw new AssertionError("no array at " + address);
    }

    private static BufferedReader script(String text)
    {
        return new BufferedReader(new StringReader(text));
    }

    private BufferedWriter output()
    {
        return new BufferedWriter(m_Output);
    }
} // End class DeviceCouplerTest
