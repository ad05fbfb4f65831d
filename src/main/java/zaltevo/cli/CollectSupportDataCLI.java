package zaltevo.cli;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.pm.PMConstants;
import zaltevo.trace.Trace;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

/**
 * The collection of support bundles from the command line. Its arguments
 * follow the client's SUPPORT_BUNDLE_COLLECTION_ARG option: the names or world
 * wide names of arrays of the configuration, or the word SUPPORT_BUNDLE_ALL
 * for every array. Each array writes its support bundle to
 * BUNDLE.&lt;world wide name&gt;.&lt;time&gt;.zip in the folder supportdata
 * under the data folder.
 */
public class CollectSupportDataCLI
{
    /** The time stamp in the file name of a bundle. */
    private static final String TIME_STAMP_FORMAT = "yyyyMMdd-HHmmss";

    private final NodeProvider m_NodeProvider;
    private final Vector<String> m_ArrayNames = new Vector<String>();
    private final Vector<SADeviceNode> m_Arrays = new Vector<SADeviceNode>();
    private String m_ErrorMessage;

    /**
     * @param nodeProvider       The device model of the configuration.
     * @param configurationFiles The configuration the client opened on that model.
     */
    public CollectSupportDataCLI(NodeProvider nodeProvider, ConfigurationFiles configurationFiles)
    {
        m_NodeProvider = nodeProvider;
    }

    /**
     * Takes the array names from the arguments.
     *
     * @param clArgs     The arguments of the client.
     * @param startIndex The index of the first argument of the collection.
     * @return 0 when at least one name is given and no argument is an option;
     *         1 otherwise.
     */
    public int parsing(String[] clArgs, int startIndex)
    {
        m_ArrayNames.clear();
        for (int i = startIndex; i < clArgs.length; i++)
        {
            if (clArgs[i].startsWith("-"))
            {
                return 1;
            }
            m_ArrayNames.add(clArgs[i]);
        }
        return m_ArrayNames.isEmpty() ? 1 : 0;
    }

    /**
     * Finds the arrays of the configuration that the names name.
     *
     * @return 0 when every name names exactly one array; 2 when one does not
     *         (getErrorMessage tells which); 1 when no name was parsed.
     */
    public int validate() throws CLIException
    {
        m_Arrays.clear();
        if (m_ArrayNames.isEmpty())
        {
            return 1;
        }
        Vector<SADeviceNode> allArrays = new Vector<SADeviceNode>();
        for (DomainNode node : m_NodeProvider.getNodes())
        {
            if (node instanceof SADeviceNode)
            {
                allArrays.add((SADeviceNode) node);
            }
        }
        if (allArrays.isEmpty())
        {
            m_ErrorMessage = Resource.getString("NO_SAS_IN_CONFIG_FILE");
            return 2;
        }
        for (String name : m_ArrayNames)
        {
            if (name.equalsIgnoreCase(Resource.getString("SUPPORT_BUNDLE_ALL")))
            {
                m_Arrays.clear();
                m_Arrays.addAll(allArrays);
                return 0;
            }
            SADeviceNode found = null;
            for (SADeviceNode array : allArrays)
            {
                if (name.equalsIgnoreCase(array.getName()) || name.equalsIgnoreCase(array.getWorldWideName()))
                {
                    if (found != null)
                    {
                        m_ErrorMessage = MessageFormat.format(Resource.getString("SUPPORT_BUNDLE_ARRAY_NOT_UNIQUE"), name);
                        return 2;
                    }
                    found = array;
                }
            }
            if (found == null)
            {
                m_ErrorMessage = MessageFormat.format(Resource.getString("SANAME_NOT_IN_CONFIG_FILES"), name);
                return 2;
            }
            if (!m_Arrays.contains(found))
            {
                m_Arrays.add(found);
            }
        }
        return 0;
    }

    /**
     * Collects the bundle of each array found by validate.
     *
     * @return 0 when every bundle was written; 2 when one was not
     *         (getErrorMessage names them); 12 when the bundle folder cannot
     *         be made.
     */
    public int execute() throws CLIException
    {
        File folder = new File(PMConstants.USER_DIRECTORY, PMConstants.SUPPORTDATA_DIR);
        if (!folder.isDirectory() && !folder.mkdirs())
        {
            Trace.println(79, Level.SEVERE, "The support bundle folder {0} cannot be made.", folder);
            return 12;
        }
        String timeStamp = new SimpleDateFormat(TIME_STAMP_FORMAT).format(new Date());
        StringBuilder errors = new StringBuilder();
        for (SADeviceNode array : m_Arrays)
        {
            File bundle = new File(folder, PMConstants.SUPPORT_BUNDLE + array.getWorldWideName() + PMConstants.DOT
                + timeStamp + PMConstants.ZIP);
            System.out.println(MessageFormat.format(Resource.getString("SUPPORT_BUNDLE_COLLECTING"), array.getName()));
            int result = array.createSupportBundle(bundle);
            Trace.println(79, Level.INFO, "Support bundle of {0} to {1}: {2}", array.getName(), bundle, result);
            if (result == 0)
            {
                System.out.println(MessageFormat.format(Resource.getString("SUPPORT_BUNDLE_WRITTEN"), bundle.getPath()));
            }
            else
            {
                if (errors.length() > 0)
                {
                    errors.append(System.getProperty("line.separator"));
                }
                errors.append(MessageFormat.format(Resource.getString("SUPPORT_BUNDLE_FAILED"), array.getName()));
            }
        }
        m_ErrorMessage = errors.toString();
        return (errors.length() == 0) ? 0 : 2;
    }

    /**
     * @return the text of the last failure of validate or execute.
     */
    public String getErrorMessage()
    {
        return m_ErrorMessage;
    }
} // End class CollectSupportDataCLI
