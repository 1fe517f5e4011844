/*
 * Tests the MPEG video player and its controls on streams built by Main.mpeg from a width, height
 * and frame count. At 25 frames a second each frame lasts 40000 microseconds, so the 10-frame
 * stream used throughout runs 400000. The tests cover playing to the end, reading a stream of
 * known length, rate and stop time, volume, and showing the video on a Canvas or in an item. They
 * also cover snapshots and their permission, seeking by frame and refusing data that is not MPEG.
 * Display changes are checked through the text gathered in Said.
 */
package com.sun.mmedia;

import static example.Main.mpeg;
import static org.junit.Assert.*;

import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midlet.Scheduler;

import example.Said;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class VideoPlayer2Test {
    @BeforeClass
    public static void boot() throws Exception {
        example.Main.boot();
    }

    /** An MPEG-1 video stream: a sequence header (width x height, 25 frames/s) and the pictures. */
    static Player realized(byte[] data) throws Exception {
        // Realize parses the stream, so width, height and duration are known afterwards.
        Player p = Manager.createPlayer(new ByteArrayInputStream(data), "video/mpeg");
        p.realize();
        return p;
    }

    /** What the listener got, as "event data". */
    static class Events implements PlayerListener {
        /**
         * Holds "event data" strings, so await can look for an exact event together with its
         * value.
         */
        final Vector got = new Vector();

        public void playerUpdate(Player player, String event, Object data) {
            got.addElement(event + " " + data);
        }

        boolean await(String s, long ms) throws InterruptedException {
            // Polls every 10 ms until the string appears or ms milliseconds pass, and false means
            // it never came.
            for (long end = System.currentTimeMillis() + ms; !got.contains(s); Thread.sleep(10)) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
            }
            return true;
        }
    }

    @Test
    public void playsAStreamToItsEnd() throws Exception {
        Player p = realized(mpeg(160, 120, 10));
        Events events = new Events();
        p.addPlayerListener(events);
        VideoControl vc = (VideoControl) p.getControl("VideoControl");
        assertEquals(160, vc.getSourceWidth());
        assertEquals(120, vc.getSourceHeight());
        // 10 frames at 40000 microseconds each give 400000.
        assertEquals(400000, p.getDuration());
        assertEquals(0, p.getMediaTime());

        p.start();
        // END_OF_MEDIA carries the media time at the end, 400000.
        assertTrue(events.await(PlayerListener.END_OF_MEDIA + " 400000", 3000));
        assertEquals(Player.PREFETCHED, p.getState());
        assertEquals(400000, p.getMediaTime());
        p.close();
        // CLOSED carries null data.
        assertTrue(events.got.contains(PlayerListener.CLOSED + " null"));
        assertEquals(Player.CLOSED, p.getState());
    }

    @Test(timeout = 10000)
    public void knownLengthStopTimeAndRate() throws Exception {
        final byte[] data = mpeg(160, 120, 10);
        // The stream has its length and no end: the player must stop taking bytes at the length.
        final SourceStream stream = new SourceStream() {
            int pos;

            public long getContentLength() {
                return data.length;
            }

            public int read(byte[] b, int off, int len) {
                // At most 7 bytes per read, and zeros past the end with no end ever reported.
                // Reading beyond getContentLength would feed bytes that are not part of the
                // stream.
                len = Math.min(len, 7);
                for (int i = 0; i < len; i++) {
                    b[off + i] = pos < data.length ? data[pos] : 0;
                    pos++;
                }
                return len;
            }
        };
        // Built directly with its own DataSource instead of through Manager, so the stream above
        // is the only source of bytes.
        VideoPlayer2 p = new VideoPlayer2("video/mpeg");
        p.setSource(new DataSource() {
            public String getContentType() {
                return "video/mpeg";
            }

            public void start() {
            }

            public SourceStream[] getStreams() {
                return new SourceStream[] { stream };
            }
        });
        p.realize();
        assertEquals(400000, p.getDuration());

        RateControl rc = (RateControl) p.getControl("RateControl");
        // Rates are in thousandths of a percent, 100000 being normal speed, so 50000 is half
        // speed. Values below the minimum or above the maximum are clamped to it.
        assertEquals(50000, rc.setRate(50000));
        assertEquals(rc.getMinRate(), rc.setRate(1));
        assertEquals(rc.getMaxRate(), rc.setRate(Integer.MAX_VALUE));
        assertTrue(rc.getMinRate() <= 100000 && rc.getMaxRate() >= 100000);
        rc.setRate(50000);
        assertEquals(50000, rc.getRate());

        Events events = new Events();
        p.addPlayerListener(events);
        StopTimeControl stc = (StopTimeControl) p.getControl("StopTimeControl");
        // Playback stops at 200000, five frames in. The event carries that time, the player
        // returns to PREFETCHED and the stop time goes back to RESET.
        stc.setStopTime(200000);
        p.start();
        assertTrue(events.await(PlayerListener.STOPPED_AT_TIME + " 200000", 3000));
        assertEquals(Player.PREFETCHED, p.getState());
        assertEquals(StopTimeControl.RESET, stc.getStopTime());
        assertEquals(200000, p.getMediaTime());
        p.close();
    }

    @Test
    public void volumeIsClampedAndChangesAreSent() throws Exception {
        Player p = realized(mpeg(160, 120, 10));
        Events events = new Events();
        p.addPlayerListener(events);
        VolumeControl vol = (VolumeControl) p.getControl("VolumeControl");
        // The repeated 50 sends nothing, so these four calls give three volumeChanged events.
        assertEquals(50, vol.setLevel(50));
        assertEquals(50, vol.setLevel(50));
        assertEquals(100, vol.setLevel(150));
        assertEquals(0, vol.setLevel(-5));
        assertEquals(0, vol.getLevel());
        assertEquals(3, events.got.size());
        assertTrue(events.got.elementAt(0).toString().startsWith(PlayerListener.VOLUME_CHANGED));
        vol.setMute(true);
        assertTrue(vol.isMuted());
        vol.setMute(false);
        assertFalse(vol.isMuted());
        p.close();
    }

    @Test
    public void videoControlOnACanvasAndInAnItem() throws Exception {
        // The screen size defaults to 176x208 unless system properties set it.
        int screenW = Integer.getInteger("phone.screen.width", 176);
        int screenH = Integer.getInteger("phone.screen.height", 208);
        Player p = realized(mpeg(160, 120, 10));
        VideoControl vc = (VideoControl) p.getControl("VideoControl");
        try {
            // Direct video needs a Canvas as its argument, so a String is refused.
            vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, "not a canvas");
            fail();
        } catch (IllegalArgumentException e) {
        }
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        Said.clear();
        assertSame(canvas, vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas));
        assertTrue(Said.text().contains("on Canvas" + Integer.toHexString(canvas.hashCode())));
        try {
            // The display mode is set once, and a second call is refused.
            vc.initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null);
            fail();
        } catch (IllegalStateException e) {
        }
        try {
            // A zero width is refused.
            vc.setDisplaySize(0, 10);
            fail();
        } catch (IllegalArgumentException e) {
        }
        Said.clear();
        vc.setDisplayLocation(10, 20);
        // The source keeps its 160x120 size at the new location.
        assertTrue(Said.text().contains("source 0,0 160x120 shown at 10,20 160x120"));
        vc.setDisplayFullScreen(true);
        // Full screen covers the whole screen from 0,0. Turning it off brings back the earlier
        // location and size.
        assertTrue(Said.text().contains("shown at 0,0 " + screenW + "x" + screenH));
        assertEquals(screenW, vc.getDisplayWidth());
        Said.clear();
        vc.setDisplayFullScreen(false);
        assertTrue(Said.text().contains("shown at 10,20 160x120"));
        assertEquals(160, vc.getDisplayWidth());
        p.close();

        p = realized(mpeg(160, 120, 10));
        vc = (VideoControl) p.getControl("GUIControl");
        Said.clear();
        assertTrue(vc.initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null) instanceof CustomItem);
        // The item starts with a 0x0 display.
        assertTrue(Said.text().contains("shown at 0,0 0x0"));
        vc.setDisplaySize(80, 60);
        vc.setDisplayFullScreen(true);
        Said.clear();
        vc.setDisplayFullScreen(false);
        // Leaving full screen restores the 80x60 size set before it.
        assertTrue(Said.text().contains("source 0,0 160x120 shown at 0,0 80x60"));
        p.close();
    }

    @Test
    public void snapshotNeedsTheNativeSizeAndThePermission() throws Exception {
        Player p = realized(mpeg(40, 30, 10));
        VideoControl vc = (VideoControl) p.getControl("VideoControl");
        // The item mode is chosen by the class name of Item.
        vc.initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, "javax.microedition.lcdui.Item");
        // With no encoding the snapshot is raw pixels of four bytes each: 40 * 30 * 4 = 4800.
        assertEquals(40 * 30 * 4, vc.getSnapshot(null).length);
        byte[] png = vc.getSnapshot("encoding=png&width=40&height=30");
        // The expected PNG is 63 + (40 * 3 + 6) * 30 = 3843 bytes, and bytes 1 to 3 of a PNG file
        // spell "PNG".
        assertEquals(63 + (40 * 3 + 6) * 30, png.length);
        assertEquals("PNG", new String(png, 1, 3));
        // GIF is refused, and so is any size other than the native 40x30.
        String[] refused = { "encoding=gif", "encoding=png&width=20&height=15" };
        for (int i = 0; i < refused.length; i++) {
            try {
                vc.getSnapshot(refused[i]);
                fail(refused[i]);
            } catch (MediaException e) {
            }
        }
        Scheduler s = Scheduler.getScheduler();
        MIDletSuite suite = s.getMIDletSuite();
        // With the suite replaced by one built from an empty array, the snapshot must throw
        // SecurityException. The old suite is put back in finally.
        s.setMIDletSuite(new MIDletSuite(new int[0]));
        try {
            vc.getSnapshot(null);
            fail();
        } catch (SecurityException e) {
        } finally {
            s.setMIDletSuite(suite);
        }
        p.close();
    }

    @Test
    public void framePositioning() throws Exception {
        Player p = realized(mpeg(160, 120, 10));
        FramePositioningControl fpc = (FramePositioningControl) p.getControl("FramePositioningControl");
        // Frame 5 starts at 5 * 40000 = 200000.
        assertEquals(5, fpc.seek(5));
        assertEquals(200000, p.getMediaTime());
        assertEquals(200000, fpc.mapFrameToTime(5));
        assertEquals(5, fpc.mapTimeToFrame(200000));
        // Skipping 10 back from frame 5 stops at frame 0, so only 5 frames are skipped.
        assertEquals(-5, fpc.skip(-10));
        assertEquals(0, p.getMediaTime());
        // Seeking past the end stops at the last frame, 9. Frames outside 0 to 9 and negative
        // times map to -1.
        assertEquals(9, fpc.seek(99));
        assertEquals(-1, fpc.mapFrameToTime(10));
        assertEquals(-1, fpc.mapFrameToTime(-1));
        assertEquals(-1, fpc.mapTimeToFrame(-1));
        assertEquals(120000, p.setMediaTime(120000));
        // 120000 is the start of frame 3, as 120000 / 40000 = 3.
        assertEquals(3, fpc.mapTimeToFrame(p.getMediaTime()));
        p.close();
    }

    @Test
    public void dataThatIsNotMpegFailsRealize() throws Exception {
        // A WAV header offered as video/mpeg.
        Player p = Manager.createPlayer(new ByteArrayInputStream("RIFF....WAVEfmt ".getBytes()), "video/mpeg");
        try {
            p.realize();
            fail();
        } catch (MediaException e) {
        }
        // The failed realize leaves the player UNREALIZED.
        assertEquals(Player.UNREALIZED, p.getState());
        p.close();
    }
}
