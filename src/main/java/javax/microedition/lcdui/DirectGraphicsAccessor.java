/*
 * Supplies DirectGraphics objects for lcdui Graphics instances. The constructor asks the UI config
 * mirror once for the supported pixel formats, and init registers the new accessor through
 * setAccess. requireDGContext then attaches one DirectGraphicsImpl to each Graphics, passing it
 * those formats.
 */
package javax.microedition.lcdui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectGraphicsAccess;
import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.MirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import java.util.Hashtable;

public final class DirectGraphicsAccessor extends DirectGraphicsAccess {
    private Hashtable instances = new Hashtable();
    private final static String UI_CONFIG_PATH = "com.nokia.phone.sdk.concept.mirrors.mid.NokiaUIConfig";
    /**
     * Stays an empty array if the mirror call throws, because the exception is only printed.
     */
    private int[] supportedFormats = new int[0];

    DirectGraphicsAccessor() {
        loadSupportedFormats();
    }

    // Asks the UI config mirror for the pixel formats it supports.
    private void loadSupportedFormats() {
        MirrorConnectionPool pool = MEMirrorConnectionPool.getInstance();
        MirrorConnection connection = pool.getConnection(1);
        // The connection is reserved before the request is written and released in finally, so it
        // is freed even when writing or reading throws.
        connection.reserve();
        try {
            MirrorOutputStream out = connection.getMirrorOutput();
            MirrorInputStream in = connection.getMirrorInput();

            out.write(MirrorOutputStream.mirrorTargetToBytes(UI_CONFIG_PATH, "getSupportedPixelFormats", false));
            out.flush();
            // The response header is read before the int array that follows it.
            in.readResponseHeader();
            supportedFormats = in.readIntArray();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            connection.release();
        }
    }

    public static void init() {
        setAccess(new DirectGraphicsAccessor());
    }

    protected DirectGraphics requireDGContext(Graphics graphics) {
        // The impl is cached in friend, so later calls on the same Graphics return the same
        // object, and the formats are set only when it is created.
        if (graphics.friend == null) {
            DirectGraphicsImpl impl = new DirectGraphicsImpl(graphics);
			impl.setSupportedFormats(supportedFormats);
            graphics.friend = impl;
        }
        return (DirectGraphics)graphics.friend;
    }
}
