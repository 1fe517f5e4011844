package javax.microedition.lcdui;

/**
 * The display of a MIDlet. The platform makes one per MIDlet and changes its
 * screen through the event handler.
 */
public class Display {
    private Displayable current;

    public Display() {
    }

    public Displayable getCurrent() {
        return current;
    }

    public void setCurrent(Displayable next) {
        current = next;
    }
}
