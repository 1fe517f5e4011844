package com.sun.mmedia;

import com.sun.kvem.DeviceConfiguration;
import com.sun.midp.io.j2me.socket.Protocol;
import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midlet.Scheduler;
import com.sun.midp.security.SecurityToken;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * RateControl requests are answered with the player itself, so its rate methods go straight to the
 * native instance; Runnable is the event-reading loop started at the end of doRealize.
 */
public class VideoPlayer2 extends BasicPlayer
                         implements RateControl, Runnable {
    private String contentType;
    private long contentLength;
    public static final boolean DEBUG = true;
    private long duration = -1L;

    private boolean interrupted;
    private Thread eventThread;
    /**
     * Set by doStart and cleared by doStop and by the end-of-media and stopped-at-time events in
     * run, so repeated start or stop calls reach the native side only once.
     */
    private boolean started;
    /**
     * Shared by all players; the copy loop in doRealize uses it only while holding realizeLock, so
     * two realizes never fill it at once.
     */
    private static int bufferSize = 64000;
    private static byte[] buffer;
    /**
     * Serializes the open-and-copy phase of doRealize across every instance of this class.
     */
    private static Object realizeLock = new Object();
    /**
     * Identity hash of the player, passed to every native call as the key of the native instance.
     */
    private int instance;// Native player instance
    /**
     * Stays 0 in the shown code; it is passed to nClose as the dataSource argument.
     */
    private long socket = 0;
    /**
     * doStart sleeps one second after starting when the OS name contains "Linux" or "SunOS".
     */
    private boolean IS_LINUX =
         DeviceConfiguration.getProperty("com.sun.kvem.midp.MIDP.OS_NAME").indexOf("Linux") != -1;
    private boolean IS_SUNOS =
         DeviceConfiguration.getProperty("com.sun.kvem.midp.MIDP.OS_NAME").indexOf("SunOS") != -1;
    /**
     * Native screen metrics, read once when the player is constructed.
     */
    private int SCREEN_WIDTH = nGetScreenWidth();
    private int SCREEN_HEIGHT = nGetScreenHeight();
    private int SCREEN_OFFSET_X = nGetScreenOffsetX();
    private int SCREEN_OFFSET_Y = nGetScreenOffsetY();

    /**
     * Lower clip limit for both clipAndDraw and MMItem.paint.
     */
    private int CANVAS_HEIGHT = SCREEN_HEIGHT; 

    /**
     * Destination size used whenever full-screen mode is on.
     */
    private int DISPLAY_WIDTH = nGetDisplayWidth();
    private int DISPLAY_HEIGHT = nGetDisplayHeight();

    /**
     * Negative event codes read from the socket by run; other codes are ignored there.
     */
    private static final int END_OF_MEDIA     = -1;
    private static final int STOPPED_AT_TIME  = -2;
    private static final int ERROR            = -3;

    private Protocol sc;
    /**
     * dos carries media bytes to the native player; eventDis reads the event records that run
     * consumes. Both belong to sc.
     */
    private DataOutputStream dos;
    private DataInputStream eventDis;

    // CustomItem for the Item display mode.
    private MMItem mmItem;

    /**
     * Shared with VidCtrl and MMItem: sw/sh are fixed when VidCtrl is built, while dw/dh and dx/dy
     * change with the control's size and location calls.
     */
    int videoWidth, videoHeight;// actual width, height of the media
    int dw, dh;// displayed width, height
    int dx, dy;// display location
    int sw, sh;// source width, height 
    final int JPEG_FORMAT = 0;
    final int PNG_FORMAT = 1;

    /**
     * Set by doAbortRealize, possibly from another thread, and polled at each checkpoint of
     * doRealize.
     */
    private boolean abort = false;
    private boolean fsmode;
    /**
     * Last value passed to setVisible; MMItem.paint re-applies it on every repaint.
     */
    private boolean visible = false;
    private static SecurityToken classSecurityToken = null;
    private VolumeControl volumeControl;
    private VideoControl videoControl;
    private FramePositioningControl framePositionControl;
    private StopTimeControl stopTimeControl;

    /**
     * Returns the loopback port for this instance; doRealize treats 0 or a negative value as
     * failure.
     */
    private native int nOpen(int instance, String contentType, 
                             long contentLength, int bufferSize);
    private native boolean nInit(int instance);
    private native boolean nRealize(int instance);
    private native boolean nPrefetch(int instance);
    private native boolean nStart(int instance);
    private native boolean nStop(int instance);
    private native boolean nDeallocate(int instance);
    private native boolean nClose(int instance, long dataSource);
    private native int nGetEvent(long dataSource);

    // VolumeControl methods
    private native void nSetMute(int instance, boolean val);
    private native boolean nIsMuted(int instance);
    /**
     * Returns the level the native side applied, which VolumeCtrl.setLevel compares with the level
     * read just before.
     */
    private native int nSetLevel(int instance, int level);
    private native int nGetLevel(int instance);

    /**
     * Get the port number of the native player.
     */
    private native int nGetPort();

    /**
     * @param instance Player instance
     * @param mode display mode to set
     * @param displayName name of the object in the given display mode
     *                    for Canvas mode this is "Canvas" followed by a hex
     *                    string representation of the hashcode of the Canvas
     *                    For "Item" mode this is ":" followed by a hex string
     *                    representation of the hashcode of the MMItem instance
     */
    private native boolean nInitDisplayMode(int instance,
                                        int mode, String displayName);
    /**
     * @param instance Player instance
     * @param status visibility status of the video surface
     */
    private native void nSetVisible(int instance, boolean status);

    /**
     * @param instance Player instance
     * returns source width
     */
    private native int nGetWidth(int instance);

    /**
     * @param instance Player instance
     * returns source height
     */
    private native int nGetHeight(int instance);

    /**
     * @param instance Player instance
     * @param sx source rectangle x
     * @param sy source rectangle y
     * @param sw source rectangle width
     * @param sh source rectangle height
     * @param dx destination rectangle x
     * @param dy destination rectangle y
     * @param dw destination rectangle width
     * @param dh destination rectangle height
     */
    private native int nSetBounds(int instance, 
                                   int sx, int sy, int sw, int sh, 
                                      int dx, int dy, int dw, int dh);


    // Get current video image
    private native int nGetSnapshot(int instance, int width, int height, 
                                                  int format, byte bytes[]);

    private native int nGetScreenWidth();
    private native int nGetScreenHeight();
    private native int nGetScreenOffsetX();
    private native int nGetScreenOffsetY();

    // widht and height of the actual visible area
    private native int nGetDisplayWidth();
    private native int nGetDisplayHeight();

    // PositioningControl methods
    /**
     * @param instance Player instance
     * @param now time location in milliseconds
     */
    private native int nSetMediaTimeMilliSeconds(int instance, long now); 
    /**
     * @param instance Player instance
     * returns time location in milliseconds
     */
    private native int nGetMediaTimeMilliSeconds(int instance);   
    /**
     * @param instance Player instance
     * @param frameNumber 
     */
    private native int nSeek(int instance, int frameNumber);   
    /**
     * @param instance Player instance
     * @param framesToSkip 
     */
    private native int nSkip(int instance, int framesToSkip);   
    /**
     * @param instance Player instance
     * @param frameNumber 
     */
    private native int nMapFrameToTimeMilliSec(int instance, int frameNumber);   
    /**
     * @param instance Player instance
     * @param mediaTime 
     */
    private native int nMapTimeToFrame(int instance, long mediaTime);   
    private native int nGetDurationMilliSeconds(int instance);

    private native void nSetStopTime(int instance, long stopTime);
    private native int  nGetStopTimeMilliSec(int instance);

    private native int nSetRate(int instance, int rate);
    private native int nGetRate(int instance);

    private native int nGetMaxRate(int instance);
    private native int nGetMinRate(int instance);

    /**
     * Stores the token only while none is held, so once a non-null token is stored, later calls
     * change nothing. The token is later used to open the loopback socket.
     */
    public static void initSecurityToken(SecurityToken token) {
        if(classSecurityToken != null) {
	    return;
        }
	classSecurityToken = token;
    }

    /**
     * No native work happens here; the native instance is opened in doRealize, keyed by this
     * object's identity hash.
     */
    public VideoPlayer2(String contentType) {
        this.contentType = contentType;
        this.instance = this.hashCode();
    }

    /**
     * Closes the native player and the socket streams and clears abort so that a later realize can
     * run. It then always throws. Callers reach it while the realize is in progress.
     */
    private void abortRealize() throws MediaException {
        synchronized (syncObject) {
            doClose();
            abort = false;
            throw new MediaException("realize aborted");
        }
    }

    /**
     * Any exception before the copy finishes leaves the streams as they are until doClose or
     * abortRealize closes them.
     */
    protected void doRealize() throws MediaException {

        // Held until the copy loop ends, because the static buffer below is shared by all players.
        synchronized (realizeLock) {
        synchronized (syncObject) {
            if (abort) {
                abortRealize();
            }
            contentLength = stream.getContentLength();
            // An unknown length becomes Long.MAX_VALUE so that the copy loop runs until the stream
            // ends; the loop then corrects contentLength.
            if (contentLength == -1) {
                contentLength = Long.MAX_VALUE;
            }
        }   

        int port = nOpen(instance, contentType, contentLength, bufferSize);

        // Abort is checked after each step that can block, so doAbortRealize takes effect at the
        // next checkpoint rather than mid-call.
        if (abort) {
            abortRealize();
        }

        if(port <= 0) {
            throw new MediaException("Unable to open socket connection");
        }

        try {
            this.sc = new Protocol();
            // Connects to the port nOpen returned, on the loopback address, using the class-wide
            // security token.
            this.sc.openPrim(classSecurityToken,
	        "//127.0.0.1:" + port, Connector.READ_WRITE, false);
            sc.setSocketOption(SocketConnection.DELAY, 1);
            // Both directions use one connection: media data goes out, and the event records read
            // by run come back in.
            this.dos = new DataOutputStream(this.sc.openOutputStream());
            this.eventDis = new DataInputStream(this.sc.openInputStream());

        } catch (Exception e) {
            throw new MediaException("Unable to open socket connection");
        }

        if (abort) {
            abortRealize();
        }

        // Runs only after the socket is connected, so the native side already has its data
        // channel.
        if (!nInit(instance)) {
            throw new MediaException("Unable to realize");
        }

        if (abort) {
            abortRealize();
        }

        try {
            source.start();
        } catch (Exception ex) {
            throw new MediaException(ex.getMessage());
        }
        // Allocated once on first use and kept for every later realize of any player.
        if ( buffer == null) {
            buffer = new byte[bufferSize];
        }

        /*
         * Copy the advertised amount of data, stopping early
         * at the end of the stream.
         */

        int len;
        try {
            // Reads at most bufferSize bytes per pass and subtracts what was actually read. For
            // example, 150000 bytes are read as 64000, 64000 and 22000 when each read returns the
            // full request. At end of stream, contentLength -= got leaves the number of bytes
            // really sent: with Long.MAX_VALUE advertised and 100 bytes available, got is
            // MAX_VALUE-100 at the end and contentLength becomes 100.
            for (long got = contentLength; got > 0; got -= len) {
                int bytesToRead = (got >= bufferSize) ? bufferSize : (int)got;
                synchronized (syncObject) {
                    if (abort) {
                        abortRealize();
                    }
                    // The abort check and the read run under syncObject, the same lock
                    // abortRealize takes, so a close cannot slip between them.
                    len = stream.read(buffer, 0, bytesToRead);
                }
                if (len == -1) {
                    contentLength -= got;// adjust contentLength
                    // Only an early end of stream closes the output here; when the advertised
                    // count is reached exactly, dos stays open until doClose.
                    dos.close();
                    break; // all done
                } else {
                    dos.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            // An abort raised inside the loop is caught here as well and surfaces with this
            // message instead of "realize aborted".
            throw new MediaException("Unable to realize. error reading from DataSource");
        }
        }

        if (abort) {
            abortRealize();
        }

        if (!nRealize(instance)) {
            throw new MediaException("Unable to realize");
        }

        // Height is queried only when the width is nonzero; otherwise both stay 0, and VidCtrl
        // later takes them as the source size.
        videoWidth = nGetWidth(instance);
        if (videoWidth != 0) {
            videoHeight = nGetHeight(instance);
        }

        // One event thread per player; run clears eventThread when its loop ends.
        if (eventThread == null) {
	    eventThread = new Thread(this);
            eventThread.start();
        }
    }

    /**
     * Only raises the flag; doRealize notices it at its next checkpoint and closes itself through
     * abortRealize.
     */
    protected void doAbortRealize() {
        abort = true;
    }

    protected void doPrefetch() throws MediaException {
        if (!nPrefetch(instance)) {
            throw new MediaException("Unable to prefetch");
        }
    }

    /**
     * The result of nStart is not examined, so this always reports success.
     */
    protected boolean doStart() {
        if (started) {
            return true;
        }
        nStart(instance);

        started = true;

        if (IS_LINUX || IS_SUNOS) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                System.err.println(ie.getMessage());
            }
        }
        return true;
    }

    private void sleep(int msec) {
        try {
            Thread.sleep(msec);
        } catch (Exception ex) {
        }
    }

    /**
     * Each event record is an int code followed by a long media time (12 bytes). Only negative
     * codes with a non-negative time are dispatched. The loop ends when the player is closed or
     * eventDis is cleared.
     */
    public void run() {
        while(state != Player.CLOSED && eventDis != null) {
            try {
                int event = eventDis.readInt();
                long mediaTime = eventDis.readLong();
                if (event < 0 && mediaTime >= 0) {
                    if (event == END_OF_MEDIA) {
                        started = false;
                        sendEvent(PlayerListener.END_OF_MEDIA,
                                            new Long(mediaTime));
                    } else
                    if (event == STOPPED_AT_TIME) {
                        started = false;
                        updateTimeBase(false);
                        // Stopping at the stop time moves the player back to PREFETCHED and resets
                        // stopTime to Long.MAX_VALUE, so the same stop time does not fire again.
                        state = Player.PREFETCHED;
                        stopTime = Long.MAX_VALUE;
                        sendEvent(
                            PlayerListener.STOPPED_AT_TIME,
                            new Long(mediaTime));
                    } else
                    if (event == ERROR) {
                        sendEvent(PlayerListener.ERROR, 
                                  "Error playing video");
                    } 
                }
            } catch (IOException e) {
                // Any I/O failure, including the stream being closed by doClose, clears eventDis,
                // which ends the loop; other exceptions are swallowed and reading continues.
                eventDis = null;
            } catch (Exception e) {
            }
        }
        eventThread = null;
    }

    protected void doStop() throws MediaException {
        if (!started) {
            return;
        }
        nStop(instance);
        started = false;
    }

    protected void doDeallocate() {
        nDeallocate(instance);
    }

    /**
     * Each close sits in its own try block so that one failure does not skip the rest. The fields
     * are nulled so a second call leaves the streams alone, and clearing eventDis also ends the
     * run loop.
     */
    protected void doClose() {
        /**
         * Drop the MMItem before closing the native player.
         */
        mmItem = null;
        nClose(instance, socket);

        try {
            if (dos != null) {
                dos.close();
                dos = null;
            }
        } catch(Exception e) {}

        try {
            if (eventDis != null) {
                eventDis.close();
                eventDis = null;
            }
        } catch(Exception e) {}

        try {
            if (sc != null) {
                sc.close();
                sc = null;
            }
        } catch(Exception e) {}

    }

    /**
     * Example: now = 2500000 µs is sent as 2500 ms; a native result of 2490 comes back as 2490000.
     */
    protected long doSetMediaTime(long now) throws MediaException {
        // The native side takes and gives milliseconds; its result is scaled to microseconds. A
        // negative native result stays negative and is reported as an error.
        long mt = nSetMediaTimeMilliSeconds(instance, now / 1000);
	mt *= 1000L;
        if (mt < 0) {
            throw new MediaException("Error setting media time");
        }
        return mt;
    }

    protected long doGetMediaTime() {
	// Multiplying by 1000L makes the product a long; an int product would overflow beyond about
	// 2147483 ms.
	int mt = nGetMediaTimeMilliSeconds(instance);
	if (mt >= 0) {
		return mt * 1000L;
	}

        return -1L;
    }

    /**
     * Duration in milliseconds from the native side, returned in microseconds; any negative value
     * becomes -1 (unknown).
     */
    protected long doGetDuration() {
        int d = nGetDurationMilliSeconds(instance);
        if (d >= 0) {
  	  return d * 1000L;
        }
        return -1L;
    }


    /**
     * Matches fully qualified interface names. GUIControl and VideoControl share one lazily
     * created VidCtrl, each control is created at most once, and unknown names yield null.
     */
    protected Control doGetControl(String type) {
        if (type.equals("javax.microedition.media.control.StopTimeControl")) {
            return this;
        } if (type.equals("javax.microedition.media.control.RateControl")) {
            return this;
        } else if( type.equals("javax.microedition.media.control.GUIControl")) {
            if (videoControl == null) {
                videoControl = new VidCtrl();
            }
            return videoControl;
        } else if (type.equals("javax.microedition.media.control.VideoControl")) {
            if (videoControl == null) {
                videoControl = new VidCtrl();
            }
            return videoControl;
        } else if (type.equals(
            "javax.microedition.media.control.FramePositioningControl")) {
            if (framePositionControl == null) {
                framePositionControl = new FramePositioningCrl();
            }
            return framePositionControl;
        } else if (type.equals("javax.microedition.media.control.VolumeControl")) {
            if (volumeControl == null) {
                volumeControl = new VolumeCtrl();
            }
            return volumeControl;
        }
        return null;
    }

    /**
     * Has no body here; VidCtrl calls it after changes to the display size and full-screen mode.
     */
    void sendSCE() {
    }

// ------------- StopTimeControl Implementations -------------

    public void doSetStopTime(long stopTime) {
        // Passed without the division by 1000 that the media-time methods apply.
        nSetStopTime(instance, stopTime);
    }

// ------------- RateControl Implementations -------------

    public int setRate(int millirate) {
        return nSetRate(instance,millirate);
    }
    public int getRate() {
        return nGetRate(instance);
    }
    public int getMaxRate() {
        return nGetMaxRate(instance);
    }
    public int getMinRate() {
        return nGetMinRate(instance);
    }

    /**
     * Item used in USE_GUI_PRIMITIVE mode. Its paint draws nothing through Graphics. It works out
     * which part of the video is visible from the translation and clip, and moves the native
     * overlay there with nSetBounds.
     */
    class MMItem extends CustomItem {

        public MMItem() {
            super("");
        }

        void mmRepaint() {
            try {
                repaint();
            } catch(Exception e) {}
        }

        protected void paint(Graphics g, int w, int h) {
            // The translation is the item's on-screen origin; the clip gives the rows of the item
            // being repainted, relative to that origin.
            int tx = g.getTranslateX();
            int ty = g.getTranslateY();
            int cy = g.getClipY();
            int ch = g.getClipHeight();

            int dstY, dstH;
            int srcX, srcY, srcW, srcH;
            dstY = srcX = srcY = srcW = srcH = 0;
            srcW = videoWidth;
            srcH = videoHeight;
            dstH = dh;


            // A clip that starts below the video's displayed height, or ends above the item, shows
            // no part of the video, so the bounds are left untouched.
            if (cy > dh) {
                return ;
            }
            if (-cy > ch) {
                return ;
            }

            dstY = ty;

            // Clip starts inside the item, so the top rows are hidden. Example with sh = dh = 200,
            // cy = 50 and a large ch: dstH = 150 and srcY = 200 - 150*200/200 = 50, so source rows
            // 50 to 199 fill the 150 visible rows.
            if (cy > 0) {
                dstY += cy;
                dstH -= cy;
                if (dstH > ch) {
                    dstH = ch;
                }

                if (dstY+dstH > CANVAS_HEIGHT) {
                    dstH = CANVAS_HEIGHT-dstY;
                }

                srcY = sh - (dstH * sh) / dh; 
                srcH -= srcY;
            } else {
                // Clip ends before the video does, so the bottom is hidden. Example with sh = dh =
                // 200, cy = 0, ch = 120: dstH = 120, srcY becomes 80 and then -80, srcH = 200 - 80
                // = 120, and srcY returns to 0, so source rows 0 to 119 are shown.
                if (dstH > (cy + ch)) {
                    dstH = (cy + ch);
                    if (dstY+dstH > CANVAS_HEIGHT) {
                        dstH = CANVAS_HEIGHT-dstY;
                    }

                    srcY = sh - (dstH * sh) / dh; 
                    srcY = -srcY;
                    srcH += srcY;
                    srcY = 0;
                }
            }
            // Caps the shared dw, so the cap persists after this paint.
            if (dw > SCREEN_WIDTH) {
               dw = SCREEN_WIDTH;
            }
            if (dstH == 0) {
                return ;
            }

            if (dstY+dstH > CANVAS_HEIGHT) {
                dstH = CANVAS_HEIGHT-dstY;
            }
            // Visibility is re-applied on every paint, so it tracks the last setVisible call.
            nSetVisible(instance, visible);
            // Full-screen mode ignores the item geometry and stretches the whole video over the
            // display area.
            if(fsmode == false)
            nSetBounds(instance, 
                           srcX, srcY, srcW, srcH, tx, dstY, dw, dstH);
            else
	    nSetBounds(instance, 0, 0, videoWidth, videoHeight, 0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
    
        }


        protected int getMinContentWidth() {
            return 16;
        }
        
        protected int getMinContentHeight() {
            return 16;
        }

        /**
         * The preferred size is the control's display size, so setDisplaySize changes what the
         * item asks for.
         */
        protected int getPrefContentWidth(int h) {
            return dw;
        }
        
        protected int getPrefContentHeight(int w) {
            return dh;
        }

        /**
         * When the item leaves the screen, the overlay is hidden and its bounds collapse to zero.
         */
        protected void hideNotify() {
            nSetVisible(instance, false);
            nSetBounds(instance, 
                0, 0, 0, 0, 0, 0, 0, 0);
            super.hideNotify();
        }

    } //class MMItem

    /**
     * Volume calls go straight to the native instance keyed by instance.
     */
    class VolumeCtrl implements VolumeControl {
        public void setMute(boolean mute) {
            nSetMute(instance, mute);
        }

        public boolean isMuted() {
            return nIsMuted(instance);
        }

        public int setLevel(int level) {
            // Clamped to 0..100, so -5 becomes 0 and 150 becomes 100.
            if (level < 0) {
                level = 0;
            } else if (level > 100) {
                level = 100;
            }

            // Read before setting so that VOLUME_CHANGED is sent only when the native level
            // actually changed.
            int oldlevel = getLevel();
            int currentLevel = nSetLevel(instance, level);

            if (oldlevel != currentLevel) {
                sendEvent(PlayerListener.VOLUME_CHANGED, this);
            }

            return currentLevel;
        }
  
        public int getLevel() {
            return nGetLevel(instance);
        }
    }

    /**
     * Delegates to videoControl, which must already exist; doGetControl creates it.
     */
    class GUICtrl implements GUIControl {
        public Object initDisplayMode(int mode, Object arg) {
            return videoControl.initDisplayMode(mode, arg);
        }
    }

    /**
     * A single display mode is chosen once through initDisplayMode: USE_GUI_PRIMITIVE shows the
     * video in an MMItem, and USE_DIRECT_VIDEO shows it on a Canvas. mode stays -1 until then, and
     * most calls check it.
     */
    class VidCtrl implements VideoControl {
        private Canvas canvas;
        private boolean closed;
        private int mode = -1;
        private boolean cvis;
        private boolean pvis;


        /**
         * Source size is read from videoWidth/videoHeight when the control is created. The display
         * size starts equal to it and is capped per axis without keeping the aspect ratio: 320x240
         * on a 176-pixel-wide screen becomes 176x240 if the screen is at least 240 tall.
         */
        VidCtrl() {
            sw = videoWidth;
            sh = videoHeight;
            dw = sw;
            dh = sh;
            if (dw > SCREEN_WIDTH) {
                dw = SCREEN_WIDTH;
            }
            if (dh > SCREEN_HEIGHT) {
                dh = SCREEN_HEIGHT;
            }
        }

        /**
         * Callable once. In direct mode the container must be a Canvas; the native display is
         * named "Canvas" plus its hex hash, and the current location is applied right away. In GUI
         * mode the container must be null or the string "javax.microedition.lcdui.Item", and an
         * MMItem is returned.
         */
        public Object initDisplayMode(int mode, Object container) {
            if(this.mode != -1) {
                throw new IllegalStateException("mode already set");
            }
            if (mode != GUIControl.USE_GUI_PRIMITIVE
		&& mode != VideoControl.USE_DIRECT_VIDEO) {
                throw new IllegalArgumentException("unsupported mode");
            }
            if (mode == VideoControl.USE_DIRECT_VIDEO &&
                !(container instanceof Canvas)) {
                throw new IllegalArgumentException("container needs to be a Canvas");
            }
            this.mode = mode;

            if(mode == VideoControl.USE_DIRECT_VIDEO) {
                this.canvas = (Canvas)container;
		nInitDisplayMode(instance, mode, 
                    "Canvas" + Integer.toHexString(container.hashCode()));
                setDisplayLocation(dx, dy);
                return container;
            }

            if(container != null) {
                if (container instanceof String) {
                    if (!container.equals("javax.microedition.lcdui.Item")) {
                        throw new IllegalArgumentException("container not valid");
                    }
                } else {
                    throw new IllegalArgumentException("container not valid");
                }
            }

            mmItem = new MMItem();
            nInitDisplayMode(instance, mode, 
                ":"+Integer.toHexString(mmItem.hashCode()));
            // Bounds stay empty until MMItem.paint computes real ones.
            nSetBounds(instance, 0,0,0,0,0,0,0,0);
            setVisible(true);
            return mmItem;
        }


        /**
         * Only direct mode stores and applies a location; in GUI mode the call only checks the
         * state, because placement comes from the item's layout.
         */
        public void setDisplayLocation(int x, int y) {
            checkState();
            if(mode == VideoControl.USE_DIRECT_VIDEO) {
                dx = x;
                dy = y;
                clipAndDraw(dx, dy, dw, dh);
            }
        }

        private void checkState() {
            if (mode == -1) {
                throw new IllegalStateException("initDisplayMode not called yet");
            }
        }

        /**
         * Asks the current MIDlet suite for the permission by its numeric id; being interrupted
         * while the user is asked becomes a SecurityException.
         */
        private void checkPermission() {
            try {
                Scheduler s = Scheduler.getScheduler();
                MIDletSuite ms = s.getMIDletSuite();
                ms.checkForPermission(17, null);
            } catch (InterruptedException ie) {
                throw new SecurityException("Interrupted while trying to ask the user permission");
            }
        }


        /**
         * Trims the destination rectangle to the screen width and CANVAS_HEIGHT and shrinks the
         * source by the same proportion, using integer division. Example: sw = 100, dw = 200, dx =
         * -50 gives srcX = 25, srcW = 75, dstW = 150, dstX = 0. The parameters shadow the fields
         * of the same names.
         */
        private void clipAndDraw(int dx, int dy, int dw, int dh) {
            int srcX, srcY, srcW, srcH;
            int dstX, dstY, dstW, dstH;
            dstX = dx;
            dstY = dy;
            dstW = dw;
            dstH = dh;
            srcX = srcY = 0;
            srcW = sw;
            srcH = sh;

            // clip to the visible area
            if (dstX < 0) {
                srcX = -dstX * sw / dw;
                srcW -= srcX;
                dstW += dstX;
                dstX = 0;
            }
            if (dstY < 0) {
                srcY = -dstY * sh / dh;
                srcH -= srcY;
                dstH += dstY;
                dstY = 0;
            }
            // Right-edge overflow. Example: screen width 176, dstX = 100, dstW = 200 gives diff =
            // 124, so dstW becomes 76 and srcW loses 124*sw/dw.
            if (dstX + dstW > SCREEN_WIDTH) {
                int diff = (dstW + dstX - SCREEN_WIDTH);
                srcW -= diff * sw / dw;
                dstW -= diff;
            }
            if (dstY + dstH > CANVAS_HEIGHT) {
                int diff = (dstH + dstY - CANVAS_HEIGHT);
                srcH -= diff * sh / dh;
                dstH -= diff;
            }

            // In full-screen mode the bounds set by setDisplayFullScreen are kept.
            if(fsmode == false)
            nSetBounds(instance, 
                           srcX, srcY, srcW, srcH, dstX, dstY, dstW, dstH);
        }

        public int getDisplayX() {
            return dx;
        }

        public int getDisplayY() {
            return dy;
        }
    
        /**
         * Also stored in visible so that MMItem.paint re-applies it.
         */
        public void setVisible(boolean v) {
            checkState();
            visible = v;
            nSetVisible(instance, v);
        }
    
        /**
         * Sizes below 1 are rejected, and only GUI mode caps the width, leaving height uncapped.
         * In direct or full-screen mode the location is re-applied at once; otherwise the new size
         * reaches the item at its next paint.
         */
        public void setDisplaySize(int width, int height)
                throws MediaException {
            checkState();
            if ((width < 1) || (height < 1)) {
                throw new IllegalArgumentException("Invalid size");
            }
            dw = width;
            dh = height;
            if (mode == GUIControl.USE_GUI_PRIMITIVE) {
                if (dw > SCREEN_WIDTH) {
                    dw = SCREEN_WIDTH;
                }
            }
            if (mmItem == null || fsmode == true) {
                setDisplayLocation(dx, dy);
            }
            sendSCE();
        }

        /**
         * Acts only on a change. Entering full screen stretches the whole video over the display
         * area. Leaving it repaints the item in GUI mode or re-applies the location in direct
         * mode.
         */
        public void setDisplayFullScreen(boolean fullScreenMode)
                throws MediaException {
            checkState();
            if (fsmode != fullScreenMode) {
                fsmode = fullScreenMode;
                if (fullScreenMode) {
	    		nSetBounds(instance, 0, 0, videoWidth, videoHeight, 0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
      		} else {
                	if (mmItem != null) {
                        	mmItem.mmRepaint();
                	} else {
                        	setDisplayLocation(dx, dy);
                	}
                }
                sendSCE();
            }
        } 

        /**
         * In full-screen mode this reports SCREEN_WIDTH and SCREEN_HEIGHT, not the DISPLAY_WIDTH
         * and DISPLAY_HEIGHT used for the bounds.
         */
        public int getDisplayWidth() {
            checkState();
            if (fsmode) {
                return SCREEN_WIDTH;
            } else {
                return dw;
            }
        }
        public int getDisplayHeight() {
            checkState();
            if (fsmode) {
                return SCREEN_HEIGHT;
            } else {
                return dh;
            }
        }
    
        public int getSourceWidth() {
            return sw;
        }

        public int getSourceHeight() {
            return sh;
        }

        /**
         * A null type means jpeg at the native size. Otherwise "&"-separated key=value tokens are
         * parsed. A non-null type must name an encoding, since otherwise encoding stays "none" and
         * is rejected. Example: "encoding=png&width=320&height=240" for 320x240 video gives a png.
         */
        public byte[] getSnapshot(String imageType) throws MediaException {
            checkState();
            checkPermission();


            String encoding = "none";
            int width = videoWidth;
            int height = videoHeight;

            if (imageType == null) {// imageType is null
                encoding = "jpeg";
            } else {// imageType is not null
		String token;
		// Parse the '&'-separated properties
		for (int pos, count, lastPos = 0; imageType.length() > 1; imageType = imageType.substring(pos + 1)) {
                    lastPos = 0;
                    count = imageType.length();
                    for (pos = 0; pos < count; ++pos)
                    {
		        if (imageType.charAt(pos) == '&')
				break;
                    }
                    if (pos < 2)
			break;
		    token = imageType.substring(lastPos, pos);
                    if (token.startsWith("encoding=")) {
			encoding = token.substring(9, token.length());
                    } else {
                        width = tryParam(token, "width=", width);
                        height = tryParam(token, "height=", height);
                    }

		    if (pos >= count-1)
		    	break;
		}
	    }

            // The video cannot be scaled; only the native size and
            // png or jpeg encoding are accepted.
            if (width != videoWidth || height != videoHeight || (!encoding.equals("png") && !encoding.equals("jpeg"))) {
                throw new MediaException("Invalid property");
            }

            // Initialize buffer
	    byte[] snapshot = null;
	    int format;

            // For 320x240 video the jpeg buffer is 307200 bytes and the png buffer is 63 + (960 +
            // 6) * 240 = 231903 bytes.
            if (encoding.equals("jpeg")) {
		// 4 bytes per pixel
		snapshot = new byte[videoWidth*videoHeight*4];
		format = JPEG_FORMAT;
	    } else {
		// 63 bytes header, 3 bytes for each pixel and 6 bytes for each row.
		snapshot = new byte[63 + ((videoWidth * 3) + 6) * videoHeight];
		format = PNG_FORMAT;
	    }

	    // The array keeps its allocated length when returned; len is only tested to be positive,
	    // otherwise null is returned.
	    int len = nGetSnapshot(instance, videoWidth, videoHeight, format, snapshot);
            if (len > 0) {
                return snapshot;
            } else {
                return null;
            }
        }

        /**
         * A value that does not parse, such as "width=abc", leaves the previous value in place.
         */
        private int tryParam(String imageType, String param, int value) {
            if (imageType.startsWith(param)) {
                String num = imageType.substring(param.length(), imageType.length());
                try {
                    value = Integer.parseInt(num);
                } catch (Exception e) {
                    // Ignore
                }
            }
            return value;
        }

        synchronized void close() {
            closed = true;
        }
    } //class VidCtrl

    /**
     * Seek and skip forward their arguments and results unchanged to the native instance.
     */
    class FramePositioningCrl implements FramePositioningControl {
        public int seek(int frameNumber) { 
            return nSeek(instance,frameNumber);
        }

        public int skip(int framesToSkip) {
            return nSkip(instance,framesToSkip);
        }

        /**
         * Negative frame numbers return -1 without a native call. Native milliseconds become
         * microseconds, so a result of 1000 becomes 1000000, and -1 stays -1.
         */
        public long mapFrameToTime(int frameNumber) {
            long tpts = -1L;
            if(frameNumber >= 0) {
               tpts = nMapFrameToTimeMilliSec(instance,frameNumber);
               if(tpts != -1) {
		 tpts *= 1000L;
               }
            }
            return tpts;
        } 

        /**
         * The media time is passed as given, without the division by 1000 that other time calls
         * apply; negative times return -1.
         */
        public int mapTimeToFrame(long mediaTime) {
            if(mediaTime >= 0) {
                return nMapTimeToFrame(instance,mediaTime);
            }
            return -1;
        }
    }

}
