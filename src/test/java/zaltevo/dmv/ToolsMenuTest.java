/*
 * Drives the Tools menu of one running management window through Swing and checks each action's
 * effect on the simulated arrays, the preference store or the support-data and phone-home
 * managers. Setup starts the simulator, builds the window on the event thread and discovers arrays
 * by address. Tests then share a few helpers: click posts a menu item's doClick for later so a
 * modal dialog it opens cannot block the test thread, waitForWindow polls the showing windows, and
 * onEdt and runOnEdt move every component read or write onto the event thread. After each test
 * every window but the main one is disposed, and several tests put back the array state or system
 * property they changed in finally blocks.
 */
package zaltevo.dmv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.password.PasswordSessionManagerDialog;
import zaltevo.dmv.phonehome.ASUPRuntimeConfigManager;
import zaltevo.dmv.phonehome.ASUPScheduleDataManager;
import zaltevo.dmv.phonehome.EMRSLogger;
import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.dmv.pm.PMConstants;
import zaltevo.dmv.pm.PMSupportBundleCollector;
import zaltevo.dmv.pm.PMUtilities;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.fwutility.FirmwareUtilityFrame;
import zaltevo.shared.PreferenceStore;
import zaltevo.stubs.array.StorageArraySimulator;
import zaltevo.stubs.phonehome.SupportServer;
import zaltevo.v1086api28.jrpc.RPCClientBroadcast;
import zaltevo.v1086api28.shared.MessageBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Tools menu of the management window, run under Xvfb against the array
 * stand-in: an array on 127.0.6.2 and 127.0.6.3 with staged firmware, a host
 * agent on 127.0.6.10 that reports a second array, and a third array on
 * 127.0.6.4 that only the automatic discovery adds.
 */
class ToolsMenuTest
{
    /**
     * Button labels and status texts are read from the firmware utility's own bundle, so the
     * comparisons hold in whatever locale that bundle resolves to.
     */
    private static final ResourceBundle FW_STRINGS = ResourceBundle.getBundle("zaltevo/fwutility/FWUtilityStrings");

    @TempDir
    static Path s_Folder;

    private static StorageArraySimulator s_Arrays;
    private static MainScreen s_Screen;

    @BeforeAll
    static void openWindow() throws Exception
    {
        // Three arrays are defined: lab answers on two addresses and has firmware staged, far has
        // no address of its own and is reported only by the host agent, and spare has an address
        // that setup never discovers, which leaves it for the automatic discovery test.
        Properties config = new Properties();
        config.setProperty("arrays", "lab,far,spare");
        config.setProperty("lab.label", "Lab Array");
        config.setProperty("lab.addresses", "127.0.6.2,127.0.6.3");
        config.setProperty("lab.stagedFirmware", "07.86.30.00");
        config.setProperty("far.label", "Far Array");
        config.setProperty("spare.label", "Spare Array");
        config.setProperty("spare.addresses", "127.0.6.4");
        config.setProperty("agents", "host");
        config.setProperty("host.address", "127.0.6.10");
        config.setProperty("host.arrays", "far");
        s_Arrays = new StorageArraySimulator(config);
        s_Arrays.start();
        // Set before the window is created, so the screen finds its data folder in the temporary
        // folder from the start.
        System.setProperty("zaltevo.datadir", s_Folder.toString());
        // The exit action is replaced by one that does nothing, so an exit request from the window
        // cannot end the test run.
        MainScreen.s_ExitAction = status -> { };
        // Swing components are created on the event thread, so the constructor runs through onEdt,
        // which also hands back the new window.
        s_Screen = onEdt(() -> new MainScreen());
        runOnEdt(() -> s_Screen.showWindow());
        NodeProvider provider = s_Screen.getDeviceModel().getNodeProvider();
        // Both addresses of the lab array are discovered, then the host agent, whose report adds
        // the far array.
        provider.discoverDevices(InetAddress.getByName("127.0.6.2"));
        provider.discoverDevices(InetAddress.getByName("127.0.6.3"));
        provider.discoverDevices(InetAddress.getByName("127.0.6.10"));
        // Discovery fills the tree after these calls return, so setup polls until both arrays show
        // before any test tries to select them.
        waitFor(() -> isInTree("Lab Array") && isInTree("Far Array"));
    }

