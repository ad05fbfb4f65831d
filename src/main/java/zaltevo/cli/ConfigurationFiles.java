package zaltevo.cli;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.SNMPAlertSetting;
import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DMVHostNode;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.EMWServiceBroker;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.OperationProgressEvent;
import zaltevo.dmv.internal.OperationProgressListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SANicAndLocationInfo;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.dmv.internal.ServerNode;
import zaltevo.dmv.phonehome.ASUPScheduleDataManager;
import zaltevo.dmv.unsupported.UnsupportedSADeviceCoupler;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.AlertInfoV4;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.DeviceCouplerCreationException;
import zaltevo.shared.LinkPath;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.SALinkPath;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1086api28.shared.DataStoreException;
import zaltevo.v1086api28.symbol.ControllerDescriptor;
import zaltevo.v1086api28.symbol.ControllerRef;
import zaltevo.v1086api28.symbol.ReturnCode;
import zaltevo.v1086api28.symbol.SAData;
import zaltevo.v1086api28.symbol.SAIdentifier;
import zaltevo.v1086api28.symbol.SYMbolAPIClientV1;
import zaltevo.v1086api28.symbol.SYMbolConstants;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Handles the device, alert and discovery settings used by the CLI.
 */
public class ConfigurationFiles
{
    /** Trace component for ASUP operations. */
    private static final TraceComponent TRACE_ASUP_OPERATIONS =
        Trace.getComponent(127);

    /** Storage array name **/
    private String m_SAName;

    /** The World Wide (SA) name **/
    private String m_WWName;

    /** The data store **/
    private DmvDataStore m_DataStore;

    /** The node provider **/
    private NodeProvider m_NodeProvider;

    /** SA data **/
    private SAData m_SAData;

    /** Used for EMW **/
    private EMWServiceBroker m_EMWServiceBroker = null;

    /** Empty string */
    private final String BLANK_STRING = "";

    /** new line          */
    private final String NEW_LINE =
                          System.getProperty("line.separator");

    /** This string is used to test whether the system is in development mode */
    private String m_DevelopmentModeProperty =
        Resource.getString("FORCE_PROPERTY");

    /** This string indicates which DeviceManager implementation will be used */
    private String m_ForcedDeviceManager =
        "zaltevo.v1086api28.Manager";

    /** The CollectSupportDataCLI class object. */
    private CollectSupportDataCLI m_CollectSupportDataCLI;


    public ConfigurationFiles() throws NodeProviderException,
                                       DataStoreException
    {
        // Construction order: data store, then node provider, then preference store, device
        // factory, EMW broker, and finally the ASUP schedule manager.
        m_DataStore = new DmvDataStore(true);
        m_NodeProvider = new NodeProvider(m_DataStore);

        /** Make sure the preference store is initialized. */
        PreferenceStore.getInstance(m_DataStore.getDataStore(), m_NodeProvider);

        /** Register the SYMbol device factory with the node provider **/
        m_NodeProvider.addDeviceFactory(new SYMbolDeviceFactory(m_NodeProvider));

        /** Initialize the EMW service broker. */
        m_EMWServiceBroker = m_NodeProvider.getServiceBroker();

        // The ASUP schedule manager needs this provider before any domain change event reaches the
        // listener.
        ASUPScheduleDataManager.getInstance().setNodeProvider(m_NodeProvider);
    }

    /**
     * This method will display the storage array devices
     * @param displayIP  yes = display IP addresses
     *                   no  = display host names
     * @param displayWWN yes = display world wide name
     *                   no  = display nothing
     * @param displayArrayStatus  yes = displays the array status
     *                   no  = display nothing
     * @throws CLIException  Thrown in the following cases:
     *            * No devices can be found
     */
    public void displayDevices(boolean displayIP,
                               boolean displayWWN,
                               boolean displayArrayStatus)
    throws CLIException
    {
        boolean hasNodes = false;
        String formatString;
        // The lists under "name", "hostAddr", and optionally "WWN" and "status" are parallel.
        // Every non-type-10 parent of an SA node adds one entry to each, so index j is one table
        // row across all of them.
        HashMap<String, ArrayList<String>> node_columns = new HashMap<String, ArrayList<String>>();
        DomainNode[] nodes = m_NodeProvider.getNodes();
        String arrayStatus = null;

        if (nodes != null && nodes.length >= 1)
        {
            for (int i = 0; i < nodes.length; i++)
                if (nodes[i] instanceof SADeviceNode)
                {
                    // Status is queried once per array and reused for every parent row of that
                    // array.
                    if (displayArrayStatus)
                        arrayStatus = queryNodeStatus(nodes[i]);

                    DomainNode[] parentNodes = nodes[i].getDirectParentNodes();
                    for (int j = 0; j < parentNodes.length; j++)
                    {
                        // Parents of type 10 get no row at all. Only a built row makes a table.
                        if(parentNodes[j].getNodeType() != 10)
                        {
                            hasNodes = true;
                            node_columns = computeNodeAddress(node_columns, parentNodes[j], nodes[i], displayIP, displayWWN);
                            if (displayArrayStatus){
                                ArrayList<String> statusColumn = null;
                                if(node_columns.containsKey("status"))
                                    statusColumn = node_columns.get("status");
                                else
                                    statusColumn =new ArrayList<String>();
                                statusColumn.add(arrayStatus);
                                node_columns.put("status", statusColumn);
                            }
                        }
                    }
                }

            if (hasNodes)
            {
                formatString = formatString(node_columns);
                // The format string has no specifier for a column that is absent. Formatter
                // ignores surplus arguments, so the trailing status value is harmless when the
                // status column was not built.
                for(int j=0; j<node_columns.get("name").size(); j++)
                {
                    if(displayWWN)
                        System.out.format(formatString, node_columns.get("name").get(j),
                                node_columns.get("WWN").get(j), node_columns.get("hostAddr").get(j), node_columns.containsKey("status")?node_columns.get("status").get(j):null);
                    else
                        System.out.format(formatString, node_columns.get("name").get(j),
                                node_columns.get("hostAddr").get(j), node_columns.containsKey("status")?node_columns.get("status").get(j):null);

                    System.out.println(BLANK_STRING);
                }
            }
            else
                throw new CLIException(2);
        }
        else
            throw new CLIException(2);
    }

    /**
     * This method computes the maximum length of the entries of a given column
     * @param node_columns  the columns of the table
     * @param columnName    name of the column to measure
     * @return maxLength    the maximum entry length of the column
     */
    private int getColumnWidth(HashMap<String, ArrayList<String>> node_columns, String columnName)
    {
        // The column must exist in the map. An empty column has width 0, which formats as width 2.
        int maxLength = 0;
        ArrayList<String> name = node_columns.get(columnName);

        for(int j=0; j<name.size(); j++)
            if(name.get(j).length()>maxLength)
                maxLength=name.get(j).length();

        return maxLength;
    }

    /**
     * This method formats the column entries
     * @param node_columns   the columns of the table
     * @return formatString  This is the formated result
     */
    public String formatString(HashMap<String, ArrayList<String>> node_columns){
        StringBuffer formatString = new StringBuffer();

        // Builds one positional specifier per column present, always in the order of columnNames.
        // Each is left-justified and padded to the widest entry plus 2. For example, a name column
        // whose longest entry is 8 characters and a hostAddr column whose longest is 13 give
        // "%1$-10s%2$-15s". The positions must match the argument order used in displayDevices.
        int i=0, maxLength=0;
        String[] columnNames= {"name", "WWN", "hostAddr", "status", "alerts"};

        for(String keyName : columnNames)
            if(node_columns.containsKey(keyName))
            {
                maxLength = getColumnWidth(node_columns, keyName);
                i++;
                formatString.append("%"+Integer.toString(i)+"$-"+Integer.toString(2+maxLength)+"s");
            }

        return formatString.toString();
    }

