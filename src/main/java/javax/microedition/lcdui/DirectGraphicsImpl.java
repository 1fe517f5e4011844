/*
 * Forwards Nokia DirectGraphics drawing and pixel-reading calls for one Graphics object over a
 * pooled mirror connection. Each public call first shifts the given coordinates by the Graphics
 * translation plus its getX/getY position. It then validates manipulation, format and array bounds
 * with the private checkers. Next it reserves a pooled connection, writes a target name followed
 * by the Graphics ID, its clip and the arguments, flushes, and releases the connection in a
 * finally block. The getPixels variants also read a reply into the caller's array, and
 * setSupportedFormats must run before any pixel call can pass checkFormat, since the list starts
 * empty.
 */
package javax.microedition.lcdui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

/**
 * Wraps one Graphics instance; every call reads that instance's translation, position, clip and ID
 * at call time, so changes made to it between calls take effect on the next call.
 */
public class DirectGraphicsImpl implements DirectGraphics 
{
	/**
	 * Target prefix written at the start of every request, combined by mirrorTargetToBytes with a
	 * method name such as drawImage or getPixels1.
	 */
	private static String DG_PATH = "com.nokia.phone.sdk.concept.mirrors.mid.ui.DirectGraphics";

	/**
	 * Formats accepted by checkFormat; empty until setSupportedFormats runs, so until then every
	 * drawPixels and getPixels call throws IllegalArgumentException.
	 */
	private int[] supportedPixFormats = new int[] { };
	
	/**
	 * Set only by the constructor and dereferenced by every public method except
	 * getNativePixelFormat, so it must not be null.
	 */
	Graphics g = null;


	DirectGraphicsImpl(Graphics graph) 
	{
		g = graph;
	}
	
	/**
	 * Keeps the caller's array itself, not a copy, so later edits to that array change which
	 * formats checkFormat accepts; passing null makes checkFormat throw NullPointerException.
	 */
	protected void setSupportedFormats(int[] sFormats)
	{
		supportedPixFormats = sFormats;
	}	
	
	/**
	 * Passes the full 32-bit value, alpha byte included, to the underlying implementation;
	 * getAlphaComponent reads the top byte of what its getColor returns.
	 */
	public void setARGBColor(int argbColor) 
	{
		g.getImpl().setColor(argbColor);
		return;		
	}
	
	/**
	 * The image travels as its implementation ID rather than as pixel data. Validation runs null
	 * image, then manipulation, then anchor, so a call with several bad arguments reports the
	 * first of these.
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
        if( img==null )
            throw new NullPointerException();
		
		// Adjust the received coordinates 
		x += g.getTranslateX() + g.getX();
		y += g.getTranslateY() + g.getY();			
		// Only the manipulation value is checked here; the adjusted x and y are sent whatever
		// their sign.
		checkManipulation( manipulation );
		
        if( !g.checkAnchor(anchor,Graphics.BASELINE) )
        {
            throw new IllegalArgumentException( "Invalid anchor." );
        }
        
		// The connection is reserved before the try, and the finally releases it whether the
		// writes succeed or fail.
		MirrorConnection conn = MEMirrorConnectionPool.getInstance().getConnection( 1 );
		conn.reserve();
        try
        {
        	MirrorOutputStream out = conn.getMirrorOutput();

        	// The order of the writes that follow is the request layout: target, Graphics ID,
        	// clip, image ID, x, y, anchor, manipulation; reordering them changes what the
        	// receiving side reads.
        	out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "drawImage", true ) );

//		Get the client side wrapper's Id 
        	out.writeInt(g.getImpl().getID());	
        	// The clip is read at call time and sent with every request, so it does not need to be
        	// sent separately when it changes.
        	out.writeShortArray(g.getImpl().getClip());
        	out.writeInt(img.getImpl().getID());
        	out.writeInt(x);
        	out.writeInt(y);
        	out.writeInt(anchor);
        	out.writeInt(manipulation);
        
        	out.flush();
        }
        catch(Exception ex)
        {
        	// Failures while sending are printed here and not rethrown, so the caller sees no
        	// exception for them.
        	ex.printStackTrace();
        }
       
        finally
        {	
//          Release connection
        	conn.release();
        }
	}
	
	/**
	 * Sends the three translated corners and the colour with the same layout as fillTriangle,
	 * differing only in the target name. No argument checks happen, so any coordinates are sent.
	 */
	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, 
			  int y3, int argbColor) 
	{
		// Adjust the received coordinates 
		x1 += g.getTranslateX() + g.getX();
		y1 += g.getTranslateY() + g.getY();
		x2 += g.getTranslateX() + g.getX();
		y2 += g.getTranslateY() + g.getY();
		x3 += g.getTranslateX() + g.getX();
		y3 += g.getTranslateY() + g.getY();

		MirrorConnection conn = MEMirrorConnectionPool.getInstance().getConnection( 1 );
		conn.reserve();
        try
        {
        	MirrorOutputStream out = conn.getMirrorOutput();

        	// Draw calls pass true as the last argument to mirrorTargetToBytes and read no reply
        	// afterwards, while the getPixels calls pass false and then read a reply.
        	out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "drawTriangle", true ) );

