/*
 * Declares seeking and skipping by frame and mapping between frame numbers and media times.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Positions a video Player at frames.
 */
public interface FramePositioningControl extends Control {
    int seek(int frameNumber);

    int skip(int framesToSkip);

    long mapFrameToTime(int frameNumber);

    int mapTimeToFrame(long mediaTime);
}
