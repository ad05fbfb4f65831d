package zaltevo.dmv.phonehome;

import zaltevo.dmv.pm.PMConstants;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.XMLManager;
import zaltevo.trace.Trace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The AutoSupport runtime configuration of this station: whether AutoSupport is on and its feature
 * phase (PMConstants.RELEASE_STRING or TEST_STRING), kept in ASUPRuntimeConfig.xml next to the
 * remote status notification runtime file, in ${zaltevo.datadir}/monitor/EMRSState. The file is
 * validated against ASUPRuntimeConfig.dtd, which is written next to it. A first use writes the
 * file with AutoSupport off in the release phase. The listeners are told of every change written
 * here, and of a change another program wrote, when getInstance finds the file rewritten. Each
 * write also stamps the data store, so that a running program that follows the data store's
 * changes calls getInstance then.
 */
public class ASUPRuntimeConfigManager
{
    private static final String ASUPRUNTIME_FILE_FOLDER = "monitor" + File.separator + "EMRSState";
    private static final String ASUPRUNTIME_FILENAME = "ASUPRuntimeConfig.xml";
    /** The preference stamped with the time of each write of the runtime file. */
    private static final String ASUP_STATE_TIME_STAMP_KEY = "ASUPStateTimeStamp";

    private static ASUPRuntimeConfigManager m_ASUPRuntimeConfigManager;

    private final List<ASUPRuntimeChangeListener> m_ASUPRuntimeChangeListeners =
        new CopyOnWriteArrayList<ASUPRuntimeChangeListener>();
    private final File m_ConfigFile;
    private final XMLManager m_XMLManager;

    private boolean m_ASUPEnabled = false;
    private String m_FeaturePhase = PMConstants.RELEASE_STRING;
    /** The modification stamp of the file as last read or written here. */
    private long m_FileStamp;

    /**
     * Reads the runtime file, writing the first one when there is none.
     *
     * @exception IOException when the file cannot be written or read.
     */
    private ASUPRuntimeConfigManager() throws IOException
    {
        m_ConfigFile = new File(new File(System.getProperty("zaltevo.datadir"), ASUPRUNTIME_FILE_FOLDER),
            ASUPRUNTIME_FILENAME);
        m_XMLManager = new XMLManager(m_ConfigFile);
        File dtdFile = new File(m_ConfigFile.getParentFile(), Resource.getString("ASUPRUNTIME_CONFIG_FILE_DTD_DECLARATION"));
        if (!dtdFile.exists())
        {
            m_ConfigFile.getParentFile().mkdirs();
            try (InputStream dtd = getClass().getResourceAsStream(dtdFile.getName()))
            {
                Files.copy(dtd, dtdFile.toPath());
            }
        }
        if (!m_ConfigFile.exists())
        {
            Trace.println(111, Level.INFO, "Writing the first AutoSupport runtime file {0}.", m_ConfigFile);
            writeFile();
        }
        readFile();
        PreferenceStore.getInstance().addChangeListener(ASUPRuntimeConfigManager::readChangedFile);
    }

    /**
     * Reads the runtime file again when another program rewrote it, and then tells the listeners.
     */
    private static void readChangedFile()
    {
        try
        {
            getInstance();
        }
        catch (IOException e)
        {
            Trace.println(111, Level.SEVERE, "The AutoSupport runtime file cannot be read: {0}", e.getMessage());
        }
    }

    /**
     * @return the runtime configuration; read again first when another program rewrote the file,
     *         and then the listeners are told.
     * @exception IOException when the file cannot be written or read.
     */
    public static ASUPRuntimeConfigManager getInstance() throws IOException
    {
        ASUPRuntimeConfigManager manager;
        boolean changed = false;
        synchronized (ASUPRuntimeConfigManager.class)
        {
            if (m_ASUPRuntimeConfigManager == null)
            {
                m_ASUPRuntimeConfigManager = new ASUPRuntimeConfigManager();
            }
            manager = m_ASUPRuntimeConfigManager;
            synchronized (manager)
            {
                if (manager.m_FileStamp != stampOf(manager.m_ConfigFile))
                {
                    Trace.println(111, Level.INFO, "The AutoSupport runtime file was rewritten; reading it again.");
                    manager.readFile();
                    changed = true;
                }
            }
        }
        if (changed)
        {
            manager.fireRuntimeChangedEvent();
        }
        return manager;
    }

