package com.siemens.mp.game;

import javax.microedition.lcdui.Image;

/**
 * An image for the game classes.
 */
public class ExtendedImage {
    private Image image;

    public ExtendedImage(Image image) {
        this.image = image;
    }

    /**
     * Returns the MIDP image behind this image.
     */
    public Image getImage() {
        return image;
    }
}