    /**
     * This method removes the specified device
     *
     * @param storageArrayName the name of the device for removal
     * @param hostName         the host server containing the device
     * @param worldWideName    the world wide name
     * @throws CLIException  thrown if they specify a device
     *            that can't be found
     */
    public void removeDevice(String storageArrayName, String hostName, String worldWideName) throws CLIException
    {
        DomainNode nodeToRemove = getNodeToRemove (storageArrayName, hostName, worldWideName);

        DomainNode hostNodeToRemove = null;

        // A device node of type 2 whose only parent-side sibling is itself, under a type 1 parent,
        // takes that parent with it. This way no empty host entry is left behind. The parent is
        // read before the device is removed.
        if ((nodeToRemove.getNodeType() == 2) &&
            (nodeToRemove.getDirectParentNodes()[0].getDirectChildNodes().length == 1) &&
            (nodeToRemove.getDirectParentNodes()[0].getNodeType() == 1))
        {
            hostNodeToRemove = nodeToRemove.getDirectParentNodes()[0];
        }

        // The listener is registered only around the removals, so the ASUP schedule sees the
        // removal events.
        CLIDomainChangeListener domainChangeListener = new CLIDomainChangeListener();
        m_NodeProvider.addDomainChangeListener(domainChangeListener);

        // The device node is removed before its host node.
        m_NodeProvider.removeNode(nodeToRemove, this);

        if (hostNodeToRemove != null)
        {
            m_NodeProvider.removeNode(hostNodeToRemove, this);
        }

        m_NodeProvider.removeDomainChangeListener(domainChangeListener);
    }

    /**
     * This method displays alerts for the storage array devices
     * @param displayIP  yes = display IP addresses
     *                   no  = display host names
     * @param displayWWN yes = display world wide name
     *                   no  = display nothing
     * @param displayArrayStatus  yes = displays the array status
     *                   no  = display nothing
     * @throws CLIException  Thrown in the following cases:
     *            * No devices can be found
     */
    public void displayAlerts(boolean displayIP,
                              boolean displayWWN,
                              boolean displayArrayStatus)
    throws CLIException
    {
        boolean hasNodes = false;
        StringBuffer displayLineSA = new StringBuffer();
        DomainNode[] nodes = m_NodeProvider.getNodes();
        String arrayStatus = null;

        if (nodes != null && nodes.length >= 1)
        {
            for (int i = 0; i < nodes.length; i++)
            {
                if (nodes[i] instanceof SADeviceNode)
                {
                    hasNodes = true;

                    if (displayArrayStatus)
                        arrayStatus = queryNodeStatus(nodes[i]);

                    DomainNode[] parentNodes = nodes[i].getDirectParentNodes();

                    // One block per parent. Alerts under a type 5 parent come from the array only.
                    // Alerts under a ServerNode parent come from the array followed by those of
                    // the host.
                    for (int j = 0; j < parentNodes.length; j++)
                    {
                        displayLineSA.append(NEW_LINE);
                        displayLineSA.append(getNodeAddress (parentNodes[j], nodes[i], displayIP, displayWWN));
                        if (displayArrayStatus)
                        {
                            displayLineSA.append(Resource.getString("TAB_SPACE"));
                            displayLineSA.append(arrayStatus);//appends the array status
                        }

                        StringBuffer alertString = new StringBuffer();

                        if (parentNodes[j].getNodeType() == 5)
                        {
                            alertString.append(getAlertSettings(nodes[i]));
                        }
                        else if (parentNodes[j] instanceof ServerNode)
                        {
                            alertString.append(getAlertSettings(nodes[i]));
                            alertString.append(getAlertSettings(parentNodes[j]));
                        }

                        // A row with no alerts shows the NONE resource, so every row has at least
                        // one line under it.
                        if (alertString.length() == 0)
                        {
                            alertString.append(NEW_LINE);
                            alertString.append(Resource.getString("TAB_SPACE"));
                            alertString.append(Resource.getString("NONE"));
                        }

                        alertString.append(NEW_LINE);
                        displayLineSA.append(alertString);
                    }
                }
            }

            if (hasNodes)
            {
                System.out.println(getMailServer ());
                System.out.print (NEW_LINE + Resource.getString("ALERT_GLOBAL_HEADER") +
                                  NEW_LINE + NEW_LINE + Resource.getString("ALL_DEVICES"));
                // Group 0 is printed for all devices. Groups 5 and 6 are printed only when the
                // organizer node exists, and lookups for them never throw.
                System.out.println(getGroupAlertSettings (0) + NEW_LINE);

                // print group alerts for devices with direct management
                String orgNodeName = Resource.getString("DIRECT_MANAGED_SA");
                if (getOrganizerNode (orgNodeName, nodes, false) != null)
                {
                    System.out.print(Resource.getString("DIRECT_MANAGED_SA"));
                    System.out.println(getGroupAlertSettings (5) + NEW_LINE);
                }

                // print group alerts for devices with host agent management
                orgNodeName = Resource.getString("HOST_AGENT_MANAGED_SA");
                if (getOrganizerNode (orgNodeName, nodes, false) != null)
                {
                    System.out.print(Resource.getString("HOST_AGENT_SA"));
                    System.out.println(getGroupAlertSettings (6) + NEW_LINE);
                }

                System.out.println(Resource.getString("ALERT_LOCAL_HEADER") + NEW_LINE);

                // The header is inserted last because the rows were collected before it was
                // printed.
                displayLineSA.insert(0, Resource.getString("STORAGE_ARRAY_HEADER") + NEW_LINE);
                System.out.println (displayLineSA);
            }
            else
                throw new CLIException(2);
        }
        else
            throw new CLIException(2);
    }

