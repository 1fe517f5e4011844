package com.siemens.mp.game;

import com.siemens.mp.misc.NativeMem;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
The GraphicObjectManager maintains all GraphicObjects of a game. It stores and manages a
list of all objects and draws the objects at the correct position.
*/
public class GraphicObjectManager extends NativeMem
{
  private native void createGOManager();
  private Object nativeObject;

  /**
  Creates an empty list for GraphicObjects.
  */
  public GraphicObjectManager()
  { 
  	createGOManager();
  }
  
  private Vector objects=new Vector();
  
  /**
  Adds a GraphicObject at the end of the list.
  */
  public void addObject(GraphicObject graphic_object)
  { 
  	addObject1(graphic_object);
  	objects.addElement(graphic_object);
  }
  private native void addObject1(GraphicObject graphic_object);
  
  /**
  Adds a GraphicObject at the specified position in the list.
  */
  public void insertObject(GraphicObject graphic_object, int position)
  {
  	insertObject1(graphic_object, position);
  	objects.addElement(graphic_object);
  }
  
  private native void insertObject1(GraphicObject graphic_object, int position);
  
  /**
  Returns the position of the GraphicObject in the list. If the GraphicObject is not in the list, -1 is returned.
  */
  public native int getObjectPosition(GraphicObject graphic_object);

  /**
  Returns the GraphicObject at position in the list. If there is no object in the list at given position,
  null is returned. 
  */
  public native GraphicObject getObjectAt(int position);

  /**
  Deletes a one GraphicObject from the list.
  */
  public void deleteObject(GraphicObject graphic_object)
  {
  	deleteGObject(graphic_object);
  	objects.removeElement(graphic_object);
  }
  private native void deleteGObject(GraphicObject graphic_object);
  
  /**
  Deletes a GraphicObject from the list with given position.
  */
  public void deleteObject(int position)
  {
  	GraphicObject go=getObjectAt(position);
  	deleteObject1(position);
  	objects.removeElement(go);
  }
  private native void deleteObject1(int position);
  
  /**
  Draws an Image onto the display at the position (x,y). A null image is ignored.
  @exception IllegalArgumentException the Image is not valid.
  */
  public void paint(Image image, int x_pos, int y_pos)
  throws java.lang.IllegalArgumentException
  {
  	if (image != null)
  	{
  		paintNative( com.siemens.mp.ui.Image.getNativeImage(image), x_pos,y_pos);
  	}
  }
  
  /**
  Draws an ExtendedImage onto the display at the top-left position (x,y). A null image is ignored.
  @exception IllegalArgumentException the ExtendedImage does not contain a valid image.
  */
  public void paint(ExtendedImage image, int x_pos, int y_pos)
  throws java.lang.IllegalArgumentException
  {
  	if (image != null)
  	{
		paintNative( com.siemens.mp.ui.Image.getNativeImage(image.getImage()), x_pos,y_pos);
 	}
  }
  
  /**
  Draws the native image and the managed objects at the given position.
  @exception IllegalArgumentException the image is not valid.
  */
  private native void paintNative(  com.siemens.mp.ui.Image image, int x_pos, int y_pos)
    		throws java.lang.IllegalArgumentException;
  
	/**
	Utility method that packs a per-pixel texture into a pixelbuffer with one bit per pixel.
	@param width
		The width of the texture bitmap
	@param height
		The Height of the bitmap
	@param bitArray
		The per-pixel texture. Every byte stands for one pixel.
		A set bit (!= 0) means that the pixel becomes a pixel in the destination image,
		an unset bit means that the pixel remains untouched.
	@return
		A pixelbuffer with eight pixels per byte
	*/
	public static byte[]  createTextureBits(int width, int height, byte[] bitArray)
	{
		byte[] result;
		byte dataOrig;
		
		result = new byte[(width>>3)*height];
		
		for(int i=0;i<height;i++)
		{
			for (int j=0;j<width;j+=8 )
			{
				dataOrig = 0;
			  for (int k=0; k<8; k++)
		    {
				dataOrig = (byte)(dataOrig<<1);
			    dataOrig = (byte)( (dataOrig) | (bitArray[j+k+(i*width)] != 0 ? 1 : 0));
		    }
		    
	     result[(i*(width>>3))+(j>>3)] = dataOrig;
		  }
		}
		return result;
	}
}
