package com.sun.midp.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Handles the events that the platform delivers to the MIDlet's displays.
 */
public class DefaultEventHandler {
    /**
     * Held while an event is processed.
     */
    protected Object eventLock = new Object();

    public DefaultEventHandler() {
    }

    /**
     * Reports a throwable that an event caused, instead of letting it escape.
     */
    public static void handleThrowable(Throwable t) {
        System.err.println("Uncaught exception in an event: " + t);
        t.printStackTrace();
    }

    /**
     * The platform asks for the screen of a display to change.
     */
    public void scheduleScreenChange(Display display, Displayable screen) {
        screenChangeEvent(display, screen);
    }

    void screenChangeEvent(Display display, Displayable screen) {
        synchronized (eventLock) {
            DisplayManagerFactory.getDisplayManager().screenChange(display, screen);
        }
    }
}
