package zaltevo.logger.unix;

import zaltevo.dmv.pm.PMUtilities;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

/**
 * This class implements a SystemLoggerV2 that sends a message to a UNIX-style syslog receiver
 * over UDP. It can be used to log events to most UNIX systems.
 *
 */
public class UNIXSyslog implements SystemLoggerV2
{
    //
    // These are the severity levels used by syslog.
    //
    private static final int SEVERITY_EMERGENCY = 0;
    private static final int SEVERITY_ALERT = 1;
    private static final int SEVERITY_CRITICAL = 2;
    private static final int SEVERITY_ERROR = 3;
    private static final int SEVERITY_WARNING = 4;
    private static final int SEVERITY_NOTICE = 5;
    private static final int SEVERITY_INFO = 6;
    private static final int SEVERITY_DEBUG = 7;

    // The maximum length of the tag.
    private static final int MAX_TAG_LENGTH = 32;

    // The maximum length of the syslog message.
    private static final int MAX_MESSAGE_LENGTH = 1024;

    /**
     * Character set used when sending messages.
     */
    private static final String CHARSET_NAME = "US-ASCII";

    //
    // Syslog settings used for every message. See syslog documentation
    // for more information.
    //
    private int m_Facility;
    /**
     * Holds at most MAX_TAG_LENGTH (32) characters; the constructor truncates longer tags.
     */
    private String m_Tag;
    private InetSocketAddress m_Receiver;

    // We will use this socket to send the UDP messages.
    private DatagramSocket m_Socket;

    /**
     * Initializes the Syslog logger and prepares it for use.
     *
     * @param   receiver   The host and port of the syslog receiver to which this
     *                      event will be sent.
     * @param   facility   See syslog documentation for more information.
     * @param   tag        An identification tag to send with each message. This
     *                      is useful for differentiating between different sources.
     *
     * @exception UNIXSyslogException If a socket exception happens.
     */
    public UNIXSyslog(InetSocketAddress receiver, int facility, String tag)
        throws UNIXSyslogException
    {
        m_Receiver = receiver;
        m_Facility = facility;
        // A null tag throws NullPointerException here. A 40-character tag keeps its first 32
        // characters, and the truncation is traced.
        if (tag.length() > MAX_TAG_LENGTH)
        {
            Trace.println(46,
                Level.WARNING,
                "Truncating syslog tag \"{0}\" to {1} characters.",
                tag,
                MAX_TAG_LENGTH);
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }
        m_Tag = tag;

        try
        {
            // The no-argument constructor binds to any free local port; the socket is only used to
            // send to m_Receiver.
            m_Socket = new DatagramSocket();
        }
        catch (SocketException e)
        {
            // Socket failure becomes a UNIXSyslogException with the localized ERROR_UDP_SOCKET
            // text, keeping the cause.
            String errormessage = MessageFormat.format(
                Resource.getString("ERROR_UDP_SOCKET"),
                e.getMessage());
            throw new UNIXSyslogException(errormessage, e);
        }
    }

    /**
     * After closing, log calls still run, but every send then throws and is only traced in
     * sendMessage.
     */
    public void shutdown()
    {
        if (m_Socket != null)
            m_Socket.close();
    }

    /**
     * Logs an event to the system log.
     */
    @Override
    public void log(String message, int priority)
    {
        // A zero timestamp later becomes the current time, and a null source becomes the local
        // host's address.
        log(message, PMUtilities.convertIntToLogPriority(priority), 0, null);
    }

    /**
     * Logs an event to the system log.  This may end up sending more than one message:
     * the raw message is split at line breaks and each non-empty line is sent separately.
     */
    @Override
    public synchronized void log(String message, LogPriority priority,
        long timestamp, InetAddress source)
    {
        // Splits at every CR or LF, so "a\r\nb" yields "a", "", "b" and the empty piece is
        // skipped. A null message throws NullPointerException.
        String[] lines = message.split("[\\n\\r]");

        for (String line : lines)
        {
            // Each non-empty line goes out as its own datagram with a full header; a message of
            // only line breaks sends nothing.
            if (line.length() != 0)
                sendMessage(line, getSeverity(priority), timestamp, source);
        }
    }

    /**
     * Logs an event to the system log.
     *
     * @param   message    The text of the event to send.
     * @param   severity   See syslog documentation for more information.
     * @param   timestamp  When the message was generated, in milliseconds
     *                    since 1970.
     * @param   source     Where the message came from, or null to use the
     *                    current machine.
     */
    private void sendMessage(String message, int severity, long timestamp,
        InetAddress source)
    {
        //
        // Format the message and send the datagram.
        //
        String fullMessage = buildMessage(severity, timestamp, source, message);
        byte[] dataBytes;
        try
        {
            // US-ASCII gives one byte per character, so a line capped at MAX_MESSAGE_LENGTH
            // characters is at most 1024 bytes.
            dataBytes = fullMessage.getBytes(CHARSET_NAME);
        }
        catch (UnsupportedEncodingException e)
        {
            Trace.printStackTrace(46, Level.WARNING, e);
            return;
        }

        try
        {
            DatagramPacket packet = new DatagramPacket(dataBytes,
                dataBytes.length,
                m_Receiver);
            m_Socket.send(packet);
        }
        catch (Exception e)
        {
            // Send failures, including a closed socket, are traced and the line is dropped;
            // nothing is retried or thrown to the caller.
            Trace.println(46,
                Level.WARNING,
                "Unable to send syslog message \"{0}\" to receiver {1}.",
                message,
                m_Receiver.toString());
            Trace.printStackTrace(46, Level.WARNING, e);
        }
    }

