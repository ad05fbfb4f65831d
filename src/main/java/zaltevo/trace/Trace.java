package zaltevo.trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * The product's tracing: components are enabled by number, and the static
 * print methods write a line for an enabled component to the console or, with
 * global tracing on, to the trace file.
 */
public final class Trace
{
    private static final Trace m_Trace = new Trace();

    private TraceConfiguration m_Configuration = new TraceConfiguration();
    private PrintStream m_Output = System.err;

    private Trace()
    {
    }

    /**
     * @return the one trace instance.
     */
    public static Trace getTrace()
    {
        return m_Trace;
    }

    /**
     * @return a copy of the settings in force.
     */
    public synchronized TraceConfiguration getCurrentSettings()
    {
        return new TraceConfiguration(m_Configuration);
    }

    /**
     * Puts new settings in force, opening the trace file they name.
     *
     * @exception IOException if the trace file cannot be opened.
     */
    public synchronized void setTraceConfiguration(TraceConfiguration traceConfig)
        throws IOException
    {
        PrintStream output = System.err;
        if (traceConfig.isGlobalTracing() && traceConfig.getTraceFile() != null)
        {
            output = new PrintStream(new FileOutputStream(traceConfig.getTraceFile(), true), true, "UTF-8");
        }
        if (m_Output != System.err)
        {
            m_Output.close();
        }
        m_Output = output;
        m_Configuration = new TraceConfiguration(traceConfig);
    }

    /**
     * Enables the given components; an empty list enables every component.
     *
     * @param componentIds The component numbers.
     * @param options      Reserved; may be null.
     */
    public synchronized void enableComponents(int[] componentIds, Object options)
    {
        if (componentIds.length == 0)
        {
            for (int i = 0; i < TraceConstants.TRACE_COMPONENTS.length; i++)
            {
                m_Configuration.setComponentEnabled(i, true);
            }
        }
        for (int id : componentIds)
        {
            if ((id < 0) || (id >= TraceConstants.TRACE_COMPONENTS.length))
            {
                throw new IllegalArgumentException("No trace component " + id);
            }
            m_Configuration.setComponentEnabled(id, true);
        }
    }

    public static TraceComponent getComponent(int componentId)
    {
        return TraceConstants.TRACE_COMPONENTS[componentId];
    }

    /**
     * @return the component with the given tag, or null.
     */
    public static TraceComponent getComponent(String tag)
    {
        for (TraceComponent component : TraceConstants.TRACE_COMPONENTS)
        {
            if (component.getComponentTag().equals(tag))
            {
                return component;
            }
        }
        return null;
    }

    public static boolean isTracing(int componentId)
    {
        synchronized (m_Trace)
        {
            return m_Trace.m_Configuration.isComponentEnabled(componentId);
        }
    }

    public static void print(int componentId, String message)
    {
        write(componentId, null, message, false);
    }

    public static void println(int componentId, String message)
    {
        write(componentId, null, message, true);
    }

    /**
     * @param message A MessageFormat pattern for the arguments.
     */
    public static void println(int componentId, Level level, String message, Object... args)
    {
        if (isTracing(componentId))
        {
            String text = (args == null || args.length == 0) ? message : MessageFormat.format(message, args);
            write(componentId, level, text, true);
        }
    }

    /**
     * @param format A String.format pattern for the arguments.
     */
    public static void printf(int componentId, String format, Object... args)
    {
        if (isTracing(componentId))
        {
            write(componentId, null, String.format(format, args), false);
        }
    }

    public static void printStackTrace(int componentId, Throwable t)
    {
        printStackTrace(componentId, Level.SEVERE, t);
    }

    public static void printStackTrace(int componentId, Level level, Throwable t)
    {
        if (isTracing(componentId))
        {
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            write(componentId, level, writer.toString().trim(), true);
        }
    }

    /**
     * Writes one trace entry: time, component tag, level and text.
     */
    private static void write(int componentId, Level level, String text, boolean newLine)
    {
        synchronized (m_Trace)
        {
            if (!m_Trace.m_Configuration.isComponentEnabled(componentId))
            {
                return;
            }
            String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
            String prefix = stamp + " [" + getComponent(componentId).getComponentTag() + "]"
                + (level == null ? "" : " " + level.getName()) + " ";
            m_Trace.m_Output.print(prefix + text);
            if (newLine)
            {
                m_Trace.m_Output.println();
            }
            m_Trace.m_Output.flush();
        }
    }
} // End class Trace
