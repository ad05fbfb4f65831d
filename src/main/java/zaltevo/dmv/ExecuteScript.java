package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.v1086api28.shared.MessageBox;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashMap;

/**
 * This class implements the logic of opening a new script window.
 */
class ExecuteScript 
{
    /**
     * the dmv main screen
     */
    MainView m_MainView;
    
    /**
     * the main frame of dmv actually
     */
    Window m_MainFrame;
    
    /**
     * The model used to track discovered devices.
     */
    DeviceModel m_DeviceModel;

    /**
     * A hashmap used to store and access scriptEngine windows 
     * that are associated with storage arrays
     */
    HashMap m_ScriptEngineForStorageArrayMap;

    /**
     * the scriptengine frame that provides the engine in this functionality
     */
    ScriptEngineJFrame m_ScriptFrame;
    
    //Strings for message after activating selected devicenode scripting frame.
    protected String m_InvokeFailTitle;
    protected String m_InvokeFailMessage;
    protected String m_PartiallyManagedMessage;
    protected String m_UnresponsiveMessage;

    /**
     * The map is shared and keyed by device node. It holds the open script frame for each storage
     * array.
     */
    public ExecuteScript( MainView mv, DeviceModel deviceModel, HashMap se) 
    {
        m_MainView = mv;
        m_MainFrame = m_MainView.getContainingWindow();
        m_DeviceModel=deviceModel;
        m_ScriptEngineForStorageArrayMap = se;
        initMessages();
    }

    /**
     * This method pops up a new engine window that is deviceNode specific.
     */
    public void startFrame()
    {
        
        // For an incomplete path or an unresponsive storage array a
        // MessageBox with a help button lets the user decide whether to
        // proceed before the script window is opened.
        MessageBox     messageBox = null;
        
        // whether to open the script window right away
        boolean proceed = true;
        
        DeviceView dv = m_MainView.getDeviceView();
        // Only the first selected node is used. An empty selection throws here, and a node that is
        // not an SADeviceNode fails the cast.
        SADeviceNode devNode = (SADeviceNode)dv.getSelectedNodes()[0].getDomainNode();
        Object args[];
        // only managed (type 2) storage arrays get a script window
        if (devNode==null|| devNode.getNodeType()!=2)
            return;
        
        if(!devNode.isManageable())
        {
            // throw a messageBox saying that you cannot manage the storage array
            args = new Object[1];
            args[0]=devNode.getName();
            // The array name fills the first placeholder of the failure message.
            messageBox = new MessageBox( m_MainView.getContainingWindow(),
                                     m_InvokeFailTitle,
                                     MessageFormat.format( m_InvokeFailMessage, args ),
                                     2,
                                     4,
                                     10);
            messageBox.setVisible( true );
            return;
        }
        
        // If the array already has a visible frame, it is raised instead of a second one being
        // opened. A hidden frame is replaced by a new one.
        m_ScriptFrame = (ScriptEngineJFrame) m_ScriptEngineForStorageArrayMap.get(devNode);
        if(m_ScriptFrame!=null && m_ScriptFrame.isVisible())
        {
            m_ScriptFrame.toFront();
            m_ScriptFrame.requestFocus();
        }
        else
        {
            // The two checks are independent, so a node that matches both gets both notices. Each
            // notice opens the frame itself only when the user's response is 14.
            if(devNode.hasIncompletePath())
            {
                proceed = false;
                // incomplete path case
                messageBox = new MessageBox(m_MainView.getContainingWindow(),
                        Resource.getString("TITLE_PARTIALLY_MANAGED_NOTICE"),
                        m_PartiallyManagedMessage,
                        3,
                        23,
                        10);
                messageBox.setHelpID( m_MainView.getHelpBroker(), "incomplete_path" );
                messageBox.setVisible(true);
                messageBox.addWindowListener(new WindowAdapter() 
                {
                    public void windowClosed(WindowEvent event) 
                    {
                        MessageBox source =
                                        (MessageBox) event.getSource();
                        if (source.getResponse() != 14)
                            return;
                        invokeScriptEngineFrame(devNode);
                    }
                });
            }
            // status 4: unresponsive storage array
            if(devNode.getStatus()==4)
            {
                proceed = false;
                // unresponsive storage array case
                messageBox = new MessageBox(m_MainView.getContainingWindow(),
                        Resource.getString("TITLE_UNRESPONSIVE_STORAGE_ARRAY"),
                        m_UnresponsiveMessage,
                        3,
                        23,
                        10);
                messageBox.setHelpID( m_MainView.getHelpBroker(), "recover_unresp_sa" );
                messageBox.setVisible(true);
                messageBox.addWindowListener(new WindowAdapter() 
                {
                    public void windowClosed(WindowEvent event) 
                    {
                        MessageBox source =
                                        (MessageBox) event.getSource();
                        if (source.getResponse() != 14)
                            return;
                        invokeScriptEngineFrame(devNode);
                    }
                });
            }
            // proceed stays true only when no notice was shown.
            if(proceed)
            {
                invokeScriptEngineFrame(devNode);
            }  
        }
    }
    
    /**
     * The new frame is stored under its own device node. That node must match the key that
     * startFrame looks up.
     */
    private void invokeScriptEngineFrame(SADeviceNode devNode ){
        m_ScriptFrame = new ScriptEngineJFrame(devNode, (Frame) m_MainFrame, m_DeviceModel.getNodeProvider(),m_MainView.getHelpBroker());
        m_ScriptEngineForStorageArrayMap.put(m_ScriptFrame.getDeviceNode(),m_ScriptFrame);
        m_ScriptFrame.addWindowListener(new ScriptActionWindowListener());
        launchEngine(m_ScriptFrame);
    }
    
    /**
     * to initialize certain strings that are used in dialog
     */
    protected void initMessages()
    {
        m_InvokeFailTitle = Resource.getString("TITLE_INVOKE_SCRIPT_FAILED");
        m_InvokeFailMessage = Resource.getString("MESSAGE_INVOKE_SCRIPT_FAILED");
        m_PartiallyManagedMessage = Resource.getString("LABEL_SENGINE_PARTIALLY_MANAGED_NOTICE");
        m_UnresponsiveMessage = Resource.getString("LABEL_SENGINE_UNRESPONSIVE_STORAGE_ARRAY");
    }
    
    /**
     * Subclasses can override how the frame is shown.
     */
    protected void launchEngine(ScriptEngineJFrame scriptFrame)
    {
        scriptFrame.setVisible(true);
    }
    
    /**
     * windowClosed comes only when the frame is disposed. Removing the entry then lets the next
     * startFrame create a fresh frame.
     */
    class ScriptActionWindowListener extends WindowAdapter {
        public void windowClosed(WindowEvent e) {
            ScriptEngineJFrame sourceFrame=(ScriptEngineJFrame)e.getWindow();
            m_ScriptEngineForStorageArrayMap.remove(sourceFrame.getDeviceNode());
        }
    }
}
