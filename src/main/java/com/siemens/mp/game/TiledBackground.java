package com.siemens.mp.game;

import javax.microedition.lcdui.Image;

/**
 TiledBackground draws a background created with tiles onto the screen.
 The background is read only.
 */

public class TiledBackground extends GraphicObject {
  private Image tilePixels = null;
  private Image tileMask = null;
  private byte[] map = null;
  private byte[] btilePixels = null;
  private byte[] btileMask = null;

  /**
   Creates the background using tiles. Every tile in the map must be a valid
   index of the tiles bitmap; indices up to the number of tiles plus 3 are accepted.
   @throws java.lang.IllegalArgumentException
   An argument is null, the width of the tile image is not 8 or the map uses a wrong tile number.
   */
  public TiledBackground(Image tilemap,
                         Image tilemask,
                         byte[] map,
                         int width_of_med_pic,
                         int height_of_med_pic)
      throws java.lang.IllegalArgumentException {
    if (tilemap == null || map == null)
      throw new java.lang.IllegalArgumentException(
          "null argument");
    if (tilemap.getWidth() != 8)
      throw new java.lang.IllegalArgumentException(
          "Width is not 8");
    if (!(tilemask == null || tilemask.getWidth() == 8))
      throw new java.lang.IllegalArgumentException("Width is not 8");
    if (!checkTileNumbers(map, tilemap.getHeight() / 8)) {
      throw new java.lang.IllegalArgumentException(
          "Wrong tile number in map used!");
    }
    this.tilePixels = tilemap;
    this.tileMask = tilemask;
    this.map = map;

    if (tilemask == null) {
      createTiledBackground(com.siemens.mp.ui.Image.getNativeImage(
          tilemap),
                            null,
                            map, width_of_med_pic,
                            height_of_med_pic);
    }
    else {
      createTiledBackground(com.siemens.mp.ui.Image.getNativeImage(
          tilemap),
                            com.siemens.mp.ui.Image.getNativeImage(
          tilemask),
                            map, width_of_med_pic,
                            height_of_med_pic);
    }
  }

  /**
   Creates the background using tiles. Every tile in the map must be a valid
   index of the tiles bitmap; indices up to the number of tiles plus 3 are accepted.
   @throws java.lang.IllegalArgumentException
   An argument is null, the width of the tile image is not 8 or the map uses a wrong tile number.
   */
  public TiledBackground(ExtendedImage ex_tilemap,
                         ExtendedImage ex_tilemask,
                         byte map[], int width_of_med_pic,
                         int height_of_med_pic)
      throws java.lang.IllegalArgumentException {
    if (ex_tilemap == null || map == null)
      throw new java.lang.IllegalArgumentException(
          "null argument");
    if (ex_tilemap.getImage().getWidth() != 8)
      throw new java.lang.IllegalArgumentException(
          "Width is not 8");
    if (!checkTileNumbers(map, ex_tilemap.getImage().getHeight() / 8)) {
      throw new java.lang.IllegalArgumentException(
          "Wrong tile number in map used!");
    }
    this.tilePixels = ex_tilemap.getImage();
    this.map = map;

    if (ex_tilemask == null) {
      createTiledBackground(com.siemens.mp.ui.Image.getNativeImage(
          ex_tilemap.getImage()),
                            null,
                            map, width_of_med_pic,
                            height_of_med_pic);
    }
    else {
      if (ex_tilemask.getImage().getWidth() != 8)
        throw new java.lang.IllegalArgumentException(
            "Width is not 8");

      this.tileMask = ex_tilemask.getImage();

      createTiledBackground(com.siemens.mp.ui.Image.getNativeImage(
          ex_tilemap.getImage()),
                            com.siemens.mp.ui.Image.getNativeImage(
           ex_tilemask.getImage()),
                            map, width_of_med_pic,
                            height_of_med_pic);
    }
  }

  /**
   Creates the background using tiles. Every tile in the map must be a valid
   index of the tiles bitmap; indices up to the number of tiles plus 3 are accepted.
   @throws java.lang.IllegalArgumentException
   An argument is null, a tile buffer length is not divisible by 8 or the map uses a wrong tile number.
   */
  public TiledBackground(byte tilemap[],
                         byte tilemask[],
                         byte[] map, int width_of_med_pic,
                         int height_of_med_pic)
      throws java.lang.IllegalArgumentException {
    if (tilemap == null || map == null) {
      throw new java.lang.IllegalArgumentException(
          "null argument");
    }
    if ( (tilemap.length % 8) != 0) {
      throw new java.lang.IllegalArgumentException(
          "Width is not 8");
    }

    if (!(tilemask == null || (tilemask.length % 8) == 0)) {
      throw new java.lang.IllegalArgumentException("Width is not 8");
    }

    if (!checkTileNumbers(map, tilemap.length / 8)) {
      throw new java.lang.IllegalArgumentException(
          "Wrong tile number in map used!");
    }

    btilePixels = tilemap;
    btileMask = tilemask;
    this.map = map;
    createTiledBackgroundArray(tilemap,
                               width_of_med_pic,
                               height_of_med_pic, tilemask,
                               map);
  }

  private boolean checkTileNumbers(byte[] map, int tileCount) {
    boolean check = true;
    int totalCount = tileCount + 3;

    for (int i = 0; i < map.length; i++) {
      if ((map[i] & 0xFF) > totalCount) {
        check = false;
        break;
      }
    }
    return check;
  }

  private native void createTiledBackground(com.siemens.mp.ui.Image
                                            tilepixels,
                                            com.siemens.mp.ui.Image
                                            tilemask,
                                            byte[] map,
                                            int width_of_med_pic,
                                            int height_of_med_pic)
      throws java.lang.IllegalArgumentException;

  private native void createTiledBackgroundArray(
      byte[] tilepixels,
      int width_of_med_pic,
      int height_of_med_pic,
      byte[] tilemask, byte[] map);

  /**
   Sets the top left position of this TiledBackground.
   */
  public native void setPositionInMap(int x, int y);
}
