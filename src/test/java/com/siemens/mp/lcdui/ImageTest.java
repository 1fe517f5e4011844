/*
 * Tests the static image helpers: setting and reading pixel colours, and writing an image as a
 * bitmap file and reading it back at its own size, at a given size or fitted to the screen. A 3x2
 * image of six known colours is the sample. check compares each pixel of a scaled copy with the
 * nearest sample pixel. Missing or non-bitmap files, pixels outside the image and null images must
 * each raise their exception.
 */
package com.siemens.mp.lcdui;

import static com.siemens.mp.lcdui.Image.createImageFromFile;
import static com.siemens.mp.lcdui.Image.getPixelColor;
import static com.siemens.mp.lcdui.Image.setPixelColor;
import static com.siemens.mp.lcdui.Image.writeBmpToFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.siemens.mp.io.File;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageTest {
    /**
     * The six colours fill the 3x2 sample row by row, at index y * 3 + x.
     */
    private static final int[] COLOURS = { 0xFF0000, 0x00FF00, 0x0000FF, 0x123456, 0xFFFFFF, 0x000000 };

    @BeforeClass
    public static void boot() throws Exception {
        example.Main.boot();
    }

    /** Checks the size and that each pixel shows the nearest pixel of the 3x2 COLOURS. */
    private static void check(Image img, int w, int h) {
        assertEquals(w, img.getWidth());
        assertEquals(h, img.getHeight());
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Maps the pixel back to the sample by integer scaling. In a 6x4 image, pixel
                // (5,3) gives row 3 * 2 / 4 = 1 and column 5 * 3 / 6 = 2, so index 1 * 3 + 2 = 5,
                // the last colour.
                assertEquals(COLOURS[y * 2 / h * 3 + x * 3 / w], getPixelColor(img, x, y));
            }
        }
    }

    private static void write(String name, byte[] data) throws IOException {
        File f = new File();
        int fd = f.open(name);
        // Truncates first so that a shorter write leaves no old bytes behind.
        File.truncate(fd, 0);
        f.write(fd, data, 0, data.length);
        f.close(fd);
    }

    @Test
    public void bitmapWrittenIsReadBackAtItsSizeScaledAndOnTheScreen() throws Exception {
        Image img = Image.createImage(3, 2);
        for (int i = 0; i < 6; i++) {
            // Index i fills column i % 3 of row i / 3, e.g. i = 4 is pixel (1,1).
            setPixelColor(img, i % 3, i / 3, COLOURS[i]);
        }
        writeBmpToFile(img, "imagetest.bmp");
        // Sizes of 0, 0 keep the bitmap's own 3x2.
        check(createImageFromFile("imagetest.bmp", 0, 0), 3, 2);
        check(createImageFromFile("imagetest.bmp", 6, 4), 6, 4);
        System.setProperty("phone.screen.width", "100");
        System.setProperty("phone.screen.height", "100");
        try {
            // Fitting 3x2 into a 100x100 screen keeps the aspect ratio: width 100, height 2 * 100
            // / 3 = 66.
            check(createImageFromFile("imagetest.bmp", true), 100, 66);
        } finally {
            System.clearProperty("phone.screen.width");
            System.clearProperty("phone.screen.height");
        }
    }

    @Test
    public void missingOrBadFilesGiveIOException() throws Exception {
        write("imagetest.txt", "not a bitmap".getBytes());
        String[] names = { "imagetest-none.bmp", "imagetest.txt" };
        for (int i = 0; i < names.length; i++) {
            try {
                createImageFromFile(names[i], 0, 0);
                fail(names[i]);
            } catch (IOException e) {
            }
        }
        try {
            // The folder part names an existing plain file, so the bitmap cannot be written there.
            writeBmpToFile(Image.createImage(1, 1), "imagetest.txt/x.bmp");
            fail("written into a file");
        } catch (IOException e) {
        }
    }

    @Test
    public void pixelOutOfRangeIsRefused() {
        Image img = Image.createImage(3, 2);
        try {
            getPixelColor(img, 3, 0);
            fail("x = width");
        } catch (IllegalArgumentException e) {
        }
        try {
            setPixelColor(img, 0, -1, 0);
            fail("y < 0");
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void nullImageIsRefused() throws Exception {
        try {
            writeBmpToFile(null, "imagetest-null.bmp");
            fail("write");
        } catch (NullPointerException e) {
        }
        try {
            getPixelColor(null, 0, 0);
            fail("get");
        } catch (NullPointerException e) {
        }
    }
}