    /**
     * @param listener Told of each change of the runtime configuration.
     */
    public void addASUPRuntimeListener(ASUPRuntimeChangeListener listener)
    {
        m_ASUPRuntimeChangeListeners.add(listener);
    }

    /**
     * @param listener A listener that is no longer told.
     */
    public void removeASUPRuntimeListener(ASUPRuntimeChangeListener listener)
    {
        m_ASUPRuntimeChangeListeners.remove(listener);
    }

    /**
     * @return whether AutoSupport is on.
     */
    public synchronized boolean getASUPState()
    {
        return m_ASUPEnabled;
    }

    /**
     * Sets AutoSupport on or off; setASUPRuntime writes it.
     */
    public synchronized void setASUPState(boolean enabled)
    {
        m_ASUPEnabled = enabled;
    }

    /**
     * Sets the feature phase (PMConstants.RELEASE_STRING or TEST_STRING); setASUPRuntime writes it.
     */
    public synchronized void setFeaturePhase(String featurePhase)
    {
        m_FeaturePhase = featurePhase;
    }

    /**
     * Writes the settings to the runtime file and stamps the data store, then tells the listeners.
     *
     * @exception IOException when the file cannot be written.
     */
    public void setASUPRuntime() throws IOException
    {
        synchronized (this)
        {
            writeFile();
        }
        PreferenceStore.getInstance().put(ASUP_STATE_TIME_STAMP_KEY, Long.valueOf(System.currentTimeMillis()));
        fireRuntimeChangedEvent();
    }

    private void fireRuntimeChangedEvent()
    {
        for (ASUPRuntimeChangeListener listener : m_ASUPRuntimeChangeListeners)
        {
            listener.ASUPRuntimeChanged();
        }
    }

    private void writeFile() throws IOException
    {
        Document doc;
        try
        {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            Trace.println(79, Level.SEVERE, "No XML document builder: {0}", e.getMessage());
            throw new IOException(e);
        }
        Element root = doc.createElement(Resource.getString("XML_ASUPRUNTIMECONFIG_TAG"));
        doc.appendChild(root);
        addElement(doc, root, "XML_ASUPRUNTIME_CONFIG_VERSION_TAG",
            Resource.getString("XML_ASUP_RUNTIME_CONFIG_FILE_VERSION_VALUE"));
        addElement(doc, root, "XML_ASUPRUNTIME_MODIFICATION_TIME_TAG",
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(new Date()));
        addElement(doc, root, "XML_ASUPENABLED_TAG",
            Resource.getString(m_ASUPEnabled ? "ASUP_ENABLED" : "ASUP_DISABLED"));
        addElement(doc, root, "XML_ASUP_FEATURE_PHASE_TAG", m_FeaturePhase == null ? "" : m_FeaturePhase);
        m_XMLManager.write(doc, Resource.getString("ASUPRUNTIME_CONFIG_DOCTYPE_DECLARATION"),
            Resource.getString("ASUPRUNTIME_CONFIG_FILE_DTD_DECLARATION"), Resource.getString("XML_DECLARATION"));
        m_FileStamp = stampOf(m_ConfigFile);
        Trace.println(111, Level.INFO, "AutoSupport runtime written: enabled {0}, phase {1}.", m_ASUPEnabled, m_FeaturePhase);
    }

    private static void addElement(Document doc, Element parent, String tagKey, String text)
    {
        Element element = doc.createElement(Resource.getString(tagKey));
        element.appendChild(doc.createTextNode(text));
        parent.appendChild(element);
    }

    private void readFile() throws IOException
    {
        long stamp = stampOf(m_ConfigFile);
        Document doc = m_XMLManager.read();
        m_ASUPEnabled = Resource.getString("ASUP_ENABLED").equals(getText(doc, "XML_ASUPENABLED_TAG"));
        m_FeaturePhase = getText(doc, "XML_ASUP_FEATURE_PHASE_TAG");
        m_FileStamp = stamp;
    }

    private static String getText(Document doc, String tagKey)
    {
        NodeList elements = doc.getElementsByTagName(Resource.getString(tagKey));
        return elements.getLength() == 0 ? null : elements.item(0).getTextContent().trim();
    }

    /**
     * @return the modification time and size of the file as one number, 0 when it is missing.
     */
    private static long stampOf(File file)
    {
        return file.lastModified() * 31 + file.length();
    }
} // End class ASUPRuntimeConfigManager
