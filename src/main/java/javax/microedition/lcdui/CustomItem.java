package javax.microedition.lcdui;

/**
 * An item that the application paints itself.
 */
public abstract class CustomItem extends Item {
    protected CustomItem(String label) {
        super(label);
    }

    protected abstract int getMinContentWidth();

    protected abstract int getMinContentHeight();

    protected abstract int getPrefContentWidth(int height);

    protected abstract int getPrefContentHeight(int width);

    protected abstract void paint(Graphics g, int w, int h);

    /**
     * Paints the item at once, clipped to its content.
     */
    protected final void repaint() {
        int w = Math.max(getMinContentWidth(), getPrefContentWidth(-1));
        int h = Math.max(getMinContentHeight(), getPrefContentHeight(-1));
        paint(new Graphics(0, 0, 0, w, h), w, h);
    }

    /**
     * Called when the item is no longer shown. Does nothing unless a subclass
     * overrides it.
     */
    protected void hideNotify() {
    }
}
