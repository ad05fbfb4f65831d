package zaltevo.v1086api28.jrpc;

/**
 * The XDR void: no data at all, the arguments or result of a procedure that
 * takes or gives nothing.
 */
public class XDRvoid implements XDRType
{
    /**
     * Encodes nothing.
     */
    @Override
    public void xdrEncode(XDREncoder encoder)
    {
    }

    /**
     * Decodes nothing.
     */
    @Override
    public void xdrDecode(XDRDecoder decoder)
    {
    }
} // End class XDRvoid