    /**
     * Builds the message that is actually sent to the syslog receiver.
     */
    private String buildMessage(int severity, long timestamp,
        InetAddress hostname, String content)
    {
        // Builds "<PRI>Mmm dd HH:mm:ss host tag: content", for example "<14>Jan  5 09:03:07 host
        // app: disk ok" for facility 1, severity 6.
        StringBuilder buffer = new StringBuilder();

        //
        // Priority code
        //
        buffer.append("<");
        buffer.append(getPriorityCode(m_Facility, severity));
        buffer.append(">");

        //
        // HEADER
        //
        buffer.append(getTimestampString(timestamp));
        buffer.append(" ");
        // The host field is an address string or the UNKNOWN_ADDRESS text, never a host name.
        buffer.append(getHostnameString(hostname));

        //
        // Tag and content, aka the Message MSG portion of the syslog spec
        //
        buffer.append(" ");
        buffer.append(m_Tag);
        buffer.append(": ");
        buffer.append(content);

        // We can only send MAX_MESSAGE_LENGTH characters per message.
        if (buffer.length() > MAX_MESSAGE_LENGTH)
        {
            Trace.println(46,
                Level.WARNING,
                "Truncating message \"{0}\" to {1} characters.",
                buffer.toString(),
                MAX_MESSAGE_LENGTH);
            // The cap counts the header and tag too, so the content loses whatever they use; the
            // first 1024 characters are kept.
            buffer.setLength(MAX_MESSAGE_LENGTH);
        }

        return buffer.toString();
    }

    /**
     * Gets the priority code for syslog.
     *
     * @param   facility   The facility for the message.
     * @param   severity   The severity/priority for the message.
     *
     * @return The priority code to use.
     */
    private int getPriorityCode(int facility, int severity)
    {
        // Facility 4 with severity 2 gives 4 * 8 + 2 = 34. Neither value is range-checked.
        return (facility * 8) + severity;
    }

    /**
     * Gets the timestamp for a syslog message.
     *
     * @param   timestamp   The timestamp of the message.
     *
     * @return The timestamp string, similar to "Jan 27 15:19:12".
     */
    private String getTimestampString(long timestamp)
    {
        SimpleDateFormat formatter;
        Date date;
        StringBuilder buffer = new StringBuilder();
        String dayString;

        // Get the timestamp right.
        formatter = new SimpleDateFormat("MMM ", Locale.US);
        // Zero means "now", so an event stamped exactly at the epoch is sent with the current
        // time.
        date = (timestamp == 0) ? new Date() : new Date(timestamp);

        // Append the month.
        buffer.append(formatter.format(date));

        // Get the day.  A single digit day is preceded by an extra space.
        formatter.applyPattern("d");
        dayString = formatter.format(date);
        // Pads the day to two characters, giving "Jan  5" but "Jan 15". Locale.US keeps English
        // month names; the time uses the JVM default zone, and no year is sent.
        if (dayString.length() == 1)
        {
            buffer.append(" ");
        }
        buffer.append(dayString);

        // Add the time.
        formatter.applyPattern(" HH:mm:ss");
        buffer.append(formatter.format(date));

        return buffer.toString();
    }

    /**
     * Gets the hostname for a syslog message.  If the hostname is null, this uses the current
     * host.
     */
    private String getHostnameString(InetAddress address)
    {
        String hostname;

        // A null address uses the local host; if that cannot be resolved, the localized
        // UNKNOWN_ADDRESS text is sent instead.
        if (address == null)
        {
            try
            {
                InetAddress localAddress = InetAddress.getLocalHost();
                hostname = localAddress.getHostAddress();
            }
            catch (UnknownHostException e)
            {
                Trace.printStackTrace(46, Level.WARNING, e);
                hostname = Resource.getString("UNKNOWN_ADDRESS");
            }
        }
        else
            hostname = address.getHostAddress();

        return hostname;
    }

    /**
     * Converts a log priority to a syslog severity.
     *
     * @param   priority   The event log message's priority.
     *
     * @return  The syslog severity to use.
     */
    private int getSeverity(LogPriority priority)
    {
        int severity;

        // Maps one-to-one onto syslog severities 0 to 7; an unmatched priority is traced and sent
        // as SEVERITY_WARNING (4), once per line.
        switch (priority)
        {
            case EMERGENCY:
                severity = SEVERITY_EMERGENCY;
                break;
 
            case ALERT:
                severity = SEVERITY_ALERT;
                break;
 
            case CRITICAL:
                severity = SEVERITY_CRITICAL;
                break;
 
            case ERROR:
                severity = SEVERITY_ERROR;
                break;
 
            case WARNING:
                severity = SEVERITY_WARNING;
                break;
 
            case NOTICE:
                severity = SEVERITY_NOTICE;
                break;
 
            case INFO:
                severity = SEVERITY_INFO;
                break;
 
            case DEBUG:
                severity = SEVERITY_DEBUG;
                break;
 
            default:
                Trace.println(46,
                    Level.WARNING,
                    "Syslog: Unknown priority level {0}.",
                    priority);
                severity = SEVERITY_WARNING;
                break;
        }

        return severity;
    }
} // End class UNIXSyslog
