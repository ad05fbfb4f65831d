/*
 * Stand-in for an old generation's management library (10.83): its texts
 * (<prefix>sam.SamResource), here the texts of the facade's return codes.
 */
package zaltevo.v1083api14.sam;

import zaltevo.v1083api14.sam.jal.ReturnCode;

/**
 * The library's texts.
 */
public final class SamResource
{
    private SamResource()
    {
    }

    /**
     * @return the text of a return code.
     */
    public static String getErrorString(ReturnCode returnCode)
    {
        switch (returnCode.getValue())
        {
            case 2:
                return "The storage array did not answer.";
            case 3:
                return "The storage array refused the firmware.";
            case 4:
                return "The firmware file ended early.";
            case 20:
                return "The password is not the storage array's password.";
            default:
                return "Error " + returnCode.getValue() + ".";
        }
    }
} // End class SamResource
