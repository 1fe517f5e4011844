package com.siemens.mp.ui;

/**
 * The native image behind a MIDP image. Its size and pixels are kept by the
 * native layer.
 */
public class Image {
    private int width;
    private int height;
    private int[] pixels;

    protected Image() {
    }

    /**
     * Returns the native image that shows the given MIDP image.
     */
    public static native Image getNativeImage(javax.microedition.lcdui.Image image);

    /**
     * Makes the MIDP image show the native image: its size and pixels.
     */
    protected static native void setNativeImage(javax.microedition.lcdui.Image image, Image nativeImage);
}
