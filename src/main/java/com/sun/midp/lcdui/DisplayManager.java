package com.sun.midp.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Keeps the current screen of each display.
 */
public class DisplayManager {
    /**
     * The screen becomes the display's current one.
     */
    public void screenChange(Display display, Displayable screen) {
        display.setCurrent(screen);
    }
}
