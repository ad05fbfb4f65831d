package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.dmv.pm.PMConstants;
import zaltevo.dmv.snmp.ASN1Data;
import zaltevo.dmv.snmp.ASN1Integer;
import zaltevo.dmv.snmp.ASN1ObjectIdentifier;
import zaltevo.dmv.snmp.ASN1OctetString;
import zaltevo.dmv.snmp.ASN1Sequence;
import zaltevo.dmv.snmp.BER;
import zaltevo.dmv.snmp.EncodingException;
import zaltevo.shared.AlertInfoV4;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.DataStoreException;
import zaltevo.v1086api28.symbol.SAData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * The alerts of the management station: the mail-server settings (kept in the
 * data store), the priorities that are filtered out, and the delivery of
 * alerts. The alert destinations themselves are kept on the domain nodes.
 * <p>
 * When the status of a storage array changes, the alert goes to every
 * destination of the array and of the nodes above it (its host, the
 * organizers, the management station): an e-mail through the mail server and
 * an SNMP trap to each trap destination. The status maps to a priority: needs
 * attention CRITICAL, unresponsive ERROR, optimal again NOTICE. An e-mail
 * address that asks for more than the event gets the array profile as last
 * read in the text (101), or the array's support bundle as an attached file
 * (102), at most once in its notification frequency; in between it gets the
 * event alone.
 * <p>
 * The mail server is "host" or "host:port" (port 25 when none is given), a
 * trap destination the same (port 162). A trap is an SNMPv1 Trap-PDU of the
 * enterprise 1.3.6.1.4.1.32473.1 (the documentation enterprise number of RFC
 * 5612, a placeholder until the product has one of its own), generic trap 6,
 * the specific trap the priority (1 EMERGENCY to 7 INFO; a test trap is INFO),
 * with the variables .2.1 node name, .2.2 date and time, .2.3 message and .2.4
 * priority name under the enterprise.
 * <p>
 * Delivery failures go to the log listeners as DMVLogEvents: code 20 for an
 * e-mail, 21 for a trap.
 */
public class AlertManager
{
    /** The node provider of the application, whose graph holds the alert destinations. */
    public static NodeProvider m_NodeProvider;

    private static final String GLOBALS_KEY = "AlertGlobals";
    private static final String FILTERED_PRIORITIES_KEY = "AlertFilteredPriorities";
    private static final String MAIL_SERVER = "MailServer";
    private static final String SENDER_ADDRESS = "SenderAddress";
    private static final String SENDER_CONTACT = "SenderContact";
    private static final String INCLUDE_SENDER_INFO = "IncludeSenderInfo";

    static final int SMTP_PORT = 25;
    private static final int SNMP_TRAP_PORT = 162;
    /** How long a mail server or a connection to it may take to answer, in milliseconds. */
    private static final int SMTP_TIMEOUT = 30000;

    private static final int EMAIL_FAILED = 20;
    private static final int TRAP_FAILED = 21;

    private static final int[] ENTERPRISE = {1, 3, 6, 1, 4, 1, 32473, 1};

    /** A host name or an IPv4 address; IPv6 literals are told by their colons. */
    private static final Pattern HOST_NAME = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.?");

    private static volatile String m_MailServerName;
    private static volatile String m_MailSenderAddr;
    private static volatile String m_MailSenderContact;
    private static volatile Boolean m_IncludeSenderInfo;
    /** Whether a setter changed the mail globals since they were last written. */
    private static volatile boolean m_GlobalsChanged;

    private final DmvDataStore m_DataStore;
    private final List<DMVLogListener> m_LogListeners = new CopyOnWriteArrayList<DMVLogListener>();
    /** When the profile or support data last went to an address for an array, by "address|array". */
    private final Map<String, Long> m_InformationSent = new ConcurrentHashMap<String, Long>();
    private final ExecutorService m_Delivery;
    private Object m_StoredGlobals;
    private volatile boolean m_Stopped;

