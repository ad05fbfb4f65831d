package zaltevo.shared;

import java.io.Reader;
import java.io.Writer;

/**
 * A script engine of an array's management library: it reads statements from
 * a reader, runs them against the array and writes their output to a writer.
 * A device coupler builds it (DeviceCoupler.createCLIScriptEngine).
 */
public interface ScriptEngineControl
{
    /**
     * Reads the script to its end and runs it.
     *
     * @param syntaxCheckOnly true to check the syntax of every statement and
     *                        run none.
     * @return 0 when every statement ran.
     * @exception ScriptExceptionControl type 0 for a syntax error, 1 for a
     *            restart request, others for a failed statement.
     */
    int execute(boolean syntaxCheckOnly) throws ScriptExceptionControl;

    /**
     * Stops a running script after the statement in progress.
     */
    void cancel();

    /**
     * Reads the script from the start of a new reader, for example after a
     * syntax check consumed the first one.
     */
    void initialize(Reader reader);

    /**
     * Goes on with a script from a restart point.
     *
     * @param line   The line to go on from.
     * @param column The column to go on from.
     */
    void reinitialize(Reader reader, int line, int column);

    /**
     * @param writer Where the output of the statements goes.
     */
    void setWriter(Writer writer);

    /**
     * @param stopOnError true to end the script at the first failed statement.
     */
    void setStopOnError(boolean stopOnError);

    /**
     * @return whether the script ends at the first failed statement.
     */
    boolean isStopOnErrorSet();

    /**
     * @param password The array's (admin) password for the statements that
     *                 need it.
     */
    void usePassword(String password);

    /**
     * @return the password in use.
     */
    String getPassword();
} // End interface ScriptEngineControl
