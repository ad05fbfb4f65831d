package zaltevo.dmv.internal;

import java.util.Arrays;

/**
 * Helpers of the device model.
 */
public final class InternalUtilities
{
    private InternalUtilities()
    {
    }

    /**
     * @return whether both arrays hold the same bytes; two nulls are equal.
     */
    public static boolean areByteArraysEqual(byte[] first, byte[] second)
    {
        return Arrays.equals(first, second);
    }
} // End class InternalUtilities
