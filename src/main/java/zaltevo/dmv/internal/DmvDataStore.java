package zaltevo.dmv.internal;

import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.DataStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * The persistent key to object store of the management applications. Each
 * value is kept in Java serialized form in one file under the data folder
 * (system property zaltevo.datadir); the file before the last write is kept as
 * the backup. Several instances, in one process or in several, share the
 * file: a write merges the keys it changed into the file as it is on disk, and
 * change detection reloads the file when another instance wrote it.
 */
public class DmvDataStore
{
    private static final String FILE_NAME = "DmvDataStore.ser";
    private static final String BACKUP_FILE_NAME = "DmvDataStore.bak";
    private static final String LOCK_FILE_NAME = "DmvDataStore.lock";
    private static final String EMRS_PERSISTENT_STATE_KEY = "EMRSPersistentState";

    /** How often change detection looks at the file, in milliseconds. */
    private static final long CHANGE_DETECTION_INTERVAL = 1000;

    private HashMap<String, byte[]> m_Entries = new HashMap<String, byte[]>();
    private final Set<String> m_ChangedKeys = new HashSet<String>();
    private long m_FileStamp = -1;
    private final List<Runnable> m_ChangeListeners = new CopyOnWriteArrayList<Runnable>();
    private volatile Thread m_ChangeDetector;

    /**
     * Opens the store and reads its file.
     *
     * @param createIfMissing Whether a missing data folder is created; otherwise
     *                        it is an error.
     * @exception DataStoreException 15 when the data folder is unusable, 1 when
     *            the file cannot be read, 6 when both files are corrupt.
     */
    public DmvDataStore(boolean createIfMissing) throws DataStoreException
    {
        String folderName = System.getProperty("zaltevo.datadir");
        File folder = folderName == null ? null : new File(folderName);
        if (folder == null || (!folder.isDirectory() && !(createIfMissing && folder.mkdirs())))
        {
            throw new DataStoreException(15, "The data folder " + folderName + " cannot be used.");
        }
        synchronized (this)
        {
            reload();
        }
    }

    /**
     * @return the path of the main file.
     */
    public static String getFileName()
    {
        return System.getProperty("zaltevo.datadir") + File.separator + FILE_NAME;
    }

    /**
     * @return the path of the backup file.
     */
    public static String getBackupFileName()
    {
        return System.getProperty("zaltevo.datadir") + File.separator + BACKUP_FILE_NAME;
    }

    /**
     * @return the store behind the preferences: this store.
     */
    public Object getDataStore()
    {
        return this;
    }

