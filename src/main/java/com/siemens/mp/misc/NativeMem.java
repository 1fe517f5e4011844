package com.siemens.mp.misc;

/**
 * Base of the classes whose data the native layer keeps.
 */
public class NativeMem {
    public NativeMem() {
    }
}
