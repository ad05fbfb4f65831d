package zaltevo.fwutility;

/**
 * What the firmware utility asks of an array's device coupler: the firmware
 * staged on the array, its removal, and the texts that describe a failure.
 */
public interface CFWDeviceCouplerInterfaceV2
{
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

    /**
     * @param exception A failure of an operation of this coupler.
     * @return what was being done when it failed.
     */
    String getExceptionOperationText(Exception exception);

    /**
     * @param exception A failure of an operation of this coupler.
     * @return what went wrong.
     */
    String getExceptionDescriptionText(Exception exception);
} // End interface CFWDeviceCouplerInterfaceV2
