package zaltevo.dmv.pm;

import zaltevo.shared.SystemLoggerV2.LogPriority;

/**
 * Helpers of the persistent monitor and its loggers.
 */
public final class PMUtilities implements PMConstants
{
    /** The event source name used in the Windows event log. */
    private static final String DEFAULT_EVENTLOG_SOURCE_NAME = "EventMonitor";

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
} // End class PMUtilities