    @AfterAll
    static void closeWindow() throws Exception
    {
        // The provider is stopped before the window is disposed and the simulator last.
        s_Screen.getDeviceModel().getNodeProvider().stop();
        runOnEdt(() -> s_Screen.dispose());
        s_Arrays.stop();
    }

    @AfterEach
    void closeOtherWindows() throws Exception
    {
        runOnEdt(() ->
        {
            // Window.getWindows also lists windows already disposed, so isDisplayable picks only
            // the ones still open, and the main window is kept for the next test.
            for (Window window : Window.getWindows())
            {
                if (window != s_Screen && window.isDisplayable())
                {
                    window.dispose();
                }
            }
        });
    }

    @Test
    void automaticDiscoveryShowsItsProgressAndFindsTheLoopbackArrays() throws Exception
    {
        // The broadcast target is saved, pointed at the spare array and the host agent for this
        // test, and put back in finally.
        String targets = System.getProperty(RPCClientBroadcast.BROADCAST_ADDRESS_PROPERTY);
        System.setProperty(RPCClientBroadcast.BROADCAST_ADDRESS_PROPERTY, "127.0.6.4,127.0.6.10");
        try
        {
            click("autoDiscover");
            // The discovery progress dialog is told apart from other dialogs by the progress bar
            // it holds.
            JDialog progress = waitForWindow(JDialog.class, dialog -> find(dialog, JProgressBar.class) != null);
            // Automatic discovery gets 120 seconds instead of the default 30 before the wait
            // fails.
            waitFor(() -> !progress.isShowing(), 120);
            assertTrue(isInTree("Spare Array"));
        }
        finally
        {
            System.setProperty(RPCClientBroadcast.BROADCAST_ADDRESS_PROPERTY, targets);
        }
    }

    @Test
    void rescanShowsTheChangedArrayOfTheHost() throws Exception
    {
        // Far has no address of its own, so the rescan is aimed at its first direct parent, the
        // node through which it was reported.
        DomainNode far = node("Far Array");
        select(far.getDirectParentNodes()[0]);
        // The status is changed in the simulator before the menu click so the rescan reads the new
        // value; finally sets it back.
        s_Arrays.command("status far attention");
        try
        {
            click("rescanDevice");
            waitFor(() -> far.getStatus() == 2);
        }
        finally
        {
            s_Arrays.command("status far optimal");
        }
    }

    @Test
    void refreshShowsTheChangedArray() throws Exception
    {
        DomainNode lab = node("Lab Array");
        select(lab);
        s_Arrays.command("status lab attention");
        try
        {
            click("refreshArray");
            waitFor(() -> lab.getStatus() == 2);
        }
        finally
        {
            // Restores the array and refreshes again, waiting until the node shows the earlier
            // status, so later tests find the lab node as setup left it.
            s_Arrays.command("status lab optimal");
            click("refreshArray");
            waitFor(() -> lab.getStatus() == 3);
        }
    }

    @Test
    void manageOpensTheArraysManagementWindow() throws Exception
    {
        select(node("Lab Array"));
        click("manageDevice");
        waitForWindow(JFrame.class, frame -> frame.getTitle().startsWith("Lab Array"));
    }

    @Test
    void locateReachesTheArray() throws Exception
    {
        // The count is read first so the test expects exactly one more locate request, whatever
        // earlier tests did.
        int located = s_Arrays.getArray("lab").getLocateCount();
        select(node("Lab Array"));
        click("locateDevice");
        waitFor(() -> s_Arrays.getArray("lab").getLocateCount() == located + 1);
        // Any showing MessageBox is accepted as the result message.
        waitForWindow(MessageBox.class, box -> true);
    }

    @Test
    void typedScriptRunsAndShowsItsOutput() throws Exception
    {
        ScriptEngineJFrame frame = openScriptEditor();
        // The first text area found is used as the script and the second as the output, following
        // findAll's depth-first order.
        runOnEdt(() -> textAreas(frame).get(0).setText("show storageArray;\n"));
        click(frame, "execute");
        // The output is read on the event thread at every poll, because the engine writes it while
        // the test waits.
        waitFor(() -> onEdt(() -> textAreas(frame).get(1).getText()).contains("Storage array: Lab Array"));
    }

