package zaltevo.v1086api28.jrpc;

/**
 * A value that travels in XDR form (RFC 4506): the arguments or the result of
 * a remote procedure call.
 */
public interface XDRType
{
    /**
     * Appends this value to the encoder.
     */
    void xdrEncode(XDREncoder encoder);

    /**
     * Reads this value from the decoder, replacing the present contents.
     *
     * @exception RPCError CANT_DECODE when the data does not hold such a value.
     */
    void xdrDecode(XDRDecoder decoder) throws RPCError;
} // End interface XDRType
