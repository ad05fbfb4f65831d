/*
 * Renames a storage array node through a dialog. The constructor seeds a content panel with the
 * node's current name, and the map handed to that panel is later read under "Name" by
 * performCommitAction, which passes the value to a TALPArrayManager built for the node. showDialog
 * keeps the shown JDialog so the manager's password prompt can use it as parent. Failures wrapped
 * in InvocationTargetException get their own error dialog and are kept out of the standard
 * display, and close releases the manager's facade when one exists.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.ParentModalDialog;
import zaltevo.v1086api28.shared.RenameStorageArrayContentPanel;
import zaltevo.v1086api28.shared.wizard.AbstractDialogPanelWithCompletePanel;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.JDialog;
import javax.swing.UIManager;

public class RenameArrayDialog extends AbstractDialogPanelWithCompletePanel
{
    private static final String HELPTOPIC = "rename_sa";
    private SADeviceNode m_Node;
    private TALPArrayManager m_ArrayManager;
    /**
     * Shared with the content panel; performCommitAction takes the new name from it under the key
     * "Name".
     */
    private HashMap m_DataModel = new HashMap(1);
    private RenameStorageArrayContentPanel m_ContentPanel;
    /**
     * Set by showDialog and used as parent for the manager's password dialog; it is still null if
     * a commit runs before the dialog is shown.
     */
    private JDialog m_renameArrayDialog;
    
    public RenameArrayDialog(SADeviceNode node,HelpBroker broker)
    {
        super(2,false);       
        m_Node = node;
        setTitle(SalsaResource.getString("TITLE_RENAME_ARRAY"));
        addHelpButton(broker);
        String arrayName = m_Node.getName();
        // A node showing the unnamed placeholder text starts with an empty field, so the
        // placeholder is never offered as the array's name.
        if(arrayName.equals(SalsaResource.getString("NODE_UNNAMED_NAME")))
        {
            arrayName = "";
        }
        m_ContentPanel
                = new RenameStorageArrayContentPanel(m_DataModel,arrayName,true);
        m_ContentPanel.setHelpString(HELPTOPIC);

        setContentPanel(m_ContentPanel);
    }

    public void performCommitAction() throws Exception
    {
        String storageArrayName = (String)m_DataModel.get("Name");
        String errorText = null;
        Throwable throwable = null;
        // A new manager is built on every commit attempt; close releases the facade of the most
        // recent one only.
        m_ArrayManager = new TALPArrayManager(m_Node);
        try 
        {
           m_ArrayManager.setParentToPasswordDialog(m_renameArrayDialog);
           m_ArrayManager.nameStorageArray(storageArrayName);
        } 
        catch (ClassNotFoundException e) 
        {
           // Shown but not rethrown, so the commit returns normally after this error.
           m_ArrayManager.displayClassNotFoundException(getOwner());
        } 
        catch (InvocationTargetException ite) 
        {
           // The wrapped exception is unwrapped; its toString text is used unless it is an
           // Exception, in which case the manager supplies the message.
           throwable = ite.getTargetException();
           errorText = throwable.toString();
           if(throwable instanceof Exception)
           {
              errorText = m_ArrayManager
                  .getManagementErrorText((Exception)throwable);
           }
           ExceptionHandler.showDialog(getOwner(),ite,errorText,
               Resource.getString("TITLE_RENAME_ARRAY"));
           // Thrown on so the commit counts as failed; displayError leaves it unshown again.
           throw ite;
        }
    }
    
    public JDialog showDialog(Window owner,boolean modal)
    {
        m_renameArrayDialog = super.showDialog(owner,modal);
        return m_renameArrayDialog;
    }

    protected void handleException(Exception e)
    {
        // Any exception passed here closes the dialog, and close also releases the manager.
        close();
    }

    /*
     * Suppress the standard error message display. A custom error handler will
     * be invoked for this class.
     */
    protected void displayError(Exception e)
    {
        // Suppress the standard error message display
        if(!(e instanceof InvocationTargetException))
        {
            super.displayError(e);
        }
    }

    public void close()
    {
       if (m_ArrayManager != null)
       {
          m_ArrayManager.releaseStorageArrayFacade();
       }      
       super.close();
    }

    protected ParentModalDialog createConfirmationDialog()
    {
        final MessageBox messageBox = new MessageBox(getParentWindow(),
                SalsaResource.getString("TITLE_NAME_ARRAY"),
                SalsaResource.getString("MESSAGE_NAME_ARRAY_WARN"),
                UIManager.getIcon("OptionPane.warningIcon"),
                8, 11);
        messageBox.addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                // Only response 16 closes the rename dialog; any other response leaves it open.
                if(messageBox.getResponse() == 16)
                {
                    close();
                }
            }
        });
        return messageBox;
    }
}
