package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Controls the volume of a Player.
 */
public interface VolumeControl extends Control {
    void setMute(boolean mute);

    boolean isMuted();

    int setLevel(int level);

    int getLevel();
}
