package zaltevo.dmv.pm;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * The data collection of the monitor: every RLS_SLEEP_LENGTH it reads each
 * managed array that answers ("show storageArray;") and keeps what it read in
 * monitor/RLS.&lt;world-wide name&gt;.txt under the data folder, after the
 * array's label, world-wide name and the time of the reading. The file is
 * written as RLS.tmp first; the one it replaces is kept with the extension
 * .bak.
 */
public class PMDataCollector extends Thread implements PMConstants
{
    private static final String READ_SCRIPT = "show storageArray;";

    private static final String NEW_LINE = System.lineSeparator();

    private final NodeProvider m_NodeProvider;

    private final SimpleDateFormat m_DateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /** Set by shutdown; the thread ends at its next wait. */
    private boolean m_Shutdown = false;

    /**
     * @param nodeProvider The node provider whose arrays are read.
     */
    public PMDataCollector(NodeProvider nodeProvider)
    {
        m_NodeProvider = nodeProvider;
        setDaemon(true);
    }

    /**
     * Collects at once, then every RLS_SLEEP_LENGTH, until shutdown.
     */
    @Override
    public void run()
    {
        while (!isShutdown())
        {
            collect();
            synchronized (this)
            {
                try
                {
                    if (!m_Shutdown)
                    {
                        wait(RLS_SLEEP_LENGTH);
                    }
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
        }
    }

    /**
     * Ends the collection; a reading under way is finished.
     */
    public synchronized void shutdown()
    {
        m_Shutdown = true;
        notifyAll();
    }

    /**
     * Reads each managed array that answers and writes its file.
     */
    void collect()
    {
        for (DomainNode node : m_NodeProvider.getNodes())
        {
            if ((node instanceof SADeviceNode) && (node.getStatus() != 4) && !isShutdown())
            {
                try
                {
                    writeFile((SADeviceNode) node);
                }
                catch (Exception e)
                {
                    Trace.println(46, Level.WARNING, "Data collection of {0} failed: {1}", node.getName(), e);
                }
            }
        }
    }

    private void writeFile(SADeviceNode array) throws Exception
    {
        File folder = PMUtilities.getDataFolder(DATA_COLLECTION_FILE_DIRECTORY);
        long start = System.currentTimeMillis();
        String reading = readFromArray(array, READ_SCRIPT);
        String text = USER_ARRAY_LABEL_STR + array.getName() + NEW_LINE
            + WORLD_WIDE_NAME_STR + array.getWorldWideName() + NEW_LINE
            + RLS_CREATION_DATE + m_DateFormat.format(new Date(start))
            + RLS_EXPIRATION_DATE + m_DateFormat.format(new Date()) + NEW_LINE
            + reading;
        File tempFile = new File(folder, RLS_TEMP_FILE_NAME);
        Files.write(tempFile.toPath(), text.getBytes(Charset.forName(ISO_LATIN_STR)));
        File file = new File(folder, RLS + array.getWorldWideName() + TEXT);
        if (file.exists())
        {
            Files.move(file.toPath(), new File(folder, RLS + array.getWorldWideName() + RLS_BACKUP_FILE_EXTENSION).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(tempFile.toPath(), file.toPath());
        Trace.println(46, Level.INFO, "Data of {0} written to {1}", array.getName(), file);
    }

    private synchronized boolean isShutdown()
    {
        return m_Shutdown;
    }

    /**
     * Runs a script on an array through the script engine of its management
     * library; the script ends at its first failed statement.
     *
     * @return what the script wrote.
     * @exception Exception when the engine cannot be had or a statement failed.
     */
    static String readFromArray(SADeviceNode array, String script) throws Exception
    {
        StringWriter output = new StringWriter();
        BufferedWriter writer = new BufferedWriter(output);
        array.getScriptEngine(new BufferedReader(new StringReader(script)), writer, true, false).execute(false);
        writer.flush();
        return output.toString();
    }
} // End class PMDataCollector