//		Get the client side wrapper's Id 
        	out.writeInt(g.getImpl().getID());	
        	out.writeShortArray(g.getImpl().getClip());
        	out.writeInt(x1);
        	out.writeInt(y1);
        	out.writeInt(x2);
        	out.writeInt(y2);
        	out.writeInt(x3);
        	out.writeInt(y3);
        	out.writeInt(argbColor);
        
        	out.flush();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
       
        finally
        {	
//          Release connection
        	conn.release();
        }
	}
	
	/**
	 * Same steps and layout as drawTriangle except for the target name fillTriangle.
	 */
	public void fillTriangle(int x1, int y1, int x2, int y2, 
			  int x3, int y3, int argbColor) 
	{
		// Adjust the received coordinates to the relative position;
		x1 += g.getTranslateX() + g.getX();
		y1 += g.getTranslateY() + g.getY();
		x2 += g.getTranslateX() + g.getX();
		y2 += g.getTranslateY() + g.getY();
		x3 += g.getTranslateX() + g.getX();
		y3 += g.getTranslateY() + g.getY();

		MirrorConnection conn = MEMirrorConnectionPool.getInstance().getConnection( 1 );
		conn.reserve();
        try
        {
        	MirrorOutputStream out = conn.getMirrorOutput();

        	out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "fillTriangle", true ) );

//		Get the client side wrapper's Id 
        	out.writeInt(g.getImpl().getID());	
        	out.writeShortArray(g.getImpl().getClip());
        	out.writeInt(x1);
        	out.writeInt(y1);
        	out.writeInt(x2);
        	out.writeInt(y2);
        	out.writeInt(x3);
        	out.writeInt(y3);
        	out.writeInt(argbColor);
        
        	out.flush();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
       
        finally
        {	
//          Release connection
        	conn.release();
        }
	}
	
	/**
	 * Copies nPoints entries from the given offsets so the caller's arrays stay unchanged. A
	 * negative nPoints throws NegativeArraySizeException at allocation, and System.arraycopy
	 * throws if either range runs past its array. Example: translate 5 and getX 10 turn an x point
	 * of 3 into 18.
	 */
	public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, 
			                int yOffset, int nPoints, int argbColor)
	{
//		Adjust coordinates (1st copy the received arrays to avoid 
//		modifying the data structures received as parameters)
		int[] newXPoints = new int[nPoints];
		int[] newYPoints = new int[nPoints];
		System.arraycopy(xPoints, xOffset, newXPoints, 0, nPoints);
		System.arraycopy(yPoints, yOffset, newYPoints, 0, nPoints);
		
		// Both loops cover exactly nPoints entries, since the copies were sized to nPoints.
		for(int i=0; i<newXPoints.length; i++)
			newXPoints[i] += g.getTranslateX() + g.getX();

		for(int i=0; i<newYPoints.length; i++)
			newYPoints[i] += g.getTranslateY() + g.getY();		
		
		MirrorConnection conn = MEMirrorConnectionPool.getInstance().getConnection( 1 );
		conn.reserve();
        try
        {
        	MirrorOutputStream out = conn.getMirrorOutput();

        	out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "drawPolygon", true ) );

