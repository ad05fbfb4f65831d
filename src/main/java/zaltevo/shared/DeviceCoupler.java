package zaltevo.shared;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * The management library of one storage array generation, seen from the
 * client. An array names the class (SAData.getManagementClassName()); the
 * client loads it by name through its public no-argument constructor, calls
 * initialization with the paths to the array, and then asks it for a script
 * engine, its services, the array management window, locate and the staged
 * firmware. shutdown ends its use.
 */
public interface DeviceCoupler
{
    /**
     * Connects to the array over its paths.
     *
     * @param paths The paths to the array's controllers, directly or through
     *              host agents.
     * @exception DeviceCouplerCreationException when the array cannot be
     *            reached over any path, or the library cannot manage it.
     */
    void initialization(SALinkPath[] paths) throws DeviceCouplerCreationException;

    /**
     * @param reader The script.
     * @param writer Where the output of the script goes; the engine flushes it.
     * @return a script engine for the array.
     */
    ScriptEngineControl createCLIScriptEngine(BufferedReader reader, BufferedWriter writer);

    /**
     * Closes the connections to the array and the windows of the library. The
     * coupler is not used after this.
     */
    void shutdown();

    /**
     * @param serviceName The name of a service, for example
     *                    "DualPasswordService".
     * @return the coupler's service of that name, or null when it offers none.
     */
    Object getService(String serviceName);

    /**
     * Shows the array management window, or brings it to the front when it is
     * showing.
     *
     * @exception Exception when the array cannot be read, or the library has
     *            no management window for the array.
     */
    void showManagementWindow() throws Exception;

    /**
     * @return whether the array management window is showing.
     */
    boolean isManagementWindowShowing();

    /**
     * Makes the array show its locate indicator.
     *
     * @exception Exception when the array does not do it.
     */
    void locate() throws Exception;

    /**
     * @return the version of the firmware downloaded to the array but not yet
     *         activated, one byte per part; all zero bytes when none is staged,
     *         null when it cannot be read.
     */
    byte[] getStagedFirmwareByteArray();

    /**
     * Removes the staged firmware from the array.
     *
     * @exception Exception when the array does not do it.
     */
    void invalidateStagedFirmware() throws Exception;
} // End interface DeviceCoupler
