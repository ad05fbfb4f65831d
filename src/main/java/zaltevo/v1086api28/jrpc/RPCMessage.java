package zaltevo.v1086api28.jrpc;

/**
 * ONC RPC version 2 messages (RFC 5531): the constants of the message header
 * and the building of calls and reading of replies, shared by the TCP and the
 * broadcast client. Calls carry no authentication (AUTH_NONE).
 */
public final class RPCMessage
{
    /** Message type of a call. */
    public static final int CALL = 0;
    /** Message type of a reply. */
    public static final int REPLY = 1;
    /** The RPC protocol version. */
    public static final int RPC_VERSION = 2;
    /** Reply status: the call was accepted. */
    public static final int MSG_ACCEPTED = 0;
    /** Reply status: the call was denied. */
    public static final int MSG_DENIED = 1;
    /** Accept status: the procedure ran. */
    public static final int SUCCESS = 0;
    /** Accept status: the program is not served. */
    public static final int PROG_UNAVAIL = 1;
    /** Accept status: the program version is not served. */
    public static final int PROG_MISMATCH = 2;
    /** Accept status: the procedure is not served. */
    public static final int PROC_UNAVAIL = 3;
    /** Accept status: the arguments could not be decoded. */
    public static final int GARBAGE_ARGS = 4;
    /** Accept status: the server failed. */
    public static final int SYSTEM_ERR = 5;
    /** Reject status: RPC version mismatch. */
    public static final int RPC_MISMATCH = 0;
    /** The authentication flavor "none". */
    public static final int AUTH_NONE = 0;

    private RPCMessage()
    {
    }

    /**
     * @return a call message: header with AUTH_NONE credential and verifier,
     *         followed by the encoded arguments.
     */
    public static byte[] encodeCall(int xid, int program, int version, int procedure, XDRType args)
    {
        XDREncoder encoder = new XDREncoder();
        encoder.encodeInt(xid);
        encoder.encodeInt(CALL);
        encoder.encodeInt(RPC_VERSION);
        encoder.encodeInt(program);
        encoder.encodeInt(version);
        encoder.encodeInt(procedure);
        encoder.encodeInt(AUTH_NONE);
        encoder.encodeOpaque(null);
        encoder.encodeInt(AUTH_NONE);
        encoder.encodeOpaque(null);
        args.xdrEncode(encoder);
        return encoder.toByteArray();
    }

    /**
     * Reads the rest of a reply whose transaction id has been read, and decodes
     * the result of a successful call into result.
     *
     * @exception RPCError the reason the call did not succeed; CANT_DECODE if
     *            the message is no reply or the result is malformed.
     */
    public static void decodeReply(XDRDecoder decoder, XDRType result) throws RPCError
    {
        if (decoder.decodeInt() != REPLY)
        {
            throw new RPCError(RPCError.CANT_DECODE);
        }
        if (decoder.decodeInt() != MSG_ACCEPTED)
        {
            throw new RPCError(RPCError.CALL_DENIED);
        }
        decoder.decodeInt();
        decoder.decodeOpaque();
        int acceptStatus = decoder.decodeInt();
        switch (acceptStatus)
        {
            case SUCCESS:
                result.xdrDecode(decoder);
                return;
            case PROG_UNAVAIL:
                throw new RPCError(RPCError.PROG_UNAVAILABLE);
            case PROG_MISMATCH:
                throw new RPCError(RPCError.PROG_MISMATCH);
            case PROC_UNAVAIL:
                throw new RPCError(RPCError.PROC_UNAVAILABLE);
            case GARBAGE_ARGS:
                throw new RPCError(RPCError.GARBAGE_ARGS);
            case SYSTEM_ERR:
                throw new RPCError(RPCError.SYSTEM_ERROR);
            default:
                throw new RPCError(RPCError.CANT_DECODE);
        }
    }
} // End class RPCMessage
