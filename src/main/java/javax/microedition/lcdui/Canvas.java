package javax.microedition.lcdui;

/**
 * A screen that the application paints itself.
 */
public abstract class Canvas extends Displayable {
    protected Canvas() {
    }

    protected abstract void paint(Graphics g);
}