//		Get the client side wrapper's Id 
        	out.writeInt(g.getImpl().getID());	
        	out.writeShortArray(g.getImpl().getClip());
        	// The arrays are sent already translated, followed by nPoints even though it equals
        	// each array's length.
        	out.writeIntArray(newXPoints);
        	out.writeIntArray(newYPoints);
        	out.writeInt(nPoints);
        	out.writeInt(argbColor);
        
        	out.flush();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
       
        finally
        {	
//          Release connection
        	conn.release();
        }
	}
	
	/**
	 * Same copying, translation and request layout as drawPolygon; only the target name
	 * fillPolygon differs.
	 */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, 
			                int yOffset, int nPoints, int argbColor)
	{
//		Adjust coordinates (1st copy the received arrays to avoid 
//		modifying the data structures received as parameters)
		int[] newXPoints = new int[nPoints];
		int[] newYPoints = new int[nPoints];
		System.arraycopy(xPoints, xOffset, newXPoints, 0, nPoints);
		System.arraycopy(yPoints, yOffset, newYPoints, 0, nPoints);
		
		for(int i=0; i<newXPoints.length; i++)
			newXPoints[i] += g.getTranslateX() + g.getX();

		for(int i=0; i<newYPoints.length; i++)
			newYPoints[i] += g.getTranslateY() + g.getY();				
		
		MirrorConnection conn = MEMirrorConnectionPool.getInstance().getConnection( 1 );
		conn.reserve();
        try
        {
        	MirrorOutputStream out = conn.getMirrorOutput();

        	out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "fillPolygon", true ) );

//		Get the client side wrapper's Id 
        	out.writeInt(g.getImpl().getID());	
        	out.writeShortArray(g.getImpl().getClip());
        	out.writeIntArray(newXPoints);
        	out.writeIntArray(newYPoints);
        	out.writeInt(nPoints);
        	out.writeInt(argbColor);
        
        	out.flush();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
       
        finally
        {	
//          Release connection
        	conn.release();
        }
	}
	
	/**
	 * Validation runs before the zero-size exit, so an unsupported format or bad bounds still
	 * throws even when nothing would be drawn. The whole pixels array is sent with offset and
	 * scanlength, not just the width by height region.
	 */
	public void drawPixels(int[] pixels, boolean transparency, int offset, 
			int scanlength, int x, int y, int width, int height, int manipulation, 
			int format)
	{
//		Adjust coordinates
		x += g.getTranslateX() + g.getX();
		y += g.getTranslateY() + g.getY();	
		checkManipulation( manipulation );
		// x and y reach the checker only for its error message; the bounds test uses offset,
		// scanlength, width and height.
		checkParameters(pixels, offset, scanlength, x, y, width, height, format);
  
		// If width or height equal zero, exit
		if (width == 0 || height == 0)
		{
			return;
		}
		
		MirrorConnection conn = MEMirrorConnectionPool.getInstance().getConnection( 1 );
		conn.reserve();
        try
        {
        	MirrorOutputStream out = conn.getMirrorOutput();

        	// The three drawPixels overloads are told apart by the numbered target names
        	// drawPixels1, drawPixels2 and drawPixels3.
        	out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "drawPixels1", true ) );

//		Get the client side wrapper's Id 
        	out.writeInt(g.getImpl().getID());	
        	out.writeShortArray(g.getImpl().getClip());
        	out.writeIntArray(pixels);
        	out.writeBoolean(transparency);
        	out.writeInt(offset);
        	out.writeInt(scanlength);
        	out.writeInt(x);
        	out.writeInt(y);
        	out.writeInt(width);
        	out.writeInt(height);
        	out.writeInt(manipulation);
        	out.writeInt(format);
        
        	out.flush();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
       
        finally
        {	
//          Release connection
        	conn.release();
        }		
	}

	/**
	 * Byte pixels pack several pixels per byte for the 1, 2 and 4 bit grey formats;
	 * checkParameters sizes both the pixel and the mask arrays from that packing.
	 */
	public void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, 
			int scanlength, int x, int y, int width, int height, 
			int manipulation, int format)
	{
		// Adjust the received coordinates
		x += g.getTranslateX() + g.getX();
		y += g.getTranslateY() + g.getY();	
		checkManipulation( manipulation );
		checkParameters(pixels, transparencyMask, offset, scanlength, x, y, width, 
				        height, format);

		// If width or height are 0, then exit
		if (width == 0 || height == 0) 
		{		
			return;
		}

		// A missing mask becomes an empty array only after validation, so the request always
		// carries a mask field, empty when none was given.
		if( transparencyMask == null )
			transparencyMask = new byte[0];
		
		MirrorConnection conn = MEMirrorConnectionPool.getInstance().getConnection( 1 );
		conn.reserve();
        try
        {
        	MirrorOutputStream out = conn.getMirrorOutput();

        	out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "drawPixels2", true ) );

