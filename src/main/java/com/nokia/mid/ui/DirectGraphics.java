/*
 * Declares the drawing operations a DirectGraphics context offers beyond Graphics, along with the
 * manipulation and pixel-format codes they take. DirectUtils.getDirectGraphics returns the
 * implementation that DirectGraphicsAccess holds. Colours given as argbColor carry alpha in their
 * top byte, as in the 0xFFFF0000 that Main uses for a red triangle.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Extra drawing on a Graphics: ARGB colours, triangles, polygons and pixels
 * in the device's formats.
 */
public interface DirectGraphics {
    /**
     * Each flip code is a single bit above 270, so a flip can be ORed with a rotation into one
     * manipulation value without their bits overlapping.
     */
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    /**
     * Pixel-format codes for the format arguments; each value repeats the digits in its name, and
     * the vertical 1-bit gray layout is the negative of the plain one.
     */
    int TYPE_BYTE_1_GRAY = 1;
    int TYPE_BYTE_1_GRAY_VERTICAL = -1;
    int TYPE_BYTE_2_GRAY = 2;
    int TYPE_BYTE_4_GRAY = 4;
    int TYPE_BYTE_8_GRAY = 8;
    int TYPE_BYTE_332_RGB = 332;
    int TYPE_USHORT_4444_ARGB = 4444;
    int TYPE_USHORT_444_RGB = 444;
    int TYPE_USHORT_555_RGB = 555;
    int TYPE_USHORT_1555_ARGB = 1555;
    int TYPE_USHORT_565_RGB = 565;
    int TYPE_INT_888_RGB = 888;
    int TYPE_INT_8888_ARGB = 8888;

    void setARGBColor(int argbColor);

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);

    void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);

    /**
     * Main reads a single pixel with this overload: offset 0, scanlength 1, a 1x1 area at (1,1),
     * in TYPE_INT_8888_ARGB.
     */
    void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

    void getPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength, int x, int y,
            int width, int height, int format);

    void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format);

    int getNativePixelFormat();

    int getAlphaComponent();
}
