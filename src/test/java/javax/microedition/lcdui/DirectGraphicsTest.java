/*
 * Tests DirectGraphics on offscreen images by drawing shapes and pixel arrays, reading them back
 * through getPixels and comparing colours, where untouched pixels read back opaque white. Other
 * tests cover the device's pixel formats, image rotation, flipping and anchors, and the exceptions
 * for short arrays, negative sizes and bad arguments. Each test makes its own images after boot
 * has run once for the class.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.*;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import org.junit.BeforeClass;
import org.junit.Test;

public class DirectGraphicsTest {
    static final int ARGB = DirectGraphics.TYPE_INT_8888_ARGB;

    @BeforeClass
    public static void boot() throws Exception {
        example.Main.boot();
    }

    static DirectGraphics dg(Image img) {
        return DirectUtils.getDirectGraphics(img.getGraphics());
    }

    /**
     * The scanlength is w and the offset is 0, so pixel (x + c, y + r) lands at index r * w + c.
     */
    static int[] read(DirectGraphics g, int x, int y, int w, int h) {
        int[] px = new int[w * h];
        g.getPixels(px, 0, w, x, y, w, h, ARGB);
        return px;
    }

    @Test
    public void drawnShapesAndPixelsAreReadBack() {
        DirectGraphics g = dg(Image.createImage(20, 20));
        g.fillTriangle(0, 0, 9, 0, 0, 9, 0xFFFF0000);
        // Offset 1 and scanlength 3 take indices 1, 2 for the first row and 4, 5 for the second;
        // placed at 5, 5 on a 20-wide image they land at 105, 106, 125 and 126.
        g.drawPixels(new int[] { 0, 0xFF00FF00, 0xFF0000FF, 0, 0x00123456, 0xFF000000 }, false, 1, 3, 5, 5, 2, 2, 0, ARGB);
        g.drawTriangle(10, 10, 19, 10, 10, 19, 0xFF0000FF);
        // With x offset 1 and y offset 2, the three points are (15,19), (19,19) and (19,15), a
        // small triangle holding (18,18).
        g.fillPolygon(new int[] { -1, 15, 19, 19 }, 1, new int[] { -1, -1, 19, 19, 15 }, 2, 3, 0xFF00FF00);
        int[] px = read(g, 0, 0, 20, 20);
        assertEquals(0xFFFF0000, px[1 * 20 + 1]);
        // At (9,9), x + y is 18, which is beyond the red triangle's edge, so the pixel stays
        // white.
        assertEquals(0xFFFFFFFF, px[9 * 20 + 9]);
        // transparency false: the alpha of 0x00123456 does not count
        assertArrayEquals(new int[] { 0xFF00FF00, 0xFF0000FF, 0xFF123456, 0xFF000000 },
                new int[] { px[105], px[106], px[125], px[126] });
        // (14,10) lies on the outline's top edge, while (12,12) is inside the outline but not
        // filled.
        assertEquals(0xFF0000FF, px[10 * 20 + 14]);
        assertEquals(0xFFFFFFFF, px[12 * 20 + 12]);
        assertEquals(0xFF00FF00, px[18 * 20 + 18]);
    }

    @Test
    public void sameContextForSameGraphics() {
        Graphics gr = Image.createImage(4, 4).getGraphics();
        DirectGraphics g = DirectUtils.getDirectGraphics(gr);
        assertSame(g, DirectUtils.getDirectGraphics(gr));
        assertNotSame(g, DirectUtils.getDirectGraphics(Image.createImage(4, 4).getGraphics()));
    }

    @Test
    public void formatsOfTheDevice() {
        DirectGraphics g = dg(Image.createImage(4, 4));
        assertEquals(DirectGraphics.TYPE_USHORT_4444_ARGB, g.getNativePixelFormat());
        // With transparency false, the second pixel's alpha nibble 0 reads back as F.
        g.drawPixels(new short[] { (short) 0xF00F, 0x0F80 }, false, 0, 2, 0, 0, 2, 1, 0, 4444);
        short[] s = new short[2];
        g.getPixels(s, 0, 2, 0, 0, 2, 1, 4444);
        assertArrayEquals(new short[] { (short) 0xF00F, (short) 0xFF80 }, s);
        // 444 has no alpha nibble, so the 7 is ignored even with transparency on, and the green
        // nibble F gives 0xFF00FF00.
        g.drawPixels(new short[] { 0x70F0 }, true, 0, 1, 2, 0, 1, 1, 0, DirectGraphics.TYPE_USHORT_444_RGB);
        assertEquals(0xFF00FF00, read(g, 2, 0, 1, 1)[0]);
        try {
            g.drawPixels(new short[4], false, 0, 2, 0, 0, 2, 2, 0, DirectGraphics.TYPE_USHORT_565_RGB);
            fail("565 is not this device's");
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void drawImageManipulationsAndAnchors() {
        Image src = Image.createImage(2, 1);
        dg(src).drawPixels(new int[] { 0xFFFF0000, 0xFF0000FF }, false, 0, 2, 0, 0, 2, 1, 0, ARGB);
        DirectGraphics g = dg(Image.createImage(4, 4));
        // The 2x1 source rotated counter-clockwise becomes 1x2, with its right (blue) pixel on top
        // at index 0 and red below at index 4.
        g.drawImage(src, 0, 0, 0, DirectGraphics.ROTATE_90);
        // Anchored bottom-right at (4,4), the flipped blue-then-red row covers x 2 to 3 on row 3,
        // which are indices 14 and 15.
        g.drawImage(src, 4, 4, Graphics.BOTTOM | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
        int[] px = read(g, 0, 0, 4, 4);
        assertEquals(0xFF0000FF, px[0]);
        assertEquals(0xFFFF0000, px[4]);
        assertArrayEquals(new int[] { 0xFF0000FF, 0xFFFF0000 }, new int[] { px[14], px[15] });
        // These are rejected: an angle that is not a multiple of 90, two manipulation values that
        // are not allowed, a left-and-right anchor, and a baseline anchor.
        int[][] bad = { { 0, 45 }, { 0, 0x1000 }, { 0, 0x8000 }, { Graphics.LEFT | Graphics.RIGHT, 0 },
                { Graphics.BASELINE | Graphics.LEFT, 0 } };
        for (int[] b : bad) {
            try {
                g.drawImage(src, 0, 0, b[0], b[1]);
                fail("anchor " + b[0] + " manipulation " + b[1]);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void arraysTooShort() {
        DirectGraphics g = dg(Image.createImage(8, 8));
        // Call 0 needs index 3 in a 3-long array, call 1 needs index 4 in a 4-long array, and call
        // 3 needs 16 bits in one byte. Call 4's mask is a byte short.
        Runnable[] calls = {
            () -> g.drawPixels(new int[3], true, 0, 2, 0, 0, 2, 2, 0, ARGB),
            () -> g.getPixels(new short[4], 1, 2, 0, 0, 2, 2, 4444),
            () -> g.getPixels(new int[8], 0, 1, 0, 0, 2, 2, ARGB),
            () -> g.drawPixels(new byte[1], null, 0, 8, 0, 0, 8, 2, 0, 1),
            () -> g.drawPixels(new byte[2], new byte[1], 0, 8, 0, 0, 8, 2, 0, 1) };
        for (int i = 0; i < calls.length; i++) {
            try {
                calls[i].run();
                fail("call " + i);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }
    }

    @Test
    public void negativeSizeOrPlace() {
        DirectGraphics g = dg(Image.createImage(8, 8));
        // These use a negative width, a negative height, and a region starting left of the image.
        Runnable[] calls = {
            () -> g.drawPixels(new int[4], true, 0, 2, 0, 0, -1, 2, 0, ARGB),
            () -> g.getPixels(new byte[2], null, 0, 8, 0, 0, 8, -1, 1),
            () -> g.getPixels(new int[4], 0, 2, -1, 0, 2, 2, ARGB) };
        for (int i = 0; i < calls.length; i++) {
            try {
                calls[i].run();
                fail("call " + i);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void alphaOfTheArgbColor() {
        DirectGraphics g = dg(Image.createImage(1, 1));
        g.setARGBColor(0x80123456);
        assertEquals(0x80, g.getAlphaComponent());
    }

    @Test
    public void getPixelsWithTransparencyMask() {
        DirectGraphics g = dg(Image.createImage(8, 2));
        g.drawPixels(new byte[] { -1, -1 }, null, 0, 8, 0, 0, 8, 2, 0, 1);
        // The mask lets only the left four pixels of row 0 and the right four of row 1 take the
        // white pixels.
        g.drawPixels(new byte[2], new byte[] { (byte) 0xF0, 0x0F }, 0, 8, 0, 0, 8, 2, 0, 1);
        byte[] px = new byte[2], mask = new byte[2];
        g.getPixels(px, mask, 0, 8, 0, 0, 8, 2, 1);
        // white (0) where the mask let the pixels through, still black (1) elsewhere
        assertArrayEquals(new byte[] { 0x0F, (byte) 0xF0 }, px);
        assertArrayEquals(new byte[] { -1, -1 }, mask); // an image is opaque
    }
}