//		Get the client side wrapper's Id 
        	out.writeInt(g.getImpl().getID());	
        	out.writeShortArray(g.getImpl().getClip());
        	out.writeByteArray(pixels);
        	out.writeByteArray(transparencyMask);
        	out.writeInt(offset);
        	out.writeInt(scanlength);
        	out.writeInt(x);
        	out.writeInt(y);
        	out.writeInt(width);
        	out.writeInt(height);
        	out.writeInt(manipulation);
        	out.writeInt(format);
        
        	out.flush();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
       
        finally
        {	
//          Release connection
        	conn.release();
        }		
		
	}

	/**
	 * Same flow as the int overload, with short pixels, a transparency flag and the target
	 * drawPixels3.
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, 
			int scanlength, int x, int y, int width, int height, int manipulation, 
			int format)
	{
		// Adjust the received coordinates
		x += g.getTranslateX() + g.getX();
		y += g.getTranslateY() + g.getY();
		checkManipulation( manipulation );
		checkParameters(pixels, offset, scanlength, x, y, width, height, format);

		// If width or height are 0, then exit
		if (width == 0 || height == 0) 
		{		
			return;
		}
				
		MirrorConnection conn = MEMirrorConnectionPool.getInstance().getConnection( 1 );
		conn.reserve();
        try
        {
        	MirrorOutputStream out = conn.getMirrorOutput();

        	out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "drawPixels3", true ) );

//		Get the client side wrapper's Id 
        	out.writeInt(g.getImpl().getID());	
        	out.writeShortArray(g.getImpl().getClip());
        	out.writeShortArray(pixels);
        	out.writeBoolean(transparency);
        	out.writeInt(offset);
        	out.writeInt(scanlength);
        	out.writeInt(x);
        	out.writeInt(y);
        	out.writeInt(width);
        	out.writeInt(height);
        	out.writeInt(manipulation);
        	out.writeInt(format);
        
        	out.flush();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
       
        finally
        {	
//          Release connection
        	conn.release();
        }
	}

	/**
	 * Unlike the draw calls, a negative x or y after translation is rejected here. The caller's
	 * array is both sent in the request and then overwritten by the reply.
	 */
	public void getPixels(int[] pixels, int offset, int scanlength, int x,
			int y, int width, int height, int format)
	{
		
		// Adjust the received coordinates
		x += g.getTranslateX() + g.getX();
		y += g.getTranslateY() + g.getY();
		checkParameters(pixels, offset, scanlength, x, y, width, height, format);
				
		// x and y must not be negative
		if( x<0 || y<0 ) 
		{
			throw new IllegalArgumentException();			
		}
		
		// If width or height are 0, then exit
		if (width == 0 || height == 0) 
		{	
			return;
		}		
		
		MirrorConnection conn = MEMirrorConnectionPool.getInstance().getConnection( 1 );
		conn.reserve();
        try
        {
        	MirrorOutputStream out = conn.getMirrorOutput();
        	MirrorInputStream in = conn.getMirrorInput();

        	out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "getPixels1", false ) );

//		Get the client side wrapper's Id 
        	out.writeInt(g.getImpl().getID());	
        	out.writeShortArray(g.getImpl().getClip());
        	out.writeIntArray(pixels);
        	out.writeInt(offset);
        	out.writeInt(scanlength);
        	out.writeInt(x);
        	out.writeInt(y);
        	out.writeInt(width);
        	out.writeInt(height);
        	out.writeInt(format);
        	
        	out.flush();
//          Read response header from pipe.
     		in.readResponseHeader();
