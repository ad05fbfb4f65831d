package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.OperationProgressEvent;
import zaltevo.dmv.internal.OperationProgressListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.phonehome.ASUPRuntimeConfigManager;
import zaltevo.dmv.phonehome.EMRSLogger;
import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.fwutility.FirmwareUtilityFrame;
import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.ThemeManager;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.BackgroundTask;
import zaltevo.v1086api28.shared.BackgroundTaskComplete;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.ParentModalDialog;
import zaltevo.v1086api28.shared.task.AbstractTask;
import zaltevo.v1086api28.shared.task.TaskFactory;
import zaltevo.v1086api28.shared.wizard.ContentPanel;
import zaltevo.v1086api28.shared.wizard.DialogPanel;
import zaltevo.v1086api28.symbol.Convert;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The handler of the Tools menu and of the Tools items of the right-click
 * menus: one public method per action command. The array operations run in
 * the background over the device model; the settings are kept in the
 * preference store.
 */
public class ToolsMenuHandler extends AbstractActionMenuHandler
{
    /** The preference that tells whether the windows use the system's look and feel. */
    static final String INHERIT_SYSTEM_SETTINGS_KEY = "zaltevo.dmv.MainScreen_inherit_system_settings";

    /** The long running operations the enable logic knows: discovery, rescan, refresh. */
    private static final int OPERATION_NONE = 0;
    private static final int OPERATION_DISCOVERY = 1;
    private static final int OPERATION_RESCAN = 2;
    private static final int OPERATION_REFRESH = 7;

    /** The look and feel in use before the system's was taken, to go back to. */
    private static String m_ThemeLookAndFeel;

    /** The open script frames by array; the same map the device model holds. */
    HashMap m_ScriptEngineMap;

    private final MainView m_MainView;
    private final DeviceModel m_DeviceModel;

    /**
     * @param mainView        The main window.
     * @param deviceModel     The model of the devices shown.
     * @param scriptEngineMap The open script frames by array.
     */
    public ToolsMenuHandler(MainView mainView, DeviceModel deviceModel, HashMap scriptEngineMap)
    {
        m_MainView = mainView;
        m_DeviceModel = deviceModel;
        m_ScriptEngineMap = scriptEngineMap;
    }

    /**
     * Discovers the arrays and hosts of the local networks, with the progress
     * shown; what is found joins the tree.
     */
    public void autoDiscover()
    {
        final NodeProvider nodeProvider = m_DeviceModel.getNodeProvider();
        final int arraysBefore = countArrays(nodeProvider);
        // Not modal: the window stays usable, with the items a discovery excludes turned off.
        final ParentModalDialog dialog = new ParentModalDialog(m_MainView.getContainingWindow(), false, false, false);
        final JProgressBar progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel(Resource.getString("LABEL_AUTO_DISCOVERY")), BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        dialog.setTitle(Resource.getString("TITLE_AUTO_DISCOVERY"));
        dialog.setDefaultCloseOperation(ParentModalDialog.DO_NOTHING_ON_CLOSE);
        dialog.setContentPane(panel);
        dialog.pack();

        final OperationProgressListener progressListener = new OperationProgressListener()
        {
            @Override
            public void operationProgressed(OperationProgressEvent event)
            {
                if (event.getSource() == nodeProvider)
                {
                    SwingUtilities.invokeLater(() -> progressBar.setValue(event.getProgress()));
                }
            }
        };
        nodeProvider.addOperationProgressListener(progressListener);
        setLongRunningOperation(OPERATION_DISCOVERY);
        new BackgroundTask(new BackgroundTaskComplete()
        {
            @Override
            public void done()
            {
                finish();
                showStatus(MessageFormat.format(Resource.getString("MESSAGE_AUTO_DISCOVERY_DONE"),
                    Integer.valueOf(countArrays(nodeProvider) - arraysBefore)));
            }

            @Override
            public void handleException(Exception e)
            {
                finish();
                showError(Resource.getString("TITLE_AUTO_DISCOVERY"), e);
            }

            private void finish()
            {
                nodeProvider.removeOperationProgressListener(progressListener);
                dialog.dispose();
                setLongRunningOperation(OPERATION_NONE);
            }
        })
        {
            @Override
            public void performOp() throws Exception
            {
                nodeProvider.startAutoDiscovery();
            }
        }.start();
        dialog.setVisible(true);
    }