    @Test
    void wrongStatementShowsItsSyntaxError() throws Exception
    {
        ScriptEngineJFrame frame = openScriptEditor();
        runOnEdt(() -> textAreas(frame).get(0).setText("show storageArray;\nshow everything;\n"));
        click(frame, "verify");
        waitFor(() -> onEdt(() -> textAreas(frame).get(1).getText()).contains("Syntax error at line 2"));
    }

    @Test
    void changingStatementRunsWithTheAdminPasswordAskedAndKeptForTheSession() throws Exception
    {
        // An admin password on the array makes the changing statement ask for it.
        s_Arrays.getArray("lab").setPasswords("secret", "");
        try
        {
            ScriptEngineJFrame frame = openScriptEditor();
            runOnEdt(() -> textAreas(frame).get(0).setText("set storageArray userLabel=\"Script Array\";\n"));
            click(frame, "execute");
            // The password prompt is recognised by its password field.
            JDialog prompt = waitForWindow(JDialog.class, each -> find(each, JPasswordField.class) != null);
            // Typing the password and pressing OK happen in one event-thread task, so the dialog
            // cannot close between them.
            runOnEdt(() -> { find(prompt, JPasswordField.class).setText("secret"); button(prompt, "OK").doClick(); });
            waitFor(() -> "Script Array".equals(s_Arrays.getArray("lab").getLabel()));
            // The password typed in the prompt stays stored for the session of this node after the
            // script ran.
            assertEquals("secret", PasswordSessionManagerDialog.getSessionPassword((SADeviceNode) node("Lab Array")));
        }
        finally
        {
            // Password, label and session passwords are put back even when an assertion failed,
            // since later tests expect the array unchanged.
            s_Arrays.getArray("lab").setPasswords("", "");
            s_Arrays.getArray("lab").setLabel("Lab Array");
            PasswordSessionManagerDialog.clearSessionPasswords();
        }
    }

    @Test
    void savedScriptOpensAgainTheSame() throws Exception
    {
        ScriptEngineJFrame frame = openScriptEditor();
        // The script holds a comment line so the round trip checks that the whole text, not only
        // the statements, is written and read back exactly.
        String script = "show storageArray profile;\n// kept\n";
        File file = s_Folder.resolve("kept.scr").toFile();
        runOnEdt(() -> textAreas(frame).get(0).setText(script));
        click(frame, "saveScriptAs");
        chooseFile(file);
        // Saving finishes once the file exists and the editor no longer flags the script as
        // modified.
        waitFor(() -> file.exists() && !frame.getIsScriptModified());
        click(frame, "newScript");
        // The script area must be empty before loading, otherwise the final comparison could pass
        // on text left from before.
        waitFor(() -> onEdt(() -> textAreas(frame).get(0).getText()).isEmpty());
        click(frame, "loadScript");
        chooseFile(file);
        waitFor(() -> script.equals(onEdt(() -> textAreas(frame).get(0).getText())));
    }

    @Test
    void loadConfigurationRunsTheChosenScript() throws Exception
    {
        File file = s_Folder.resolve("config.scr").toFile();
        // The file is written before the menu opens the chooser that will pick it.
        Files.writeString(file.toPath(), "show storageArray;\n");
        select(node("Lab Array"));
        click("loadConfiguration");
        chooseFile(file);
        // The frame for a loaded configuration is the one whose isScriptEngineFrame is false,
        // which tells it apart from the plain script editor.
        ScriptEngineJFrame frame = waitForWindow(ScriptEngineJFrame.class, each -> !each.isScriptEngineFrame());
        waitFor(() -> onEdt(() -> textAreas(frame).get(0).getText()).startsWith("show storageArray;"));
        click(frame, "execute");
        waitFor(() -> onEdt(() -> textAreas(frame).get(1).getText()).contains("Storage array: Lab Array"));
    }

