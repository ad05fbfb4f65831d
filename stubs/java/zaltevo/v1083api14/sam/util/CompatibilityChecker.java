/*
 * Stand-in for an old generation's management library (10.83): the check of
 * a file before it is downloaded to an array (<prefix>sam.util.CompatibilityChecker).
 */
package zaltevo.v1083api14.sam.util;

import java.io.File;
import java.io.IOException;

import zaltevo.v1083api14.sam.jal.ManagementOperationFailedException;
import zaltevo.v1083api14.sam.jal.StorageArrayFacade;

/**
 * Whether a file fits an array: a package of the kind asked for, not older
 * than what the array runs.
 */
public class CompatibilityChecker
{
    /** The kind of file: controller firmware. */
    public static final int FIRMWARE = 1;

    private final StorageArrayFacade m_Facade;

    public CompatibilityChecker(StorageArrayFacade facade)
    {
        m_Facade = facade;
    }

    /**
     * @return 0 when the file fits; 1 when it is no package of the kind; 2
     *         when its version is older than the array's; 3 when the file or
     *         the array cannot be read.
     */
    public int checkCompatibility(File file, int fileType)
    {
        try
        {
            DownloadablePackageWrapper wrapper = new DownloadablePackageWrapper(file);
            if ((fileType != FIRMWARE) || !wrapper.isFirmware())
            {
                return 1;
            }
            byte[] current = m_Facade.getStorageArrayInfo().getFwVersion();
            byte[] offered = wrapper.getFirmwareVersionAsBytes();
            for (int i = 0; i < Math.min(current.length, offered.length); i++)
            {
                if ((offered[i] & 0xff) != (current[i] & 0xff))
                {
                    return ((offered[i] & 0xff) < (current[i] & 0xff)) ? 2 : 0;
                }
            }
            return 0;
        }
        catch (IOException | ManagementOperationFailedException e)
        {
            return 3;
        }
    }
} // End class CompatibilityChecker