    /**
     * This method retrieves the correct device node for
     * use to get the device coupler for that
     * device. Note that there is no need to pass in
     * an IP address.
     *
     * @param saName name of the device for which we want a device Coupler
     * @param wwName world wide name
     * @return device (SA) coupler for the device
     * @throws CLIException In the following situations:
     *                      * Multiple controllers have the same
     *                        name or world wide name
     *                      * The controller can't be found
     */
    public DeviceCoupler getDeviceCoupler(String saName,
                                          String wwName) throws
                                                         CLIException,
                                                         ClassNotFoundException,
                                                         InstantiationException,
                                                         IllegalAccessException,
                                                         DeviceCouplerCreationException
    {
        boolean alreadyFound = false;
        DomainNode currentNode;
        int numNodes = 0;
        Class<?> deviceCouplerClass = null;
        String couplerClassName = null;
        LinkPath[] pathsForCoupler = null;
        SALinkPath[] saPathsForCoupler = null;
        DeviceCoupler returnCoupler = null;

        m_SAName = null;
        m_WWName = null;

        // If no name is passed in, we must create our search based on the world wide name.
        if (saName != null)
        {
            // A blank name is mapped to the resource text that unnamed nodes carry, so it can
            // match them.
            if (saName.equals(BLANK_STRING))
            {
                // the domain tree and view are storing in things that have no name as "Unnamed"
                m_SAName = Resource.getString("NODE_UNNAMED_NAME");
            }
            else
                m_SAName = saName;
        }
        else if (wwName != null)
        {
            // m_SAName and m_WWName are instance fields, cleared above on each call.
            m_WWName = wwName;
        }

        DomainNode[] nodes = m_NodeProvider.getNodes();

        for (int i = 0; i < nodes.length; i++)
        {
            currentNode = nodes[i];
            if (currentNode instanceof SADeviceNode)
            {
                numNodes++;

                // With a name set, only the name is compared, case-insensitively. With no name but
                // a WWN, the WWN is compared. With neither, every SA device node matches. In that
                // case one array is accepted, and a second match throws CLIException(1).
                if ((m_SAName != null) ? m_SAName.equalsIgnoreCase(currentNode.getName()) :
                                                    m_WWName == null || m_WWName.equalsIgnoreCase(currentNode.getWorldWideName()))
                {
                    if (alreadyFound)
                    {
                        throw new CLIException (1);
                    }

                    alreadyFound = true;

                    pathsForCoupler = ((SADeviceNode) currentNode).getLinkPathList();

                    loadSAData(pathsForCoupler);

                    // The cutoff is compared lexicographically with the package part of the
                    // management class name, which is everything before the last dot. For
                    // "x.y.Manager" the compared text is "x.y". A package that sorts at or below
                    // the cutoff gets the unsupported-array coupler instead of its own class.
                    if (Resource.getString("UNSUPPORTED_ARRAY_CUTOFF_MANAGEMENT_CLASS_NAME").compareTo
                                (m_SAData.getManagementClassName ().substring(0, m_SAData.getManagementClassName().lastIndexOf('.'))) >= 0)
                    {
                        couplerClassName = Resource.getString("UNSUPPORTED_ARRAY_COUPLER_CLASS_NAME");
                    }
                    else
                    {
                        couplerClassName = m_SAData.getManagementClassName();
                    }

                    // Among other things, allows for specification of developer coupler if system is
                    // in developer mode
                    try
                    {
                        // The development-mode system property, when set, overrides whichever
                        // coupler class was chosen above. A SecurityException or other failure
                        // reading it is swallowed, and the earlier choice stands.
                        if (System.getProperty(m_DevelopmentModeProperty) != null)
                        {
                            couplerClassName = m_ForcedDeviceManager;
                        }
                    }
                    catch (Exception e) {}// Just in case the security manager says we can't
                                          // get the system property.
                }
            }
        }

        if (numNodes == 0)
            throw new CLIException (2);

        // Only reached when nothing matched. getNode is used to pick a specific error code: 3 for
        // an unknown name, 5 for an unknown WWN.
        if (!alreadyFound)
        {
            // if the user has passed in the name but we can't find it, we must generate error here.
            if (m_SAName != null)
            {
                if (getNode (null, nodes, saName, wwName) == null)
                {
                    throw new CLIException (3);
                }
            }
            else if (m_WWName != null)
            {
                if (getNode (null, nodes, saName, wwName) == null)
                {
                    throw new CLIException (5);
                }
            }
        }

        saPathsForCoupler = new SALinkPath[pathsForCoupler.length];
        for (int i = 0; i < pathsForCoupler.length; i++)
        {
            saPathsForCoupler[i] = (SALinkPath) pathsForCoupler[i];
        }

        deviceCouplerClass = Class.forName(couplerClassName);
        returnCoupler = (DeviceCoupler)deviceCouplerClass.newInstance();

        // The unsupported coupler is told the array's real management class name, because its own
        // class name replaced that name as couplerClassName.
        if (Resource.getString("UNSUPPORTED_ARRAY_COUPLER_CLASS_NAME").equalsIgnoreCase
                                                                        (couplerClassName))
        {
            ((UnsupportedSADeviceCoupler)returnCoupler).setManagementClassName
                                              (m_SAData.getManagementClassName());
        }

        // The coupler is initialized with the link paths before its services are connected to the
        // EMW broker.
        returnCoupler.initialization(saPathsForCoupler);
        m_EMWServiceBroker.connectCouplerServices (returnCoupler);

        return returnCoupler;
    }

    /**
     * Handy little utility - returns the SA data for the array
     * that was last connected to in a call to getDeviceCoupler
     * @return SA data or null if there is none available
     */
    public SAData getSAData()
    {
        // Holds the data from the last successful loadSAData call, or null if none has succeeded.
        return m_SAData;
    }

    /**
     * This method discovers a new host agent device
     * @param hostName      the host name of the discovered device
     * @throws CLIException when the operation cannot be completed successfully
     */
    public void discoverDevices(String hostName) throws CLIException
    {
        Vector<InetAddress> hostIpAddress = new Vector<InetAddress>(1, 1);
        try
        {
            // A null host name leaves the vector empty, which selects auto discovery.
            if (hostName != null)
            {
                // the specified host name is used for discovery instead of localhost
                hostIpAddress.addElement(InetAddress.getByName(hostName));
            }

            discoverDevices(hostIpAddress, true);
        }
        catch (UnknownHostException uhe)
        {
            throw new CLIException(4);
        }
    }

    /**
     * Discover one or more hosts using the IP address specified
     *
     * @param ipAddresses   list of IP addresses of the hosts
     * @param isShowMessage boolean flag to indicate if messages need to be shown to stdout
     * @throws CLIException when the operation cannot be completed successfully
     */
    public void discoverDevices(Vector<InetAddress> ipAddresses, boolean isShowMessage) throws CLIException
    {
        boolean                 error               = false;
        Object[]                messageParameters   = new Object[1];
        StringBuffer            errorMessage        = new StringBuffer();
        CLIDomainChangeListener domainChangeListener= new CLIDomainChangeListener();

        m_NodeProvider.addDeviceFactory(new SYMbolDeviceFactory(m_NodeProvider));

        m_NodeProvider.addDomainChangeListener(domainChangeListener);

        // A non-empty vector discovers each address in turn. An empty vector starts auto discovery
        // instead.
        if (ipAddresses.size() > 0)
        {
            Enumeration<InetAddress> addresses = ipAddresses.elements();
            while (addresses.hasMoreElements())
            {
                // The flag is reset per address, but the error text accumulates. The first address
                // that fails ends the loop with CLIException(4), after its message has been
                // printed, so addresses after it are not tried.
                error = false;
                InetAddress currentDevice = addresses.nextElement();
                messageParameters[0] = currentDevice.getHostAddress();

                try
                {
                    m_NodeProvider.discoverDevices(currentDevice);
                }
                catch(NodeProviderException npException)
                {
                    error = true;
                    errorMessage.append(MessageFormat.format(Resource.getString("NO_DEVICE_DISCOVERED"),
                                                             messageParameters));
                    errorMessage.append(NEW_LINE);
                }

                try
                {
                    // Flushed after every address, including one whose discovery failed.
                    m_NodeProvider.flush();
                }
                catch(DataStoreException e)
                {
                    error = true;
                    errorMessage.append(MessageFormat.format(Resource.getString("NO_DEVICE_DISCOVERED"),
                                                             messageParameters));
                    errorMessage.append(NEW_LINE);
                }

                if(isShowMessage)
                {
                    if(error)
                    {
                        if(messageParameters[0] == null)
                            messageParameters[0] = Resource.getString("NO_ERROR_MESSAGE_RETURNED");

                        System.out.println(MessageFormat.format(Resource.getString("AUTO_DISCOVERY_UNSUCCESSFUL"),
                                           messageParameters));
                    }
                    else
                        System.out.println(MessageFormat.format(Resource.getString("DEVICE_DISCOVERED"),
                                           messageParameters));
                }

                if(errorMessage.length() > 0)
                {
                    m_NodeProvider.removeDomainChangeListener(domainChangeListener);
                    throw new CLIException(4, errorMessage.toString());
                }
            }
        }
        else
        {
            OperationProgressListener listener =
                new OperationProgressListener()
                {
                    @Override
                    public void operationProgressed(OperationProgressEvent event)
                    {
                        // Every progress event except type 2 prints an indicator. Type 2 ends the
                        // indicator line and prints the success text.
                        if (event.getEventType() != 2)
                            System.out.print(Resource.getString("PROGRESS_INDICATOR"));
                        else
                        {
                            System.out.println();
                            System.out.println(Resource.getString("AUTO_DISCOVERY_SUCCESSFUL"));
                        }
                    }
                };

            m_NodeProvider.addOperationProgressListener(listener);

            System.out.println(Resource.getString("AUTO_DISCOVERY_STARTING"));

            try
            {
                m_NodeProvider.startAutoDiscovery();
            }
            catch(Exception e)
            {
                m_NodeProvider.removeDomainChangeListener(domainChangeListener);
                throw new CLIException(4);
            }
            finally
            {
                // The progress listener is removed whether auto discovery succeeds or fails.
                m_NodeProvider.removeOperationProgressListener(listener);
            }
        }

        m_NodeProvider.removeDomainChangeListener(domainChangeListener);
    }

