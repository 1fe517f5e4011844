/*
 * Event names that a Player passes to playerUpdate, with any detail in eventData. The names are
 * plain strings, so listeners compare them with equals.
 */
package com.siemens.mp.media;

/**
 * Receives the events of a Player.
 */
public interface PlayerListener {
    String STARTED = "started";
    String STOPPED = "stopped";
    String END_OF_MEDIA = "endOfMedia";
    String DURATION_UPDATED = "durationUpdated";
    String DEVICE_UNAVAILABLE = "deviceUnavailable";
    String VOLUME_CHANGED = "volumeChanged";
    String ERROR = "error";
    String CLOSED = "closed";

    void playerUpdate(Player player, String event, Object eventData);
}
