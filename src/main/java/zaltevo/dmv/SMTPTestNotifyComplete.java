package zaltevo.dmv;

import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.BackgroundTaskComplete;
import zaltevo.v1086api28.shared.MessageBox;

import java.awt.Window;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Ends a test e-mail: the box that told of the sending stays when the mail
 * server took the mail; otherwise it closes and the error is shown.
 */
public class SMTPTestNotifyComplete implements BackgroundTaskComplete
{
    private final Window m_Parent;
    private final MessageBox m_MessageBox;

    /**
     * @param parent            The window of the error box.
     * @param alertUIEmailPanel The e-mail tab that sent the test.
     * @param messageBox        The box shown while the mail is sent.
     */
    public SMTPTestNotifyComplete(Window parent, AlertUIEmailPanel alertUIEmailPanel, MessageBox messageBox)
    {
        m_Parent = parent;
        m_MessageBox = messageBox;
    }

    @Override
    public void done()
    {
        Trace.println(79, Level.INFO, "Test e-mail accepted by the mail server");
    }

    @Override
    public void handleException(Exception e)
    {
        Trace.printStackTrace(79, Level.WARNING, e);
        m_MessageBox.dispose();
        String message = e instanceof UnknownHostException ? Resource.getString("SMTP_MAILSERVER_UNKNOWNHOST")
            : MessageFormat.format(Resource.getString(e instanceof ConnectException
                ? "SMTP_MAILSERVER_NOT_REACHED" : "ALERT_TEST_MESSAGE_FAILED"), e.getMessage());
        new MessageBox(m_Parent, Resource.getString("ALERT_TEST_MESSAGE_FAILED_TITLE"), message, 0, 4, 10)
            .setVisible(true);
    }
} // End class SMTPTestNotifyComplete