    /** Package-private accessor for the EMW service broker */
    EMWServiceBroker getEMWServiceBroker()
    {
        // Set once in the constructor from the node provider.
        return m_EMWServiceBroker;
    }

    /**
     * This method is used to mail data via the configure file
     * @param mailServer      mail server
     * @param fromAddress     from address for emails
     */
    public void setMailServerData(String mailServer,
                                  String fromAddress)
    throws UnknownHostException,
           DataStoreException
    {
        AlertManager alertManager = new AlertManager(m_DataStore, m_NodeProvider);

        // The server and sender are set through the static setters with true before
        // setAlertGlobals is called on the instance.
        AlertManager.setMailServerName(mailServer, true);
        AlertManager.setMailSenderAddr(fromAddress, true);

        alertManager.setAlertGlobals();
    }

    /**
     * This method is used to mail data via the configure file
     * @param mailServer     mail server
     * @param fromAddress    from address for emails
     * @param contactInformation contact infomration
     */
    public void setMailServerData(String mailServer,
                                  String fromAddress,
                                  String contactInformation)
    throws UnknownHostException,
           DataStoreException
    {
        AlertManager alertManager = new AlertManager(m_DataStore, m_NodeProvider);

        // Same order as the two-argument overload, with the contact set before setAlertGlobals.
        AlertManager.setMailServerName(mailServer, true);
        AlertManager.setMailSenderAddr(fromAddress, true);
        AlertManager.setMailSenderContact(contactInformation, true);

        alertManager.setAlertGlobals();
    }

    /**
     * This method adds or removes an SNMP trap destination
     *
     * @param adding             True if the trap is being modified by adding
     * @param snmpCommunityName  the SNMP community name
     * @param trapAddress        the trap address
     * @param ipAddresses        IP addresses of the device
     * @param storageArrayName   the name of the storage array
     * @param hostName           the host name of the discovered device
     * @param worldWideName      the world wide name
     *
     * @throws DataStoreException thrown when alerts cannot be set
     * @throws CLIException suggests the user read the error message
     */
    public void modifySnmpTraps(boolean adding,
                                String snmpCommunityName,
                                String trapAddress,
                                Vector<?> ipAddresses,
                                String storageArrayName,
                                String hostName,
                                String worldWideName)
    throws DataStoreException, CLIException
    {
        DomainNode nodeToModify = getNodeToModify (ipAddresses, storageArrayName, hostName, worldWideName);
        AlertSetting setting = new SNMPAlertSetting(snmpCommunityName, trapAddress);

        modifyAlertSettings (adding, nodeToModify, setting);
    }

    /**
     * This method adds or removes an SNMP trap destination for a group
     * of devices
     *
     * @param adding             True if the trap is being modified by adding
     * @param snmpCommunityName  the SNMP community name
     * @param trapAddress        the trap address
     * @param orgNodeName        the organizer node name
     *
     * @throws DataStoreException thrown when alerts cannot be set
     * @throws CLIException suggests the user read the error message
     */
    public void modifyGroupSnmpTraps(boolean adding,
                                     String snmpCommunityName,
                                     String trapAddress,
                                     String orgNodeName)
    throws DataStoreException, CLIException
    {
        DomainNode nodeToModify = null;
        DomainNode[] nodes = m_NodeProvider.getNodes();

        nodeToModify = getOrganizerNode(orgNodeName, nodes, true);
        AlertSetting setting = new SNMPAlertSetting(snmpCommunityName, trapAddress);

        modifyAlertSettings (adding, nodeToModify, setting);
    }

    /**
     * This method adds or removes an e-mail alert
     *
     * @param adding             True if the trap is being modified by adding
     * @param toAddress          the "to" address
     * @param ipAddresses        IP addresses of the device
     * @param storageArrayName   the name of the storage array
     * @param hostName           the host name of the discovered device
     * @param worldWideName      the world wide name
     * @param include            if we should include the support data
     * @param frequency          the desired frequency for updates
     *
     * @throws DataStoreException thrown when alerts cannot be set
     * @throws CLIException suggests the user read the error message
     */
    public void modifyEmailAlerts(boolean adding,
                                  String toAddress,
                                  Vector<?> ipAddresses,
                                  String storageArrayName,
                                  String hostName,
                                  String worldWideName,
                                  int include,
                                  int frequency)
    throws DataStoreException, CLIException
    {
        DomainNode nodeToModify = getNodeToModify (ipAddresses, storageArrayName, hostName, worldWideName);
        AlertSetting setting = new SMTPAlertSetting (toAddress, include, frequency);

        modifyAlertSettings (adding, nodeToModify, setting);
    }

    /**
     * This method adds or removes an e-mail alert group
     *
     * @param adding             True if the trap is being modified by adding
     * @param toAddress          the "to" address
     * @param orgNodeName        the organizer node name
     * @param include            if we should include the support data
     * @param frequency          the desired frequency for updates
     *
     * @throws DataStoreException thrown when alerts cannot be set
     * @throws CLIException suggests the user read the error message
     */
    public void modifyGroupEmailAlerts(boolean adding,
                                       String toAddress,
                                       String orgNodeName,
                                       int include,
                                       int frequency)
    throws DataStoreException, CLIException

    {
        DomainNode nodeToModify = null;
        DomainNode[] nodes = m_NodeProvider.getNodes();

        nodeToModify = getOrganizerNode(orgNodeName, nodes, true);
        AlertSetting setting = new SMTPAlertSetting(toAddress, include, frequency);

        modifyAlertSettings (adding, nodeToModify, setting);
    }

    /**
     * This method updates a  host agent device
     * @param ipAddresses        IP addresses of the device
     * @param storageArrayName   the name of the storage array
     * @param hostName           the host name of the discovered device
     * @param worldWideName      the world wide name
     * @throws CLIException suggests the user read the error message
     * @throws DataStoreException when the array's new name cannot be saved
     */
    public void updateDevice(Vector<?> ipAddresses,
                            String storageArrayName,
                            String hostName,
                            String worldWideName)
    throws CLIException, DataStoreException
    {
        DomainNode nodeToModify = null;

        try
        {
            nodeToModify = getNodeToModify (ipAddresses, storageArrayName, hostName, worldWideName);
        }
        catch (CLIException cliException)
        {
            // A failed lookup is ignored when IP addresses were given. In that case nodeToModify
            // stays null and nothing is queried.
            if (ipAddresses == null || ipAddresses.size() <= 0)
                throw cliException;
        }

        // The status is queried for its effect on the device node: it takes the array's live
        // label, which is saved so that the configuration follows a renamed array.
        if (nodeToModify != null)
        {
            String name = nodeToModify.getName();
            queryNodeStatus(nodeToModify);
            if (!name.equals(nodeToModify.getName()))
                m_NodeProvider.flush();
        }
    }

    /**
     * Used to save the filtered alert priorities
     *
     * @param filteredPriorities list of filtered priorities
     * @throws DataStoreException thrown when alert priorities cannot be set
     */
    public void setFilteredAlertPriorities(Set<AlertInfoV4.AlertPriority> filteredPriorities)
                                                              throws DataStoreException
    {
        AlertManager alertManager = new AlertManager(m_DataStore, m_NodeProvider);

        alertManager.setFilteredAlertPriorities(filteredPriorities, true);
    }

    /**
     * Used to return the filtered alert priorities
     *
     * @return list of filtered priorities
     */
    public Set<AlertInfoV4.AlertPriority> getFilteredAlertPriorities()
    {
        AlertManager alertManager = new AlertManager(m_DataStore, m_NodeProvider);

        return alertManager.getFilteredAlertPriorities();
    }

