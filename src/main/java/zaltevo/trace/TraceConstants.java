/*
 * Builds a table of 128 trace components once, when the class loads, in which entry n carries
 * component number n. A few slots get fixed tags and names, and every other slot gets a generated
 * one, so no entry is null.
 */
package zaltevo.trace;

/**
 * The trace components of the product, indexed by their number.
 */
public final class TraceConstants
{
    /** The number of trace components. */
    private static final int COMPONENT_COUNT = 128;

    /** Every trace component; entry n has the component number n. */
    public static final TraceComponent[] TRACE_COMPONENTS = createComponents();

    /**
     * The constructor is private, so the class is never instantiated and only holds its static
     * table.
     */
    private TraceConstants()
    {
    }

    private static TraceComponent[] createComponents()
    {
        // The named entries are set first so that the loop below fills only the slots still empty.
        TraceComponent[] components = new TraceComponent[COMPONENT_COUNT];
        components[8] = new TraceComponent(8, "EMW", "Management window");
        components[15] = new TraceComponent(15, "UNSUP", "Unsupported array script engine");
        components[19] = new TraceComponent(19, "SYMDF", "Storage array device factory");
        components[20] = new TraceComponent(20, "SYMCON", "Storage array connections");
        components[31] = new TraceComponent(31, "TREE", "Device tree");
        components[36] = new TraceComponent(36, "EDIT", "Edit menu");
        components[38] = new TraceComponent(38, "LINK", "Link monitor");
        components[40] = new TraceComponent(40, "MGMTCON", "Management connections");
        components[43] = new TraceComponent(43, "ALERT", "Alert destinations");
        components[46] = new TraceComponent(46, "PM", "Persistent monitor and system loggers");
        components[79] = new TraceComponent(79, "CLI", "Command line interface and all errors");
        components[81] = new TraceComponent(81, "VIEW", "View menu");
        components[111] = new TraceComponent(111, "EMRS", "Remote status notification");
        components[127] = new TraceComponent(127, "ASUP", "AutoSupport");
        for (int i = 0; i < COMPONENT_COUNT; i++)
        {
            // This skips the slots named above, so they keep their own tags.
            if (components[i] == null)
            {
                // For example, slot 9 gets tag "T9" and name "General component 9".
                components[i] = new TraceComponent(i, "T" + i, "General component " + i);
            }
        }
        // Every slot from 0 to 127 is now filled.
        return components;
    }
} // End class TraceConstants
