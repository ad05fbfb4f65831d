package zaltevo.dmv.internal;

import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.SNMPAlertSetting;

import java.io.Serializable;
import java.util.Vector;

/**
 * A node of the management domain: the management station, an organizer, a
 * host or a storage array. Nodes are linked by edges from a child to its
 * parents, kept in each node's connectivity. The node types: 0 the
 * management station (the root), 1 and 9 hosts, 2 storage arrays, 5 the
 * organizer of directly managed arrays, 6 the organizer of hosts, 7 storage
 * complexes.
 */
public abstract class DomainNode implements Serializable, Comparable<DomainNode>
{
    private static final long serialVersionUID = 2086042810736263378L;

    private transient NodeProvider m_NodeProvider;
    private Connectivity m_Connectivity = new Connectivity();
    private String m_Name;
    /** The alert destinations of the node; null until any is set. */
    private Vector<AlertSetting> m_AlertSettings;

    protected DomainNode(NodeProvider nodeProvider, String name)
    {
        m_NodeProvider = nodeProvider;
        m_Name = name;
    }

    /**
     * @return the type of this node.
     */
    public abstract int getNodeType();

    /**
     * @return the key that identifies this node in the domain: two nodes with
     *         the same key are the same device.
     */
    protected abstract String getNodeKey();

    public String getName()
    {
        return m_Name;
    }

    protected void setName(String name)
    {
        m_Name = name;
    }

    /**
     * @return the world-wide name of a storage array; empty for other nodes.
     */
    public String getWorldWideName()
    {
        return "";
    }

    /**
     * @return the status: 0 initializing, 1 fixing, 2 needs attention, 3
     *         optimal, 4 unresponsive.
     */
    public int getStatus()
    {
        return 3;
    }

    public Connectivity getConnectivity()
    {
        return m_Connectivity;
    }

    public void setConnectivity(Connectivity connectivity)
    {
        m_Connectivity = connectivity;
    }

    /**
     * @return the addresses of the node, of a type that depends on the node.
     */
    public Object[] getNodeInfo()
    {
        return null;
    }

    /**
     * @return the nodes this node is a child of.
     */
    public DomainNode[] getDirectParentNodes()
    {
        Vector<DomainNode> parents = new Vector<DomainNode>();
        for (Edge edge : m_Connectivity.getOutEdges())
        {
            if (edge.getToNode() != null && !parents.contains(edge.getToNode()))
            {
                parents.add(edge.getToNode());
            }
        }
        return parents.toArray(new DomainNode[parents.size()]);
    }

    /**
     * @return the children of this node.
     */
    public DomainNode[] getDirectChildNodes()
    {
        Vector<DomainNode> children = new Vector<DomainNode>();
        for (Edge edge : m_Connectivity.getInEdges())
        {
            if (!children.contains(edge.getFromNode()))
            {
                children.add(edge.getFromNode());
            }
        }
        return children.toArray(new DomainNode[children.size()]);
    }

    /**
     * @return the children of this node, the nodes its in-edges come from.
     */
    public DomainNode[] getFromNodes()
    {
        return getDirectChildNodes();
    }

    public int getChildCount()
    {
        return getDirectChildNodes().length;
    }

    public boolean isDisplayable()
    {
        return true;
    }

    public boolean isLeaf()
    {
        return getChildCount() == 0;
    }

    public boolean isManageable()
    {
        return false;
    }

    public boolean isUnsupportedArray()
    {
        return false;
    }

    /**
     * @return the icon key of the node in its optimal state, for node types the
     *         window has no icon of its own for.
     */
    public String getOptimalIconName()
    {
        return null;
    }

    /**
     * Takes the state of a newer copy of this node, as read again from the
     * device or from the data store.
     */
    public void updateStates(DomainNode newNode)
    {
        m_Name = newNode.m_Name;
        takeAlertSettings(newNode);
    }

    // ---- Alert destinations ----
    /**
     * The alert destinations kept on the node: e-mail and SNMP settings that
     * get the alerts of the node and of the nodes below it. A node read again
     * from a device has none set (null) and leaves them as they are; a node
     * read from the data store brings the stored ones.
     */
    private synchronized void takeAlertSettings(DomainNode newNode)
    {
        Vector<AlertSetting> settings = newNode.m_AlertSettings;
        if (settings != null && newNode != this)
        {
            m_AlertSettings = new Vector<AlertSetting>(settings);
        }
    }