    /**
     * Returns the reference of CollectSupportDataCLI class object.
     *
     * @return CollectSupportDataCLI class object.
     */
    public CollectSupportDataCLI getCollectSupportDataCLI()
    {
        // Created on first use and then reused for the life of this object.
        if (m_CollectSupportDataCLI == null)
            m_CollectSupportDataCLI = new CollectSupportDataCLI(m_NodeProvider, this);
        return m_CollectSupportDataCLI;
    }
                               ///////////////////////////
                              // PRIVATE HELPER METHODS //


    /**
     * Returns the appropriate node to be modified
     *
     * @param ipAddresses        List of IP addresses for the device to be modified
     * @param nodeName           Name of the device to be modified
     * @param hostName           host name of the device to be modified
     * @param wwName             ASCII world wide name of the device to be modified
     * @return appropriate node to be modified
     * @throws CLIException suggests the user read the error message
     */
    private DomainNode getNodeToModify(Vector<?> ipAddresses, String nodeName,
                                       String hostName, String wwName)
                                                         throws CLIException
    {
        DomainNode[] nodes = m_NodeProvider.getNodes();

        if(nodes == null || nodes.length < 1)
            throw new CLIException (2);

        // no input was given so use the default host node
       else if((ipAddresses == null || ipAddresses.size() < 1) &&
               (nodeName == null || nodeName.length() < 1) &&
               (hostName == null || hostName.length() < 1 ) &&
               (wwName == null || wwName.length() < 1))
        {
            return getDefaultHostNode(nodes);
        }
        else if (hostName != null)
        {
            return getServerNode(ipAddresses, nodes, hostName);
        }
        else
        {
            return getNode(ipAddresses, nodes, nodeName, wwName);
        }
    }


    /**
     * Returns the node to be removed
     *
     * @param nodeName           Name of the device to be modified
     * @param hostName           host name of the device to be modified
     * @param wwName             ASCII world wide name of the device to be modified
     * @return appropriate node to be removed
     * @throws CLIException suggests the user read the error message
     */
    private DomainNode getNodeToRemove(String nodeName, String hostName, String wwName)
                                                         throws CLIException
    {
        DomainNode[] nodes = m_NodeProvider.getNodes();
        DomainNode returnNode = null;

        if(nodes == null || nodes.length < 1)
            throw new CLIException (2);

        else if((nodeName == null || nodeName.length() < 1) &&
                (hostName == null || hostName.length() < 1 ) &&
                (wwName == null || wwName.length() < 1))
        {
            // A blank name, world wide name or host name matches nothing in the configuration.
            throw new CLIException ((wwName != null) ? 5 : (hostName != null) ? 9 : 3);
        }
        else if (hostName != null)
        {
            DomainNode currentNode;
            int len = nodes.length;

            for (int i = 0; i < len; i++)
            {
                currentNode = nodes[i];

                // Host names are compared case-insensitively, and the first match wins.
                if (currentNode instanceof ServerNode &&
                    currentNode.getName().equalsIgnoreCase(hostName))
                {
                    returnNode = currentNode;
                    break;
                }
            }
            if (returnNode == null)
                throw new CLIException (9);
            return returnNode;
        }
        else
        {
            return getNode (null, nodes, nodeName, wwName);
        }
    }


    /***
     * Returns the default host node for the platform
     *
     * @param nodes Set of all managed/unmanaged nodes
     * @return  Default host node for the platform
     * @throws  CLIException suggests the user read the error message
     */

    private DomainNode getDefaultHostNode(DomainNode[] nodes) throws CLIException
    {
        DomainNode currentNode = null;
        boolean found = false;

        // The first DMVHostNode in array order is taken. With none present, CLIException(4) is
        // thrown.
        for (int i=0, length = nodes.length; i < length; i++)
        {
            currentNode = nodes[i];

            if (currentNode instanceof DMVHostNode)
            {
                found = true;
                break;
            }
        }

        if (! found)
            throw new CLIException (4);
        return currentNode;
    }

    /***
     * Retrieves an organizer node.
     *
     * @param orgNodeName the name of the organizer node
     * @param nodes A list of all managed nodes
     * @param isToThrowException Whether or not to throw an exception
     *                           if the organizer node is not found
     * @return The organizer node that was found, or null
     * @throws  CLIException suggests the user read the error message
     */

    private DomainNode getOrganizerNode (String orgNodeName,
                                         DomainNode[] nodes,
                                         boolean isToThrowException) throws CLIException
    {
        // Java binds && tighter than ||, so a node matches when it is type 5 and the name is the
        // direct-managed resource name, or when it is type 6 and the name is the host-agent
        // resource name. The first match in array order is returned.
        for (int i = 0; i < nodes.length; i++)
            if (nodes[i].getNodeType() == 5 &&
                orgNodeName.equalsIgnoreCase(Resource.getString("DIRECT_MANAGED_SA")) ||
                nodes[i].getNodeType() == 6 &&
                orgNodeName.equalsIgnoreCase(Resource.getString("HOST_AGENT_MANAGED_SA")))
                return nodes[i];

        if (isToThrowException)
            throw new CLIException (15);
        return null;
    }

    /***
     * Returns the host node of type ServerNode
     *
     * @param ipAddresses List of node IP addresses to be compared
     *                    with that of a host node
     * @param nodes Set of all managed/unmanaged nodes
     * @param hostName Host name
     * @return Host node of type ServerNode
     * @throws  CLIException suggests the user read the error message
     */

    private DomainNode getServerNode(Vector<?> ipAddresses,
                                     DomainNode[] nodes,
                                     String hostName) throws CLIException
    {
        DomainNode returnNode = null;
        DomainNode currentNode = null;

        boolean found = false;

        for (int i=0; i < nodes.length; i++)
        {
            currentNode = nodes[i];

            if (currentNode instanceof ServerNode &&
                currentNode.getName().equalsIgnoreCase(hostName))
            {
                found = true;
                returnNode = currentNode;
                break;
            }
        }

        // The IP check applies only when exactly one address is given. With none or several, the
        // host name match alone decides.
        if (found && ipAddresses.size() == 1 && !isMatchingIP(returnNode, ipAddresses))
            throw new CLIException (9);

        if (! found)
            throw new CLIException (9);
        return returnNode;
    }

    /***
     * Returns the storage array device node matching the given criteria
     *
     * @param ipAddresses List of node IP addresses to be compared
     *                    with those of the device nodes
     * @param nodes Set of all managed/unmanaged nodes
     * @param nodeName Node name
     * @param wwName World wide name
     * @return The matching storage array device node
     * @throws  CLIException suggests the user read the error message
     */

    private DomainNode getNode(Vector<?> ipAddresses,
                               DomainNode[] nodes,
                               String nodeName,
                               String wwName) throws CLIException
    {
        // Candidates are narrowed in a fixed order: name, then WWN, then IP. Each step works only
        // on what the previous step left. A name or WWN with no match fails at once with 3 or 5.
        DomainNode[] subSet = nodes;
        DomainNode[] subSubSet = null;

        if (nodeName != null) // user specified a name
        {
            subSubSet = getSubsetWithName(subSet, nodeName);
            if (subSubSet == null)
                // the specified device name was not found
                throw new CLIException(3);
            else
                subSet = subSubSet;
        }
        if (wwName != null) // user specified a world wide name
        {
            subSubSet = getSubsetWithWWN(subSet, wwName);
            if (subSubSet == null)
                // the specified world wide name was not found
                throw new CLIException(5);
            else
                subSet = subSubSet;
        }

        if (ipAddresses != null && ipAddresses.size() > 0)
        {
            // A direct-attach IP match is preferred. Agent-attach matching is tried only when no
            // direct match exists. Its failure is reported as 6 when a WWN was given, 7 when a
            // name was given, and 11 otherwise.
            subSubSet = getDirectAttachSubsetWithIPs(subSet, ipAddresses);
            if (subSubSet != null)
            {
                subSet = subSubSet;                                     // Found a direct-attach match.
            }
            else
            {
                subSubSet = getAgentAttachSubsetWithIPs(subSet, ipAddresses);
                if (subSubSet == null)                                  // Didn't find an agent-attach match.
                {
                    if (wwName != null)                                 // If the user provided a wwn,
                        throw new CLIException(6);                      // we should've found it.
                    else if (nodeName != null)                          // If the user provided a name,
                        throw new CLIException(7);                      // we should've found it.
                    else
                        throw new CLIException(11);
                }
                else
                    subSet = subSubSet;                                 // Found an agent-attach match.
            }
        }

        // More than one survivor is reported as ambiguous with CLIException(1), never resolved by
        // picking one.
        if (subSet.length > 1)
            throw new CLIException(1);

        return subSet[0];
    }

