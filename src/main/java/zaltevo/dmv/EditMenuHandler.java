/*
 * Handles the Edit-menu commands for the device views: adding and removing devices, showing
 * management connections, editing alert destinations, comments and array names, the password
 * session timeout, preferences, and exiting. Each command first records a task code and
 * description through the inherited setCurrentTask and setCurrentTaskDescription, then opens its
 * dialog. Several dialogs take this handler as their window listener, so windowClosed can switch
 * on the stored task and refresh the tree or table afterwards. Removal turns the view selection
 * into a node list, asks for confirmation in a MessageBox, and passes nodes to the DeviceModel
 * from that box's close callback. Exit stops monitors, listeners, the provider and the stores in a
 * BackgroundTask, and its done or handleException callback ends the program.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.ServerNode;
import zaltevo.dmv.password.PasswordSessionManagerDialog;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.SavePerfMonitorDataCommitInterface;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.BackgroundTask;
import zaltevo.v1086api28.shared.BackgroundTaskComplete;
import zaltevo.v1086api28.shared.BusyWindow;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.SharedResource;
import zaltevo.v1086api28.shared.task.AbstractTask;
import zaltevo.v1086api28.shared.task.TaskFactory;
import zaltevo.v1086api28.shared.wizard.DialogPanel;
import zaltevo.v1086api28.shared.wizard.DialogPanelEvent;
import zaltevo.v1086api28.shared.wizard.DialogPanelListener;
import zaltevo.v1086api28.shared.wizard.MessagePanel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.JDialog;

/******************************************************************************
 *  EditMenuHandler
 *
 *
 * Handles the ActionEvent raised by the menu items in the Edit menu
 *
 *
 *****************************************************************************/

public class EditMenuHandler extends AbstractActionMenuHandler implements ActionListener, BackgroundTaskComplete
{
    /**
     * Each command string equals the name of a public method in this class. actionPerformed
     * compares only ADD_DEVICE and REMOVE_DEVICE, and the strings also serve as the task
     * description passed to setCurrentTaskDescription.
     */
    final public static String ADD_DEVICE = "addDevice";
    final public static String REMOVE_DEVICE = "removeDevice";
    final public static String REMOVE_MANAGEMENT_CONNECTION = "showManagementConnectionDialog";
    final public static String CONFIG_ALERT_DESTINATIONS = "editDestAlerts";
    final public static String COMMENT = "editDeviceComment";
    final public static String EXIT   = "exitEMW";
    final public static String RENAME = "editArrayName";
    final public static String RESTORE_PREFERENCES = "restorePreferences";
    final public static String SET_PASSWORD_SESSION_TIMEOUT = "setPasswordSessionTimeout";

    //task
    final public static int TASK_ADD_DEVICE                 = 1;
    /**
     * Codes stored with setCurrentTask and read back by windowClosed, done and handleException. A
     * dialog or background task that finishes later is handled according to whichever command last
     * set the code.
     */
    final public static int TASK_REMOVE_DEVICE              = 2;
    final public static int TASK_CONFIGURE_MAIL_SERVER      = 3;
    final public static int TASK_CONFIG_ALERT_DESTINATIONS  = 4;
    final public static int TASK_COMMENT                    = 5;
    final public static int TASK_EXIT                       = 6;
    final public static int TASK_RENAME                     = 7;

    /**
     * Created lazily by showBusyWindow and reused. Every completion callback hides it.
     */
    private BusyWindow m_BusyWindow;
    /**
     * Node whose alert destinations are being edited. editDestAlerts sets it, and handleDestAlerts
     * and updateTreeModel read it after the alert dialog closes.
     */
    private DomainNode m_SelectedDomainNode=null;
    /** Whether the node had alert settings when its alert dialog opened. */
    private boolean m_NodeHadAlerts = false;
    /**
     * Argument array for MessageFormat, rebuilt before each formatted message.
     */
    private Object [] m_MessageArgs;
    /**
     * Model passed as requester to removeNodes or removeDomainNodes: the tree model, the table
     * model, or null, depending on the removal path.
     */
    private Object m_ModelRequester;
    /**
     * Type and name of the confirmed single node, captured before removal so the progress message
     * can still be built afterwards.
     */
    private int m_NodeType;
    private String m_NodeName;
    /**
     * Multi-selection entries that may be removed. Entries whose management application is running
     * or whose script frame is visible are taken out, and the confirm-box callback reads the rest.
     */
    private Vector m_RemovableNodes;
    /**
     * Final array given to removeNodes in multi removal: removable nodes first, then parents whose
     * every child is being removed.
     */
    private DeviceNode [] m_NodesToRemove;
    private Object [] m_NodeObjects;
    /**
     * Containing window of the main view. It is the parent for the busy window, the password
     * dialog and background busy tasks.
     */
    Window m_Parent;

    MainView m_MainView;
    DeviceModel m_DeviceModel;
    DeviceView m_DeviceView;
    AlertManager m_AlertManager;
    DeviceTree m_DeviceTree;
    MainLogListener m_LogListener;
    NodeProvider m_NodeProvider;
    HelpBroker m_HelpBroker;
    /**
     * Keyed by DomainNode; values are checked or cast as ScriptEngineJFrame before use.
     */
    HashMap m_ScriptEngineMap;
    DeviceTable m_DeviceTable;
    DmvDataStore m_DataStore;

    public EditMenuHandler(MainView parent, DeviceModel model, DeviceView deviceView,
                           AlertManager alertManager, DeviceTree theDeviceTree,
                           MainLogListener listener, DeviceTable deviceTable, NodeProvider nodeProvider,
                           HashMap scriptEngineMap, DmvDataStore dataStore)
    {
        // The constructor only stores collaborators; no dialog opens until a command method runs.
        m_Parent = parent.getContainingWindow();
        m_MainView = parent;
        m_HelpBroker = m_MainView.getHelpBroker();
        m_DeviceModel = model;
        m_DeviceView = deviceView;
        m_AlertManager = alertManager;
        m_DeviceTree = theDeviceTree;
        m_LogListener = listener;
        m_NodeProvider = nodeProvider;
        m_ScriptEngineMap = scriptEngineMap;
        m_DeviceTable = deviceTable;
        m_DataStore = dataStore;
    }

//----------------------------------------------------------------------------
//              Code for Add Device
//----------------------------------------------------------------------------

