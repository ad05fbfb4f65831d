package zaltevo.dmv.pm;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.trace.Trace;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * The capture of the arrays' configuration: it starts itself, and at once
 * and then every DBM_COLLECT_TIME_INTERVAL minutes it reads the profile of
 * each managed array that answers ("show storageArray profile;") into
 * dbcapture/RetrievedRecords_&lt;world-wide name&gt;.&lt;time&gt;.csv under the data
 * folder, one record ("name","value") a line. An array captured less than
 * DBM_DEBOUNCE_TIME_INTERVAL minutes ago is not captured again. Of an array's
 * files at most MAXIMUM_DBM_FILES are kept, and those older than
 * DBM_FILE_MAINTAIN_INTERVAL days are deleted while more than
 * MINIMUM_DBM_FILES remain.
 */
public class PMDBMDatabaseCollector implements PMConstants
{
    private static final String READ_SCRIPT = "show storageArray profile;";

    private static final String NEW_LINE = System.lineSeparator();

    private final NodeProvider m_NodeProvider;

    private final Timer m_Timer = new Timer("DBM_COLLECTOR_THREAD", true);

    /** When each array was captured last, by world-wide name. */
    private final Map<String, Long> m_LastCaptures = new HashMap<String, Long>();

    /**
     * Starts the capture.
     *
     * @param nodeProvider The node provider whose arrays are read.
     */
    public PMDBMDatabaseCollector(NodeProvider nodeProvider)
    {
        m_NodeProvider = nodeProvider;
        m_Timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                collect();
            }
        }, 0, Long.parseLong(DBM_COLLECT_TIME_INTERVAL) * CONVERT_MIN_TO_MILLISECOND);
    }

    /**
     * Ends the capture; one under way is finished.
     */
    public void shutdown()
    {
        m_Timer.cancel();
    }

    /**
     * Captures each managed array that answers and was not captured within
     * the debounce time, then keeps its files within the limits.
     */
    synchronized void collect()
    {
        long debounce = Long.parseLong(DBM_DEBOUNCE_TIME_INTERVAL) * CONVERT_MIN_TO_MILLISECOND;
        for (DomainNode node : m_NodeProvider.getNodes())
        {
            if (!(node instanceof SADeviceNode) || (node.getStatus() == 4))
            {
                continue;
            }
            SADeviceNode array = (SADeviceNode) node;
            Long last = m_LastCaptures.get(array.getWorldWideName());
            if ((last != null) && (System.currentTimeMillis() - last.longValue() < debounce))
            {
                continue;
            }
            try
            {
                writeFile(array);
                m_LastCaptures.put(array.getWorldWideName(), Long.valueOf(System.currentTimeMillis()));
            }
            catch (Exception e)
            {
                Trace.println(46, Level.WARNING, "Configuration capture of {0} failed: {1}", array.getName(), e);
            }
            maintainFiles(array);
        }
    }

    private void writeFile(SADeviceNode array) throws Exception
    {
        long start = System.currentTimeMillis();
        String profile = PMDataCollector.readFromArray(array, READ_SCRIPT);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder text = new StringBuilder(CREATION_DATE + dateFormat.format(new Date(start))
            + EXPIRATION_DATE + dateFormat.format(new Date()) + NEW_LINE);
        for (String line : profile.split("\\R"))
        {
            int colon = line.indexOf(COLON);
            if (line.trim().length() > 0)
            {
                text.append((colon < 0) ? quote(line.trim())
                    : quote(line.substring(0, colon).trim()) + COMMA + quote(line.substring(colon + 1).trim()));
                text.append(NEW_LINE);
            }
        }
        File file = new File(PMUtilities.getDataFolder(RECOVERY_DATA_COLLECTION_FILE_DIRECTORY), DBM
            + array.getWorldWideName() + FILE_NAME_SEPARATOR + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(start)) + CSV);
        Files.write(file.toPath(), text.toString().getBytes(Charset.forName(ISO_LATIN_STR)));
        Trace.println(46, Level.INFO, "Configuration of {0} written to {1}", array.getName(), file);
    }

    /**
     * Deletes the oldest files of the array beyond MAXIMUM_DBM_FILES, then
     * those older than DBM_FILE_MAINTAIN_INTERVAL days while more than
     * MINIMUM_DBM_FILES remain.
     */
    private void maintainFiles(SADeviceNode array)
    {
        String prefix = DBM + array.getWorldWideName() + FILE_NAME_SEPARATOR;
        File[] files = PMUtilities.getDataFolder(RECOVERY_DATA_COLLECTION_FILE_DIRECTORY)
            .listFiles((folder, name) -> name.startsWith(prefix) && name.endsWith(CSV));
        if (files == null)
        {
            return;
        }
        // The time in the names sorts them oldest first.
        Arrays.sort(files);
        long oldest = System.currentTimeMillis()
            - Long.parseLong(DBM_FILE_MAINTAIN_INTERVAL) * CONVERT_DAYS_TO_MILLISECONDS;
        int count = files.length;
        for (File file : files)
        {
            if ((count > Integer.parseInt(MAXIMUM_DBM_FILES))
                || ((count > Integer.parseInt(MINIMUM_DBM_FILES)) && (file.lastModified() < oldest)))
            {
                file.delete();
                count--;
            }
        }
    }

    private static String quote(String value)
    {
        return DOUBLE_QUOTE + value.replace(DOUBLE_QUOTE, DOUBLE_QUOTE + DOUBLE_QUOTE) + DOUBLE_QUOTE;
    }
} // End class PMDBMDatabaseCollector