    /***
     * Returns the subset of nodes containing node name
     *
     * @param nodes List of nodes
     * @param nodeName Name to be compared with that of each node
     * @return subset of nodes containing the node name
     */
    private DomainNode[] getSubsetWithName(DomainNode[] nodes, String nodeName)
    {
        ArrayList<DomainNode> array = new ArrayList<DomainNode>(1);

        for (int i=0; i < nodes.length; i++)
        {
            if (nodes[i] instanceof SADeviceNode &&
                nodes[i].getName().equalsIgnoreCase (nodeName))
                    array.add(nodes[i]);
        }

        // Returns null, never an empty array, when nothing matches. Callers test for null.
        if (array.size() > 0)
            return array.toArray(new DomainNode[array.size()]);
        return null;
    }

    /***
     * Returns the subset of nodes with the given world wide name
     *
     * @param nodes List of nodes
     * @param wwName World wide name to be compared with that of each node
     * @return subset of nodes with the world wide name
     */
    private DomainNode[] getSubsetWithWWN(DomainNode[] nodes, String wwName)
    {
        ArrayList<DomainNode> array = new ArrayList<DomainNode>(1);

        for (int i=0; i < nodes.length; i++)
        {
            if (nodes[i] instanceof SADeviceNode &&
                nodes[i].getWorldWideName().equalsIgnoreCase (wwName))
                    array.add(nodes[i]);
        }

        // Same null-on-no-match contract as getSubsetWithName.
        if (array.size() > 0)
            return array.toArray(new DomainNode[array.size()]);
        return null;
    }


    /*
     * Get a subset of the provided set of nodes, consisting only of the nodes
     * which are direct-attach controllers and IP matches for a particular set
     * of IPs.
     *
     * @param   nodes   List of nodes.
     * @param   ipAddresses List of IPs that we're trying to match.
     * @return Subset of the provided list of nodes, or null if there isn't one.
     */
    private DomainNode[] getDirectAttachSubsetWithIPs(DomainNode[] nodes, Vector<?> ipAddresses)
    {
        ArrayList<DomainNode> array = new ArrayList<DomainNode>();

        for (int i=0; i < nodes.length; i++)
        {
            if ((nodes[i] instanceof SADeviceNode) && isMatchingIP(nodes[i], ipAddresses))
                    array.add(nodes[i]);
        }

        // Null when nothing matches, so getNode can fall back to agent-attach matching.
        if (array.size() > 0)
            return array.toArray(new DomainNode[array.size()]);
        return null;
    }


    /*
     * Get a subset of the provided set of nodes, consisting only of the nodes
     * which are agent-attach controllers and IP matches for a particular set
     * of IPs.
     *
     * @param   nodes   List of nodes.
     * @param   ipAddresses List of IPs that we're trying to match.
     * @return Subset of the provided list of nodes, or null if there isn't one.
     */
    private DomainNode[] getAgentAttachSubsetWithIPs(DomainNode[] nodes, Vector<?> ipAddresses)
    {
        ArrayList<DomainNode> array = new ArrayList<DomainNode>();

        for (int i=0; i < nodes.length; i++)
        {
            if ((nodes[i] instanceof SADeviceNode) && isAgentManaged(nodes[i], ipAddresses))
                    array.add(nodes[i]);
        }

        // Null when nothing matches, which getNode turns into an error code.
        if (array.size() > 0)
            return array.toArray(new DomainNode[array.size()]);
        return null;
    }

    /*
     * Given a device node and a vector of IP addresses, determine if the
     * IP addresses are associated with the provided node.  With two IP
     * addresses both must match; otherwise exactly one match is required.
     *
     * @param   node    The node to look at
     * @param   ipAddresses IP addresses to look for.
     */
     private boolean isMatchingIP(DomainNode node, Vector<?> ipAddresses)
     {
         // Counts how many of the node's addresses equal the first given address, or the second
         // when exactly two are given. With two addresses both must be found, so the count must be
         // exactly 2. Otherwise the count must be exactly 1. Only elements 0 and 1 of the vector
         // are ever compared. For example, a node with A and B matches [A] and [A, B], but a node
         // listing A twice gives a count of 2 for [A] and fails.
         int i;
         InetAddress currentIP;
         int numMatchedIps = 0;

         Object[] nodeInfos = node.getNodeInfo();

         for (i=0; nodeInfos != null && i < nodeInfos.length; i++)
         {
             // Case 1.  We've got a node of type ServerNode, so the IPs
             // are directly recorded as IP addresses.
             if (node instanceof ServerNode)
             {
                 // ServerNode info entries are InetAddress objects. Any other node's entries are
                 // cast to SANicAndLocationInfo, so this method expects only those two kinds of
                 // node.
                 currentIP = (InetAddress)nodeInfos[i];
             }
             // Case 2.  We've got a node of type SADeviceNode, so the IPs
             // are embedded in the SANicAndLocationInfo, which we must first
             // extract from the node information.
             else
             {
                 currentIP = (((SANicAndLocationInfo) nodeInfos[i]).getNicIp());
             }

             if ((currentIP.equals(ipAddresses.elementAt(0))) ||
                 ((ipAddresses.size() == 2) && (currentIP.equals(ipAddresses.elementAt(1)))))
             {
                 numMatchedIps++;
             }
         }

         // With two addresses given, both must have matched.
         if (ipAddresses.size() == 2)
             return (numMatchedIps == 2);
         // Otherwise, we just need to find our host.
         else
             return (numMatchedIps == 1);
     }


     /*
      * This method looks at subsystems' knowledge of which hosts it is agent
      * managed by, and finds out whether it is managed by a certain host.
      *
      * @param    node    SA device node.
      * @param   ipAddresses    IP addresses of the candidate host.
      * @return True if the subsystem is agent managed by the host.
      */
     private boolean isAgentManaged(DomainNode node, Vector<?> ipAddresses)
     {
         // Sanity checks.
         if (!(node instanceof SADeviceNode))
             return false;

         // Any single agent address found in the vector is enough. Vector.contains uses
         // InetAddress.equals, which compares addresses, not host names.
         InetAddress[] agentIPs = ((SADeviceNode)node).getServerIPs();
         if (agentIPs == null)                                          // If we don't know.
             return false;

          for (int i = 0; i < agentIPs.length; i++)                     // Look for our IP in the list.
          {
            if (ipAddresses.contains(agentIPs[i]))
              return true;
          }

          return false;
     }


    /**
     * This method adds or removes a generic alert setting for a domain node
     *
     * @param adding True if the trap is being modified by adding
     * @param nodeToModify Domain node for which alert setting is to be modified
     * @param setting The alert setting
     * @throws DataStoreException errors when saving to the data store
     * @throws CLIException errors when a non-existent setting is specified for removal
     */

