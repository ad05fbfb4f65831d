package zaltevo.shared;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The system log of the process: every message logged here is passed on to
 * each registered logger.
 */
public final class SystemLog implements SystemLogger
{
    private static final SystemLog m_SystemLog = new SystemLog();

    private final List<SystemLogger> m_Loggers = new CopyOnWriteArrayList<SystemLogger>();

    private SystemLog()
    {
    }

    public static SystemLog getSystemLog()
    {
        return m_SystemLog;
    }

    /**
     * Adds a logger that receives every later message.
     */
    public void registerLogger(SystemLogger syslogger)
    {
        if (syslogger != null && !m_Loggers.contains(syslogger))
        {
            m_Loggers.add(syslogger);
        }
    }

    @Override
    public void log(String message, int priority)
    {
        for (SystemLogger logger : m_Loggers)
        {
            logger.log(message, priority);
        }
    }
} // End class SystemLog
