package javax.microedition.lcdui;

import java.util.Vector;

/**
 * A screen that holds items.
 */
public class Form extends Displayable {
    private Vector items = new Vector();

    public Form(String title) {
    }

    /**
     * Adds the item at the end.
     * @return its index
     */
    public int append(Item item) {
        if (item == null) {
            throw new NullPointerException();
        }
        items.addElement(item);
        return items.size() - 1;
    }

    public Item get(int itemNum) {
        return (Item) items.elementAt(itemNum);
    }

    public int size() {
        return items.size();
    }
}