    private void modifyAlertSettings(boolean adding, DomainNode nodeToModify,
                                     AlertSetting setting) throws DataStoreException,  CLIException
    {
        AlertSetting existingAlert;

        // Adding calls addOrUpdateAlert, which covers new and existing settings. Every change is
        // flushed at once so it is persisted.
        if (adding)
        {
            nodeToModify.addOrUpdateAlert(setting);
            m_NodeProvider.flush();
        }
        else
        {
            existingAlert = nodeToModify.findEquivalentAlert(setting);
            // Removal requires an equivalent existing alert. Otherwise CLIException(14) is raised
            // and nothing is flushed.
            if (existingAlert == null)
                throw new CLIException(14);
            else
            {
                nodeToModify.removeAlert(setting);
                m_NodeProvider.flush();
            }
        }
    }

    /**
     * This method does a rudimentary discovery and gets
     * the SA data for the device with the passed
     * in array.
     *
     * @param linkData array of SALinkPaths obtained from domain objects
     */
    private void loadSAData(LinkPath[] linkData)throws CLIException
    {
        SAData saData = null;

        // Link paths are tried in order. An exception on one path moves on to the next. The first
        // path whose bind returns 1 ends the loop, even when the array id it reports differs. In
        // that case saData is null and CLIException(4) follows. Port 2463 is fixed for every path.
        for (int i = 0; i < linkData.length; i++)
        {
            SALinkPath currentLink = (SALinkPath)linkData[i];
            SYMbolAPIClientV1 symbolClient;
            ControllerDescriptor tempDescriptor;
            SAIdentifier tempSaId;
            ControllerRef tempRef;
            ReturnCode retCode;

            try
            {
                symbolClient = new SYMbolAPIClientV1(currentLink.getIPAddress(), SYMbolConstants.PORT, true);
                tempRef = new ControllerRef();
                tempRef.setRefToken(currentLink.getControllerRef());
                tempSaId = new SAIdentifier();
                tempSaId.setWorldWideName(currentLink.getSAId());
                tempDescriptor = new ControllerDescriptor();
                tempDescriptor.setControllerRef(tempRef);
                tempDescriptor.setSaId(tempSaId);
                retCode = symbolClient.bindToController(tempDescriptor);

                if (retCode.getValue() == SYMbolConstants.RETCODE_OK)
                {
                    saData = symbolClient.getSAData();

                    // Make sure we didn't get a data set that has different said.
                    if (!InternalUtilities.areByteArraysEqual(saData.getSaId().getWorldWideName(), currentLink.getSAId()))
                    {
                        Trace.getComponent(79).
                            println(Level.SEVERE, "SAid does not match what we got.");
                        saData = null;
                    }
                    break;
                }
            }
            catch (Exception exception)
            {
                // try the next link path
            } // try
        } // for

        // m_SAData is only replaced on success. After a failure it still holds the data from the
        // last successful call.
        if (saData == null)
        {
            throw new CLIException(4);
        }
        m_SAData = saData;
    } // loadSAData()

    /**
     * Returns the list of alert settings for a particular domain node
     * @param node Domain node for which alert settings is to be returned
     * @return   String containing a list of alert settings for the domain node
     */
    private String getAlertSettings(DomainNode node)
    {
        StringBuffer alertDisplay = new StringBuffer ();
        AlertSetting[] alerts = node.getAlertSettings();

        if (alerts != null)
        {
            for (int i = 0; i < alerts.length; i++)
            {
                alertDisplay.append(NEW_LINE);
                alertDisplay.append(Resource.getString("TAB_SPACE"));
                alertDisplay.append(alerts[i].getDestinationDisplay ());
            }
        }

        return alertDisplay.toString();
    }

    /**
     * Returns the list of alert settings for a group of nodes
     * @param nodeType   Organizer node type indicating which specific
     *                   group of nodes the alerts should apply to
     * @return   String containing a list of organizer alert settings for
     *           the appropriate group node
     */
    private String getGroupAlertSettings(int nodeType)
    {
        DomainNode[] nodes = m_NodeProvider.getNodes();
        StringBuffer alertDisplay = new StringBuffer();
        StringBuffer alertString = null;

        // Only the first node of the requested type is reported. With no such node, or a null node
        // list, NONE is shown.
        if ( nodes != null)
        {
            alertString = new StringBuffer();

            for (int i = 0; i < nodes.length; i++)
            {
                if (nodes[i].getNodeType() == nodeType)
                {
                    alertString.append(getAlertSettings (nodes[i]));

                    if (alertString.length() == 0)
                    {
                        alertString.append(NEW_LINE);
                        alertString.append(Resource.getString("TAB_SPACE"));
                        alertString.append(Resource.getString("NONE"));
                    }

                    alertDisplay.append(alertString);

                    return alertDisplay.toString();
                }
            } // for
        }

        alertDisplay.append(NEW_LINE);
        alertDisplay.append(Resource.getString("TAB_SPACE"));
        alertDisplay.append(Resource.getString("NONE"));

        return alertDisplay.toString();
    }


    /**
     * Returns the SMTP email server settings
     * @return   String containing the SMTP email server settings
     */
    private String getMailServer()
    {
        StringBuffer mailServerDisplay = new StringBuffer
        (Resource.getString("MAIL_SERVER_HEADER"));

        AlertManager alertManager = new AlertManager(m_DataStore,
                                                     m_NodeProvider);

        // The server line is shown when either the server name or the sender address is set. Only
        // when both are unset is NONE printed.
        if (alertManager != null &&
           (alertManager.getMailServerName() != null ||
            alertManager.getMailSenderAddr() != null))
        {
            mailServerDisplay.append(NEW_LINE);

            mailServerDisplay.append
                (alertManager.getMailServerName());

            mailServerDisplay.append(Resource.getString("EMPTY_SPACE"));

            mailServerDisplay.append
                (alertManager.getMailSenderAddr());
        }
        else
        {
            mailServerDisplay.append(NEW_LINE);

            mailServerDisplay.append
                (Resource.getString("TAB_SPACE"));

            mailServerDisplay.append
                (Resource.getString("NONE"));
        }

        return mailServerDisplay.toString ();
    }


    /**
     * Returns the DNS name or IP address of the node
     * @param parentNode Parent node used to determine IP address
     * @param saNode     Domain node for which address is being retreived
     * @param displayIP  yes = display IP addresses
     *                   no  = display host names
     * @param displayWWN yes = display world wide name
     *                   no  = display nothing
     * @return   String containing the DNS name or IP address of the node
     */
    private String getNodeAddress (DomainNode parentNode, DomainNode saNode,
                                boolean displayIP, boolean displayWWN)
    {
        StringBuffer nodeAddress = new StringBuffer (saNode. getName ());

        InetAddress[] addressInfo = null;
        SANicAndLocationInfo[] info = null;

        if (displayWWN)
        {
            nodeAddress.append(Resource.getString("TAB_SPACE"));
            nodeAddress.append(saNode.getWorldWideName ());
        }

        // Same address rules as computeNodeAddress, but every field is preceded by a tab resource
        // instead of being placed in columns.
        if (parentNode.getNodeType() == 5)
        {
            info = (SANicAndLocationInfo[]) saNode.getNodeInfo ();

            for (int i = 0; i < info.length; i++)
                if (displayIP)
                {
                    nodeAddress.append(Resource.getString("TAB_SPACE"));
                    nodeAddress.append(info[i].getNicIp ().getHostAddress());
                }
                else
                {
                    nodeAddress.append(Resource.getString("TAB_SPACE"));
                    nodeAddress.append(info[i].getHostName ());
                }
        }
        else if (parentNode instanceof ServerNode)
        {
            addressInfo = (InetAddress[]) parentNode.getNodeInfo ();

            for(int i = 0; i < addressInfo.length; i++)
                if (displayIP)
                {
                    nodeAddress.append(Resource.getString
                                       ("TAB_SPACE"));
                    nodeAddress.append(addressInfo[i].
                                       getHostAddress ());
                }
                else
                {
                    nodeAddress.append (Resource.getString
                                       ("TAB_SPACE"));
                    nodeAddress.append(addressInfo[i].
                                       getHostName ());
                }
        }

        return nodeAddress.toString ();
    }

