package javax.microedition.lcdui;

/**
 * An action that the user can choose.
 */
public class Command {
    private String label;

    public Command(String label, int commandType, int priority) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
