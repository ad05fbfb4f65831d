package zaltevo.v1086api28.jrpc;

/**
 * A remote procedure call that did not complete. The message is one of the
 * constant texts below, and callers compare it with these texts.
 */
public class RPCError extends Exception
{
    private static final long serialVersionUID = 3410907751285140331L;

    /** The connection closed or broke before the reply arrived. */
    public static final String CONNECTION_LOST = "CONNECTION_LOST";

    /** The server does not serve the called procedure. */
    public static final String PROC_UNAVAILABLE = "PROC_UNAVAILABLE";

    /** The server does not serve the called program. */
    public static final String PROG_UNAVAILABLE = "PROG_UNAVAILABLE";

    /** The server serves the program, but not the called version. */
    public static final String PROG_MISMATCH = "PROG_MISMATCH";

    /** The server could not decode the arguments. */
    public static final String GARBAGE_ARGS = "GARBAGE_ARGS";

    /** The server failed while running the procedure. */
    public static final String SYSTEM_ERROR = "SYSTEM_ERROR";

    /** The server refused the call (RPC version or authentication). */
    public static final String CALL_DENIED = "CALL_DENIED";

    /** Data could not be decoded as the expected XDR type. */
    public static final String CANT_DECODE = "CANT_DECODE";

    /** No reply arrived within the timeout. */
    public static final String TIMEOUT = "TIMEOUT";

    /**
     * @param reason One of the constant texts of this class.
     */
    public RPCError(String reason)
    {
        super(reason);
    }
} // End class RPCError