    /**
     * Adds the name, world wide name and DNS names or IP addresses of the node
     * to the display columns
     * @param node_columns the columns of the table
     * @param parentNode Parent node used to determine IP address
     * @param saNode     Domain node for which address is being retreived
     * @param displayIP  yes = display IP addresses
     *                   no  = display host names
     * @param displayWWN yes = display world wide name
     *                   no  = display nothing
     * @return   the updated columns
     */
    private HashMap<String, ArrayList<String>> computeNodeAddress(HashMap<String, ArrayList<String>> node_columns,
            DomainNode parentNode, DomainNode saNode, boolean displayIP, boolean displayWWN)
    {
        ArrayList<String> nameColumn = null;
        InetAddress[] addressInfo = null;
        SANicAndLocationInfo[] info = null;
        ArrayList<String> hostAddrColumn = null;
        StringBuffer hostAddr=new StringBuffer();

        // Each call appends exactly one entry to name and hostAddr, and to WWN when displayWWN is
        // set. This keeps the lists the same length.
        if(node_columns.containsKey("name"))
            nameColumn= node_columns.get("name");
        else
            nameColumn=new ArrayList<String>();
        nameColumn.add(saNode.getName());
        node_columns.put("name", nameColumn);

        if (displayWWN)
        {
            ArrayList<String> wwnColumn = null;
            if(node_columns.containsKey("WWN"))
                wwnColumn = node_columns.get("WWN");
            else
                wwnColumn =new ArrayList<String>();
            wwnColumn.add(saNode.getWorldWideName());
            node_columns.put("WWN", wwnColumn);
        }

        if(node_columns.containsKey("hostAddr"))
            hostAddrColumn = node_columns.get("hostAddr");
        else
            hostAddrColumn =new ArrayList<String>();

        // A type 5 parent takes its addresses from the array's own NIC info. A ServerNode parent
        // takes the host's addresses. Any other parent leaves hostAddr empty. Each address is
        // followed by two spaces.
        if (parentNode.getNodeType() == 5)
        {
            info = (SANicAndLocationInfo[]) saNode.getNodeInfo ();

            for (int i = 0; i < info.length; i++)
                if (displayIP)
                {
                    hostAddr.append(info[i].getNicIp ().getHostAddress());
                    hostAddr.append("  ");
                }
                else
                {
                    hostAddr.append(info[i].getHostName ());
                    hostAddr.append("  ");
                }
        }
        else if (parentNode instanceof ServerNode)
        {
            addressInfo = (InetAddress[]) parentNode.getNodeInfo ();

            for(int i = 0; i < addressInfo.length; i++)
                if (displayIP)
                {
                    hostAddr.append(addressInfo[i].getHostAddress ());
                    hostAddr.append("  ");
                }
                else
                {
                    hostAddr.append(addressInfo[i].getHostName ());
                    hostAddr.append("  ");
                }
        }

        hostAddrColumn.add(hostAddr.toString());
        node_columns.put("hostAddr", hostAddrColumn);

        return node_columns;
    }

    /**
     * convert the status of a node into a string
     * @param node the node whose status is being converted
     * @return statusString -returns the string corresponding to the node's status code
     */

    private String queryNodeStatus(DomainNode node)
    {
        String statusString = null;
        int status = 0;

        // Nodes that are not SA device nodes keep status 0 and fall to the unknown text, as do
        // codes outside 1 to 4.
        if (node instanceof SADeviceNode)
            status = ((SADeviceNode)node).queryCurrentStatus();

        switch(status){

        case 1:
            statusString = Resource.getString("ARRAY_FIXING");
            break;

        case 2:
            statusString = Resource.getString("ARRAY_NEEDSATTENTION");
            break;
        case 3:
            statusString = Resource.getString("ARRAY_OPTIMAL");
            break;
        case 4:
            statusString = Resource.getString("ARRAY_UNRESPONSIVE");
            break;
        default:
            statusString = Resource.getString("STATUS_UNKNOWN");
        }
        return statusString;
    }

    /**
    * CLI specific domain change listener for add and remove events. Here we only
    * want to process the ASUP relevant events and make sure the local Scheduler
    * is interested in this device. Otherwise ignore it.
    */
    private class CLIDomainChangeListener implements DomainChangeListener
    {
        /**
         * This method implements interface <code>DomainChangeListener</code> for
         * ASUP Scheduling.
         * Whenever we receive a device added or removed event we'll be informing
         * the local schedule data manager about the changes so that it could take
         * appropriate actions on it.
         *
         * @param domainChangeEvent  a DomainChangeEvent to be processed.
         */
        @Override
        public void domainChanged(DomainChangeEvent domainChangeEvent)
        {
            boolean nodeRemoved = true;
            // Events whose source is not a NodeProvider are logged and dropped.
            TRACE_ASUP_OPERATIONS.println(Level.INFO, "CliNotifyDomainChangeListener received DomainChangeEvent : {0}.", domainChangeEvent);
            // Ignore the domain change events if the source of these events is not a node provider.
            if (!(domainChangeEvent.getSource() instanceof NodeProvider))
            {
                TRACE_ASUP_OPERATIONS.println(Level.INFO, "CliNotifyDomainChangeListener: The source is not an instance of NodeProvider.");
                return;
            }

            try
            {
                // Don't process the domain change event if it doesn't apply to us
                TRACE_ASUP_OPERATIONS.println(Level.INFO, "CliNotifyDomainChangeListener: Requesting ASUP schedule data manager to " +
                    "process domain change event {0}.", domainChangeEvent);

                // Types 2 and 6 are treated as additions and 5 as a removal. Every other type
                // returns before the ASUP schedule is touched.
                switch (domainChangeEvent.getEventType())
                {
                    case 2:
                    case 6:
                        nodeRemoved = false;
                        break;
                   case 5:
                        nodeRemoved = true;
                        break;
                    default:
                        TRACE_ASUP_OPERATIONS.println(Level.INFO, "Ignoring the DomainChangeEvent of type {0}.", domainChangeEvent.getEventType());
                        return;
                } // switch

                Set<SADeviceNode> deviceNodeSet = new HashSet<SADeviceNode>();
                deviceNodeSet = ASUPScheduleDataManager.getInstance().updateScheduleInfo(domainChangeEvent);

                /**
                 * If the ASUP feature is not yet applicable on the management station,
                 * check whether the device supports ASUP. If so, enable the feature
                 * on the management station and persist it in the preference store.
                 */
                if(!nodeRemoved && !DmvUtilities.isASUPFeatureApplicable())
                {
                    // Only the first device in the returned set is checked for ASUP capability.
                    Iterator<SADeviceNode> nodeIterator = deviceNodeSet.iterator();
                    if(nodeIterator.hasNext())
                    {
                        SADeviceNode deviceNode = nodeIterator.next();
                        if (deviceNode.isASUPSupportCapable())
                        {
                            // The feature flag is written only for additions, and only while the
                            // feature is not yet applicable.
                            PreferenceStore.getInstance().put(
                                "zaltevo.dmv.MainScreen_asup_feature_available", new Boolean(true));
                            Trace.getComponent(127).println(
                                Level.INFO, "ASUP Feature is now applicable at the Management station");
                        } // if ASUP support capable
                    } // if iterator is not empty
                } // if statement

                TRACE_ASUP_OPERATIONS.println(Level.INFO, "Completed processing domain change event {0}.", domainChangeEvent);
            }
            catch (Exception exception)
            {
                TRACE_ASUP_OPERATIONS.println(Level.SEVERE, "CliNotifyDomainChangeListener:" +
                    "Error occurred while processing domain change event {0}.", domainChangeEvent);
                TRACE_ASUP_OPERATIONS.printStackTrace(Level.SEVERE, exception );
            }
        } // domainChanged
    } // DomainChangeListener
}