    @Test
    void clearStagedFirmwareLeavesNone() throws Exception
    {
        click("upgradeControllerFirmware");
        FirmwareUtilityFrame frame = waitForWindow(FirmwareUtilityFrame.class, each -> true);
        JTable table = find(frame, JTable.class);
        // Finds the table row whose first column reads Lab Array, or -1 when there is none.
        int row = onEdt(() ->
        {
            for (int i = 0; i < table.getRowCount(); i++)
            {
                if ("Lab Array".equals(table.getValueAt(i, 0)))
                {
                    return i;
                }
            }
            return -1;
        });
        // The status column fills in after the frame shows, so the test waits for the pending
        // status before selecting the row.
        waitFor(() -> statusText(table, row).equals(FW_STRINGS.getString("STATUS_FIRMWARE_PENDING")));
        runOnEdt(() -> table.setRowSelectionInterval(row, row));
        AbstractButton clear = button(frame, FW_STRINGS.getString("BUTTON_CLEAR_STAGED_FIRMWARE"));
        // The clear button turns on only after the row selection has been handled, so its state is
        // polled.
        waitFor(() -> onEdt(() -> clear.isEnabled()));
        runOnEdt(() -> clear.doClick());
        waitFor(() -> statusText(table, row).equals(FW_STRINGS.getString("STATUS_UPGRADEABLE_OPTIMAL")));
        // The simulator itself no longer holds staged firmware, not only the table.
        assertEquals(null, s_Arrays.getArray("lab").getStagedFirmware());
    }

    @Test
    void firmwareInventoryListsTheVersions() throws Exception
    {
        click("showFirmwareInventory");
        // The inventory dialog is found by its text area and the whole report is read from it.
        JDialog dialog = waitForWindow(JDialog.class, each -> find(each, JTextArea.class) != null);
        String report = onEdt(() -> find(dialog, JTextArea.class).getText());
        assertTrue(report.contains("Lab Array") && report.contains("Far Array"), report);
        assertTrue(report.contains("07.86.28.00"), report);
    }

    @Test
    void supportDataSettingsAreKept() throws Exception
    {
        // Automatic collection is switched off in the settings dialog, and the OK click stores the
        // value at once.
        click("autoCollectSupportBundle");
        JDialog automatic = waitForWindow(JDialog.class, each -> find(each, JCheckBox.class) != null);
        runOnEdt(() -> find(automatic, JCheckBox.class).setSelected(false));
        runOnEdt(() -> button(automatic, "OK").doClick());
        assertEquals(Boolean.FALSE, PreferenceStore.getInstance().get(SupportDataSettingsPanel.AUTO_COLLECT_KEY));
        // The monitor's collector follows the setting: with automatic collection off it writes no bundle.
        PMSupportBundleCollector collector = new PMSupportBundleCollector(s_Screen.getDeviceModel().getNodeProvider());
        Thread.sleep(3000);
        collector.shutdown();
        assertEquals(0, PMUtilities.getDataFolder(PMConstants.SUPPORTDATA_DIR).list().length);

        click("collectSupportDataScheduler");
        JDialog scheduler = waitForWindow(JDialog.class, each -> find(each, JSpinner.class) != null);
        runOnEdt(() ->
        {
            // The first spinner is the interval in days and the second the hour, as the two
            // assertions below read them back.
            List<JSpinner> spinners = findAll(scheduler, JSpinner.class);
            spinners.get(0).setValue(5);
            spinners.get(1).setValue(3);
            button(scheduler, "OK").doClick();
        });
        assertEquals(5, PreferenceStore.getInstance().get(SupportDataSettingsPanel.SCHEDULE_INTERVAL_DAYS_KEY));
        assertEquals(3, PreferenceStore.getInstance().get(SupportDataSettingsPanel.SCHEDULE_HOUR_KEY));
    }

    @Test
    void inheritSystemSettingsTakesTheSystemLookAndFeelAndKeepsIt() throws Exception
    {
        // The current look and feel class is remembered, so switching the setting off can be
        // checked to bring that class back.
        String theme = UIManager.getLookAndFeel().getClass().getName();
        setInheritSystemSettings(true);
        assertEquals(Boolean.TRUE, PreferenceStore.getInstance().get(ToolsMenuHandler.INHERIT_SYSTEM_SETTINGS_KEY));
        assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
        setInheritSystemSettings(false);
        assertEquals(Boolean.FALSE, PreferenceStore.getInstance().get(ToolsMenuHandler.INHERIT_SYSTEM_SETTINGS_KEY));
        assertEquals(theme, UIManager.getLookAndFeel().getClass().getName());
    }

