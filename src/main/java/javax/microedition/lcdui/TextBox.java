package javax.microedition.lcdui;

/**
 * A screen for editing text.
 */
public class TextBox extends Displayable {
    public TextBox(String title, String text, int maxSize, int constraints) {
    }
}
