package javax.microedition.lcdui;

/**
 * Something that a Display can show.
 */
public abstract class Displayable {
    Displayable() {
    }
}
