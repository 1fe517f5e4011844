package javax.microedition.media;

/**
 * Gives the controls of an object.
 */
public interface Controllable {
    Control[] getControls();

    Control getControl(String controlType);
}
