package com.siemens.mp.media;

/**
 * A control of a Player.
 */
public interface Control {
}
