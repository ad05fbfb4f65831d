package zaltevo.shared;

/**
 * The failure of a script engine. Its type tells the caller what to do: 0 a
 * syntax error, 1 a restart of the script from the line and column it carries
 * (after a firmware download brought a new management class, or when a
 * password is needed), any other type an error while executing.
 */
public abstract class ScriptExceptionControl extends Exception
{
    private static final long serialVersionUID = 6512384027315562941L;

    private final int m_Type;
    private String m_Password;
    private int m_Line;

    /** The column of the restart point; engines that know it set it. */
    protected int m_Column = 0;

    /** Whether stop-on-error was in force where the script stopped. */
    protected boolean m_StopOnError = false;

    /**
     * @param type 0 syntax error, 1 restart, others execution errors.
     */
    protected ScriptExceptionControl(int type)
    {
        super();
        m_Type = type;
    }

    /**
     * @param type    0 syntax error, 1 restart, others execution errors.
     * @param message The text shown to the user.
     */
    protected ScriptExceptionControl(int type, String message)
    {
        super(message);
        m_Type = type;
    }

    /**
     * @return 0 syntax error, 1 restart, others execution errors.
     */
    public int getType()
    {
        return m_Type;
    }

    /**
     * @return the password to use when the script restarts, or null.
     */
    public String getPassword()
    {
        return m_Password;
    }

    /**
     * @param password The password to use when the script restarts.
     */
    public void setPassword(String password)
    {
        m_Password = password;
    }

    /**
     * @return the script line the failure or the restart point is at.
     */
    public int getLine()
    {
        return m_Line;
    }

    /**
     * @param line The script line the failure or the restart point is at.
     */
    public void setLine(int line)
    {
        m_Line = line;
    }

    /**
     * @return the column of the restart point.
     */
    public int getColumn()
    {
        return m_Column;
    }

    /**
     * @return whether stop-on-error was in force where the script stopped.
     */
    public boolean isStopOnErrorSet()
    {
        return m_StopOnError;
    }
} // End class ScriptExceptionControl