    /**
     * Reads the mail globals from the data store and listens to the status
     * changes of the arrays.
     */
    public AlertManager(DmvDataStore dataStore, NodeProvider nodeProvider)
    {
        m_DataStore = dataStore;
        m_NodeProvider = nodeProvider;
        m_Delivery = Executors.newSingleThreadExecutor(runnable ->
        {
            Thread thread = new Thread(runnable, "AlertManager delivery");
            thread.setDaemon(true);
            return thread;
        });
        try
        {
            takeGlobals(dataStore.get(GLOBALS_KEY));
        }
        catch (DataStoreException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e);
        }
        nodeProvider.addNodeStateChangeListener(new NodeStateChangeListener()
        {
            @Override
            public void nodeStateChanged(NodeStateChangeEvent event)
            {
                statusChanged(event);
            }
        });
    }

    public void addDMVLogListener(DMVLogListener listener)
    {
        m_LogListeners.add(listener);
    }

    /**
     * Sends no more alerts; the ones under way are finished first.
     */
    public void stop()
    {
        m_Stopped = true;
        m_Delivery.shutdown();
        try
        {
            m_Delivery.awaitTermination(SMTP_TIMEOUT, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @param name A host name or address, "host:port" for a port other than 25;
     *             null or empty for none.
     * @param flag Whether the value is marked for setAlertGlobals to write.
     * @exception UnknownHostException when the name does not resolve.
     */
    public static void setMailServerName(String name, boolean flag) throws UnknownHostException
    {
        if (name != null && name.length() > 0)
        {
            toSocketAddress(name, SMTP_PORT);
        }
        m_MailServerName = (name == null || name.length() == 0) ? null : name;
        m_GlobalsChanged |= flag;
    }

    /**
     * @param flag Whether the value is marked for setAlertGlobals to write.
     */
    public static void setMailSenderAddr(String fromAddress, boolean flag)
    {
        m_MailSenderAddr = fromAddress;
        m_GlobalsChanged |= flag;
    }

    /**
     * @param flag Whether the value is marked for setAlertGlobals to write.
     */
    public static void setMailSenderContact(String contactInformation, boolean flag)
    {
        m_MailSenderContact = contactInformation;
        m_GlobalsChanged |= flag;
    }

    /**
     * @param flag Whether the value is marked for setAlertGlobals to write.
     */
    public static void setIncludeSenderInfo(Boolean include, boolean flag)
    {
        m_IncludeSenderInfo = include;
        m_GlobalsChanged |= flag;
    }

    public String getMailServerName()
    {
        return m_MailServerName;
    }

    public String getMailSenderAddr()
    {
        return m_MailSenderAddr;
    }

    public String getMailSenderContact()
    {
        return m_MailSenderContact;
    }

    /**
     * @return the contact information of the sender: the same text as
     *         getMailSenderContact.
     */
    public String getSenderContactInformation()
    {
        return m_MailSenderContact;
    }

    /**
     * @return whether e-mails carry the contact information; null when never set,
     *         which counts as yes.
     */
    public Boolean getIncludeSenderInformation()
    {
        return m_IncludeSenderInfo;
    }

    /**
     * Writes the mail globals changed by the setters into the data store, and
     * the graph with its alert destinations.
     */
    public void setAlertGlobals() throws DataStoreException
    {
        if (m_GlobalsChanged)
        {
            HashMap<String, Object> globals = new HashMap<String, Object>();
            globals.put(MAIL_SERVER, m_MailServerName);
            globals.put(SENDER_ADDRESS, m_MailSenderAddr);
            globals.put(SENDER_CONTACT, m_MailSenderContact);
            globals.put(INCLUDE_SENDER_INFO, m_IncludeSenderInfo);
            m_DataStore.put(GLOBALS_KEY, globals, true);
            m_StoredGlobals = globals;
            m_GlobalsChanged = false;
        }
        m_NodeProvider.flush();
    }

    /**
     * @return the priorities that send no alert.
     */
    @SuppressWarnings("unchecked")
    public Set<AlertInfoV4.AlertPriority> getFilteredAlertPriorities()
    {
        try
        {
            Object stored = m_DataStore.get(FILTERED_PRIORITIES_KEY);
            if (stored != null)
            {
                return new HashSet<AlertInfoV4.AlertPriority>((Set<AlertInfoV4.AlertPriority>) stored);
            }
        }
        catch (DataStoreException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e);
        }
        return new HashSet<AlertInfoV4.AlertPriority>();
    }

    /**
     * @param filteredPriorities The priorities that send no alert.
     * @param force              Whether the data store file is written now.
     */
    public void setFilteredAlertPriorities(Set<AlertInfoV4.AlertPriority> filteredPriorities, boolean force)
        throws DataStoreException
    {
        m_DataStore.put(FILTERED_PRIORITIES_KEY, new HashSet<AlertInfoV4.AlertPriority>(filteredPriorities), force);
    }

    /**
     * @param forEmailHeader true for the Date header of an e-mail (RFC 5322),
     *                       false for the local date and time shown to people.
     * @return the time now.
     */
    public String getAlertSentTime(boolean forEmailHeader)
    {
        if (forEmailHeader)
        {
            return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now());
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(new Date());
    }

    /**
     * Sends the test e-mail of a packager to its recipients.
     *
     * @param packager       The packager with sender, recipients and message.
     * @param mailServerName The mail server, "host" or "host:port".
     * @exception IOException when the server is unknown, cannot be reached or
     *            refuses the mail; the message tells the server's answer.
     */
    public void sendTestMail(SMTPMsgPackager packager, String mailServerName) throws IOException
    {
        sendMail(packager, mailServerName, packager.getEmailOnlyAlertSettings(), 0);
    }

    /**
     * Sends an SNMPv1 trap.
     *
     * @param trapDestination The receiver, "host" or "host:port".
     * @param contents        "CommunityKey", "NodeNameKey", "DateTimeKey",
     *                        "MessageKey" and, for an alert, "PriorityKey" (an
     *                        AlertInfoV4.AlertPriority).
     */
    public void sendTrap(String trapDestination, Hashtable contents) throws IOException, EncodingException
    {
        InetSocketAddress destination = toSocketAddress(trapDestination, SNMP_TRAP_PORT);
        Object priority = contents.get("PriorityKey");
        AlertInfoV4.AlertPriority alertPriority = priority instanceof AlertInfoV4.AlertPriority
            ? (AlertInfoV4.AlertPriority) priority : AlertInfoV4.AlertPriority.INFO;
        Object community = contents.get("CommunityKey");
        try (DatagramSocket socket = new DatagramSocket())
        {
            socket.connect(destination);
            InetAddress local = socket.getLocalAddress();
            byte[] agentAddress = local instanceof Inet4Address ? local.getAddress() : new byte[4];
            ASN1Data[] variables = {
                variable(1, contents.get("NodeNameKey")),
                variable(2, contents.get("DateTimeKey")),
                variable(3, contents.get("MessageKey")),
                variable(4, alertPriority.name())};
            ASN1Data pdu = new ASN1Sequence(ASN1Data.TRAP_PDU_V1, new ASN1Data[] {
                new ASN1ObjectIdentifier(ENTERPRISE),
                new ASN1OctetString(ASN1Data.IP_ADDRESS, agentAddress),
                new ASN1Integer(6),
                new ASN1Integer(alertPriority.ordinal() + 1),
                new ASN1Integer(ASN1Data.TIME_TICKS, ManagementFactory.getRuntimeMXBean().getUptime() / 10),
                new ASN1Sequence(variables)});
            byte[] message = BER.encode(new ASN1Sequence(new ASN1Data[] {
                new ASN1Integer(0),
                new ASN1OctetString(text(community == null ? "public" : community)),
                pdu}));
            socket.send(new DatagramPacket(message, message.length));
            Trace.println(79, Level.INFO, "Trap sent to {0}", destination);
        }
    }

    /**
     * Takes a status change of an array: the alert is sent on the delivery
     * thread unless its priority is filtered out.
     */
    private void statusChanged(NodeStateChangeEvent event)
    {
        if (m_Stopped || !(event.getSource() instanceof SADeviceNode))
        {
            return;
        }
        SADeviceNode array = (SADeviceNode) event.getSource();
        int status = array.getStatus();
        int oldStatus = event.getOldStatus();
        AlertInfoV4.AlertPriority priority = status == 2 ? AlertInfoV4.AlertPriority.CRITICAL
            : (status == 4 ? AlertInfoV4.AlertPriority.ERROR
            : (status == 3 && (oldStatus == 2 || oldStatus == 4) ? AlertInfoV4.AlertPriority.NOTICE : null));
        if (priority == null)
        {
            return;
        }
        if (getFilteredAlertPriorities().contains(priority))
        {
            Trace.println(79, Level.INFO, "Alert {0} for {1} filtered out", priority, array.getName());
            return;
        }
        String message = MessageFormat.format(Resource.getString("ALERT_STATUS_MESSAGE"), array.getName(),
            Resource.getString("STATUS_" + oldStatus), Resource.getString("STATUS_" + status));
        try
        {
            m_Delivery.execute(() -> deliver(array, priority, message));
        }
        catch (RejectedExecutionException e)
        {
            Trace.println(79, Level.INFO, "Alert for {0} dropped: stopped", array.getName());
        }
    }

    /**
     * Sends an alert to the destinations of the array and of the nodes above
     * it; a destination set on several of them gets one alert, as set nearest
     * the array.
     */
    private void deliver(SADeviceNode array, AlertInfoV4.AlertPriority priority, String message)
    {
        refreshGlobals();
        Vector<SMTPAlertSetting> recipients = new Vector<SMTPAlertSetting>();
        Vector<SNMPDestination> trapDestinations = new Vector<SNMPDestination>();
        Vector<AlertSetting> settings = new Vector<AlertSetting>();
        Vector<DomainNode> nodes = new Vector<DomainNode>();
        nodes.add(array);
        for (int i = 0; i < nodes.size(); i++)
        {
            for (AlertSetting setting : nodes.get(i).getAlertSettings())
            {
                if (!settings.contains(setting))
                {
                    settings.add(setting);
                }
            }
            for (DomainNode parent : nodes.get(i).getDirectParentNodes())
            {
                if (!nodes.contains(parent))
                {
                    nodes.add(parent);
                }
            }
        }
        for (AlertSetting setting : settings)
        {
            if (setting instanceof SMTPAlertSetting)
            {
                recipients.add(recipientNow((SMTPAlertSetting) setting, array));
            }
            else
            {
                trapDestinations.add((SNMPDestination) setting.getDestination());
            }
        }
        if (!recipients.isEmpty())
        {
            mailAlert(array, priority, message, recipients);
        }
        for (SNMPDestination destination : trapDestinations)
        {
            Hashtable<String, Object> contents = new Hashtable<String, Object>();
            contents.put("CommunityKey", destination.getCommunity());
            contents.put("NodeNameKey", array.getName());
            contents.put("DateTimeKey", getAlertSentTime(false));
            contents.put("MessageKey", message);
            contents.put("PriorityKey", priority);
            try
            {
                sendTrap(destination.getTrapDestination(), contents);
            }
            catch (IOException | EncodingException e)
            {
                Trace.printStackTrace(79, Level.WARNING, e);
                log(MessageFormat.format(Resource.getString("ALERT_TRAP_FAILED"), array.getName(),
                    destination.getTrapDestination(), e.getMessage()), TRAP_FAILED);
            }
        }
    }

    /**
     * @return the recipient as it gets this alert: with the profile or support
     *         data only when its notification frequency allows, otherwise with
     *         the event alone.
     */
    private SMTPAlertSetting recipientNow(SMTPAlertSetting setting, SADeviceNode array)
    {
        String address = (String) setting.getDestination();
        int include = setting.getInformationToInclude();
        if (include == 101 || include == 102)
        {
            String key = address.toLowerCase() + "|" + array.getWorldWideName();
            long now = System.currentTimeMillis();
            Long last = m_InformationSent.get(key);
            if (last != null && now - last.longValue() < TimeUnit.HOURS.toMillis(Math.max(0, setting.getNotificationFrequency())))
            {
                include = 100;
            }
            else
            {
                m_InformationSent.put(key, Long.valueOf(now));
            }
        }
        return new SMTPAlertSetting(address, include, 0);
    }

    /**
     * Sends the alert e-mails: one mail for each kind of information to
     * include, each to the recipients that asked for it.
     */
    private void mailAlert(SADeviceNode array, AlertInfoV4.AlertPriority priority, String message,
                           Vector<SMTPAlertSetting> recipients)
    {
        String server = m_MailServerName;
        if (server == null || m_MailSenderAddr == null)
        {
            log(MessageFormat.format(Resource.getString("ALERT_NO_MAIL_SERVER"), array.getName()), EMAIL_FAILED);
            return;
        }
        SMTPMsgPackager packager = new SMTPMsgPackager();
        packager.setFromAddressString(m_MailSenderAddr);
        packager.setNodeName(array.getName());
        packager.setAlertPriority(Resource.getString("ALERT_PRIORITY_" + priority.name()));
        packager.setAlertMessage(message);
        packager.setAlertErrorCode(String.valueOf(array.getStatus()));
        packager.setAlertTimeStamp(System.currentTimeMillis());
        packager.setAlertTimeStampString(getAlertSentTime(false));
        packager.setEmailTimeStamp(getAlertSentTime(true));
        InetAddress[] hosts = array.getServerIPs();
        packager.setFailingIP(hosts.length > 0 ? hosts[0] : null);
        packager.setComponentType(Resource.getString("COMPONENT_STORAGE_ARRAY"));
        packager.setComponentLocation(array.getWorldWideName());
        if (!Boolean.FALSE.equals(m_IncludeSenderInfo))
        {
            packager.setSenderContactInformation(m_MailSenderContact);
        }
        packager.setAlertSettings(recipients);
        String profile = getProfile(array);
        packager.setProfileReport(profile);
        File bundleFile = null;
        try
        {
            if (!packager.getIncludeSupportAlertSettings().isEmpty())
            {
                bundleFile = new File(System.getProperty("java.io.tmpdir"),
                    PMConstants.SUPPORT_BUNDLE + array.getWorldWideName() + PMConstants.ZIP);
                if (array.createSupportBundle(bundleFile) == 0)
                {
                    packager.addAttachmentFile(bundleFile);
                }
            }
            sendMailOrLog(packager, server, packager.getEmailOnlyAlertSettings(), 100, array);
            sendMailOrLog(packager, server, packager.getIncludeProfileAlertSettings(), 101, array);
            sendMailOrLog(packager, server, packager.getIncludeSupportAlertSettings(), 102, array);
        }
        finally
        {
            if (bundleFile != null)
            {
                bundleFile.delete();
            }
        }
    }

    private void sendMailOrLog(SMTPMsgPackager packager, String server, Vector recipients, int include,
                               SADeviceNode array)
    {
        if (recipients.isEmpty())
        {
            return;
        }
        try
        {
            sendMail(packager, server, recipients, include);
        }
        catch (IOException e)
        {
            Trace.printStackTrace(79, Level.WARNING, e);
            log(MessageFormat.format(Resource.getString("ALERT_EMAIL_FAILED"), array.getName(), server, e.getMessage()),
                EMAIL_FAILED);
        }
    }

    /**
     * @return the profile of the array as last read: name, world-wide name,
     *         status, firmware, management class and management addresses.
     */
    private static String getProfile(SADeviceNode array)
    {
        SAData data = array.getSAData();
        StringBuilder firmware = new StringBuilder();
        if (data != null && data.getFwVersion() != null)
        {
            for (byte part : data.getFwVersion())
            {
                firmware.append(firmware.length() > 0 ? "." : "").append(String.format("%02d", part & 0xff));
            }
        }
        StringBuilder addresses = new StringBuilder();
        for (SALinkPathImpl path : array.getLinkPathList())
        {
            addresses.append(addresses.length() > 0 ? ", " : "").append(path.getIPAddress().getHostAddress());
        }
        return MessageFormat.format(Resource.getString("ARRAY_PROFILE"), array.getName(), array.getWorldWideName(),
            Resource.getString("STATUS_" + array.getStatus()), firmware,
            data == null ? "" : data.getManagementClassName(), addresses);
    }

    /**
     * The SMTP conversation: HELO, MAIL FROM, RCPT TO for each recipient, DATA
     * with the packager's message, QUIT; every reply code is checked.
     *
     * @param include 0 for the packager's test mail, else 100, 101 or 102.
     */
    private void sendMail(SMTPMsgPackager packager, String mailServerName, Vector recipients, int include)
        throws IOException
    {
        InetSocketAddress server = toSocketAddress(mailServerName, SMTP_PORT);
        try (Socket socket = new Socket())
        {
            socket.connect(server, SMTP_TIMEOUT);
            socket.setSoTimeout(SMTP_TIMEOUT);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            command(out, in, null, '2');
            command(out, in, "HELO " + localHostName(), '2');
            command(out, in, "MAIL FROM:" + packager.getFromAddressString(), '2');
            for (Object recipient : recipients)
            {
                command(out, in, "RCPT TO:<" + ((SMTPAlertSetting) recipient).getDestination() + ">", '2');
            }
            command(out, in, "DATA", '3');
            int result = include == 0 ? packager.sendTestMail(out) : packager.sendMail(out, recipients, include);
            if (result != 0)
            {
                throw new IOException(Resource.getString("SMTP_MESSAGE_NOT_WRITTEN"));
            }
            command(out, in, null, '2');
            command(out, in, "QUIT", '2');
            Trace.println(79, Level.INFO, "Mail sent through {0} to {1} recipients", server, recipients.size());
        }
    }

    /**
     * Sends a command (none for a reply that comes by itself) and reads the
     * reply, of one or more lines.
     *
     * @param expected The first digit of a good reply code.
     * @exception IOException when the reply is another one.
     */
    private static void command(Writer out, BufferedReader in, String command, char expected) throws IOException
    {
        if (command != null)
        {
            out.write(command + "\r\n");
            out.flush();
        }
        String line;
        StringBuilder reply = new StringBuilder();
        do
        {
            line = in.readLine();
            if (line == null)
            {
                throw new IOException(MessageFormat.format(Resource.getString("SMTP_ERROR_REPLY"),
                    command == null ? "" : command, reply));
            }
            reply.append(reply.length() > 0 ? " " : "").append(line);
        }
        while (line.length() > 3 && line.charAt(3) == '-');
        if (line.length() < 3 || line.charAt(0) != expected)
        {
            throw new IOException(MessageFormat.format(Resource.getString("SMTP_ERROR_REPLY"),
                command == null ? "" : command, reply));
        }
    }

    /**
     * @return the address of "host" or "host:port".
     * @exception UnknownHostException when the host is no valid name, the port
     *            no number, or the name does not resolve.
     */
    static InetSocketAddress toSocketAddress(String destination, int defaultPort) throws UnknownHostException
    {
        String host = destination;
        int port = defaultPort;
        int colon = destination.lastIndexOf(':');
        if (colon > 0 && destination.indexOf(':') == colon)
        {
            host = destination.substring(0, colon);
            try
            {
                port = Integer.parseInt(destination.substring(colon + 1));
            }
            catch (NumberFormatException e)
            {
                port = -1;
            }
        }
        if (port < 1 || port > 65535 || (host.indexOf(':') < 0 && !HOST_NAME.matcher(host).matches()))
        {
            throw new UnknownHostException(destination);
        }
        return new InetSocketAddress(InetAddress.getByName(host), port);
    }

    private static String localHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            return "localhost";
        }
    }

    private static ASN1Data variable(int number, Object value)
    {
        int[] identifier = new int[ENTERPRISE.length + 2];
        System.arraycopy(ENTERPRISE, 0, identifier, 0, ENTERPRISE.length);
        identifier[ENTERPRISE.length] = 2;
        identifier[ENTERPRISE.length + 1] = number;
        return new ASN1Sequence(new ASN1Data[] {new ASN1ObjectIdentifier(identifier), new ASN1OctetString(text(value))});
    }

    private static byte[] text(Object value)
    {
        return String.valueOf(value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Takes the mail globals that another program wrote to the data store
     * since they were read last.
     */
    private void refreshGlobals()
    {
        try
        {
            Object stored = m_DataStore.get(GLOBALS_KEY);
            if (stored != null && !stored.equals(m_StoredGlobals))
            {
                takeGlobals(stored);
            }
        }
        catch (DataStoreException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e);
        }
    }

    /**
     * Takes the mail globals as stored; none stored means none set.
     */
    @SuppressWarnings("unchecked")
    private void takeGlobals(Object stored)
    {
        m_StoredGlobals = stored;
        Map<String, Object> globals = stored == null ? new HashMap<String, Object>() : (Map<String, Object>) stored;
        m_MailServerName = (String) globals.get(MAIL_SERVER);
        m_MailSenderAddr = (String) globals.get(SENDER_ADDRESS);
        m_MailSenderContact = (String) globals.get(SENDER_CONTACT);
        m_IncludeSenderInfo = (Boolean) globals.get(INCLUDE_SENDER_INFO);
        m_GlobalsChanged = false;
    }

    private void log(String message, int code)
    {
        DMVLogEvent event = new DMVLogEvent(this, message, code);
        for (DMVLogListener listener : m_LogListeners)
        {
            listener.logEventOccurred(event);
        }
    }
} // End class AlertManager
