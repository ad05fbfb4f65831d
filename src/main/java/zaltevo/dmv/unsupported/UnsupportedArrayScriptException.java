package zaltevo.dmv.unsupported;

import zaltevo.shared.ScriptExceptionControl;

/**
 * A failure of the unsupported-array script engine: type 0 a script it does
 * not accept, 1 a restart after a firmware download that brought a new
 * management class, 2 a failed download, 4 a firmware file that cannot be
 * opened or does not fit the array.
 */
public class UnsupportedArrayScriptException extends ScriptExceptionControl
{
    private static final long serialVersionUID = -7718214473618225403L;

    private String m_ErrorCodeString;

    /**
     * @param type The type of failure.
     */
    public UnsupportedArrayScriptException(int type)
    {
        super(type);
    }

    /**
     * @param type    The type of failure.
     * @param message The text shown to the user.
     */
    public UnsupportedArrayScriptException(int type, String message)
    {
        super(type, message);
    }

    /**
     * @param errorCodeString The management library's text for the error it
     *                        reported, or null.
     */
    public void setErrorCodeString(String errorCodeString)
    {
        m_ErrorCodeString = errorCodeString;
    }

    /**
     * @return the message, followed on a new line by the management library's
     *         text for the error when there is one.
     */
    @Override
    public String getMessage()
    {
        String message = super.getMessage();
        if (m_ErrorCodeString == null)
        {
            return message;
        }
        return (message == null) ? m_ErrorCodeString : message + System.lineSeparator() + m_ErrorCodeString;
    }
} // End class UnsupportedArrayScriptException
