package zaltevo.dmv.pm;

import zaltevo.logger.unix.SyslogUtilities;
import zaltevo.logger.windows.WindowsEventLogger;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.shared.SystemLoggerV2.LogPriority;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * Helpers of the persistent monitor and its loggers.
 */
public final class PMUtilities implements PMConstants
{
    /** The event source name used in the Windows event log. */
    private static final String DEFAULT_EVENTLOG_SOURCE_NAME = "EventMonitor";

    /** The system property that names the local syslog port (SYSLOG_DEFAULT_PORT when unset). */
    public static final String SYSLOG_PORT_PROPERTY = "zaltevo.syslog.port";

    private PMUtilities()
    {
    }

    /**
     * Converts a syslog priority number, 0 (emergency) to 7 (debug), to its
     * constant; any other number gives WARNING.
     */
    public static LogPriority convertIntToLogPriority(int logType)
    {
        LogPriority[] priorities = LogPriority.values();
        if ((logType < 0) || (logType >= priorities.length))
        {
            return LogPriority.WARNING;
        }
        return priorities[logType];
    }

    /**
     * @return the source name under which the monitor writes to the Windows
     *         event log.
     */
    public static String getEventLogSourceName()
    {
        return DEFAULT_EVENTLOG_SOURCE_NAME;
    }

    /**
     * Creates the system logger for the local platform: the Windows event log
     * on Windows, otherwise a syslog client to the local host, at the port the
     * system property zaltevo.syslog.port names (514 when unset).
     *
     * @return the logger, or null when the syslog socket cannot be opened.
     */
    public static SystemLoggerV2 createLocalLogger()
    {
        SystemLoggerV2 logger = null;
        // os.name is matched on "windows" after lower-casing. Every other platform logs to syslog
        // on the local host.
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.indexOf("windows") >= 0)
        {
            logger = new WindowsEventLogger(getEventLogSourceName());
        }
        else
        {
            int port = Integer.getInteger(SYSLOG_PORT_PROPERTY, SYSLOG_DEFAULT_PORT).intValue();
            InetSocketAddress receiverAddress = new InetSocketAddress("localhost", port);
            logger = SyslogUtilities.createSyslogClient(receiverAddress);
        }
        return logger;
    }

    /**
     * @param path The folder names under the data folder, outermost first.
     * @return the folder under the data folder (the system property
     *         zaltevo.datadir as it is now), created when missing.
     */
    public static File getDataFolder(String... path)
    {
        File folder = new File(System.getProperty("zaltevo.datadir"));
        for (String name : path)
        {
            folder = new File(folder, name);
        }
        folder.mkdirs();
        return folder;
    }
} // End class PMUtilities