    /**
     * Reads again the arrays the selected host reports.
     */
    public void rescanDevice()
    {
        DomainNode node = getSelectedNode();
        if (node == null || (node.getNodeType() != 1 && node.getNodeType() != 9))
        {
            return;
        }
        final NodeProvider nodeProvider = m_DeviceModel.getNodeProvider();
        runInBackground(OPERATION_RESCAN, Resource.getString("TITLE_RESCAN"), () ->
        {
            nodeProvider.refreshNode(node);
            showStatus(MessageFormat.format(Resource.getString("MESSAGE_RESCAN_DONE"), node.getName()));
        });
    }

    /**
     * Reads again the state of the selected array, or of every array under
     * the selected node (all arrays when nothing is selected).
     */
    public void refreshArray()
    {
        DomainNode node = getSelectedNode();
        final List<SADeviceNode> arrays = new ArrayList<SADeviceNode>();
        if (node == null)
        {
            for (DomainNode each : m_DeviceModel.getNodeProvider().getNodes())
            {
                if (each instanceof SADeviceNode)
                {
                    arrays.add((SADeviceNode) each);
                }
            }
        }
        else
        {
            Set<SADeviceNode> found = new LinkedHashSet<SADeviceNode>();
            collectArrays(node, found);
            arrays.addAll(found);
        }
        runInBackground(OPERATION_REFRESH, Resource.getString("TITLE_REFRESH"), () ->
        {
            for (SADeviceNode array : arrays)
            {
                array.queryCurrentStatus();
            }
            // A status change reaches the views through the model; a new name alone is shown by a repaint.
            SwingUtilities.invokeLater(() ->
            {
                m_MainView.getDeviceView().getDeviceTree().repaint();
                m_MainView.getDeviceView().getDeviceTable().repaint();
            });
            showStatus(MessageFormat.format(Resource.getString("MESSAGE_REFRESH_DONE"),
                Integer.valueOf(arrays.size())));
        });
    }

    /**
     * Opens the management window of the selected array.
     */
    public void manageDevice()
    {
        SADeviceNode array = getSelectedArray();
        if (array != null)
        {
            manageDevice(array, m_MainView.getContainingWindow(), null);
        }
    }

    /**
     * Opens the management window of the array and makes it identify itself.
     *
     * @param saDeviceNode The array.
     * @param parent       The window the busy window and errors show over.
     * @param dialog       The dialog that asked, closed once the window opens;
     *                     or null.
     */
    public void manageDevice(final SADeviceNode saDeviceNode, Window parent, final Window dialog)
    {
        runArrayTask(parent, "MESSAGE_MANAGE_FAILED", saDeviceNode, () ->
        {
            saDeviceNode.getDeviceCoupler(false).showManagementWindow();
            if (dialog != null)
            {
                SwingUtilities.invokeLater(dialog::dispose);
            }
        });
    }

    /**
     * Makes the selected array show its locate indicator.
     */
    public void locateDevice()
    {
        SADeviceNode array = getSelectedArray();
        if (array != null)
        {
            locateDevice(array, m_MainView.getContainingWindow());
        }
    }

    /**
     * Makes the array show its locate indicator and says so.
     *
     * @param saDeviceNode The array.
     * @param parent       The window the messages show over.
     */
    public void locateDevice(final SADeviceNode saDeviceNode, final Window parent)
    {
        runArrayTask(parent, "MESSAGE_LOCATE_FAILED", saDeviceNode, () ->
        {
            saDeviceNode.getDeviceCoupler(false).locate();
            SwingUtilities.invokeLater(() -> new MessageBox(parent, Resource.getString("TITLE_LOCATE"),
                MessageFormat.format(Resource.getString("MESSAGE_LOCATE_DONE"), saDeviceNode.getName()), 1, 4, 10)
                .setVisible(true));
        });
    }

    /**
     * Opens the script editor of the selected array.
     */
    public void startScriptEngine()
    {
        new ExecuteScript(m_MainView, m_DeviceModel, m_ScriptEngineMap).startFrame();
    }