    /**
     * @return the value kept under the key, or null.
     * @exception DataStoreException 8 when the value cannot be read back.
     */
    public synchronized Object get(String key) throws DataStoreException
    {
        byte[] bytes = m_Entries.get(key);
        if (bytes == null)
        {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)))
        {
            return in.readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e);
            throw new DataStoreException(8, "The value of " + key + " cannot be read.");
        }
    }

    /**
     * Keeps a value under a key.
     *
     * @param flush Whether the change is written to the file now.
     * @exception DataStoreException 9 when the value cannot be serialized, 4
     *            when the file cannot be written.
     */
    public synchronized void put(String key, Object value, boolean flush) throws DataStoreException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(value);
        }
        catch (IOException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e);
            throw new DataStoreException(9, "The value of " + key + " cannot be stored.");
        }
        m_Entries.put(key, bytes.toByteArray());
        m_ChangedKeys.add(key);
        if (flush)
        {
            flush();
        }
    }

    /**
     * Records the persistent state of the remote status notification.
     */
    public void setEMRSPersistentState(int state) throws DataStoreException
    {
        put(EMRS_PERSISTENT_STATE_KEY, Integer.valueOf(state), true);
    }

    /**
     * Writes the changed keys into the file, merged with what other instances
     * wrote there.
     */
    public synchronized void flush() throws DataStoreException
    {
        File file = new File(getFileName());
        try (RandomAccessFile lockFile = new RandomAccessFile(new File(file.getParentFile(), LOCK_FILE_NAME), "rw");
             FileLock lock = lockFile.getChannel().lock())
        {
            HashMap<String, byte[]> merged = readFile(file);
            if (merged == null)
            {
                merged = new HashMap<String, byte[]>();
            }
            for (String key : m_ChangedKeys)
            {
                merged.put(key, m_Entries.get(key));
            }
            File temporary = new File(file.getParentFile(), FILE_NAME + ".tmp");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temporary)))
            {
                out.writeObject(merged);
            }
            if (file.exists())
            {
                Files.copy(file.toPath(), new File(getBackupFileName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            m_Entries = merged;
            m_ChangedKeys.clear();
            m_FileStamp = stampOf(file);
        }
        catch (IOException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e);
            throw new DataStoreException(4, "The file " + file + " cannot be written.");
        }
    }

    /**
     * Starts watching the file for writes of other instances.
     */
    public synchronized void startChangeDetection()
    {
        if (m_ChangeDetector != null)
        {
            return;
        }
        m_ChangeDetector = new Thread("DmvDataStore change detection")
        {
            @Override
            public void run()
            {
                while (m_ChangeDetector == this)
                {
                    detectChange();
                    try
                    {
                        sleep(CHANGE_DETECTION_INTERVAL);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
            }
        };
        m_ChangeDetector.setDaemon(true);
        m_ChangeDetector.start();
    }

    public synchronized void stopChangeDetection()
    {
        Thread detector = m_ChangeDetector;
        m_ChangeDetector = null;
        if (detector != null)
        {
            detector.interrupt();
        }
    }

    /**
     * Adds a listener that runs after the store read a file written by another
     * instance.
     */
    public void addChangeListener(Runnable listener)
    {
        m_ChangeListeners.add(listener);
    }

    /**
     * Reloads the file when its stamp differs from the one read or written
     * last, then tells the listeners.
     */
    void detectChange()
    {
        boolean changed = false;
        synchronized (this)
        {
            if (stampOf(new File(getFileName())) != m_FileStamp)
            {
                try
                {
                    reload();
                    changed = true;
                }
                catch (DataStoreException e)
                {
                    Trace.printStackTrace(79, Level.WARNING, e);
                }
            }
        }
        if (changed)
        {
            for (Runnable listener : m_ChangeListeners)
            {
                listener.run();
            }
        }
    }

    /**
     * Reads the main file, or the backup when the main file is corrupt; the
     * keys changed here and not yet written are kept.
     */
    private void reload() throws DataStoreException
    {
        File file = new File(getFileName());
        File backup = new File(getBackupFileName());
        if (file.exists() && !file.canRead())
        {
            throw new DataStoreException(1, "The file " + file + " cannot be read.");
        }
        long stamp = stampOf(file);
        HashMap<String, byte[]> entries = readFile(file);
        if (entries == null && backup.exists())
        {
            entries = readFile(backup);
        }
        if (entries == null && (file.exists() || backup.exists()))
        {
            throw new DataStoreException(6, "The files " + file + " and " + backup + " are corrupt.");
        }
        if (entries == null)
        {
            entries = new HashMap<String, byte[]>();
        }
        for (String key : m_ChangedKeys)
        {
            entries.put(key, m_Entries.get(key));
        }
        m_Entries = entries;
        m_FileStamp = stamp;
    }

    /**
     * @return the entries of a store file, or null when it is missing or corrupt.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, byte[]> readFile(File file)
    {
        if (!file.exists())
        {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
        {
            return (HashMap<String, byte[]>) in.readObject();
        }
        catch (IOException | ClassNotFoundException | ClassCastException e)
        {
            Trace.printStackTrace(79, Level.WARNING, e);
            return null;
        }
    }

    /**
     * @return the modification time in nanoseconds and the size of a file, as one number.
     */
    private static long stampOf(File file)
    {
        try
        {
            return Files.getLastModifiedTime(file.toPath()).to(TimeUnit.NANOSECONDS) * 31 + file.length();
        }
        catch (IOException e)
        {
            return -1;
        }
    }
} // End class DmvDataStore
