package zaltevo.dmv;

import zaltevo.v1086api28.shared.BackgroundTask;

/**
 * Sends the test e-mail of the e-mail tab through the mail server, away from
 * the event thread, and tells the completion object how it went.
 */
public class SMTPTestNotifyThread extends BackgroundTask
{
    private final SMTPMsgPackager m_MessagePackager;
    private final AlertManager m_AlertManager;
    private final String m_MailServerName;

    /**
     * @param messagePackager        The test mail, with sender and recipient.
     * @param smtpTestNotifyComplete Told how the sending ended.
     * @param alertManager           The alert manager that talks to the server.
     * @param mailServerName         The mail server, "host" or "host:port".
     */
    public SMTPTestNotifyThread(SMTPMsgPackager messagePackager, SMTPTestNotifyComplete smtpTestNotifyComplete,
                                AlertManager alertManager, String mailServerName)
    {
        super(smtpTestNotifyComplete);
        setName("SMTP test e-mail");
        m_MessagePackager = messagePackager;
        m_AlertManager = alertManager;
        m_MailServerName = mailServerName;
    }

    @Override
    public void performOp() throws Exception
    {
        m_AlertManager.sendTestMail(m_MessagePackager, m_MailServerName);
    }
} // End class SMTPTestNotifyThread
