package zaltevo.dmv.pm;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * The scheduled support bundles: it starts itself, and at once and then every
 * hour, while automatic collection is on, it has each managed array that
 * answers, and whose last bundle is older than the collection interval (the
 * preferences the Tools menu keeps; BUNDLE_COLLECT_TIME_INTERVAL by default),
 * write, at the preferred hour when one is set, a support bundle to
 * supportdata/BUNDLE.Sched.&lt;world-wide name&gt;.&lt;time&gt;.zip under the
 * data folder (first as TEMPBUNDLE.&lt;world-wide name&gt;.zip). The newest
 * bundle of an array is kept, the older ones deleted. A bundle that cannot be
 * written is noted in supportdata/bundleErrorLog.txt.
 */
public class PMSupportBundleCollector implements PMConstants
{
    private final NodeProvider m_NodeProvider;

    /** How often the collector looks whether a bundle is due: every hour. */
    private static final long CHECK_INTERVAL = 60 * CONVERT_MIN_TO_MILLISECOND;

    private final Timer m_Timer = new Timer("SUPPORT_BUNDLE_COLLECTOR_THREAD", true);

    /**
     * Starts the collection.
     *
     * @param nodeProvider The node provider whose arrays are collected.
     */
    public PMSupportBundleCollector(NodeProvider nodeProvider)
    {
        m_NodeProvider = nodeProvider;
        m_Timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                collect();
            }
        }, 0, CHECK_INTERVAL);
    }

    /**
     * Ends the collection; a bundle under way is finished.
     */
    public void shutdown()
    {
        m_Timer.cancel();
    }

    /**
     * Writes a bundle of each managed array that answers and has none newer
     * than the collection interval, while automatic collection is on.
     */
    synchronized void collect()
    {
        PreferenceStore preferences = PreferenceStore.getInstance();
        Object days = preferences.get(SUPPORT_BUNDLE_INTERVAL_DAYS_KEY);
        Object hour = preferences.get(SUPPORT_BUNDLE_HOUR_KEY);
        if (Boolean.FALSE.equals(preferences.get(SUPPORT_BUNDLE_AUTO_ENABLED_KEY))
            || ((hour != null) && (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) != (Integer) hour)))
        {
            return;
        }
        long interval = (days == null) ? BUNDLE_COLLECT_TIME_INTERVAL : (long) (Integer) days * CONVERT_DAYS_TO_MILLISECONDS;
        File folder = PMUtilities.getDataFolder(SUPPORTDATA_DIR);
        for (DomainNode node : m_NodeProvider.getNodes())
        {
            if (!(node instanceof SADeviceNode) || (node.getStatus() == 4))
            {
                continue;
            }
            SADeviceNode array = (SADeviceNode) node;
            String prefix = SUPPORT_BUNDLE_SCHED + array.getWorldWideName() + FILE_NAME_SEPARATOR;
            File[] bundles = folder.listFiles((parent, name) -> name.startsWith(prefix) && name.endsWith(ZIP));
            boolean due = true;
            for (File bundle : bundles)
            {
                due &= System.currentTimeMillis() - bundle.lastModified() >= interval;
            }
            if (due)
            {
                writeBundle(array, folder, prefix, bundles);
            }
        }
    }

    private void writeBundle(SADeviceNode array, File folder, String prefix, File[] olderBundles)
    {
        File tempFile = new File(folder, SUPPORT_BUNDLE_TEMP_FILE + array.getWorldWideName() + ZIP);
        File bundle = new File(folder, prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ZIP);
        try
        {
            int returnCode = array.createSupportBundle(tempFile);
            if ((returnCode != 0) || !tempFile.renameTo(bundle))
            {
                throw new IOException("return code " + returnCode);
            }
            for (File olderBundle : olderBundles)
            {
                olderBundle.delete();
            }
            Trace.println(46, Level.INFO, "Support bundle of {0} written to {1}", array.getName(), bundle);
        }
        catch (Exception e)
        {
            Trace.println(46, Level.WARNING, "Support bundle of {0} failed: {1}", array.getName(), e);
            tempFile.delete();
            String line = new Date() + SPACE + array.getName() + SPACE + OPEN_BRACKET + array.getWorldWideName()
                + CLOSE_BRACKET + COLON + SPACE + e.getMessage() + System.lineSeparator();
            try
            {
                Files.write(new File(folder, BUNDLE_ERROR_LOG_FILE_NAME).toPath(),
                    line.getBytes(Charset.forName(ISO_LATIN_STR)), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            catch (IOException writeError)
            {
                Trace.printStackTrace(46, Level.WARNING, writeError);
            }
        }
    }
} // End class PMSupportBundleCollector
