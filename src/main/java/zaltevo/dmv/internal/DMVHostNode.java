/*
 * Root node of the domain, named after the local host, with node type 0 and the fixed key ROOT.
 */
package zaltevo.dmv.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The management station: the root of the domain.
 */
public class DMVHostNode extends DomainNode
{
    private static final long serialVersionUID = 2086042810736263379L;

    public DMVHostNode(NodeProvider nodeProvider)
    {
        super(nodeProvider, localHostName());
    }

    @Override
    public int getNodeType()
    {
        return 0;
    }

    @Override
    protected String getNodeKey()
    {
        return "ROOT";
    }

    /**
     * Static because it is called in the argument to super; if the local host name cannot be
     * resolved, the name falls back to localhost.
     */
    private static String localHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            return "localhost";
        }
    }
} // End class DMVHostNode
