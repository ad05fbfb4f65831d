/*
 * Works out which menu commands are enabled, as the inherited m_BitSet indexed by the command
 * constants. getBitSet reads the device view's current selection and has setEnables start from
 * setAll, then clear bits according to password service support, incomplete paths, the running
 * long operation, the number and domain type of the selected nodes, open script windows, a
 * resource flag, the selected tab and whether any array exists. Afterwards clearFirmwareInventory
 * scans every node from the node provider and clears firmware inventory unless some storage array
 * qualifies. The same bit set is rebuilt on each call.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.AbstractEnableDisableLogic;
import zaltevo.trace.Trace;

import java.util.BitSet;
import java.util.logging.Level;

class EMWEnableDisableLogic extends AbstractEnableDisableLogic
{
    /**
     * Each constant is a bit index into m_BitSet; the values 0 through 24 are all distinct.
     */
    public static final int ADD_DEVICE = 0;
    public static final int REMOVE_DEVICE = 1;
    public static final int CONFIGURE_DESTINATIONS = 2;
    public static final int COMMENT = 3;

    public static final int BY_NAME = 4;
    public static final int BY_STATUS = 5;
    public static final int BY_MANAGEMENT_TYPE = 6;
    public static final int BY_COMMENT = 7;
    public static final int PARTIALLY_MANAGED = 8;

    public static final int AUTO_DISCOVER = 9;
    public static final int RESCAN = 10;
    public static final int MANAGE_DEVICE = 11;
    public static final int EXECUTE_SCRIPT =12;
    public static final int LOAD_STORAGE_ARRAY_CONFIG =13;
    public static final int HELP_CONTENTS = 14;
    public static final int HELP_ABOUT = 15;
    public static final int LOCATE_DEVICE = 16;
    public static final int RENAME = 17;
    public static final int REFRESH = 18;

    public static final int REMOVE_ARRAY_CONNECTION = 19;
    public static final int UPGRADE_CONTROLLER_FIRMWARE = 20; 
    public static final int FIRMWARE_INVENTORY = 21;
    public static final int COLLECT_SUPPORT_DATA = 22;
    
    public static final int ASUP_FEATURE_SUB_ITEMS = 23;
    public static final int SET_PASSWORD_SESSION_TIMEOUT = 24;

    Object m_EnableLock = new Object();
    /**
     * Read once per instance; only a case-insensitive "true" enables loading a configuration, and
     * any other text disables it.
     */
    private final boolean ENABLE_LOAD_CONFIGURATION = Resource.getString("ENABLE_LOAD_CONFIGURATION").equalsIgnoreCase("true");
    
    private MainScreen m_MainScreen;

    public EMWEnableDisableLogic(MainScreen _mainScreen)
    {
        m_MainScreen = _mainScreen;
    }

    /**
     * Returns the inherited m_BitSet itself, so a caller holding it sees the result of any later
     * recomputation.
     */
    public BitSet getBitSet(Object menuItem)
    {
        DeviceNode[] selectedNodes = m_MainScreen.getDeviceView().getSelectedNodes();
        // The firmware check must follow setEnables, because setEnables starts with setAll and
        // would otherwise set the firmware bit again.
        setEnables(selectedNodes);
        clearFirmwareInventory(m_MainScreen.getDeviceModel().getNodeProvider().getNodes());
        return m_BitSet;
    }

    private void setEnables(DeviceNode [] selectedNodes)
    {
        // Unless disabled all items are enabled.
        setAll();

        // Password and session timeout are only enabled if at least one device supports the password service.
        if (!DmvUtilities.isAnyDeviceSupportingPasswordService(m_MainScreen.getDeviceModel().getNodeProvider()))
        {
            m_BitSet.clear(SET_PASSWORD_SESSION_TIMEOUT);
        }

        // A non-empty selection applies the per-node rules; a null or empty one only checks
        // whether the table has rows.
        if (selectedNodes != null && selectedNodes.length > 0)
        {
            boolean hasIncompletePaths = m_MainScreen.getDeviceModel().hasIncompletePaths();
            if (!hasIncompletePaths)
            {
                // if all the arrays are managed, or if no arrays exist, disable the
                // Partially Managed command.
                m_BitSet.clear(PARTIALLY_MANAGED);
            }

            // These items are never enabled while one of these long running operations is active.
            switch (m_MainScreen.getLongRunningOperation())
            {
                // don't allow operations that modify storage array contained in the tree while refreshing or scanning.
                case 1:
                // Refresh, scan and operation 7 share one set of clears; any other operation code
                // leaves these bits set.
                case 2:
                case 7:
                    //intentional fallthrough
                    m_BitSet.clear(AUTO_DISCOVER);
                    m_BitSet.clear(REMOVE_DEVICE);
                    m_BitSet.clear(ADD_DEVICE);
                    m_BitSet.clear(REFRESH);  // Disable refresh action
                default:
                    break;
            }


            // Enabled management of only a single node even when multiple selection is allowed.
            if (selectedNodes.length != 1)
            {
                // Since the length is already above zero, this branch means two or more nodes, and
                // all single-node commands are cleared.
                m_BitSet.clear(CONFIGURE_DESTINATIONS);
                m_BitSet.clear(COMMENT);
                m_BitSet.clear(MANAGE_DEVICE);
                m_BitSet.clear(EXECUTE_SCRIPT);
                m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);
                m_BitSet.clear(LOCATE_DEVICE);
                m_BitSet.clear(RENAME);
                m_BitSet.clear(REMOVE_ARRAY_CONNECTION);
                m_BitSet.clear(COLLECT_SUPPORT_DATA);
            }
            else if (selectedNodes[0] != null)
            {
                //On the single node view, re-enable some menu choices.
                DomainNode selectedNode = selectedNodes[0].getDomainNode();

                int nodeType = selectedNode.getNodeType();

                // Tracing root type 0: the storage-only items are cleared here,
                // CONFIGURE_DESTINATIONS survives the next check, and REMOVE_DEVICE is cleared
                // after it.
                if (nodeType != 2)
                {
                    // These are all turned off if not a storage array node.
                    m_BitSet.clear(EXECUTE_SCRIPT);
                    m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);     
                    m_BitSet.clear(MANAGE_DEVICE);


                    m_BitSet.clear(COMMENT);       
                    m_BitSet.clear(LOCATE_DEVICE);
                    m_BitSet.clear(RENAME);
                }

                if ( (nodeType != 2)       
                    && (nodeType != 0)
                    && (nodeType != 1) )
                {
                    m_BitSet.clear(CONFIGURE_DESTINATIONS);
                }

                // general: disable these choices for all but certain nodes
                if ( nodeType == 0
                    || nodeType == 5
                    || nodeType == 6
                    || nodeType == 10
                    || nodeType == 8 )
                {
                    m_BitSet.clear(REMOVE_DEVICE);
                }

                     
                if  ((nodeType == 10))
                {
                    m_BitSet.clear(CONFIGURE_DESTINATIONS);
                }


                // test to see if the selected node has an open script window
                if (nodeType != 1)
                {
                ScriptEngineJFrame frame;

                // The open script map is keyed by domain node; a window that is not a script
                // engine frame blocks EXECUTE_SCRIPT, while a script engine frame blocks
                // LOAD_STORAGE_ARRAY_CONFIG.
                frame = (ScriptEngineJFrame)m_MainScreen.getDeviceModel().getOpenScriptEngineMap().get(selectedNode);
                    if (frame != null)
                    {
                        if ( !frame.isScriptEngineFrame() )
                        {
                            m_BitSet.clear(EXECUTE_SCRIPT);       
                        }
                        else 
                        {
                            m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);
                        }
                    }
                }

                // The resource flag overrides every earlier decision about loading a
                // configuration.
                if (!ENABLE_LOAD_CONFIGURATION)
                {
                    m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);     
                }
                
                // The cast to SADeviceNode runs only after the type 2 check has passed.
                if ((nodeType == 2) && (((SADeviceNode)selectedNode).isUnsupportedArray()))
                {
                	m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);
                	m_BitSet.clear(EXECUTE_SCRIPT);
                	m_BitSet.clear(LOCATE_DEVICE);
                	m_BitSet.clear(RENAME);
                }
                
                // This is for ASUP Features and Enable/Disable commands.
                if (nodeType == 2)
                {
                	// For a storage array the ASUP sub-items are cleared; other single node types
                	// keep them.
                	m_BitSet.clear(ASUP_FEATURE_SUB_ITEMS);
                }
            }
        }
        else
        {
            // With no selection and an empty table, sorting and password items are cleared; a
            // table with rows keeps everything set.
            if ( m_MainScreen.getDeviceModel().getDeviceTableModel().getRowCount() == 0)
            {
                // If the table is empty then disable the sorting and password items.
                m_BitSet.clear(BY_NAME);
                m_BitSet.clear(BY_STATUS);
                m_BitSet.clear(BY_MANAGEMENT_TYPE); 
                m_BitSet.clear(BY_COMMENT);
                m_BitSet.clear(SET_PASSWORD_SESSION_TIMEOUT);

            }
        }
        // The following are always disabled while tab 1 is selected.
        if (m_MainScreen.getSelectedTabIndex() == 1)
        {
            // Tab 1 clears these regardless of the selection, after all the other rules.
            m_BitSet.clear(BY_NAME);
            m_BitSet.clear(BY_STATUS);
            m_BitSet.clear(BY_MANAGEMENT_TYPE);
            m_BitSet.clear(BY_COMMENT);
            m_BitSet.clear(RENAME);
            m_BitSet.clear(REMOVE_DEVICE);
            m_BitSet.clear(COMMENT);
            m_BitSet.clear(CONFIGURE_DESTINATIONS);
            m_BitSet.clear(REFRESH);
            m_BitSet.clear(MANAGE_DEVICE);
            m_BitSet.clear(LOCATE_DEVICE);
            m_BitSet.clear(EXECUTE_SCRIPT);
            m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);
        }

        if (!m_MainScreen.getDeviceModel().getNodeProvider().hasAtLeastOneArray())
        {
            // Without any array, password and firmware upgrade are cleared even when other checks
            // left them set.
            m_BitSet.clear(SET_PASSWORD_SESSION_TIMEOUT);
            m_BitSet.clear(UPGRADE_CONTROLLER_FIRMWARE);
        }
    }

    /**
     * This method clears the Firmware inventory menu item if not a single Array meets 
     * the criteria (is not unmanageable, is not unsupported and has status 2 or 3)
     */
    private void clearFirmwareInventory(DomainNode [] nodeList)
    {
        SADeviceNode deviceNode = null;
        boolean isSANodeFound = false;

        // Stops at the first qualifying array. An exception from one node is logged and the scan
        // moves on to the next node. With an empty list the bit is cleared. For arrays
        // [unmanageable, supported with status 2], the second one keeps the bit set.
        for (DomainNode node : nodeList)
        {
            if (node.getNodeType() == 2)
            {
                deviceNode = (SADeviceNode)node;
                try
                {
                    if (!deviceNode.isArrayUnmanageable() &&
                            !deviceNode.isUnsupportedArray() &&
                            (deviceNode.getStatus() == 2 ||
                                    deviceNode.getStatus() == 3))
                    {
                        isSANodeFound = true;
                        break;
                    }
                }
                catch(Exception e)
                {
                    Trace.println(79, Level.SEVERE, "Unexpected exception while clearing Firmware Inventory menu");
                    Trace.printStackTrace(79, Level.SEVERE, e);
                }
            }
        }

        if (!isSANodeFound)
        {
            m_BitSet.clear(FIRMWARE_INVENTORY);
        }
    }
}
