package com.siemens.mp;

/**
 * Thrown when the user or the device does not allow an operation.
 */
public class NotAllowedException extends Exception {
    public NotAllowedException() {
        super();
    }

    public NotAllowedException(String s) {
        super(s);
    }
}
