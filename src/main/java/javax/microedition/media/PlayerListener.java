/*
 * Declares the callback through which a Player reports events, named by the string constants,
 * along with event data.
 */
package javax.microedition.media;

/**
 * Receives the events of a Player.
 */
public interface PlayerListener {
    String STARTED = "started";
    String STOPPED = "stopped";
    String STOPPED_AT_TIME = "stoppedAtTime";
    String END_OF_MEDIA = "endOfMedia";
    String VOLUME_CHANGED = "volumeChanged";
    String ERROR = "error";
    String CLOSED = "closed";

    void playerUpdate(Player player, String event, Object eventData);
}
