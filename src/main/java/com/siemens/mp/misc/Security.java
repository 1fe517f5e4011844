package com.siemens.mp.misc;

/**
 * Security requests that the phone puts to its user.
 */
public class Security {
    /**
     * Asks the user for access of the given kind to the given directory.
     * @return true if the user allows it.
     */
    public static native boolean ConfirmationRequest(String dir, int kind, NativeMem mem);
}
