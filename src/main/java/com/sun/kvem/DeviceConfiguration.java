/*
 * Reads emulator settings from system properties; only the OS name key has a fallback, the JVM's
 * os.name, when it is unset.
 */
package com.sun.kvem;

/**
 * The emulator's settings, given as system properties.
 */
public class DeviceConfiguration {
    private static final String OS_NAME = "com.sun.kvem.midp.MIDP.OS_NAME";

    public static String getProperty(String key) {
        if (key.equals(OS_NAME)) {
            return System.getProperty(OS_NAME, System.getProperty("os.name"));
        }
        return System.getProperty(key);
    }
}
