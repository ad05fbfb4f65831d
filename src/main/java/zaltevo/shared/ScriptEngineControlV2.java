package zaltevo.shared;

/**
 * A script engine of an array that has two passwords: the admin password,
 * which allows changes, and the monitor password, which allows viewing only.
 */
public interface ScriptEngineControlV2 extends ScriptEngineControl
{
    /**
     * @param password The array's monitor password; with it only statements
     *                 that change nothing run.
     */
    void useMonitorPassword(String password);
} // End interface ScriptEngineControlV2
