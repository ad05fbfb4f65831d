package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.password.PasswordSessionManagerDialog;
import zaltevo.services.sa.DualPasswordService;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.MessageBox;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Changes a storage array through the management library of its generation (its device coupler):
 * the rename runs the library's script statement that sets the array's name, with the array's
 * admin password. The password comes from the password session, or, when the array does not take
 * it, from the user, asked over the dialog set with setParentToPasswordDialog; the script window
 * takes its admin password the same way (adminPassword). A failure of the library comes as an
 * InvocationTargetException around its cause.
 */
public class TALPArrayManager
{
    /** The name of the password service of the libraries. */
    private static final String PASSWORD_SERVICE = "DualPasswordService";

    private final SADeviceNode m_Node;
    private Window m_PasswordParent;
    private ScriptEngineControl m_ScriptEngine;

    public TALPArrayManager(SADeviceNode node)
    {
        m_Node = node;
    }

    /**
     * @param dialog the window the password prompt shows over
     */
    public void setParentToPasswordDialog(Window dialog)
    {
        m_PasswordParent = dialog;
    }

    /**
     * Renames the array, then reads it again so that the tree and table show the name the array
     * reports, and writes the domain.
     *
     * @exception ClassNotFoundException    when the array's management library is not installed
     * @exception InvocationTargetException when the library fails, the array refuses the name or
     *                                      the password is not given
     */
    void nameStorageArray(String storageArrayName) throws ClassNotFoundException, InvocationTargetException
    {
        NodeProvider nodeProvider = m_Node.getNodeProvider();
        try
        {
            String password = adminPassword();
            String statement = "set storageArray userLabel=\"" + storageArrayName.replace("\"", "") + "\";";
            StringWriter output = new StringWriter();
            m_ScriptEngine = m_Node.getScriptEngine(new BufferedReader(new StringReader(statement)),
                new BufferedWriter(output), true, false);
            m_ScriptEngine.usePassword(password);
            m_ScriptEngine.execute(false);
            Trace.println(8, Level.INFO, "Renamed {0} to {1}.", m_Node.getName(), storageArrayName);
            m_Node.queryCurrentStatus();
            nodeProvider.fireNodeStateChangeEvent(new NodeStateChangeEvent(m_Node, 1, m_Node.getStatus()));
            nodeProvider.flush();
        }
        catch (ClassNotFoundException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new InvocationTargetException(e);
        }
    }

    /**
     * Tells the user that the array's management library is not installed.
     */
    void displayClassNotFoundException(Window owner)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                new MessageBox(owner, Resource.getString("TITLE_RENAME_ARRAY"),
                    MessageFormat.format(Resource.getString("MESSAGE_LIBRARY_NOT_INSTALLED"), m_Node.getName()), 0, 4,
                    10).setVisible(true);
            }
        });
    }

    /**
     * @return the text that tells the user why the library failed.
     */
    String getManagementErrorText(Exception exception)
    {
        return MessageFormat.format(Resource.getString("MESSAGE_RENAME_FAILED"), m_Node.getName(),
            exception.getMessage() == null ? exception.toString() : exception.getMessage());
    }

    /**
     * Lets go of the script engine of the rename; the array's coupler stays with the node.
     */
    void releaseStorageArrayFacade()
    {
        if (m_ScriptEngine != null)
        {
            m_ScriptEngine.cancel();
            m_ScriptEngine = null;
        }
    }

    /**
     * @return the admin password: the session's, when the array takes it, else the one the user
     *         gives, which is kept in the session when the array takes it.
     * @exception Exception when the user gives none or the array does not take it
     */
    public String adminPassword() throws Exception
    {
        DualPasswordService service = (DualPasswordService) m_Node.getNodeProvider().getServiceBroker()
            .getServiceForDevice(PASSWORD_SERVICE, m_Node.getDeviceCoupler(false));
        String password = PasswordSessionManagerDialog.getSessionPassword(m_Node);
        if (service == null || service.isAdminPasswordValid(password == null ? "" : password))
        {
            return password == null ? "" : password;
        }
        final JPasswordField field = new JPasswordField(20);
        final int[] answer = new int[1];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                answer[0] = JOptionPane.showConfirmDialog(m_PasswordParent, new Object[] {
                    MessageFormat.format(Resource.getString("LABEL_ENTER_PASSWORD"), m_Node.getName()), field},
                    Resource.getString("TITLE_ENTER_PASSWORD"), JOptionPane.OK_CANCEL_OPTION);
            }
        });
        String entered = new String(field.getPassword());
        if (answer[0] != JOptionPane.OK_OPTION)
        {
            throw new Exception(Resource.getString("MESSAGE_PASSWORD_NOT_GIVEN"));
        }
        if (!service.isAdminPasswordValid(entered))
        {
            throw new Exception(Resource.getString("MESSAGE_PASSWORD_INVALID"));
        }
        PasswordSessionManagerDialog.setSessionPassword(m_Node, entered);
        return entered;
    }
} // End class TALPArrayManager
