package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.SavePerfMonitorDataCommitInterface;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.MessageBox;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JFileChooser;

/**
 * Saves the data of the running performance monitors before the window closes: the user picks a
 * file, which gets one line per array whose monitor runs; then the commit interface is told
 * (commitTask), or, when the user cancels, cancelTask. Constructing it shows the file chooser.
 */
class SavePerformanceMonitorData
{
    /**
     * @param nodeProvider the domain whose arrays' monitors are saved
     * @param parent       the window the chooser shows over
     * @param title        the title of the chooser
     * @param commit       told how the save ended
     */
    SavePerformanceMonitorData(NodeProvider nodeProvider, Window parent, String title,
        SavePerfMonitorDataCommitInterface commit)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
        {
            commit.cancelTask();
            return;
        }
        File file = chooser.getSelectedFile();
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8))
        {
            out.println(MessageFormat.format(Resource.getString("PERF_MONITOR_DATA_FILE_HEADER"), new Date()));
            for (DomainNode node : nodeProvider.getNodes())
            {
                if (node instanceof SADeviceNode
                    && DmvUtilities.isPerformanceMonitorRunningForDevice((SADeviceNode) node, nodeProvider))
                {
                    out.println(node.getName() + "\t" + node.getWorldWideName());
                }
            }
        }
        catch (IOException e)
        {
            Trace.println(8, Level.WARNING, "The performance monitor data cannot be saved to {0}: {1}", file, e);
            new MessageBox(parent, title, MessageFormat.format(Resource.getString("MESSAGE_PERF_MONITOR_DATA_NOT_SAVED"),
                file, e.getMessage()), 0, 4, 10).setVisible(true);
        }
        commit.commitTask();
    }
} // End class SavePerformanceMonitorData
