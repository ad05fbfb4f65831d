package zaltevo.shared;

import java.util.BitSet;

/**
 * Decides which menu commands are enabled: one bit per command.
 */
public abstract class AbstractEnableDisableLogic
{
    /** The number of command bits. */
    private static final int COMMAND_COUNT = 32;

    protected BitSet m_BitSet = new BitSet(COMMAND_COUNT);

    /**
     * @return the enabled commands for the current selection.
     */
    public abstract BitSet getBitSet(Object menuItem);

    /**
     * @return whether the command is enabled, as last computed.
     */
    public boolean getBit(int command)
    {
        return m_BitSet.get(command);
    }

    /**
     * Enables every command.
     */
    protected void setAll()
    {
        m_BitSet.set(0, COMMAND_COUNT);
    }
} // End class AbstractEnableDisableLogic
