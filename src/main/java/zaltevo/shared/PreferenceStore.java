package zaltevo.shared;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.DataStoreException;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * The preferences of the management applications, kept under one key of the
 * data store, so that a preference set by one program reaches the others.
 */
public final class PreferenceStore
{
    private static final String PREFERENCES_KEY = "PreferenceStore";

    private static PreferenceStore m_Instance;

    private final DmvDataStore m_DataStore;

    private PreferenceStore(DmvDataStore dataStore)
    {
        m_DataStore = dataStore;
    }

    /**
     * Creates the preference store on the given data store, once.
     *
     * @param dataStore    The store behind the preferences (DmvDataStore.getDataStore()).
     * @param nodeProvider The node provider of the application.
     */
    public static synchronized PreferenceStore getInstance(Object dataStore, Object nodeProvider)
    {
        if (m_Instance == null)
        {
            m_Instance = new PreferenceStore((DmvDataStore) dataStore);
        }
        return m_Instance;
    }

    /**
     * @return the preference store, on a data store of its own when none was given.
     */
    public static synchronized PreferenceStore getInstance()
    {
        if (m_Instance == null)
        {
            try
            {
                m_Instance = new PreferenceStore(new DmvDataStore(true));
            }
            catch (DataStoreException e)
            {
                throw new IllegalStateException("The data folder cannot be used: error " + e.getErrorCode(), e);
            }
        }
        return m_Instance;
    }

    /**
     * Sets a preference and writes it to the data store.
     */
    public synchronized void put(String key, Object value)
    {
        try
        {
            HashMap<String, Object> preferences = getPreferences();
            preferences.put(key, value);
            m_DataStore.put(PREFERENCES_KEY, preferences, true);
        }
        catch (DataStoreException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e);
        }
    }

    /**
     * @return the preference, or null when it is not set.
     */
    public synchronized Object get(String key)
    {
        try
        {
            return getPreferences().get(key);
        }
        catch (DataStoreException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e);
            return null;
        }
    }

    /**
     * Adds a listener that runs after the preferences were read again from another program's
     * write.
     */
    public void addChangeListener(Runnable listener)
    {
        m_DataStore.addChangeListener(listener);
    }

    public void startChangeDetection()
    {
        m_DataStore.startChangeDetection();
    }

    public void stopChangeDetection()
    {
        m_DataStore.stopChangeDetection();
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> getPreferences() throws DataStoreException
    {
        HashMap<String, Object> preferences = (HashMap<String, Object>) m_DataStore.get(PREFERENCES_KEY);
        return preferences == null ? new HashMap<String, Object>() : preferences;
    }
} // End class PreferenceStore
