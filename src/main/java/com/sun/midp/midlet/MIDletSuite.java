package com.sun.midp.midlet;

/**
 * A MIDlet suite and the permissions it is granted.
 */
public class MIDletSuite {
    private int[] permissions;

    /**
     * @param permissions the permissions the suite is granted
     */
    public MIDletSuite(int[] permissions) {
        this.permissions = permissions;
    }

    /**
     * @throws SecurityException if the suite is not granted the permission.
     */
    public void checkForPermission(int permission, String resource) throws InterruptedException {
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i] == permission) {
                return;
            }
        }
        throw new SecurityException("permission " + permission + " not granted");
    }
}
