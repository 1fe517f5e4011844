package javax.microedition.lcdui;

/**
 * An image: its size and ARGB pixels, which the device's natives read and
 * write, and the surface the UI back end keeps for it.
 */
public class Image {
    private static int nextId = 1;

    private int width;
    private int height;
    private int[] pixels;
    private ImageImpl impl;

    private Image(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        synchronized (Image.class) {
            impl = new ImageImpl(nextId++);
        }
    }

    /**
     * Creates a mutable image, white.
     */
    public static Image createImage(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width and height must be positive");
        }
        return new Image(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns a Graphics that draws on this image.
     */
    public Graphics getGraphics() {
        return new Graphics(impl.getID(), 0, 0, width, height);
    }

    ImageImpl getImpl() {
        return impl;
    }
}
