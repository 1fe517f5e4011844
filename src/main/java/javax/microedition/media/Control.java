package javax.microedition.media;

/**
 * A control of a Player.
 */
public interface Control {
}
