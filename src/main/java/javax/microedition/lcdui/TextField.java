package javax.microedition.lcdui;

/**
 * An editable text in a Form.
 */
public class TextField extends Item {
    public TextField(String label, String text, int maxSize, int constraints) {
        super(label);
    }
}
