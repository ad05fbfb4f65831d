package zaltevo.trace;

import java.util.logging.Level;

/**
 * One traceable part of the product: an id, a short tag and a name. Messages
 * are written through {@link Trace} only while the component is enabled.
 */
public class TraceComponent
{
    private final int m_ComponentID;
    private final String m_ComponentTag;
    private final String m_ComponentName;

    /**
     * @param id   The component number, its index in TraceConstants.TRACE_COMPONENTS.
     * @param tag  The short tag printed before each message.
     * @param name The name listed to the user.
     */
    public TraceComponent(int id, String tag, String name)
    {
        m_ComponentID = id;
        m_ComponentTag = tag;
        m_ComponentName = name;
    }

    public int getComponentID()
    {
        return m_ComponentID;
    }

    public String getComponentTag()
    {
        return m_ComponentTag;
    }

    public String getComponentName()
    {
        return m_ComponentName;
    }

    /**
     * Writes a MessageFormat pattern with its arguments when this component is traced.
     */
    public void println(Level level, String message, Object... args)
    {
        Trace.println(m_ComponentID, level, message, args);
    }

    /**
     * Writes a stack trace when this component is traced.
     */
    public void printStackTrace(Level level, Throwable t)
    {
        Trace.printStackTrace(m_ComponentID, level, t);
    }
} // End class TraceComponent