//          Read length of response.
     		int len = in.readInt();
            // Read the returned pixel data into the caller's array.
     		in.readTo(pixels, 0, len);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
       
        finally
        {	
//          Release connection
        	conn.release();
        }
	}

	/**
	 * Makes two exchanges on the one reserved connection when a mask is given: first the pixels
	 * request and its reply, then a separate getTransparencyMask request whose reply fills the
	 * mask.
	 */
	public void getPixels(byte[] pixels, byte[] transparencyMask, int offset,
			int scanlength, int x, int y, int width, int height, int format)
	{
		// trmask is the variable that may be replaced by an empty array for sending, while
		// transparencyMask keeps the caller's original reference so the later null test still
		// knows whether a mask was asked for.
		byte[] trmask = transparencyMask;
		
		// Adjust the received coordinates
		x += g.getTranslateX() + g.getX();
		y += g.getTranslateY() + g.getY();	
		checkParameters(pixels, transparencyMask, offset, scanlength, x, y, width,
						height, format);

		// If width or height are 0, then exit
		if (width == 0 || height == 0) 
		{
			return;
		}			
				
		MirrorConnection conn = MEMirrorConnectionPool.getInstance().getConnection( 1 );
		conn.reserve();
        try
        {
        	MirrorOutputStream out = conn.getMirrorOutput();
        	MirrorInputStream in = conn.getMirrorInput();

        	out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "getPixels2", false ) );

//		Get the client side wrapper's Id 
        	out.writeInt(g.getImpl().getID());	
        	out.writeShortArray(g.getImpl().getClip());
        	out.writeByteArray(pixels);
        	
        	if( trmask == null )
        		trmask = new byte[0];
        	out.writeByteArray(trmask);
        	out.writeInt(offset);
        	out.writeInt(scanlength);
        	out.writeInt(x);
        	out.writeInt(y);
        	out.writeInt(width);
        	out.writeInt(height);
        	out.writeInt(format);
        	
        	out.flush();
//          Read response header from pipe.
     		in.readResponseHeader();
