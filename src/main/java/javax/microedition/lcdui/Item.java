package javax.microedition.lcdui;

/**
 * Something that a Form can hold.
 */
public abstract class Item {
    Item(String label) {
    }
}
