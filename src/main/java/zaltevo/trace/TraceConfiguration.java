package zaltevo.trace;

import java.util.BitSet;

/**
 * The trace settings: the global switch, the trace file and the enabled
 * components. With global tracing on and a trace file named, trace output goes
 * to that file; otherwise it goes to the console.
 */
public class TraceConfiguration
{
    private boolean m_GlobalTracing;
    private String m_TraceFile;
    private final BitSet m_EnabledComponents;

    public TraceConfiguration()
    {
        m_EnabledComponents = new BitSet();
    }

    /**
     * Copies another configuration.
     */
    public TraceConfiguration(TraceConfiguration other)
    {
        m_GlobalTracing = other.m_GlobalTracing;
        m_TraceFile = other.m_TraceFile;
        m_EnabledComponents = (BitSet) other.m_EnabledComponents.clone();
    }

    public void setGlobalTracing(boolean flag)
    {
        m_GlobalTracing = flag;
    }

    public boolean isGlobalTracing()
    {
        return m_GlobalTracing;
    }

    public void setTraceFile(String traceFile)
    {
        m_TraceFile = traceFile;
    }

    public String getTraceFile()
    {
        return m_TraceFile;
    }

    void setComponentEnabled(int id, boolean enabled)
    {
        m_EnabledComponents.set(id, enabled);
    }

    boolean isComponentEnabled(int id)
    {
        return m_EnabledComponents.get(id);
    }
} // End class TraceConfiguration
