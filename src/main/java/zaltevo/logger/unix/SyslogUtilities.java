package zaltevo.logger.unix;

import zaltevo.dmv.pm.PMConstants;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;

import java.net.InetSocketAddress;
import java.util.logging.Level;

/**
 * Creates the syslog clients of the product.
 */
public final class SyslogUtilities
{
    /** The tag sent with each message of the event monitor. */
    private static final String DEFAULT_TAG = "EventMonitor";

    private SyslogUtilities()
    {
    }

    /**
     * Creates a syslog client that sends to the receiver with the default
     * facility and tag.
     *
     * @return the client, or null when its socket cannot be opened.
     */
    public static SystemLoggerV2 createSyslogClient(InetSocketAddress receiverAddress)
    {
        try
        {
            return new UNIXSyslog(receiverAddress, PMConstants.SYSLOG_DEFAULT_FACILITY, DEFAULT_TAG);
        }
        catch (UNIXSyslogException e)
        {
            Trace.printStackTrace(46, Level.SEVERE, e);
            return null;
        }
    }
} // End class SyslogUtilities
