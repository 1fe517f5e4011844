package javax.microedition.lcdui;

/**
 * Draws on a surface: an image or the content of an item.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    /**
     * The DirectGraphics context of this Graphics, once made.
     */
    Object friend;

    private GraphicsImpl impl;
    private int translateX;
    private int translateY;

    /**
     * A Graphics for the surface id whose origin is translated to (x, y) and
     * clipped to width x height from there.
     */
    Graphics(int surfaceId, int x, int y, int width, int height) {
        translateX = x;
        translateY = y;
        impl = new GraphicsImpl(surfaceId,
                new short[] { (short) x, (short) y, (short) width, (short) height });
    }

    GraphicsImpl getImpl() {
        return impl;
    }

    public int getTranslateX() {
        return translateX;
    }

    public int getTranslateY() {
        return translateY;
    }

    /**
     * The origin of the surface on the screen: 0 for an off-screen surface.
     */
    int getX() {
        return 0;
    }

    int getY() {
        return 0;
    }

    public int getClipX() {
        return impl.getClip()[0] - translateX;
    }

    public int getClipY() {
        return impl.getClip()[1] - translateY;
    }

    public int getClipWidth() {
        return impl.getClip()[2];
    }

    public int getClipHeight() {
        return impl.getClip()[3];
    }

    /**
     * Checks an anchor: 0, or exactly one horizontal and one vertical
     * position, none of them among the illegal bits.
     */
    boolean checkAnchor(int anchor, int illegalBits) {
        if (anchor == 0) {
            return true;
        }
        if ((anchor & ~(HCENTER | VCENTER | LEFT | RIGHT | TOP | BOTTOM | BASELINE)) != 0
                || (anchor & illegalBits) != 0) {
            return false;
        }
        int h = anchor & (LEFT | HCENTER | RIGHT);
        int v = anchor & (TOP | VCENTER | BASELINE | BOTTOM);
        return (h == LEFT || h == HCENTER || h == RIGHT)
                && (v == TOP || v == VCENTER || v == BASELINE || v == BOTTOM);
    }
}