    @Test
    void autoSupportActivationTestsTheConnectionAndSwitchesAutoSupportOn() throws Exception
    {
        // The runtime is reset to disabled with no settings, so the test starts from AutoSupport
        // off.
        EMRSRuntimeManager.getInstance().setEMRSRuntime(false, null, null, null, null, null);
        SupportServer server = startSupportServer();
        try
        {
            click("changeAsupFeatureState");
            // The activation dialog is recognised by its Enable button, whose label comes from the
            // phone-home strings.
            JDialog activation = waitForWindow(JDialog.class, each -> button(each, text("ENABLE_BUTTON")) != null);
            runOnEdt(() -> button(activation, text("ENABLE_BUTTON")).doClick());
            // The completion dialog shows up only after the connection test reached the server.
            JDialog done = waitForWindow(JDialog.class, each -> shows(each, text("TEST_CONNECTION_COMPLETE_DIALOG_MESSAGE")));
            runOnEdt(() -> button(done, "OK").doClick());
            waitFor(() -> ASUPRuntimeConfigManager.getInstance().getASUPState());
            assertTrue(EMRSRuntimeManager.getInstance().getEMRSEnabled());
            // At least one POST request must have reached the server during activation.
            assertTrue(server.getRequests().stream().anyMatch(request -> request.startsWith("POST ")));
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    void autoSupportConfigurationShowsTheFailedTestWhenTheServerIsDown() throws Exception
    {
        EMRSRuntimeManager.getInstance().setEMRSRuntime(false, null, null, null, null, null);
        // The server is started and stopped at once: the written server list then names a port
        // with no listener, so the connection test fails.
        startSupportServer().stop();
        click("specifyASUPConfigParameters");
        JDialog configuration = waitForWindow(JDialog.class, each -> find(each, JCheckBox.class) != null);
        runOnEdt(() ->
        {
            // Ticking the box and pressing OK run in one event-thread task.
            find(configuration, JCheckBox.class).doClick();
            button(configuration, text("OK_BUTTON")).doClick();
        });
        // The failure dialog is recognised by its Skip button.
        JDialog failed = waitForWindow(JDialog.class, each -> button(each, text("SKIP_BUTTON")) != null);
        // The failure dialog must show the connection error text from the phone-home bundle.
        assertTrue(shows(failed, ResourceBundle.getBundle("zaltevo/dmv/phonehome/PhoneHomeStrings").getString("ERROR_CONNECTION")));
        runOnEdt(() -> button(failed, text("SKIP_BUTTON")).doClick());
        waitFor(() -> !configuration.isShowing());
    }

    @Test
    void autoSupportDisabledAfterAFailedTestAndUnchangedNetworkSettingsStaysOff() throws Exception
    {
        EMRSRuntimeManager.getInstance().setEMRSRuntime(false, null, null, null, null, null);
        startSupportServer().stop();
        click("changeAsupFeatureState");
        JDialog activation = waitForWindow(JDialog.class, each -> button(each, text("ENABLE_BUTTON")) != null);
        runOnEdt(() -> button(activation, text("ENABLE_BUTTON")).doClick());
        JDialog failed = waitForWindow(JDialog.class, each -> button(each, text("SKIP_BUTTON")) != null);
        // Clicks that open a modal dialog are posted with invokeLater, because invokeAndWait would
        // block the test thread until that dialog closed.
        SwingUtilities.invokeLater(() -> button(failed, text("NETWORK_SETTINGS_DIALOG_TITLE")).doClick());
        JDialog network = waitForWindow(JDialog.class, each -> text("NETWORK_SETTINGS_DIALOG_TITLE").equals(each.getTitle()));
        SwingUtilities.invokeLater(() -> button(network, "OK").doClick());
        waitFor(() -> !network.isShowing());
        // Disable is pressed on the activation dialog that was still open beneath the failure and
        // network dialogs.
        SwingUtilities.invokeLater(() -> button(activation, text("DISABLE_BUTTON")).doClick());
        waitFor(() -> !activation.isShowing());
        // After a failed test, an unchanged network dialog and Disable, AutoSupport must be left
        // off.
        assertFalse(EMRSRuntimeManager.getInstance().getEMRSEnabled());
    }

    @Test
    void autoSupportDialogsTellWhenTheServerListCannotBeRead() throws Exception
    {
        // The install folder is pointed at a path that does not exist; the old value is put back,
        // or the property cleared when there was none.
        String installFolder = System.getProperty("zaltevo.installdir");
        System.setProperty("zaltevo.installdir", s_Folder.resolve("no-install").toString());
        try
        {
            click("changeAsupFeatureState");
            // Without a readable server list the activation dialog offers no Enable button and
            // names the folder it tried.
            waitForWindow(JDialog.class, each -> text("ENABLE_REMOTE_STATUS_NOTIFICATION_DIALOG_TITLE").equals(each.getTitle())
                && button(each, text("ENABLE_BUTTON")) == null && shows(each, "no-install"));
            // The first dialog is disposed before the second menu item is clicked, so each wait
            // sees only the dialog just opened.
            closeOtherWindows();
            click("specifyASUPConfigParameters");
            waitForWindow(JDialog.class, each -> text("REMOTE_STATUS_NOTIFICATION_DIALOG_TITLE").equals(each.getTitle())
                && find(each, JCheckBox.class) == null && shows(each, "no-install"));
        }
        finally
        {
            if (installFolder == null)
            {
                System.clearProperty("zaltevo.installdir");
            }
            else
            {
                System.setProperty("zaltevo.installdir", installFolder);
            }
        }
    }

    @Test
    void unreadableAutoSupportRuntimeLeavesTheStoredFeatureState() throws Exception
    {
        ASUPRuntimeConfigManager runtime = ASUPRuntimeConfigManager.getInstance();
        // Writes an enabled runtime first, so the file exists and the feature state starts on.
        runtime.setASUPState(true);
        runtime.setASUPRuntime();
        ASUPConfigListener listener = new ASUPConfigListener(s_Screen.getDeviceModel().getNodeProvider(),
            s_Screen.getDeviceModel().getDeviceTreeModel());
        // The runtime file's bytes are kept, so the finally block can write the file back after it
        // is overwritten.
        Path file = s_Folder.resolve("monitor/EMRSState/ASUPRuntimeConfig.xml");
        byte[] kept = Files.readAllBytes(file);
        try
        {
            assertTrue(ASUPScheduleDataManager.getInstance().getEMWFeatureState());
            // Unparsable text replaces the runtime file, then the listener is told the runtime
            // changed; the stored feature state must still read on.
            Files.writeString(file, "not a runtime file");
            listener.ASUPRuntimeChanged();
            assertTrue(ASUPScheduleDataManager.getInstance().getEMWFeatureState());
        }
        finally
        {
            Files.write(file, kept);
            // The manager is fetched again and the feature written as off, so later tests start
            // with AutoSupport disabled.
            runtime = ASUPRuntimeConfigManager.getInstance();
            runtime.setASUPState(false);
            runtime.setASUPRuntime();
        }
    }

    @Test
    void autoSupportScheduleIsShownAndKept() throws Exception
    {
        click("viewEditAsupSchedule");
        JDialog dialog = waitForWindow(JDialog.class, each -> find(each, JComboBox.class) != null);
        runOnEdt(() ->
        {
            // The combo box is taken to list days from Sunday, so Wednesday sits at index
            // Calendar.WEDNESDAY minus Calendar.SUNDAY, which is 4 minus 1, giving 3.
            find(dialog, JComboBox.class).setSelectedIndex(Calendar.WEDNESDAY - Calendar.SUNDAY);
            JSpinner daily = findAll(dialog, JSpinner.class).get(0);
            Calendar time = Calendar.getInstance();
            // The spinner holds a Date; only the hour and minute are changed and the date part is
            // kept.
            time.setTime((Date) daily.getValue());
            time.set(Calendar.HOUR_OF_DAY, 23);
            time.set(Calendar.MINUTE, 45);
            daily.setValue(time.getTime());
            button(dialog, "OK").doClick();
        });
        ASUPScheduleDataManager schedule = ASUPScheduleDataManager.getInstance();
        // The daily time is stored as minutes after midnight: 23 times 60 plus 45 gives 1425.
        assertEquals(23 * 60 + 45, schedule.getDailyTime());
        assertEquals(Calendar.WEDNESDAY, schedule.getWeeklyDay());
    }

    @Test
    void autoSupportLogIsShown() throws Exception
    {
        // The persistent-monitor property is set only around the log call and cleared in finally,
        // so no other test runs with it.
        System.setProperty(PMConstants.PROPERTY_IS_PERSISTENT_MONITOR, "true");
        try
        {
            EMRSLogger.getInstance().log(Level.INFO, "Delivery of Lab Array done");
        }
        finally
        {
            System.clearProperty(PMConstants.PROPERTY_IS_PERSISTENT_MONITOR);
        }
        click("viewAsupLog");
        JDialog dialog = waitForWindow(JDialog.class, each -> find(each, JTextArea.class) != null);
        assertTrue(onEdt(() -> find(dialog, JTextArea.class).getText()).contains("Delivery of Lab Array done"));
    }

    /**
     * Starts the support-server stand-in on 127.0.0.1 and points the installation's server list
     * at it.
     */
    private static SupportServer startSupportServer() throws Exception
    {
        Path config = s_Folder.resolve("install/monitor/EMRSConfig");
        System.setProperty("zaltevo.installdir", s_Folder.resolve("install").toString());
        SupportServer server = new SupportServer(s_Folder.resolve("uploads").toFile(), config.toFile());
        // Port 0 lets the system pick a free port, which getPort then reports.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The DTD and server list are copied from the installed folder under the working
        // directory, and the list is written with its port replaced by the port this server
        // listens on.
        Files.copy(Path.of("install/monitor/EMRSConfig/EMRSConfig.dtd"), config.resolve("EMRSConfig.dtd"),
            StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(config.resolve("EMRSConfig.xml"), Files.readString(
            Path.of("install/monitor/EMRSConfig/EMRSConfig.xml")).replace(":18443", ":" + server.getPort()));
        return server;
    }

    private static String text(String key)
    {
        // Texts for the AutoSupport dialogs come from Resource, so they match the labels the
        // dialogs show.
        return Resource.getString(key);
    }

    /**
     * @return whether a label or text of the window shows the text.
     */
    private static boolean shows(Container container, String text)
    {
        // Only labels and text components are read, by substring, so text on a button never counts
        // as shown.
        for (JComponent component : findAll(container, JComponent.class))
        {
            String shown = (component instanceof JLabel) ? ((JLabel) component).getText()
                : ((component instanceof JTextComponent) ? ((JTextComponent) component).getText() : null);
            if (shown != null && shown.contains(text))
            {
                return true;
            }
        }
        return false;
    }

    private static void setInheritSystemSettings(boolean inherit) throws Exception
    {
        // Opens the dialog through the menu, sets the box and presses OK in one event-thread task.
        click("inheritSystemSettings");
        JDialog dialog = waitForWindow(JDialog.class, each -> find(each, JCheckBox.class) != null);
        runOnEdt(() ->
        {
            find(dialog, JCheckBox.class).setSelected(inherit);
            button(dialog, "OK").doClick();
        });
        // The OK click ran on the event thread before runOnEdt returned, so the dialog must
        // already be disposed here.
        assertFalse(dialog.isDisplayable());
    }

    private static ScriptEngineJFrame openScriptEditor() throws Exception
    {
        // The script editor always opens for the lab array, so every script test runs against that
        // array.
        select(node("Lab Array"));
        click("startScriptEngine");
        return waitForWindow(ScriptEngineJFrame.class, ScriptEngineJFrame::isScriptEngineFrame);
    }

    /**
     * Picks the file in the file chooser that shows next.
     */
    private static void chooseFile(File file) throws Exception
    {
        // The chooser is found by the JFileChooser inside a showing dialog.
        JDialog dialog = waitForWindow(JDialog.class, each -> find(each, JFileChooser.class) != null);
        // Posted without waiting, so the test thread goes on while approval and the work the menu
        // action does after the chooser run on the event thread.
        SwingUtilities.invokeLater(() ->
        {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private static String statusText(JTable table, int row) throws Exception
    {
        // Column 1 holds the status; String.valueOf turns an empty cell into the text null instead
        // of throwing.
        return onEdt(() -> String.valueOf(table.getValueAt(row, 1)));
    }

    /**
     * Clicks the item of the main window's menus with the action command; the click goes on while
     * the dialog it opens waits for an answer.
     */
    private static void click(String command)
    {
        click(s_Screen, command);
    }

    private static void click(JFrame frame, String command)
    {
        // Posted with invokeLater so that a modal dialog opened by the item blocks only the event
        // thread and not the test.
        SwingUtilities.invokeLater(() -> menuItem(frame.getJMenuBar().getSubElements(), command).doClick());
    }

    /**
     * Searches the menu tree depth first; JMenu is itself a JMenuItem, so menus are never matched
     * and are only descended into.
     */
    private static JMenuItem menuItem(MenuElement[] elements, String command)
    {
        for (MenuElement element : elements)
        {
            if (element instanceof JMenuItem && !(element instanceof JMenu)
                && command.equals(((JMenuItem) element).getActionCommand()))
            {
                return (JMenuItem) element;
            }
            JMenuItem found = menuItem(element.getSubElements(), command);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Selects the node in the tree as a click does: the tree takes the focus first.
     */
    private static void select(DomainNode node) throws Exception
    {
        DeviceTree tree = s_Screen.getDeviceView().getDeviceTree();
        runOnEdt(() ->
        {
            // The window is brought to the front first so the tree can take the focus; the wait
            // below holds until it has it.
            s_Screen.toFront();
            tree.requestFocus();
        });
        waitFor(() -> onEdt(() -> tree.isFocusOwner()));
        // The path is built from the model's node found under the node's first direct parent, and
        // the final assertion checks that the view reports that node as selected.
        runOnEdt(() -> tree.setSelectionPath(new TreePath(
            s_Screen.getDeviceModel().findDeviceNode(node, node.getDirectParentNodes()[0]).getPath())));
        assertEquals(node, onEdt(() -> s_Screen.getDeviceView().getSelectedNodes()[0].getDomainNode()));
    }

    private static boolean isInTree(String name) throws Exception
    {
        DomainNode node = node(name);
        // A node the provider knows counts only once the device model has placed it in the tree.
        return node != null && onEdt(() -> s_Screen.getDeviceModel().findDeviceNode(node, null)) != null;
    }

    private static DomainNode node(String name)
    {
        // Returns the first node with the name, or null when none has it yet.
        for (DomainNode node : s_Screen.getDeviceModel().getNodeProvider().getNodes())
        {
            if (name.equals(node.getName()))
            {
                return node;
            }
        }
        return null;
    }

    private static List<JTextArea> textAreas(Container container)
    {
        return findAll(container, JTextArea.class);
    }

    private static AbstractButton button(Container container, String text)
    {
        for (AbstractButton button : findAll(container, AbstractButton.class))
        {
            if (text.equals(button.getText()))
            {
                return button;
            }
        }
        return null;
    }

    private static <T> T find(Container container, Class<T> type)
    {
        List<T> all = findAll(container, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Pre-order walk: each component is tested and, when it is a container, searched too, so find
     * returns the outermost match that comes first.
     */
    private static <T> List<T> findAll(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents())
        {
            if (type.isInstance(component))
            {
                found.add(type.cast(component));
            }
            if (component instanceof Container)
            {
                found.addAll(findAll((Container) component, type));
            }
        }
        return found;
    }

    private static <T extends Window> T waitForWindow(Class<T> type, Predicate<T> condition) throws Exception
    {
        // The window is handed out of the event-thread check through the reference; only showing
        // windows count.
        AtomicReference<T> found = new AtomicReference<T>();
        waitFor(() -> onEdt(() ->
        {
            for (Window window : Window.getWindows())
            {
                if (type.isInstance(window) && window.isShowing() && condition.test(type.cast(window)))
                {
                    found.set(type.cast(window));
                    return true;
                }
            }
            return false;
        }));
        return found.get();
    }

    /**
     * Lets polled conditions throw checked exceptions, such as those from onEdt.
     */
    private interface ExceptionalSupplier
    {
        boolean get() throws Exception;
    }

    private static void waitFor(ExceptionalSupplier condition) throws Exception
    {
        waitFor(condition, 30);
    }

    /**
     * The condition is checked before each sleep, so one already true returns at once; otherwise
     * it is polled every 100 milliseconds, about 300 times for the default 30 seconds, and fails
     * with timed out once the deadline passes.
     */
    private static void waitFor(ExceptionalSupplier condition, int seconds) throws Exception
    {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.get())
        {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    private static <T> T onEdt(Callable<T> work) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        // Any Exception from the work is caught on the event thread and thrown again on the
        // caller's thread; an Error such as a failed assertion leaves invokeAndWait wrapped in an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                result.set(work.call());
            }
            catch (Exception e)
            {
                failure.set(e);
            }
        });
        if (failure.get() != null)
        {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * Lets event-thread work throw checked exceptions.
     */
    private interface EdtWork
    {
        void run() throws Exception;
    }

    private static void runOnEdt(EdtWork work) throws Exception
    {
        // Runs the work through onEdt with a null result, so exceptions reach the caller the same
        // way.
        onEdt(() ->
        {
            work.run();
            return null;
        });
    }
}
