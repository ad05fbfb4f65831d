package zaltevo.dmv;

import java.util.EventObject;

/**
 * A message for the log of the management application, such as a failed
 * write of the data store.
 */
public class DMVLogEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final String m_Message;
    private final int m_Code;

    /**
     * @param source  The object that reports the message.
     * @param message The localized message.
     * @param code    The kind of message (7 data store error, 16 discovery socket error, ...).
     */
    public DMVLogEvent(Object source, String message, int code)
    {
        super(source);
        m_Message = message;
        m_Code = code;
    }

    public String getMessage()
    {
        return m_Message;
    }

    public int getCode()
    {
        return m_Code;
    }
} // End class DMVLogEvent
