package zaltevo.v1086api28.jrpc;

import java.net.InetAddress;

/**
 * Receives each reply to a broadcast call.
 */
public interface RPCBroadcastReplyHandler
{
    /**
     * Called once for each successful reply.
     *
     * @param server The address the reply came from.
     * @param result The decoded result of that reply.
     */
    void processReply(InetAddress server, XDRType result);
} // End interface RPCBroadcastReplyHandler
