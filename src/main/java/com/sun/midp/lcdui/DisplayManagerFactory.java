/*
 * Holds one DisplayManager, created when the class loads, and returns that same instance to every
 * caller.
 */
package com.sun.midp.lcdui;

/**
 * Gives the platform's DisplayManager.
 */
public class DisplayManagerFactory {
    private static DisplayManager displayManager = new DisplayManager();

    public static DisplayManager getDisplayManager() {
        return displayManager;
    }
}
