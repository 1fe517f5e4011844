package com.siemens.mp.lcdui;

import com.siemens.mp.io.File;

import java.io.IOException;

/**
 * <code>Image</code> class for the com.siemens.mp.lcdui package.
 */

public class Image extends com.siemens.mp.ui.Image {
/**
 * Constructor.
 * @param ScaleToFullScreen Describes if the image should scale to the full screen size. The image ratio stays the
 * same.
 * @param filename Name of file containing the image.
 * @param ScaleToWidth Width to which the image should be scaled.\par
 * This is only relevant if the parameter ScaleToFullScreen is set to false else it is ignored.
 * @param ScaleToHeight Height to which the image should be scaled. This is only relevant if the
 * parameter ScaleToFullScreen is set to false else it is ignored.
 */
private Image(String filename, boolean ScaleToFullScreen, int ScaleToWidth, int ScaleToHeight) {
   
    createScaledImageFromFile(filename, ScaleToFullScreen, ScaleToWidth, ScaleToHeight);
} // constructor Image

/**
 * Write MIDP-Image as a MS Windows bitmap to filesystem.
 * @param iMage Image to be stored.
 * @param aFileName Name of the new file.
 * @exception IOException Filesystem error
 */
private static native void nativeWriteBmpToFile(javax.microedition.lcdui.Image iMage, String aFileName) throws IOException;

/**
 * Write MIDP-Image as a MS Windows bitmap to filesystem.
 * <b>Hint: A filename without a drive is taken as file in the local
 *         storage of the phone system.</b>
 * @param image Image to be stored.
 * @param filename Name of the new file.
 * @exception java.lang.NullPointerException If the image is null.
 * @exception java.lang.IllegalArgumentException If the file name is null, empty or not accessible.
 * @exception java.io.IOException Filesystem error, the operation is aborted.
 */
public static void writeBmpToFile(javax.microedition.lcdui.Image image, String filename) throws IOException {
	
    // Input check
    if (image == null) {
        throw new NullPointerException();
    }
    if(File.checkFileName(filename) == File.INSIDE_STORAGE_PATH) {
        filename = File.buildPath(filename);
    }
    
    if ((filename.charAt(0)=='\\') || (filename.charAt(0)=='/')) {
        filename = new StringBuffer().append(File.STORAGE_DRIVE).append(filename).toString();
    }
    
    nativeWriteBmpToFile(image, filename);  
} // writeBmpToFile

/**
 * Reads a bitmap from the file system createImageFromFile
 * DOESN'T take care about image format and color depth.
 * <b>Hint: A filename without a drive is taken as file in the local
 * storage of the phone system.</b>
 * @see com.siemens.mp.lcdui.Image
 * @param filename File name of the bitmap.
 * @param ScaleToFullScreen Describes if the image should scale to the full display.\par
 * The aspect ratio stays the same if scaled.
 * @exception java.io.IOException Data could not be decoded.
 * @exception java.lang.IllegalArgumentException If the filename is null, empty or not accessible.
 * @return Image object with content from the file system.
 */
public static javax.microedition.lcdui.Image createImageFromFile(String filename, boolean ScaleToFullScreen) 
        throws IOException
{
    return createImageFromFile0(filename, ScaleToFullScreen, 0, 0);
} // createImageFromFile

/**
 * Reads a bitmap from the file system createImageFromFile DOESN'T take care about image format and color depth.
 * <b>Hint: A filename without a drive is taken as file in the local
 * storage of the phone system.</b>
 * @see com.siemens.mp.lcdui.Image
 * @param filename File name of the bitmap.
 * @param ScaleToWidth Width to which the image should be scaled.
 * @param ScaleToHeight Height to which the image should be scaled.
 * @exception java.io.IOException Data could not be decoded.
 * @exception java.lang.IllegalArgumentException If the filename is null, empty or not accessible.
 * @return Image object with content from the file system.
 */
public static javax.microedition.lcdui.Image createImageFromFile(String filename, int ScaleToWidth, int ScaleToHeight)
        throws IOException
{
    return createImageFromFile0(filename, false, ScaleToWidth, ScaleToHeight);
} // createImageFromFile

/**
 * Reads a bitmap from the file system createImageFromFile
 * DOESN'T take care about image format and color depth.
 * <b>Hint: A filename without a drive is taken as file in the local
 * storage of the phone system.</b>
 * @see com.siemens.mp.lcdui.Image
 * @param filename File name of the bitmap.
 * @param ScaleToFullScreen Describes if the image should scale to the full screen (true).
 * @param ScaleToWidth Width to which the image should be scaled.
 * @param ScaleToHeight Height to which the image should be scaled.
 * @exception java.io.IOException Data could not be decoded.
 * @return Image object with content from the file system.

 */
private static javax.microedition.lcdui.Image createImageFromFile0(String filename, boolean ScaleToFullScreen, int ScaleToWidth, int ScaleToHeight)
        throws IOException
{
    if(File.checkFileName(filename) == File.INSIDE_STORAGE_PATH) {
        filename = File.buildPath(filename);
    }
    
    if ((filename.charAt(0)=='\\') || (filename.charAt(0)=='/')) {
        filename = new StringBuffer().append(File.STORAGE_DRIVE).append(filename).toString();
    }
    try {
        Image simg = new Image(filename, ScaleToFullScreen, ScaleToWidth, ScaleToHeight);
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(1, 1);
        setNativeImage(img, simg);
        return img;
    } catch (Exception e) {
        throw new IOException("Data could not be decoded.");
    }
} // createImageFromFile0

/**
 * Creates a scaled image from a file.
 *
 * @javadoc.inhibit
 */
private native void createScaledImageFromFile(String filename, boolean ScaleToFullScreen, int ScaleToWidth, int ScaleToHeight);

/**
 * Returns the color of a specific pixel.
 *
 * @param midp_image Image containing the pixel searched for.
 * @param x X position.
 * @param y Y positon.
 * @exception IllegalArgumentException If the index (x, y) is out of range.
 * @return Color of the pixel at (x, y).
 */
public native static int getPixelColor(javax.microedition.lcdui.Image midp_image,  int x, int y) throws IllegalArgumentException;

/**
 * Set the color of the referenced pixel.
 *
 * @param image Image to be maintained.
 * @param x X position.
 * @param y Y position.
 * @param pixel Color to be set.
 * @exception IllegalArgumentException If the index (x, y) is out of range.
 */
public native static void setPixelColor(javax.microedition.lcdui.Image image, int x, int y, int pixel) throws IllegalArgumentException;

} // class Image
