/*
 * Declares how a player's video is shown: display mode, location, size, visibility and full
 * screen, the source and display dimensions, and snapshots in a named image type.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

/**
 * Controls how video is shown.
 */
public interface VideoControl extends GUIControl {
    /**
     * A second display mode beside USE_GUI_PRIMITIVE, which is 0.
     */
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    int getDisplayX();

    int getDisplayY();

    void setVisible(boolean visible);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    int getSourceWidth();

    int getSourceHeight();

    int getDisplayWidth();

    int getDisplayHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
