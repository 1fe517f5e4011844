package com.siemens.mp.media.control;

import com.siemens.mp.media.Control;

/**
 * Controls the volume of a Player.
 */
public interface VolumeControl extends Control {
    void setMute(boolean mute);

    boolean isMuted();

    int setLevel(int level);

    int getLevel();
}
