package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The MIDlet's way to DirectGraphics.
 */
public class DirectUtils {
    /**
     * Returns the DirectGraphics context of the Graphics.
     */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return DirectGraphicsAccess.getAccess().requireDGContext(g);
    }
}