//          Read length of response.
     		int len = in.readInt();
            // Read the returned pixel data into the caller's array.
     		in.readTo(pixels, 0, len);
     		
 // 			If received transparencyMask is not null, get the values from the server 
    		if(transparencyMask != null)
    		{
    			// Written only after the first reply has been read in full, and carrying no fields
    			// beyond its target name.
    			out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "getTransparencyMask", false ) );
    			out.flush();
    			
    			in.readResponseHeader();
    			int len2 = in.readInt();
    			in.readTo(transparencyMask, 0, len2);
    		}
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
       
        finally
        {	
//          Release connection
        	conn.release();
        }
	}

	public void getPixels(short[] pixels, int offset, int scanlength, int x,
			int y, int width, int height, int format)
	{
		
		// Adjust the received coordinates to the relative position;
		x += g.getTranslateX() + g.getX();
		y += g.getTranslateY() + g.getY();		
		checkParameters(pixels, offset, scanlength, x, y, width, height, format);
				
		// x and y must not be negative
		if( x<0 || y<0 ) 
		{
			throw new IllegalArgumentException();			
		}
		
		// If width or height are 0, then exit
		if( width==0 || height==0 ) 
		{
			return;
		}		
		
		MirrorConnection conn = MEMirrorConnectionPool.getInstance().getConnection( 1 );
		conn.reserve();
        try
        {
        	MirrorOutputStream out = conn.getMirrorOutput();
        	MirrorInputStream in = conn.getMirrorInput();

        	out.write( MirrorOutputStream.mirrorTargetToBytes( DG_PATH, "getPixels3", false ) );

//		Get the client side wrapper's Id 
        	out.writeInt(g.getImpl().getID());	
        	out.writeShortArray(g.getImpl().getClip());
        	out.writeShortArray(pixels);
        	out.writeInt(offset);
        	out.writeInt(scanlength);
        	out.writeInt(x);
        	out.writeInt(y);
        	out.writeInt(width);
        	out.writeInt(height);
        	out.writeInt(format);
        	
        	out.flush();
//          Read response header from pipe.
     		in.readResponseHeader();
//          Read length of response.
     		int len = in.readInt();
            // Read the returned pixel data into the caller's array.
     		in.readTo(pixels, 0, len);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
       
        finally
        {	
//          Release connection
        	conn.release();
        }
	}

	/**
	 * Returns one fixed format regardless of supportedPixFormats; nothing checks it against that
	 * list.
	 */
	public int getNativePixelFormat()
	{
		return DirectGraphics.TYPE_USHORT_4444_ARGB;
	}

	
	public int getAlphaComponent()
	{
		// The mask is needed because >> keeps the sign: for colour 0x80FF0000 the shift gives
		// 0xFFFFFF80, and & 0xff leaves 0x80, which is 128.
		return (g.getImpl().getColor() >> 24) & 0xff;
	}

	/**
	 * Linear search of supportedPixFormats; duplicates in the list do no harm, and any format not
	 * listed, including every format while the list is empty, throws IllegalArgumentException.
	 */
	private void checkFormat( int format )
	{
		for( int i = 0; i < supportedPixFormats.length; i++ )
		{
			if( supportedPixFormats[i] == format )
				return;
		}
		throw new IllegalArgumentException(
				"Display format not supported on device " + format );
	}

	/**
	 * A format must pass both the fixed list of byte formats and the device list in checkFormat,
	 * and format errors come before the null test on pixels. After that, w above scanlength or a
	 * negative offset gives ArrayIndexOutOfBoundsException, negative w or h gives
	 * IllegalArgumentException, and too-short arrays give ArrayIndexOutOfBoundsException.
	 */
	private void checkParameters( byte[] pixels, byte[] transparencyMask,
			int offset, int scanlength, int x, int y, int w, int h, int format )
	{
		int pixels_needed = 0;
		int pix_in_byte = 0;

		if( format != DirectGraphics.TYPE_BYTE_1_GRAY && format != DirectGraphics.TYPE_BYTE_1_GRAY_VERTICAL
				&& format != DirectGraphics.TYPE_BYTE_2_GRAY
				&& format != DirectGraphics.TYPE_BYTE_332_RGB
				&& format != DirectGraphics.TYPE_BYTE_4_GRAY
				&& format != DirectGraphics.TYPE_BYTE_8_GRAY )
			throw new IllegalArgumentException(
					"Display format not supported on device " + format );
		
		checkFormat( format );

		switch( format )
		{
		case DirectGraphics.TYPE_BYTE_1_GRAY_VERTICAL:
			// pixels_needed is one past the last pixel the region touches: offset, plus scanlength
			// times (h - 1) for the start of the last row, plus w. Every branch uses this formula
			// and differs only in pix_in_byte.
			pixels_needed = ( offset + w + scanlength * ( h - 1 ) );
			pix_in_byte = 8;
			break;
		case DirectGraphics.TYPE_BYTE_1_GRAY:
			pixels_needed = ( offset + w + scanlength * ( h - 1 ) );
			pix_in_byte = 8;
			break;
		case DirectGraphics.TYPE_BYTE_2_GRAY:
			pixels_needed = ( offset + w + scanlength * ( h - 1 ) );
			pix_in_byte = 4;
			break;
		case DirectGraphics.TYPE_BYTE_4_GRAY:
			pixels_needed = ( offset + w + scanlength * ( h - 1 ) );
			pix_in_byte = 2;
			break;
		// Reached by TYPE_BYTE_332_RGB and TYPE_BYTE_8_GRAY, the remaining formats admitted by the
		// first test, each at one pixel per byte.
		default:
			pixels_needed = ( offset + w + scanlength * ( h - 1 ) );
			pix_in_byte = 1;
			break;
		}

		// The mask, when given, needs one bit per pixel
		boolean transparency = true;
		if( transparencyMask == null )
		{
			transparency = false;
		}

		if( pixels == null )
		{
			throw new NullPointerException( "Pixel data array is null" );
		}

		if( w <= scanlength && offset >= 0 )
		{
			if( w >= 0 && h >= 0 )
			{
				// Rounds the pixel count up to whole bytes. Example: TYPE_BYTE_1_GRAY with offset
				// 0, w 10, scanlength 16 and h 3 gives pixels_needed 42, so (42 + 7) / 8 = 6 bytes
				// are needed.
				if( pixels.length < ( pixels_needed + pix_in_byte - 1 ) / pix_in_byte )
				{
					throw new ArrayIndexOutOfBoundsException(
							"Pixel array no big enough "
									+ ( ( pixels_needed + pix_in_byte - 1 ) / pix_in_byte )
									+ " bytes needed" );
				}

				// The mask is sized at one bit per pixel whatever the format, so the example above
				// also needs a mask of 6 bytes.
				if( transparency && transparencyMask.length < ( pixels_needed + 7 ) / 8 )
				{
					throw new ArrayIndexOutOfBoundsException(
							"Transparency mask array not big enough" );
				}
			}
			else
			{
				throw new IllegalArgumentException( "Negative value: w" + w
						+ " h" + h + " x" + x + " y" + y );
			}
		}
		else
		{
			throw new ArrayIndexOutOfBoundsException( "negative" );
		}
	}

	/**
	 * Short formats hold one pixel per element, so the array needs pixels_needed entries with no
	 * rounding. Example: offset 2, w 4, scanlength 6 and h 2 need 2 + 4 + 6 = 12 shorts.
	 */
	private void checkParameters( short[] pixels, int offset, int scanlength,
			int x, int y, int w, int h, int format )
	{
		int pixels_needed = 0;

		if( format != DirectGraphics.TYPE_USHORT_1555_ARGB
				&& format != DirectGraphics.TYPE_USHORT_4444_ARGB
				&& format != DirectGraphics.TYPE_USHORT_444_RGB
				&& format != DirectGraphics.TYPE_USHORT_555_RGB
				&& format != DirectGraphics.TYPE_USHORT_565_RGB )
			throw new IllegalArgumentException(
					"Display format not supported on device " + format );

		checkFormat( format );

		pixels_needed = ( offset + w + scanlength * ( h - 1 ) );

		if( pixels == null )
		{
			throw new NullPointerException( "Pixel data array is null" );
		}

		// A w larger than scanlength would make rows overlap; it is reported as
		// ArrayIndexOutOfBoundsException before the sign of w and h is tested.
		if( w <= scanlength && offset >= 0 )
		{
			if( w >= 0 && h >= 0 )
			{
				if( pixels.length < pixels_needed )
				{
					throw new ArrayIndexOutOfBoundsException(
							"Pixel array no big enough " + pixels_needed
									+ " shorts needed" );
				}
			}
			else
			{
				throw new IllegalArgumentException( "w|h negative" );
			}
		}
		else
		{
			throw new ArrayIndexOutOfBoundsException( "negative" );
		}
	}

	/**
	 * Accepts only TYPE_INT_888_RGB and TYPE_INT_8888_ARGB before the device list, then applies
	 * the same size rule as the short version at one int per pixel.
	 */
	private void checkParameters( int[] pixels, int offset, int scanlength, 
			                      int x, int y, int w, int h, int format )
	{
		int pixels_needed = 0;
		
		if( format != DirectGraphics.TYPE_INT_888_RGB ) 
			if( format != DirectGraphics.TYPE_INT_8888_ARGB )
				throw new IllegalArgumentException("Display format not supported on device " + format);
		
		checkFormat( format );
		
		pixels_needed = (offset+w+(scanlength*(h-1)));

		if(pixels==null) 
		{
			throw new NullPointerException("Pixel data array is null");
		}		
		
		if(w <= scanlength && offset >= 0 )
		{
			if(w < 0 || h < 0) 
			{
				throw new IllegalArgumentException("w|h|x|y negative");
			}

			if(pixels.length < pixels_needed) 
			{
				throw new ArrayIndexOutOfBoundsException("Pixel array no big enough "+pixels_needed+" integers needed");
			}				
		}		
		else 
		{
			throw new ArrayIndexOutOfBoundsException("negative");
		}
	}			
	
	
	private void checkManipulation( int manipulation )
	{
		// Takes the low 13 bits modulo 360, so a rotation constant plus a multiple of 360 also
		// passes; for example low bits holding 360 give rot 0.
		int rot = ( manipulation & 0x1fff ) % 360;

		// If rotation is unknown
		if( rot != 0 && rot != DirectGraphics.ROTATE_90 && rot != DirectGraphics.ROTATE_180 && rot != DirectGraphics.ROTATE_270 )
			throw new IllegalArgumentException( "Invalid rotation" );
		// If flip is unknown
		if( ( manipulation & 0xf000 ) != 0 
				&& ( manipulation & 0xf000 ) != DirectGraphics.FLIP_HORIZONTAL
				&& ( manipulation & 0xf000 ) != DirectGraphics.FLIP_VERTICAL
				&& ( manipulation & 0xf000 ) != DirectGraphics.FLIP_VERTICAL
				+ DirectGraphics.FLIP_HORIZONTAL )
			throw new IllegalArgumentException( "Invalid flip" );
	}		

}
