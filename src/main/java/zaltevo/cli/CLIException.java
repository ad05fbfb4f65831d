package zaltevo.cli;

/**
 * A failure of a command-line job. Its type says what failed and the client
 * turns it into the exit status (CommandLineInterface.convertToExitValue):
 * 0 a repeated option (the message names it), 1 a name or address that
 * selects more than one array, 2 no array in the configuration, 3 an array
 * name not in the configuration, 4 no connection or nothing discovered,
 * 5 a world wide name not in the configuration, 6 a world wide name not at
 * the address, 7 an array name not at the address, 8 addresses of different
 * arrays, 9 a host not in the configuration, 10 several arrays at an address
 * and none named, 11 an address not in the configuration, 14 no such alert
 * destination, 15 no such organizer, 16 a command not available, 17 an
 * unknown alert priority, 18 an unknown user role, 19 a password required,
 * 20 a wrong monitor password, 21 a wrong admin password, 22 a password too
 * long, 23 a script engine without monitor passwords.
 */
public class CLIException extends Exception
{
    private static final long serialVersionUID = 2086042810736263501L;

    private final int m_Type;

    /**
     * @param type The type of the failure.
     */
    public CLIException(int type)
    {
        super();
        m_Type = type;
    }

    /**
     * @param type    The type of the failure.
     * @param message The text shown to the user.
     */
    public CLIException(int type, String message)
    {
        super(message);
        m_Type = type;
    }

    /**
     * @return the type of the failure.
     */
    public int getType()
    {
        return m_Type;
    }
} // End class CLIException
