package zaltevo.dmv;

import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.BackgroundTaskComplete;
import zaltevo.v1086api28.shared.MessageBox;

import java.awt.Window;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Ends a test trap: the box shown while it was sent closes, and the result
 * is shown.
 */
public class SNMPTestNotifyComplete implements BackgroundTaskComplete
{
    private final Window m_Parent;
    private final AlertUISNMPPanel m_Panel;
    private final MessageBox m_MessageBox;

    /**
     * @param parent           The window of the result box.
     * @param alertUISNMPPanel The SNMP tab that sent the test.
     * @param messageBox       The box shown while the trap is sent.
     */
    public SNMPTestNotifyComplete(Window parent, AlertUISNMPPanel alertUISNMPPanel, MessageBox messageBox)
    {
        m_Parent = parent;
        m_Panel = alertUISNMPPanel;
        m_MessageBox = messageBox;
    }

    @Override
    public void done()
    {
        close();
        new MessageBox(m_Parent, Resource.getString("ALERT_TEST_TRAP_SENT_TITLE"),
            Resource.getString("ALERT_TEST_TRAP_SENT"), 1, 4, 10).setVisible(true);
    }

    @Override
    public void handleException(Exception e)
    {
        Trace.printStackTrace(79, Level.WARNING, e);
        close();
        String message = e instanceof UnknownHostException ? Resource.getString("SNMP_DESTINATION_UNKNOWNHOST")
            : MessageFormat.format(Resource.getString("ALERT_TEST_TRAP_FAILED"), e.getMessage());
        new MessageBox(m_Parent, Resource.getString("ALERT_TEST_TRAP_FAILED_TITLE"), message, 0, 4, 10)
            .setVisible(true);
    }

    /**
     * Closes the box as the end of the test, not as a cancel by the user.
     */
    private void close()
    {
        m_Panel.setCancelledByUser(false);
        m_MessageBox.dispose();
    }
} // End class SNMPTestNotifyComplete