    public void addDevice()
    {
        // Set before the dialog opens so that windowClosed sees TASK_ADD_DEVICE and calls
        // resetSelectionIfNull.
        setCurrentTask(TASK_ADD_DEVICE);
        setCurrentTaskDescription(ADD_DEVICE);

        AddDeviceUI dialog = new AddDeviceUI(m_MainView.getContainingWindow(), m_MainView.getHelpBroker(), m_DeviceModel.getNodeProvider());
        // Routes the dialog's close to this handler's windowClosed.
        dialog.addWindowListener(this);
        dialog.setVisible(true);
        dialog.toFront();
    }

    public void actionPerformed(ActionEvent event)
    {
        // Any other command string is ignored here.
        if (event.getActionCommand().equals(ADD_DEVICE)) {
             addDevice();
        }
        else if (event.getActionCommand().equals(REMOVE_DEVICE)) {
            removeDevice();
        }
    }

//----------------------------------------------------------------------------
//              Code for Remove Device
//----------------------------------------------------------------------------

    public void removeDevice()
    {
        // Builds the list of nodes to remove from the view selection. Two or more entries take the
        // multi-node path with its own confirmation. One entry goes through type checks,
        // open-application checks and a type-specific message. Either way, removal happens only in
        // the confirm box's close callback.
        String removeText = null;
        // array of nodes selected
        DeviceNode[] highlightedNodes = m_MainView.getDeviceView().getSelectedNodes();
        // The single-node path later uses this first highlighted node, not the expanded list.
        final DeviceNode selectedNode = highlightedNodes[0]; //in case of single node selected
        Vector selectedNodesVector = new Vector();

        DeviceView deviceView = m_MainView.getDeviceView();

        setCurrentTask(TASK_REMOVE_DEVICE);
        setCurrentTaskDescription(REMOVE_DEVICE);

        DeviceNode lastTreeNodeSelected;

        for(int i=0;i<highlightedNodes.length;i++)
        {
            // The stored tree path does not depend on i, so one test decides how every highlighted
            // node is expanded.
            lastTreeNodeSelected = (DeviceNode) m_DeviceView.getDeviceTree().getStoredTreePath().getLastPathComponent();

            // When the stored node's domain type is 0, a highlighted device with several direct
            // parents is expanded into one DeviceNode per parent through findDeviceNode. For
            // example, one device under hosts H1 and H2 gives two entries, so the multi-node path
            // is taken even though only one row was highlighted.
            if(lastTreeNodeSelected.getDomainNode().getNodeType() == 0)
            {
                DomainNode[] parentNodes = highlightedNodes[i].getDomainNode().getDirectParentNodes();
                //devices have multiple parents
                if(parentNodes.length > 1)
                {
                    for(int j=0;j<parentNodes.length;j++)
                    {
                        selectedNodesVector.addElement(m_DeviceModel.findDeviceNode(highlightedNodes[i].getDomainNode(), parentNodes[j]));
                    }
                }
                else
                {
                     selectedNodesVector.addElement(highlightedNodes[i]);
                }
            }
            else
            {
                selectedNodesVector.addElement(highlightedNodes[i]);
            }
        }

        //for both single and multiple selections
        final DeviceNode[] selectedNodes = new DeviceNode[selectedNodesVector.size()];
        // The expanded selection is copied into a fixed array so the anonymous listeners can
        // capture it as final.
        selectedNodesVector.copyInto(selectedNodes);

        if(selectedNodes == null || selectedNodes.length == 0)
        {
            return;
        }

        //multiple nodes selected
        if(selectedNodes.length != 1)
        {
            // Here selectedNodes has two or more entries.
            m_RemovableNodes = new Vector();

            boolean perfMonitorRunning = false;
            //allow the domain node to remove for which comp and app are closed
            for(int i=0;i<selectedNodes.length;i++)
            {

                // Each entry is added first and taken out again if its management application is
                // running. perfMonitorRunning also notes when such an excluded device has a
                // performance monitor.
                m_RemovableNodes.add(selectedNodes[i]);
                DomainNode domainNode = selectedNodes[i].getDomainNode();
                if(domainNode.isManagementAppRunning())
                {
                    if(DmvUtilities.isPerformanceMonitorRunningForDevice((SADeviceNode)domainNode,m_NodeProvider ))
                    {
                        perfMonitorRunning = true;
                    }
                    m_RemovableNodes.remove(selectedNodes[i]);
                }
                ScriptEngineJFrame scriptFrame = null;
                // A visible script frame for the domain node also keeps the entry out of the
                // removal list.
                Object scriptEngineObject = m_ScriptEngineMap.get(domainNode);
                if(scriptEngineObject instanceof ScriptEngineJFrame)
                {
                    scriptFrame = (ScriptEngineJFrame)scriptEngineObject;
                }
                if(scriptFrame != null && scriptFrame.isVisible())
                {
                    if(DmvUtilities.isPerformanceMonitorRunningForDevice((SADeviceNode)domainNode, m_NodeProvider))
                    {
                        perfMonitorRunning = true;
                    }
                    m_RemovableNodes.remove(selectedNodes[i]);
                }
             }

             // Looks at the remaining removable entries and stops at the first SADeviceNode with a
             // running monitor, since one match is enough to choose the monitor message.
             for(Iterator iter=m_RemovableNodes.iterator();iter.hasNext();)
             {
                 DeviceNode selectedDevice = (DeviceNode)iter.next();
                 DomainNode selectedDomainNode = selectedDevice.getDomainNode();
                 if(selectedDomainNode instanceof SADeviceNode)
                 {
                     if(DmvUtilities.isPerformanceMonitorRunningForDevice((SADeviceNode)selectedDomainNode, m_NodeProvider))
                     {
                         perfMonitorRunning = true;
                         break;
                     }
                 }
              }

            // When no entry was excluded, the plain multi-node message is used; otherwise the
            // open-application variant is used. Each has a monitor variant taken from Resource
            // rather than SalsaResource.
            if(m_RemovableNodes.size() == selectedNodes.length)
            {
               if(perfMonitorRunning)
               {
                   removeText = Resource.getString("MESSAGE_REMOVE_CONFIRM_MULTI_NODES_WITH_MONITOR");
               }
               else
                  removeText= SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_MULTI_NODES");
            }
            else //some nodes stay because their applications are open
            {
               if(perfMonitorRunning)
               {
                    removeText = Resource.getString("MESSAGE_REMOVE_CONFIRM_MULTI_NODES_OPEN_APP_WITH_MONITOR");
               }
               else
                removeText = SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_MULTI_NODES_OPEN_APP");

            }

               // The listener is attached before setVisible, so the close callback below is in
               // place when the box is shown.
               final MessageBox removeDialog = new MessageBox(m_MainView.getContainingWindow(),
               SalsaResource.getString("TITLE_REMOVE_CONFIRM"),
               removeText,
               SalsaResource.getIcon(getClass(), "ICON_REMOVE_CONFIRM"), 8, 11);

            removeDialog.addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent event)
                {
                    ArrayList parentNodes = new ArrayList();
                    ArrayList childCount = new ArrayList();
                    DeviceNode tempNode = null;
                    DeviceNode tempParent = null;
                    int removeSize = 0;
                    boolean found = false;

                    // Removal runs only when the box's response equals 14.
                    if(removeDialog.getResponse() == 14)
                    {
                        // Multi removal always names the tree model as requester, whichever view
                        // is active.
                        m_ModelRequester = m_DeviceModel.getDeviceTreeModel();
                        m_NodeObjects = m_RemovableNodes.toArray();
                        // Groups the removable nodes by parent: an already-tracked parent that
                        // contains the node has its count raised by one. Otherwise, if the node's
                        // parent has type 1 or 9, that parent starts being tracked with count 1.
                        // parentNodes and childCount stay index-aligned.
                        for(int i=0;i<m_NodeObjects.length;i++)
                        {

                            tempNode = (DeviceNode)m_NodeObjects[i];
                            found = false;

                            // Nodes whose parent is of neither tracked type add nothing to the
                            // parent lists.
                            if(parentNodes.size() != 0)
                            {
                                for(int j=0; j<parentNodes.size(); j++)
                                {
                                    tempParent = (DeviceNode)parentNodes.get(j);

                                    if(tempParent.isNodeChild(tempNode))
                                    {
                                        found=true;
                                        //array count increment by 1
                                        childCount.set(j, new Integer(((Integer)childCount.get(j)).intValue()+1));
                                        break;
                                    }
                                }

                                //Only track parents of type 1 or 9
                                if(!found
                                   && (((DeviceNode)((DeviceNode)m_NodeObjects[i]).getParent()).getType()
                                      == 1
                                      || ((DeviceNode)((DeviceNode)m_NodeObjects[i]).getParent()).getType()
                                      == 9))
                                {
                                    //first occurrence of this  parent node
                                    parentNodes.add(((DeviceNode)m_NodeObjects[i]).getParent());
                                    childCount.add(new Integer(1));
                                }
                            }
                            else //first node check for parent type
                            {
                                if(((DeviceNode)((DeviceNode)m_NodeObjects[i]).getParent()).getType()
                                      == 1
                                      || ((DeviceNode)((DeviceNode)m_NodeObjects[i]).getParent()).getType()
                                          == 9)
                                {
                                    parentNodes.add(((DeviceNode)m_NodeObjects[i]).getParent());
                                    childCount.add(new Integer(1));
                                }
                            }
                        }

                        // removeSize starts at the number of removable nodes and grows by one for
                        // each tracked parent whose every child is being removed. Example: host H
                        // has 2 children and both are selected, so childCount is 2 and equals
                        // getChildCount(). removeSize goes from 2 to 3 and H is removed too.
                        removeSize = m_RemovableNodes.size();

                        for(int i=0;i<parentNodes.size();i++)
                        {
                            tempParent = (DeviceNode) parentNodes.get(i);

                            if(tempParent.getChildCount() == ((Integer)childCount.get(i)).intValue())
                            {
                                removeSize += 1;
                            }
                            else
                            {
                                //as parent has more children not to remove
                                parentNodes.remove(i);
                                childCount.remove(i);
                                i--;
                            }
                        }

                        // Fills the array in two parts: removable nodes at indexes 0 to size-1,
                        // then the surviving parents in tracked order up to removeSize.
                        m_NodesToRemove = new DeviceNode[removeSize];
                        m_NodeObjects = m_RemovableNodes.toArray();

                        for(int i=0;i<m_RemovableNodes.size();i++)
                            m_NodesToRemove[i]=(DeviceNode)m_NodeObjects[i];

                        for(int i=m_RemovableNodes.size(), j=0;i<removeSize;i++,j++)
                             m_NodesToRemove[i]=(DeviceNode)parentNodes.get(j);

                         m_DeviceModel.removeNodes(m_ModelRequester, m_NodesToRemove);
                    }
                    m_MainView.getProgressLabel().setMessage(SalsaResource.getString("GUI_DISCOVERY_REMOVED_DEVICES"));
                }
            });

            removeDialog.setVisible(true);
            return;
        }

        // For a single entry, null and types 0, 4, 5, 6, 8 and 10 are left alone.
        if (selectedNode == null || selectedNode.getType() == 0
            || selectedNode.getType() == 5
            || selectedNode.getType() == 6
            || selectedNode.getType() == 8
            || selectedNode.getType() == 4
            || selectedNode.getType() == 10)
        {
            return;
        }

        //Before removal verify that there is no associated GUI opened for this DomainNode
        ArrayList openAMWDomainNodes = m_DeviceModel.getOpenManagementAppList(selectedNode);
        if(openAMWDomainNodes != null && openAMWDomainNodes.size() > 0)
        {
            informUserOfOpenAMWs(openAMWDomainNodes, selectedNode);
            return;
        }
        else
        {
            ArrayList openScriptEngineDomainNodes = m_DeviceModel.getOpenScriptEngineList(selectedNode);
            if(openScriptEngineDomainNodes != null && openScriptEngineDomainNodes.size() > 0)
            {
                informUserOfOpenScriptEngines(openScriptEngineDomainNodes, selectedNode);
                return;
            }
        }

        // Type 2 nodes name their parent in the message unless the parent has type 0 or 5. The
        // monitor variant applies when a performance monitor runs for this device.
        if (selectedNode.getType() == 2)
        {
            boolean monitorRunning = DmvUtilities.isPerformanceMonitorRunningForDevice((SADeviceNode)selectedNode.getDomainNode(), m_NodeProvider);
            DeviceNode parent = (DeviceNode) selectedNode.getParent();

            if( parent.getType() != 0 && parent.getType() != 5){
                m_MessageArgs = new Object [2];
                m_MessageArgs[0] = selectedNode.getDisplayName();
                m_MessageArgs[1] = parent.getDomainNode().getName();
                if(monitorRunning)
                    removeText = MessageFormat.format(Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY_MONITOR"), m_MessageArgs);
                else
                    removeText = MessageFormat.format(Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY"), m_MessageArgs);
            }else {
                m_MessageArgs = new Object [1];
                m_MessageArgs[0] = selectedNode.getDisplayName();
                if(monitorRunning)
                    removeText = MessageFormat.format(Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY_MONITOR"), m_MessageArgs);
                else
                    removeText = MessageFormat.format(Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY"), m_MessageArgs);
            }
        }
        else if (selectedNode.getType() == 7)
        {
            // Type 7 always names the parent's domain node as the second argument.
            m_MessageArgs = new Object [2];
            m_MessageArgs[0] = selectedNode.getDisplayName();
            m_MessageArgs[1] = ((DeviceNode) selectedNode.getParent()).getDomainNode().getName();
            removeText = MessageFormat.format(SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY"), m_MessageArgs);
        }
        else if (selectedNode.getType() == 3)
        {
           // Type 3 uses the unidentified-device message, and every other remaining type uses the
           // server message.
           m_MessageArgs = new Object [1];
           m_MessageArgs[0] = selectedNode.getDisplayName();
           removeText = MessageFormat.format(SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_UNIDENTIFIED"), m_MessageArgs);
        }
        else
        {
           m_MessageArgs = new Object [1];
           m_MessageArgs[0] = selectedNode.getDisplayName();
           removeText = MessageFormat.format(SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_SERVER"),  m_MessageArgs);
        }

         final MessageBox removeDialog = new MessageBox(m_MainView.getContainingWindow(),
                                                        SalsaResource.getString("TITLE_REMOVE_CONFIRM"),
                                                        removeText,
                                                        SalsaResource.getIcon(getClass(), "ICON_REMOVE_CONFIRM"),
                                                        8, 11);

       removeDialog.addWindowListener(new WindowAdapter()
       {
         public void windowClosed(WindowEvent event)
         {
            if (removeDialog.getResponse() == 14)
            {
               // Captured here because the progress message below needs them after the nodes have
               // left the model.
               m_NodeType = selectedNode.getType();
               m_NodeName = selectedNode.getDomainNode().getName();

               // The requester follows the active component, tree or table. If neither is selected
               // it stays null, a trace line is printed at level 36, and the null requester is
               // still passed to the removal calls below.
               m_ModelRequester = null;
               if (deviceView.getSelectedComponent().equals(deviceView.getDeviceTree()))
               {
                  m_ModelRequester = m_DeviceModel.getDeviceTreeModel();
               }
               else if (deviceView.getSelectedComponent().equals(deviceView.getDeviceTable()))
               {
                  m_ModelRequester = m_DeviceModel.getDeviceTableModel();
               }
               else
               {
                  if (Trace.isTracing(36))
                  {
                     Trace.println(36, "Attempted to remove a node without having the tree or table selected.");
                  }
               }

               // Shared by the type 2 and type 3 blocks; only one of them runs because the type is
               // fixed.
               Vector<DomainNode> nodesToRemove = new Vector<DomainNode>();

               if (selectedNode.getType() == 2)
               {
                    nodesToRemove.add(selectedNode.getDomainNode());

                    // A direct parent that is a ServerNode with exactly one child is removed along
                    // with the node. Example: removing the only array under a server removes both,
                    // while a server with two arrays stays.
                    DomainNode[] parents = selectedNode.getDomainNode().getDirectParentNodes();
                    for(int j=0; j<parents.length; j++)
                    {
                        //Add the direct parent to nodesToRemove if it is ServerNode and it has only one child.
                        if(parents[j] instanceof ServerNode && parents[j].getChildCount() == 1)
                        {
                            nodesToRemove.add(parents[j]);
                        }
                    }

                    DomainNode[] domainNodesToRemove = new DomainNode[nodesToRemove.size()];
                    nodesToRemove.copyInto(domainNodesToRemove);

                    m_DeviceModel.removeDomainNodes(m_ModelRequester, domainNodesToRemove);
               }

               if (selectedNode.getType() == 3)
               {
                    nodesToRemove.add(selectedNode.getDomainNode());

                   DomainNode[] parents = selectedNode.getDomainNode().getDirectParentNodes();

                   for(int j=0; j<parents.length; j++)
                   {
                       //Add the direct parent to nodesToRemove if it is ServerNode and it has only one child.
                       if(parents[j] instanceof ServerNode && parents[j].getChildCount() == 1)
                       {
                           nodesToRemove.add(parents[j]);
                       }
                   }

                    DomainNode[] domainNodesToRemove = new DomainNode[nodesToRemove.size()];
                    nodesToRemove.copyInto(domainNodesToRemove);

                    m_DeviceModel.removeDomainNodes(m_ModelRequester, domainNodesToRemove);
               }

               // A host (type 1 or 9) goes with the arrays that only it manages, as the command
               // line's -X -host does: the domain drops the children left without a parent.
               if (selectedNode.getType() == 1 || selectedNode.getType() == 9)
               {
                   // Hosts go through removeNodes as DeviceNodes rather than through
                   // removeDomainNodes.
                   m_DeviceModel.removeNodes(m_ModelRequester, new DeviceNode[] {selectedNode});
               }

               // A type 7 node that is the only child of a type 9 parent is removed together with
               // that parent. This call always names the tree model, whatever m_ModelRequester
               // holds.
               if (selectedNode.getType() == 7 && ((DeviceNode) selectedNode.getParent()).getChildCount() == 1
                   && ((DeviceNode) selectedNode.getParent()).getType() == 9)
               {
                   m_NodesToRemove = new DeviceNode[2];
                   m_NodesToRemove[0] = selectedNode;
                   m_NodesToRemove[1]=(DeviceNode) selectedNode.getParent();
                   m_DeviceModel.removeNodes(m_DeviceModel.getDeviceTreeModel(),
                                              m_NodesToRemove);
               }

               m_MessageArgs = new Object [1];     // This message does not take a controller name argument
               m_MessageArgs[0] = m_NodeName;

               // Only types 2 and 7, and 1 and 9, set a progress message; other types leave the
               // label unchanged.
               if (m_NodeType == 2 || m_NodeType == 7)
                  m_MainView.getProgressLabel().setMessage(MessageFormat.format(SalsaResource.getString("GUI_DISCOVERY_REMOVED_DEVICE_FMT"), m_MessageArgs));
               else if (m_NodeType == 1 || m_NodeType == 9)
                  m_MainView.getProgressLabel().setMessage(MessageFormat.format(SalsaResource.getString("GUI_DISCOVERY_REMOVED_SERVER_AND_ARRAYS"), m_MessageArgs));
            }
         }
       });

       removeDialog.setVisible(true);
    }

    //------------------------------------------------------------------
    //code for ManagementConnectionsDialogPanel popup display
    //-----------------------------------------------------------------

    public void showManagementConnectionDialog()
    {
        // Expands the selection exactly as removeDevice does, even recording the remove task. It
        // then opens the connections panel only when the first expanded entry has type 2; any
        // other entries are ignored.
        String removeText = null;
        // array of nodes selected
        DeviceNode[] highlightedNodes = m_MainView.getDeviceView().getSelectedNodes();
        final DeviceNode selectedNode = highlightedNodes[0]; //in case of single node selected
        Vector selectedNodesVector = new Vector();

        DeviceView deviceView = m_MainView.getDeviceView();

        setCurrentTask(TASK_REMOVE_DEVICE);
        setCurrentTaskDescription(REMOVE_DEVICE);

        DeviceNode lastTreeNodeSelected;

        for(int i=0;i<highlightedNodes.length;i++)
        {
            lastTreeNodeSelected = (DeviceNode) m_DeviceView.getDeviceTree().getStoredTreePath().getLastPathComponent();

            if(lastTreeNodeSelected.getDomainNode().getNodeType() == 0)
            {
                DomainNode[] parentNodes = highlightedNodes[i].getDomainNode().getDirectParentNodes();
                //devices have multiple parents
                if(parentNodes.length > 1)
                {
                    for(int j=0;j<parentNodes.length;j++)
                    {
                        selectedNodesVector.addElement(m_DeviceModel.findDeviceNode(highlightedNodes[i].getDomainNode(), parentNodes[j]));
                    }
                }
                else
                {
                     selectedNodesVector.addElement(highlightedNodes[i]);
                }
            }
            else
            {
                selectedNodesVector.addElement(highlightedNodes[i]);
            }
        }

        //for both single and multiple selections
        final DeviceNode[] selectedNodes = new DeviceNode[selectedNodesVector.size()];
        selectedNodesVector.copyInto(selectedNodes);

        if(selectedNodes == null || selectedNodes.length == 0)
        {
            return;
        }

        SADeviceNode saDeviceNode = null;

        if(selectedNodes[0].getType() == 2)
        {
            // The cast relies on the type 2 check above.
            saDeviceNode = (SADeviceNode)selectedNodes[0].getDomainNode();

            final ManagementConnectionsDialogPanel connectionDialog = new ManagementConnectionsDialogPanel(m_MainView.getContainingWindow(), m_MainView.getHelpBroker(), saDeviceNode, m_DeviceModel);

             // showDialog with true returns the JDialog, so a close listener can be attached to
             // it.
             JDialog dialog = connectionDialog.showDialog(m_MainView.getContainingWindow(),true );

             dialog.addWindowListener(new WindowAdapter(){
                 public void windowClosed(WindowEvent e){
                     // Detaches the panel's domain change listener once the dialog is closed.
                     connectionDialog.removeDomainChangeListener();
                 }
              });

        }
    }

    //------------------------------------------------------------------

    public AlertManager getAlertManager()
    {
        return m_AlertManager;
    }



    public void setPasswordSessionTimeout(){
       // No task code is recorded, so closing this dialog never reaches windowClosed.
       PasswordSessionManagerDialog passwordDialog = new PasswordSessionManagerDialog(m_Parent, m_HelpBroker, m_NodeProvider);
       passwordDialog.setVisible(true);
    }

    /***************************************************************************
     * Alert the user that we cannot remove these devices/controllers until the
     * Storage Array Management applications for them are closed.
     ***************************************************************************/
    private void informUserOfOpenAMWs(final ArrayList theDomainNodes, DeviceNode selectedNode)
    {
        // Builds one message that lists every node whose management application is open. When the
        // user closes the panel, each of those applications is invoked on a background busy task.
        // Callers pass a non-empty list; removeDevice checks size > 0 first.
        StringBuffer messageBuffer = new StringBuffer();
        // The callback iterates this shallow copy, so later changes to the caller's list do not
        // affect it.
        final ArrayList domainNodes = (ArrayList)theDomainNodes.clone();

        // Host types 1 and 9 get the host-removal lead text; every other type gets the device
        // prefix.
        if(selectedNode.getType() == 1 ||
           selectedNode.getType() == 9)
        {
            messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SAM_BEFORE_HOST_REMOVAL"));
        }
        else
            messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_PREPEND"));

        // Joins names as "first, separator, ..., conjunction, last". For three names A, B, C
        // (lastNodeIndex 2) this gives A, separator, B, conjunction, C. Two names give A,
        // conjunction, B. One name (index 0) gives just A.
        int lastNodeIndex = theDomainNodes.size() - 1;

        for(int i = 0; i < lastNodeIndex; i++)
        {
            // The separator goes only between names before the last and only when there are at
            // least three names, so two names are joined by the conjunction alone.
            if(i > 0 && lastNodeIndex > 1)
                messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_SEPARATOR"));

            messageBuffer.append(((DomainNode)theDomainNodes.get(i)).getName());
        }

        if(lastNodeIndex > 0)
            messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_CONJUNCTION"));

        messageBuffer.append(((DomainNode)theDomainNodes.get(lastNodeIndex)).getName());
        messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_APPEND"));

        MessagePanel messagePanel = new MessagePanel(Resource.getString("TITLE_HOST_REMOVAL_SAM_OPEN_ERROR"),
                                                     messageBuffer.toString(),
                                                     3,
                                                     DialogPanel.ButtonOption.OK);
        messagePanel.showDialog(m_MainView.getContainingWindow(), true);

        messagePanel.addDialogPanelListener(
           new DialogPanelListener()
           {
              public void panelClosed(DialogPanelEvent event)
              {
                 // The try wraps the whole loop, so the first NodeProviderException is logged at
                 // WARNING and the remaining nodes are not invoked.
                 AbstractTask<Void> task = new AbstractTask<Void>()
                    {
                       protected Void doTask(boolean canCancel, boolean stopOnFirstError) throws Exception
                       {
                           try{
                            for(int i = 0; i < domainNodes.size(); i++)
                            {
                                ((DomainNode)domainNodes.get(i)).invokeManagementApp();
                            }
                        }
                        catch(NodeProviderException npe){
                            Trace.getComponent(40).printStackTrace(Level.WARNING, npe);
                        }

                          return null;
                       }
                    };

                 // Runs the invocations off the event thread, with a busy indicator parented on
                 // m_Parent.
                 TaskFactory.createBackgroundBusyTask(task, m_Parent).run();
              }
           });
    }

    /***************************************************************************
     * Alert the user that we cannot remove these devices/controllers until the
     * script engines for them are closed.
     ***************************************************************************/
  private void informUserOfOpenScriptEngines(final ArrayList theDomainNodes, DeviceNode selectedNode)
  {
    // Same list-joining scheme as informUserOfOpenAMWs. When the box closes, each listed script
    // frame is brought to the front.
    StringBuffer messageBuffer = new StringBuffer();
    final ArrayList domainNodes = (ArrayList)theDomainNodes.clone();

    // Only type 1 adds the host lead text, and the device prefix is appended in every case.
    if(selectedNode.getType() == 1)
    {
      messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_BEFORE_HOST_REMOVAL"));
    }

    messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_PREPEND"));

    int lastNodeIndex = theDomainNodes.size() - 1;

    for(int i = 0; i < lastNodeIndex; i++)
    {
      if(i > 0 && lastNodeIndex > 1)
        messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_SEPARATOR"));

      messageBuffer.append(((DomainNode)theDomainNodes.get(i)).getName());
    }

    if(lastNodeIndex > 0)
      messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_CONJUNCTION"));

    messageBuffer.append(((DomainNode)theDomainNodes.get(lastNodeIndex)).getName());
    messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_APPEND"));

    MessageBox messageBox = new MessageBox(m_MainView.getContainingWindow(),
                        SalsaResource.getString("TITLE_HOST_REMOVAL_SCRIPT_ENGINE_OPEN_ERROR"),
                        messageBuffer.toString(),
                        3, 4, 10);

    messageBox.setVisible(true);
    messageBox.addWindowListener(new WindowAdapter(){
      public void windowClosed(WindowEvent event){
        // Each node must still map to a ScriptEngineJFrame in m_ScriptEngineMap for this cast.
        for(int i = 0; i < domainNodes.size(); i++)
        {
            ((ScriptEngineJFrame)m_ScriptEngineMap.get((DomainNode)domainNodes.get(i))).toFront();
        }
      }
    });
  }

    public void editDestAlerts()
    {
        // Uses the first selected node and the main view's window as the parent.
        m_SelectedDomainNode = m_MainView.getDeviceView().getSelectedNodes()[0].getDomainNode();
        editDestAlerts( m_SelectedDomainNode ,  m_MainView.getContainingWindow() );
    }

    public void editDestAlerts(DomainNode node , Window parent)
    {
        // Single MessageFormat argument for the unsupported-array warning.
        Object[]   name = new Object[1];

        setCurrentTask(TASK_CONFIG_ALERT_DESTINATIONS);
        setCurrentTaskDescription(CONFIG_ALERT_DESTINATIONS);
        m_SelectedDomainNode = node;
        AlertSetting[] alertSettings = node.getAlertSettings();
        // Snapshot compared in handleDestAlerts once the dialog closes. A null or empty array
        // counts as no alerts.
        m_NodeHadAlerts = alertSettings != null && alertSettings.length != 0;

        final AlertUIDialog theAlertUIDialog = new AlertUIDialog(m_MainView.getHelpBroker(), parent, m_SelectedDomainNode,
                                                 m_AlertManager);
        // Closing the alert dialog reaches windowClosed, which calls handleDestAlerts for
        // TASK_CONFIG_ALERT_DESTINATIONS.
        theAlertUIDialog.addWindowListener(this);

        // For an unsupported array a warning box comes first, parented on the alert dialog. The
        // alert dialog is shown only if that box closes with response 13.
        if(m_SelectedDomainNode.isUnsupportedArray() == true)
        {
            name[0] = m_SelectedDomainNode.getName();

               final MessageBox messageBox = new MessageBox(theAlertUIDialog,
                           m_SelectedDomainNode.getName()
                           + SharedResource.getString("TITLE_SEPARATOR")
                           + SalsaResource.getString("TITLE_ALERT_DESTINATIONS_WARNING"),
                           MessageFormat.format(SalsaResource.getString("ALERT_UNSUPPORTED_WARNING_TEXT"), name),
                           2, 7, 10);

               messageBox.addWindowListener(new WindowAdapter()
               {
               public void windowClosed(WindowEvent event)
               {
                  int response = messageBox.getResponse();

                  if (response == 13)
                  {
                     theAlertUIDialog.setVisible(true);
                  }
               }
               });

               messageBox.setVisible(true);
       }
       else
         theAlertUIDialog.setVisible(true);
    }

    private void handleDestAlerts()
    {
        // Refreshes the tree only when the node moved between having no alerts and having some.
        // Example: 0 settings before and 2 after refreshes, while 2 before and 3 after does not.
        AlertSetting[] theNodeAlertSettings = m_SelectedDomainNode.getAlertSettings();

        if(m_NodeHadAlerts == true)
        {
            if(theNodeAlertSettings == null || theNodeAlertSettings.length == 0)
                updateTreeModel();
        }
        else
        {
            if(theNodeAlertSettings != null && theNodeAlertSettings.length != 0)
                updateTreeModel();
        }
    }

    public void editArrayName()
    {
        // No window listener is added, so the rename task is not seen by windowClosed.
        setCurrentTask(TASK_RENAME);
        setCurrentTaskDescription(RENAME);
        RenameArrayDialog renameArrayDialog = new RenameArrayDialog((SADeviceNode)m_MainView.getDeviceView().getSelectedNodes()[0].getDomainNode(), m_MainView.getHelpBroker());
        renameArrayDialog.showDialog(m_MainView.getContainingWindow(), true);
    }

    public void editDeviceComment()
    {
        setCurrentTask(TASK_COMMENT);
        setCurrentTaskDescription(COMMENT);
        // The comment dialog reports its close to this handler, and windowClosed then fires a
        // table data change so the table redraws.
        EditCommentDialog commentDialog = new EditCommentDialog(m_MainView.getHelpBroker(), m_MainView.getContainingWindow(), m_MainView.getDeviceView().getSelectedNodes()[0].getDomainNode(), m_DeviceModel.getNodeProvider());
        commentDialog.addWindowListener(this);
        commentDialog.setVisible(true);
    }

    public void exitEMW()
    {
        // With any performance monitor running, exit goes through the warning dialog, and
        // closeApplication runs from there only if the user answers yes.
        if(DmvUtilities.isPerformanceMonitorRunning(m_NodeProvider)){
            Trace.getComponent("EMW").println(Level.INFO,"performance monitor is running.Show warning dialog before closing EMW");
            showPerformanceMonitorRunningWarningDialog();
        }
        else{
            Trace.getComponent("EMW").println(Level.INFO,"Close EMW");
            closeApplication();
         }
    }

    /**
     * Brings the EMW Preferences dialog to the screen.
     *
     */
    public void restorePreferences()
    {
       // Opens the preferences dialog; no task code is recorded.
       EMWPreferencesDialog dlg = new EMWPreferencesDialog(m_MainView.getContainingWindow());
       dlg.setVisible(true);
    }

    public void closeApplication()
    {
        // TASK_EXIT makes done and handleException call finalExitDMV(0), so the program ends
        // whether shutdown succeeds or fails.
        setCurrentTask(TASK_EXIT);
        setCurrentTaskDescription(EXIT);

        // show busy window
        showBusyWindow();

        // Stop monitors etc...
        BackgroundTask closeEMW = new BackgroundTask(this){
            // Stops services in a fixed order: garbage collector flag, log listener, alert
            // manager, node provider, data store change detection, then preference change
            // detection. The listener, alert manager and provider fields are set to null after
            // stopping, so a second run skips them.
            public void performOp()throws Exception{
                ((MainScreen)m_MainView).setGarbageCollectorStop();

                if (m_LogListener != null)
                {
                    m_LogListener.shutdown();
                    m_LogListener = null;
                }

                if (m_AlertManager != null)
                {
                    m_AlertManager.stop();
                    m_AlertManager = null;
                }

                // Stop the NodeProvider thread...
                if(m_NodeProvider != null)
                {
                    m_NodeProvider.stop();
                    m_NodeProvider = null;
                }

                // Stop the DmvStore...
                if(m_DataStore != null)
                    m_DataStore.stopChangeDetection();
                PreferenceStore.getInstance().stopChangeDetection();
            }
        };

        // Runs performOp in the background; the handler, passed as BackgroundTaskComplete,
        // receives done or handleException.
        closeEMW.start();
    }

//********************************************************************

    private void updateTreeModel()
    {
        DeviceTreeModel theDeviceTreeModel = m_DeviceModel.getDeviceTreeModel();
        // Every tree row of the edited node is refreshed; it need not be the selected one.
        Enumeration rows = ((DeviceNode)theDeviceTreeModel.getRoot()).depthFirstEnumeration();
        while (rows.hasMoreElements())
        {
            DeviceNode changedNode = (DeviceNode)rows.nextElement();
            if (m_SelectedDomainNode.equals(changedNode.getDomainNode()))
            {
                theDeviceTreeModel.nodeChanged(changedNode);
            }
        }

    }

//******************************************************************************
//******************************************************************************
//******************************************************************************

    public void windowClosed(WindowEvent event)
    {
        // Hides the busy window first and then acts on the last recorded task. Tasks with no case
        // here, such as removal, only print a trace line.
        hideBusyWindow();

        switch (getCurrentTask())
        {
            case TASK_ADD_DEVICE:
                m_MainView.getDeviceView().resetSelectionIfNull();
                break;

            case TASK_CONFIG_ALERT_DESTINATIONS:
                handleDestAlerts();
                break;

            case TASK_COMMENT:
                m_DeviceModel.getDeviceTableModel().fireTableDataChanged();
                break;

            default:
                Trace.println(8, "Unknown task for EditMenuHandler.windowClosed() " + event);
                break;
        }
    }

    public void done()
    {
        // Only the exit task acts on completion; finalExitDMV(0) ends the program after shutdown.
        hideBusyWindow();

        switch (getCurrentTask())
        {
            case TASK_EXIT:
                ((MainScreen)m_MainView).finalExitDMV(0);
                break;
        }
    }

    public void handleException(Exception exception)
    {
        // An exception during shutdown still leads to finalExitDMV(0), so exit is not blocked by a
        // failing stop call.
        hideBusyWindow();

        switch(getCurrentTask())
        {
            case TASK_EXIT:
                ((MainScreen)m_MainView).finalExitDMV(0);
                break;
        }
    }

    private void showBusyWindow()
    {
        // Created once and reused on later calls.
        if (m_BusyWindow == null)
          m_BusyWindow = new BusyWindow(m_Parent);

        m_BusyWindow.setVisible(true);
        m_BusyWindow.toFront();
    }

    private void hideBusyWindow()
    {
        // Does nothing if the busy window was never shown.
        if (m_BusyWindow != null)
            m_BusyWindow.setVisible(false);
    }

//******************************************************************************

    private void showPerformanceMonitorRunningWarningDialog(){

        // Asks the user before exit while monitors run. When data can be saved and some array has
        // collected data, a save dialog opens and closes the application whether the save is
        // committed or cancelled. A yes answer otherwise closes at once, and a no answer keeps the
        // application open.
        final boolean isPerformanceDataSavable = DmvUtilities.isPerformanceMonitorDataSavable(m_NodeProvider);

        int performanceMonitorCount = DmvUtilities.getPerformanceMonitorsCount(m_NodeProvider);

        String numberOfArrays = "";
        String message = "";

        // The count picks the wording; for example, 3 monitors use MULTIPLE_STORAGE_ARRAY with 3
        // as the argument, while 1 or 0 use SINGLE_STORAGE_ARRAY.
        if(performanceMonitorCount > 1)
            numberOfArrays = MessageFormat.format(Resource.getString("MULTIPLE_STORAGE_ARRAY"), new Integer(performanceMonitorCount));
        else
            numberOfArrays = MessageFormat.format(Resource.getString("SINGLE_STORAGE_ARRAY"), new Integer(performanceMonitorCount));

        if(isPerformanceDataSavable ){
            Trace.getComponent("EMW").println(Level.INFO, "Performance monitor data can be saved,Prompt the user to save data");
            message = MessageFormat.format(Resource.getString("EMW_PERF_MONITOR_DATA_SAVE_MESSAGE"), numberOfArrays );
        }
        else{
            message = MessageFormat.format(Resource.getString("EMW_PERF_MONITOR_DATA_MESSAGE"), numberOfArrays );
        }

        MessagePanel panel = new MessagePanel(Resource.getString("PERF_MONITOR_DATA_SAVE_TITLE"),
                                              message,
                                              2,
                                              DialogPanel.ButtonOption.YES_NO);
        panel.addDialogPanelListener(new DialogPanelListener(){
                  public void panelClosed(DialogPanelEvent event){
                      // Only a YES response leads to exit; any other response leaves the
                      // application running.
                      if(((MessagePanel)event.getSource()).getResponse().equals(DialogPanel.YES_LABEL)){
                          if(isPerformanceDataSavable){
                             // Without data collected for any array there is nothing to save, so
                             // the application closes directly.
                             if(DmvUtilities.isPerfDataCollectedForAtleastOneArray(m_NodeProvider)){
                                 SavePerfMonitorDataCommitInterface savePerfDataCommitImpl = new SavePerfMonitorDataCommitInterface()
                                 {
                                  public void commitTask(){
                                     Trace.getComponent("EMW").println(Level.INFO, "performance monitor data saved successfully.Close EMW now");
                                     closeApplication();
                                  }
                                  public void cancelTask(){
                                      // Cancelling the save still closes the application by
                                      // calling commitTask.
                                      commitTask();
                                  }
                                 };
                                 // The SavePerformanceMonitorData object is not kept; the commit
                                 // interface passed to it is what closes the application.
                                 new SavePerformanceMonitorData(m_NodeProvider, m_MainView.getContainingWindow(), Resource.getString("SAVE_STATISTICS_DIALOG_TITLE"), savePerfDataCommitImpl);
                             }
                             else{
                                 Trace.getComponent("EMW").println(Level.INFO, "performance monitor data not to be saved by user.Close EMW now");
                                 closeApplication();
                             }
                          }
                          else{
                             Trace.getComponent("EMW").println(Level.INFO, "performance monitor data not to be saved by user.Close EMW now");
                             closeApplication();
                          }
                      }
                  }
        });
        // NO is the default button, so confirming with the keyboard without choosing keeps the
        // application open.
        panel.setDefaultButton(MessagePanel.NO_LABEL);
        panel.showDialog(m_MainView.getContainingWindow(), true);
    }
}
