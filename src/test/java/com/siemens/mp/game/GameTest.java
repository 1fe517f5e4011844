/*
 * Tests the game classes: melody playback, sprite position and frame, collision between sprites
 * and with points, ordering and painting in the object manager, constructor argument checks for
 * sprites and tiled backgrounds, and packing a texture into bits. Painting and melodies are
 * checked through the text they report.
 */
package com.siemens.mp.game;

import static org.junit.Assert.*;

import example.Main;
import example.Said;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    @BeforeClass
    public static void boot() throws Exception {
        Main.boot();
    }

    private static Image image(int w, int h) {
        return Image.createImage(w, h);
    }

    private static Sprite sprite(int x, int y) {
        // One 16x16 frame with no mask, so the sprite covers x to x+15 and y to y+15.
        Sprite s = new Sprite(image(16, 16), null, 1);
        s.setPosition(x, y);
        return s;
    }

    private static void said(String text) {
        // Needs the expected text as one contiguous piece, line breaks included.
        assertTrue(Said.text(), Said.text().contains(text));
    }

    private static void refused(Runnable r) {
        try {
            r.run();
            // Reached only if the call returns normally; fail throws AssertionError, which the
            // catch below does not take.
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void melody() {
        Melody m = new Melody(new int[] { 60, 62, 64 }, 120);
        Said.clear();
        m.play();
        Melody.stop();
        // The second stop is expected to report that no melody is playing.
        Melody.stop();
        said("playing melody: 3 notes at 120 bpm: 60 62 64\nmelody stopped\nno melody playing\n");
    }

    @Test
    public void sprite() {
        // A 16x48 image split into 3 frames gives 16x16 frames, and frame 2 is the last of them.
        Sprite s = new Sprite(new ExtendedImage(image(16, 48)), new ExtendedImage(image(16, 48)), 3);
        s.setPosition(5, 7);
        s.setFrame(2);
        assertEquals(5, s.getXPosition());
        assertEquals(7, s.getYPosition());
        assertEquals(2, s.getFrame());
        Sprite a = sprite(0, 0);
        // Sprites at (0,0) and (10,10) overlap on 10..15 in both directions; at (20,20) they do
        // not meet.
        assertTrue(a.isCollidingWith(sprite(10, 10)));
        assertFalse(a.isCollidingWith(sprite(20, 20)));
        // Shrinking a's rectangle to x and y 6..9 leaves it short of the other sprite, which
        // starts at 10.
        a.setCollisionRectangle(6, 6, 4, 4);
        assertFalse(a.isCollidingWith(sprite(10, 10)));
    }

    @Test
    public void manager() {
        GraphicObjectManager m = new GraphicObjectManager();
        Sprite a = sprite(1, 2), b = sprite(3, 4), c = sprite(5, 6);
        TiledBackground t = new TiledBackground(image(8, 16), null, new byte[] { 0, 1, 1, 0 }, 2, 2);
        t.setPositionInMap(8, 0);
        m.addObject(a);
        m.addObject(c);
        // Inserting b at 1 puts it between a and c; inserting t at 0 shifts all three up, giving
        // t, a, b, c.
        m.insertObject(b, 1);
        m.insertObject(t, 0);
        assertSame(t, m.getObjectAt(0));
        assertEquals(0, m.getObjectPosition(t));
        assertEquals(2, m.getObjectPosition(b));
        // One past the end and one before the start are both expected to give null rather than
        // throw.
        assertNull(m.getObjectAt(4));
        assertNull(m.getObjectAt(-1));
        Said.clear();
        // Each object is offset by (10,20): a at (1,2) is expected at (11,22) and c at (5,6) at
        // (15,26).
        m.paint(image(96, 64), 10, 20);
        said("painting 4 objects into a 96x64 image at (10,20)\n"
                + "object 0: tiled background 2x2 tiles from map (8,0) at (10,20)\n"
                + "object 1: sprite 16x16 frame 0 at (11,22)\n"
                + "object 2: sprite 16x16 frame 0 at (13,24)\n"
                + "object 3: sprite 16x16 frame 0 at (15,26)\n");
        // Deleting index 2 removes b, so c moves to 2; deleting a by reference then moves c to 1.
        m.deleteObject(2);
        assertSame(c, m.getObjectAt(2));
        m.deleteObject(a);
        assertEquals(-1, m.getObjectPosition(a));
        assertSame(c, m.getObjectAt(1));
        // An index past the end is expected to leave the list unchanged.
        m.deleteObject(5);
        assertSame(c, m.getObjectAt(1));
        refused(() -> m.paint(new ExtendedImage(null), 1, 1));
    }

    @Test
    public void constructorChecks() {
        Image i16 = image(16, 16);
        // Expected refusals: an image 12 wide, a null image, zero frames, 3 frames over a height
        // of 16, and a mask whose size differs from the image.
        refused(() -> new Sprite(image(12, 16), null, 1));
        refused(() -> new Sprite((Image) null, null, 1));
        refused(() -> new Sprite(i16, null, 0));
        refused(() -> new Sprite(i16, null, 3));
        refused(() -> new Sprite(i16, image(16, 8), 1));
        refused(() -> new Sprite(new ExtendedImage(i16), new ExtendedImage(image(8, 16)), 1));
        // 31 bytes, one less than the 32 accepted below for the same 16x8 sprite with 2 frames;
        // then a 16-byte mask with 32-byte pixels, and width 12.
        refused(() -> new Sprite(new byte[31], 0, 16, 8, null, 0, 2));
        refused(() -> new Sprite(new byte[32], 0, 16, 8, new byte[16], 0, 2));
        refused(() -> new Sprite(new byte[32], 0, 12, 8, null, 0, 2));
        Image tiles = image(8, 16);
        // Map value 5 is expected to be accepted with 8x16 tiles, and 6 to be refused for the same
        // tiles whether they are given as an Image, an ExtendedImage or 16 bytes.
        byte[] map = { 0, 5 };
        new TiledBackground(tiles, null, map, 2, 1);
        new TiledBackground(new byte[16], null, map, 2, 1);
        refused(() -> new TiledBackground(tiles, null, new byte[] { 6 }, 1, 1));
        refused(() -> new TiledBackground(new ExtendedImage(tiles), null, new byte[] { 6 }, 1, 1));
        refused(() -> new TiledBackground(new byte[16], null, new byte[] { 6 }, 1, 1));
        // A 16x16 tile image, a mask whose size differs from the tiles, 12 bytes of tiles, a null
        // image and a null map are each expected to be refused.
        refused(() -> new TiledBackground(image(16, 16), null, map, 2, 1));
        refused(() -> new TiledBackground(tiles, image(16, 16), map, 2, 1));
        refused(() -> new TiledBackground(new byte[12], null, map, 2, 1));
        refused(() -> new TiledBackground((Image) null, null, map, 2, 1));
        refused(() -> new TiledBackground(tiles, null, null, 2, 1));
    }

    @Test
    public void collisionEdges() {
        Sprite a = sprite(0, 0);
        // An offset of exactly 16 puts the other sprite just past a's 0..15 span, so touching
        // edges do not collide; (15,-15) overlaps by one pixel in each direction.
        for (int[] p : new int[][] { { 16, 0 }, { -16, 0 }, { 0, 16 }, { 0, -16 } }) {
            assertFalse(a.isCollidingWith(sprite(p[0], p[1])));
        }
        assertTrue(a.isCollidingWith(sprite(15, -15)));
        // Point checks include pixel 15 and exclude 16 and -1.
        assertTrue(a.isCollidingWithPos(15, 0));
        assertFalse(a.isCollidingWithPos(16, 0));
        assertFalse(a.isCollidingWithPos(0, -1));
        a.setPosition(10, 10);
        a.setCollisionRectangle(2, 3, 4, 5);
        // With the rectangle at offset (2,3), size 4x5, and the sprite at (10,10), x 12..15 and y
        // 13..17 collide, while 16 and 18 lie just outside.
        assertTrue(a.isCollidingWithPos(12, 13) && a.isCollidingWithPos(15, 17));
        assertFalse(a.isCollidingWithPos(16, 13) || a.isCollidingWithPos(12, 18));
        // the frame, not the whole image, is the first collision rectangle
        Sprite frames = new Sprite(image(16, 32), null, 2);
        // Two frames of a 16x32 image are 16x16 each, so (0,16) lies outside the first frame.
        assertTrue(frames.isCollidingWithPos(15, 15));
        assertFalse(frames.isCollidingWithPos(0, 16));
        Sprite bits = new Sprite(new byte[32], 0, 16, 8, null, 0, 2);
        // The 16x8 byte sprite likewise collides at row 7 but not at row 8.
        assertTrue(bits.isCollidingWithPos(15, 7));
        assertFalse(bits.isCollidingWithPos(15, 8));
    }

    @Test
    public void textureBits() {
        // A 16x2 texture, one byte per pixel: indexes 0 and 15 are the ends of row 0, and 16 and
        // 31 are the ends of row 1.
        byte[] texture = new byte[32];
        texture[0] = texture[15] = texture[16] = 1;
        texture[31] = -1; // any value but 0 sets the pixel
        // Each 16-pixel row is expected to pack into two bytes with the leftmost pixel in the high
        // bit, so both rows give 0x80 then 0x01.
        assertArrayEquals(new byte[] { (byte) 0x80, 1, (byte) 0x80, 1 },
                GraphicObjectManager.createTextureBits(16, 2, texture));
    }
}
