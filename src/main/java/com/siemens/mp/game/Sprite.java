package com.siemens.mp.game;

import javax.microedition.lcdui.Image;

/**
 The Sprite class draws a picture onto the screen. The image is read only.
 To deem collsion between sprites, a collision rectangle is defined.
 You can use any collision rectangle within the bounds of the sprite.
 */
public class Sprite extends GraphicObject
{
  private Image pixels = null;
  private Image mask = null;
  private byte[] pixelsb = null;
  private byte[] maskb = null;

  /**
   Creates a sprite.
   @param image
   The image file. The image's height must be divisible by the number of views as given by frames. The image's width must be divisible by 8.
   @param mask
   The mask for the image. It is a logical AND of the image, e.g. use an image with all bits set and a mask with all bits set to not set to disable the image.
   @param frames
   The number of views of the image. The views are arranged vertically above and under one another.
   @throws IllegalArgumentException
   The image is null, its width is not divisible by 8, its height is not divisible by the number of views,
   the number of views is < 1 or image and mask differ in size.
   */
  public Sprite(Image image, Image mask, int frames)
      throws java.lang.IllegalArgumentException {
    if (image == null || image.getWidth() % 8 != 0)
      throw new java.
          lang.IllegalArgumentException(
          "Sprite: width is not divisible by 8");

    if (frames < 1)
      throw new java.lang.IllegalArgumentException(
          "Sprite: the number of frames must be at least 1");

    if (image.getHeight() % frames != 0)
      throw new java.lang.IllegalArgumentException(
          "Sprite: height is not divisible by the number of frames");

    pixels = image;
    this.mask = mask;

    if (mask != null) {
      if (image.getWidth() != mask.getWidth() ||
          image.getHeight() != mask.getHeight())
        throw new java.
            lang.IllegalArgumentException(
            "Sprite: image and mask do not have the same size.");

      createSprite(com.siemens.mp.ui.Image.getNativeImage(
          pixels), com.siemens.mp.ui.Image.getNativeImage(mask),
          frames);
    }
    else {
      createSprite(com.siemens.mp.ui.Image.getNativeImage(
          pixels), null, frames);
    }
  }

  /**
   Creates a sprite.
   @param ex_image
   The image file. The image's height must be divisible by the number of views as given by frames. The image's width must be divisible by 8.
   @param ex_mask
   The mask for the image. It is a logical AND of the image, e.g. use an image with all bits set and a mask with all bits set to not set to disable the image.
   @param frames
   The number of views of the image. The views are arranged vertically above and under one another.
   @throws IllegalArgumentException
   The image is null, its width is not divisible by 8, its height is not divisible by the number of views,
   the number of views is < 1 or image and mask differ in size.
   */
  public Sprite(ExtendedImage ex_image,
      ExtendedImage ex_mask, int frames)
      throws java.lang.IllegalArgumentException {
    if (ex_image == null || ex_image.getImage().getWidth() % 8 != 0)
      throw new java.
          lang.IllegalArgumentException(
          "Sprite: width is not divisible by 8");
    if (frames < 1)
      throw new java.lang.IllegalArgumentException(
          "Sprite: the number of frames must be at least 1");
    if (ex_image.getImage().getHeight() % frames != 0)
      throw new java.lang.IllegalArgumentException(
          "Sprite: height is not divisible by the number of frames");
    pixels = ex_image.getImage();
    if (ex_mask != null) {
      if (ex_image.getImage().getWidth() !=
          ex_mask.getImage().getWidth() ||
          ex_image.getImage().getHeight() !=
          ex_mask.getImage().getHeight())
        throw new java.
            lang.IllegalArgumentException(
            "Sprite: image and mask do not have the same size.");
      mask = ex_mask.getImage();
      createSprite(com.siemens.mp.ui.Image.getNativeImage(
          ex_image.getImage()),
                   com.siemens.mp.ui.Image.getNativeImage(
          ex_mask.getImage()), frames);
    }
    else {
      createSprite(com.siemens.mp.ui.Image.getNativeImage(
          ex_image.getImage()), null, frames);
    }
  }

  /**
   Creates a sprite from a pixelbuffer.
   @param pixels
   The image as pixelbuffer.
   @param pixels_offset
   The offset in the pixelbuffer.
   @param width
   The image's width is specified by width.
   @param height
   The image's height is specified by height (might be different from width).
   @param mask
   The mask for the image. It is a logical AND of the image, e.g. use an image with all bits set and a mask with all bits set to not set to disable the image.
   @param mask_offset
   The offset in the mask buffer.
   @param frames
   The number of views of the image. The views are arranged vertically above and under one another.
   @throws IllegalArgumentException
   The pixelbuffer is null, the width is not divisible by 8, a buffer has the wrong size
   or the number of views is < 1.
   */
  public Sprite(byte pixels[], int pixels_offset, int width,
                int height, byte mask[], int mask_offset,
                int frames)
      throws java.lang.IllegalArgumentException {
    if (pixels == null || width % 8 != 0)
      throw new java.
          lang.IllegalArgumentException(
          "Sprite: width is not divisible by 8");

    if (width / 8 * height * frames != pixels.length)
      throw new java.lang.IllegalArgumentException(
          "Sprite: wrong size of pixel array");

    if ( (mask != null) && (width / 8 * height * frames != mask.length)) {
      throw new java.lang.IllegalArgumentException(
          "Sprite: wrong size of mask array");
    }
    if (frames < 1)
      throw new java.lang.IllegalArgumentException(
          "Sprite: the number of frames must be at least 1");

    pixelsb = pixels;
    maskb = mask;
    createSpriteArray(pixels, pixels_offset, width, height,
                      mask, mask_offset, frames);
  }

  private native void createSprite(com.siemens.mp.ui.Image pixels,
                                   com.siemens.mp.ui.Image mask,
                                   int frames)
      throws java.lang.IllegalArgumentException;

  private native void createSpriteArray(byte pixels[],
                                        int pixels_offset,
                                        int width, int height,
                                        byte mask[],
                                        int mask_offset,
                                        int frames);

  /**
   Sets the top left position of the sprite.
   */
  public native void setPosition(int x, int y);

  /**
   Returns the left position of the sprite.
   */
  public native int getXPosition();

  /**
   Returns the top position of the sprite.
   */
  public native int getYPosition();

  /**
   Sets the collision rect starting relative to the top left position of the
   sprite.
   */
  public native void setCollisionRectangle(int rel_x, int rel_y,
                                           int width, int height);

  /**
   Checks whether the collision rectangles of two sprites collide.
   */
  public native boolean isCollidingWith(Sprite sprite);

  /**
   Checks whether the collision rectangle of a sprite  collides at position  (x,y).
   */
  public native boolean isCollidingWithPos(int x, int y);

  /**
   Sets the current frame (0..n-1) of the sprite.
   */
  public native void setFrame(int frames);

  /**
   Returns the current frame of the sprite.
   */
  public native int getFrame();
}
