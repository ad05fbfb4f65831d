/*
 * Stand-in for the script errors of the current generation's management
 * library (see Manager): type 0 a syntax error, 2 a failed statement.
 */
package zaltevo.v1086api28;

import zaltevo.shared.ScriptExceptionControl;

/**
 * A script error at a line.
 */
public class ManagerScriptException extends ScriptExceptionControl
{
    private static final long serialVersionUID = 1L;

    public ManagerScriptException(int type, String message, int line, boolean stopOnError)
    {
        super(type, message);
        setLine(line);
        m_StopOnError = stopOnError;
    }
} // End class ManagerScriptException