    /**
     * @return all alert settings of the node.
     */
    public synchronized AlertSetting[] getAlertSettings()
    {
        return m_AlertSettings == null ? new AlertSetting[0] : m_AlertSettings.toArray(new AlertSetting[m_AlertSettings.size()]);
    }

    /**
     * Adds a setting, or replaces the equivalent one (same type and destination).
     */
    public synchronized void addOrUpdateAlert(AlertSetting setting)
    {
        if (m_AlertSettings == null)
        {
            m_AlertSettings = new Vector<AlertSetting>();
        }
        int index = m_AlertSettings.indexOf(setting);
        if (index < 0)
        {
            m_AlertSettings.add(setting);
        }
        else
        {
            m_AlertSettings.set(index, setting);
        }
    }

    /**
     * @return the setting of the node equivalent to the given one, or null.
     */
    public synchronized AlertSetting findEquivalentAlert(AlertSetting setting)
    {
        int index = m_AlertSettings == null ? -1 : m_AlertSettings.indexOf(setting);
        return index < 0 ? null : m_AlertSettings.get(index);
    }

    /**
     * Removes the setting equivalent to the given one.
     */
    public synchronized void removeAlert(AlertSetting setting)
    {
        if (m_AlertSettings != null)
        {
            m_AlertSettings.remove(setting);
        }
    }

    /**
     * @return copies of the e-mail settings, so that edits reach the node only
     *         through setSMTPAlertSettings.
     */
    public synchronized SMTPAlertSetting[] getSMTPAlertSettings()
    {
        Vector<SMTPAlertSetting> settings = new Vector<SMTPAlertSetting>();
        for (AlertSetting setting : getAlertSettings())
        {
            if (setting instanceof SMTPAlertSetting)
            {
                SMTPAlertSetting smtp = (SMTPAlertSetting) setting;
                settings.add(new SMTPAlertSetting((String) smtp.getDestination(), smtp.getInformationToInclude(),
                    smtp.getNotificationFrequency()));
            }
        }
        return settings.toArray(new SMTPAlertSetting[settings.size()]);
    }

    /**
     * Replaces the e-mail settings; the SNMP settings stay.
     */
    public synchronized void setSMTPAlertSettings(SMTPAlertSetting[] smtpAlertSetting)
    {
        replaceAlertSettings(AlertSetting.SMTP_TYPE, smtpAlertSetting);
    }

    /**
     * Replaces the SNMP settings; the e-mail settings stay.
     */
    public synchronized void setSNMPAlertSettings(SNMPAlertSetting[] updatedAlerts)
    {
        replaceAlertSettings(AlertSetting.SNMP_TYPE, updatedAlerts);
    }

    private void replaceAlertSettings(int type, AlertSetting[] settings)
    {
        Vector<AlertSetting> kept = new Vector<AlertSetting>();
        for (AlertSetting setting : getAlertSettings())
        {
            if (setting.getType() != type)
            {
                kept.add(setting);
            }
        }
        m_AlertSettings = kept;
        for (AlertSetting setting : settings)
        {
            addOrUpdateAlert(setting);
        }
    }
    // ---- End alert destinations ----

    public NodeProvider getNodeProvider()
    {
        return m_NodeProvider;
    }

    void setNodeProvider(NodeProvider nodeProvider)
    {
        m_NodeProvider = nodeProvider;
    }

    /**
     * Orders nodes by type, then by name.
     */
    @Override
    public int compareTo(DomainNode other)
    {
        if (getNodeType() != other.getNodeType())
        {
            return getNodeType() - other.getNodeType();
        }
        return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(other.getName()));
    }

    @Override
    public boolean equals(Object other)
    {
        return (other instanceof DomainNode) && getNodeKey().equals(((DomainNode) other).getNodeKey());
    }

    @Override
    public int hashCode()
    {
        return getNodeKey().hashCode();
    }

    @Override
    public String toString()
    {
        return getName();
    }
} // End class DomainNode