    /**
     * Opens the script editor of the selected array in load-configuration
     * mode, which asks for the configuration script to run.
     */
    public void loadConfiguration()
    {
        SADeviceNode array = getSelectedArray();
        if (array == null)
        {
            return;
        }
        ScriptEngineJFrame frame = (ScriptEngineJFrame) m_ScriptEngineMap.get(array);
        if (frame != null && frame.isVisible())
        {
            frame.toFront();
            return;
        }
        frame = new ScriptEngineJFrame(array, (Frame) m_MainView.getContainingWindow(), m_DeviceModel.getNodeProvider(),
            m_MainView.getHelpBroker(), false);
        m_ScriptEngineMap.put(frame.getDeviceNode(), frame);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent event)
            {
                m_ScriptEngineMap.remove(((ScriptEngineJFrame) event.getWindow()).getDeviceNode());
            }
        });
        frame.setVisible(true);
    }

    /**
     * Opens the controller firmware utility.
     */
    public void upgradeControllerFirmware()
    {
        FirmwareUtilityFrame.showUtility(m_DeviceModel.getNodeProvider());
    }

    /**
     * Reads every array again and shows a report of its firmware versions.
     */
    public void showFirmwareInventory()
    {
        final List<SADeviceNode> arrays = new ArrayList<SADeviceNode>();
        for (DomainNode node : m_DeviceModel.getNodeProvider().getNodes())
        {
            if (node.getNodeType() == 2)
            {
                arrays.add((SADeviceNode) node);
            }
        }
        final StringBuilder report = new StringBuilder();
        AbstractTask<Void> task = new AbstractTask<Void>()
        {
            @Override
            protected Void doTask(boolean interruptible, boolean flag)
            {
                String format = Resource.getString("FIRMWARE_INVENTORY_ROW_FORMAT") + "%n";
                report.append(String.format(format, Resource.getString("FIRMWARE_INVENTORY_COLUMN_ARRAY"),
                    Resource.getString("FIRMWARE_INVENTORY_COLUMN_FIRMWARE"),
                    Resource.getString("FIRMWARE_INVENTORY_COLUMN_APPLICATION")));
                for (SADeviceNode array : arrays)
                {
                    String firmware = Resource.getString("FIRMWARE_INVENTORY_UNKNOWN");
                    String application = firmware;
                    if (array.queryCurrentStatus() != 4 && array.getSAData() != null)
                    {
                        firmware = Convert.toVersionString(array.getSAData().getFwVersion());
                        application = Convert.toVersionString(
                            array.getSAData().getAppVersion());
                    }
                    report.append(String.format(format, array.getName(), firmware, application));
                }
                SwingUtilities.invokeLater(() -> showReport(Resource.getString("TITLE_FIRMWARE_INVENTORY"),
                    report.toString()));
                return null;
            }
        };
        TaskFactory.createBackgroundBusyTask(task, m_MainView.getContainingWindow()).run();
    }

    /**
     * Shows the automatic support data collection setting.
     */
    public void autoCollectSupportBundle()
    {
        new SupportDataSettingsPanel(false).showDialog(m_MainView.getContainingWindow(), true);
    }

    /**
     * Shows when the support data collection runs.
     */
    public void collectSupportDataScheduler()
    {
        new SupportDataSettingsPanel(true).showDialog(m_MainView.getContainingWindow(), true);
    }

    /**
     * Turns AutoSupport on or off, after a test of the connection to the
     * support servers.
     */
    public void changeAsupFeatureState()
    {
        EnableRemoteStatusNotificationDialogPanel panel;
        try
        {
            panel = new EnableRemoteStatusNotificationDialogPanel(m_MainView.getContainingWindow());
        }
        catch (IllegalStateException e)
        {
            showError(Resource.getString("ENABLE_REMOTE_STATUS_NOTIFICATION_DIALOG_TITLE"), e);
            return;
        }
        panel.addDialogPanelListener(new AutoSupportStateFollower());
        panel.showDialog(m_MainView.getContainingWindow(), true);
    }

    /**
     * Shows the AutoSupport settings: on or off and the network settings.
     */
    public void specifyASUPConfigParameters()
    {
        RemoteStatusNotificationDialogPanel panel;
        try
        {
            panel = new RemoteStatusNotificationDialogPanel(m_MainView.getHelpBroker(), m_MainView.getContainingWindow());
        }
        catch (IllegalStateException e)
        {
            showError(Resource.getString("REMOTE_STATUS_NOTIFICATION_DIALOG_TITLE"), e);
            return;
        }
        panel.addDialogPanelListener(new AutoSupportStateFollower());
        panel.showDialog(m_MainView.getContainingWindow(), true);
    }

    /**
     * Shows and changes the daily and weekly AutoSupport times.
     */
    public void viewEditAsupSchedule()
    {
        new AutoSupportSchedulePanel().showDialog(m_MainView.getContainingWindow(), true);
    }

    /**
     * Shows the AutoSupport log the event monitor writes, oldest file first.
     */
    public void viewAsupLog()
    {
        File[] files = EMRSLogger.getLogFolder().listFiles((folder, name) -> name.matches("EMRSMessages\\.\\d+"));
        StringBuilder log = new StringBuilder();
        if (files != null)
        {
            Arrays.sort(files, Comparator.comparing(
                (File file) -> Integer.valueOf(file.getName().substring(file.getName().indexOf('.') + 1))).reversed());
            for (File file : files)
            {
                try
                {
                    log.append(Files.readString(file.toPath()));
                }
                catch (IOException e)
                {
                    Trace.printStackTrace(79, Level.WARNING, e);
                }
            }
        }
        showReport(Resource.getString("TITLE_ASUP_LOG"),
            (log.length() > 0) ? log.toString() : Resource.getString("MESSAGE_ASUP_LOG_EMPTY"));
    }

    /**
     * Asks whether the windows use the system's colours and fonts instead of
     * the theme; the choice is kept and applied to the open windows.
     */
    public void inheritSystemSettings()
    {
        final JCheckBox checkBox = new JCheckBox(Resource.getString("LABEL_INHERIT_SYSTEM_SETTINGS"),
            isInheritingSystemSettings());
        checkBox.setMnemonic(Resource.getChar("LABEL_INHERIT_SYSTEM_SETTINGS_MNEMONIC"));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(checkBox, BorderLayout.CENTER);
        final DialogPanel dialogPanel = new DialogPanel(2, false);
        dialogPanel.setTitle(Resource.getString("TITLE_INHERIT_SYSTEM_SETTINGS"));
        dialogPanel.setContentPanel(new ContentPanel(panel, false));
        dialogPanel.addDialogPanelListener(event ->
        {
            if (DialogPanel.OK_LABEL.equals(dialogPanel.getResponse()))
            {
                PreferenceStore.getInstance().put(INHERIT_SYSTEM_SETTINGS_KEY, Boolean.valueOf(checkBox.isSelected()));
                applySystemSettings(checkBox.isSelected());
            }
        });
        dialogPanel.showDialog(m_MainView.getContainingWindow(), true);
    }

    /**
     * Applies the kept choice of the system's look and feel; the main window
     * calls it when it starts.
     */
    public static void applyInheritedSystemSettings()
    {
        if (isInheritingSystemSettings())
        {
            applySystemSettings(true);
        }
    }

    /**
     * @return whether the kept preference asks for the system's look and feel.
     */
    private static boolean isInheritingSystemSettings()
    {
        return Boolean.TRUE.equals(PreferenceStore.getInstance().get(INHERIT_SYSTEM_SETTINGS_KEY));
    }

    /**
     * Switches between the system's look and feel and the theme, and redraws
     * every open window.
     *
     * @param inherit true for the system's look and feel.
     */
    private static void applySystemSettings(boolean inherit)
    {
        try
        {
            if (inherit)
            {
                if (m_ThemeLookAndFeel == null)
                {
                    m_ThemeLookAndFeel = UIManager.getLookAndFeel().getClass().getName();
                }
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                ThemeManager.getThemeManager().useTheme(ThemeManager.DIALOG_THEME);
            }
            else if (m_ThemeLookAndFeel != null)
            {
                UIManager.setLookAndFeel(m_ThemeLookAndFeel);
                ThemeManager.getThemeManager().installTheme();
                ThemeManager.getThemeManager().useTheme(ThemeManager.EMBEDDED_THEME);
                m_ThemeLookAndFeel = null;
            }
        }
        catch (Exception e)
        {
            Trace.printStackTrace(79, Level.WARNING, e);
        }
        for (Window window : Window.getWindows())
        {
            SwingUtilities.updateComponentTreeUI(window);
        }
    }

    /**
     * Makes the AutoSupport state follow the remote status notification
     * setting that a closed AutoSupport dialog wrote, so that the event
     * monitor delivers or stops; the window's tree follows through its
     * AutoSupport runtime listener.
     */
    private static class AutoSupportStateFollower implements zaltevo.v1084api04.shared.wizard.DialogPanelListener
    {
        @Override
        public void panelClosed(zaltevo.v1084api04.shared.wizard.DialogPanelEvent event)
        {
            try
            {
                boolean enabled = EMRSRuntimeManager.getInstance().getEMRSEnabled();
                ASUPRuntimeConfigManager runtime = ASUPRuntimeConfigManager.getInstance();
                if (runtime.getASUPState() != enabled)
                {
                    runtime.setASUPState(enabled);
                    runtime.setASUPRuntime();
                }
            }
            catch (Exception e)
            {
                Trace.printStackTrace(79, Level.WARNING, e);
            }
        }
    }

    /**
     * A step of an array operation, run in the background.
     */
    private interface ArrayOperation
    {
        void run() throws Exception;
    }

    /**
     * Runs an operation on one array under a busy window; a failure is shown
     * with the array's name.
     */
    private void runArrayTask(Window parent, final String failureKey, final SADeviceNode array,
        final ArrayOperation operation)
    {
        AbstractTask<Void> task = new AbstractTask<Void>()
        {
            @Override
            protected Void doTask(boolean interruptible, boolean flag) throws Exception
            {
                try
                {
                    operation.run();
                }
                catch (Exception e)
                {
                    throw new Exception(MessageFormat.format(Resource.getString(failureKey), array.getName(),
                        e.getMessage()), e);
                }
                return null;
            }
        };
        TaskFactory.createBackgroundBusyTask(task, parent).run();
    }

    /**
     * Runs a model operation under a busy window, marked as the long running
     * operation while it runs.
     */
    private void runInBackground(final int operationType, final String title, final ArrayOperation operation)
    {
        setLongRunningOperation(operationType);
        AbstractTask<Void> task = new AbstractTask<Void>()
        {
            @Override
            protected Void doTask(boolean interruptible, boolean flag) throws Exception
            {
                try
                {
                    operation.run();
                }
                finally
                {
                    SwingUtilities.invokeLater(() -> setLongRunningOperation(OPERATION_NONE));
                }
                return null;
            }
        };
        TaskFactory.createBackgroundBusyTask(task, m_MainView.getContainingWindow()).run();
    }

    /**
     * Shows a text report in a window of its own.
     */
    private void showReport(String title, String text)
    {
        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(560, 240));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        DialogPanel dialogPanel = new DialogPanel(3, true);
        dialogPanel.setTitle(title);
        dialogPanel.setContentPanel(new ContentPanel(panel, false));
        dialogPanel.showDialog(m_MainView.getContainingWindow(), false);
    }

    private void showError(String title, Exception e)
    {
        Trace.printStackTrace(79, Level.WARNING, e);
        new MessageBox(m_MainView.getContainingWindow(), title,
            e.getMessage() != null ? e.getMessage() : e.toString(), 0, 4, 10).setVisible(true);
    }

    /**
     * Shows a message in the status bar, from any thread.
     */
    private void showStatus(String message)
    {
        SwingUtilities.invokeLater(() -> m_MainView.getProgressLabel().setMessage(message));
    }

    private void setLongRunningOperation(int operationType)
    {
        ((MainScreen) m_MainView).setLongRunningOperation(operationType);
    }

    /**
     * @return the one selected node, or null when none or several are selected.
     */
    private DomainNode getSelectedNode()
    {
        DeviceNode[] nodes = m_MainView.getDeviceView().getSelectedNodes();
        if (nodes == null || nodes.length != 1 || nodes[0] == null)
        {
            return null;
        }
        return nodes[0].getDomainNode();
    }

    /**
     * @return the one selected array, or null.
     */
    private SADeviceNode getSelectedArray()
    {
        DomainNode node = getSelectedNode();
        return (node instanceof SADeviceNode) ? (SADeviceNode) node : null;
    }

    private static void collectArrays(DomainNode node, Set<SADeviceNode> arrays)
    {
        if (node instanceof SADeviceNode)
        {
            arrays.add((SADeviceNode) node);
        }
        DomainNode[] children = node.getDirectChildNodes();
        if (children != null)
        {
            for (DomainNode child : children)
            {
                collectArrays(child, arrays);
            }
        }
    }

    private static int countArrays(NodeProvider nodeProvider)
    {
        int count = 0;
        for (DomainNode node : nodeProvider.getNodes())
        {
            count += (node instanceof SADeviceNode) ? 1 : 0;
        }
        return count;
    }
} // End class ToolsMenuHandler
