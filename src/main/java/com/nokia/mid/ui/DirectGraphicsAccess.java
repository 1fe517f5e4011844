package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The platform's way to make DirectGraphics contexts; it registers one with
 * setAccess.
 */
public abstract class DirectGraphicsAccess {
    private static DirectGraphicsAccess access;

    protected static void setAccess(DirectGraphicsAccess a) {
        access = a;
    }

    static DirectGraphicsAccess getAccess() {
        if (access == null) {
            throw new IllegalStateException("DirectGraphics is not initialized");
        }
        return access;
    }

    protected abstract DirectGraphics requireDGContext(Graphics graphics);
}
