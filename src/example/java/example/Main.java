package example;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.samsung.util.Vibration;
import com.siemens.mp.game.Sprite;
import com.siemens.mp.io.File;
import com.sun.midp.lcdui.EmulEventHandler;
import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midlet.Scheduler;
import com.sun.midp.security.SecurityToken;
import com.sun.mmedia.VideoPlayer2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.DirectGraphicsAccessor;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The start: does the platform's part, as the phone does before a MIDlet
 * runs, then makes a few calls through the vendor APIs.
 */
public class Main {
    /** The permission that VideoControl.getSnapshot asks for. */
    public static final int SNAPSHOT_PERMISSION = 17;

    private static boolean booted;

    /** The platform's event handler, which reports screens to the emulator skin. */
    public static EmulEventHandler eventHandler;

    /**
     * Loads the native layer (its stand-in), starts the UI back end (its
     * stand-in), registers DirectGraphics, hands the platform's token to the
     * video player, sets the running MIDlet suite and creates the event
     * handler.
     */
    public static synchronized void boot() throws IOException {
        if (booted) {
            return;
        }
        System.loadLibrary("phone");
        System.setProperty("phone.mirror.port", String.valueOf(stubs.MirrorServer.start()));
        DirectGraphicsAccessor.init();
        VideoPlayer2.initSecurityToken(new SecurityToken());
        Scheduler.getScheduler().setMIDletSuite(new MIDletSuite(new int[] { SNAPSHOT_PERMISSION }));
        eventHandler = new EmulEventHandler();
        booted = true;
    }

    /**
     * An MPEG-1 video stream: a sequence header at 25 frames per second, then
     * the frames' picture start codes.
     */
    public static byte[] mpeg(int w, int h, int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 0, 0, 1, (byte) 0xB3, (byte) (w >> 4), (byte) (w << 4 | h >> 8), (byte) h,
            0x13, -1, -1, (byte) 0xE0, 0x18 }, 0, 12);
        for (int i = 0; i < frames; i++) {
            out.write(new byte[] { 0, 0, 1, 0, 0, (byte) (i << 6), (byte) 0xFF, (byte) 0xF8, 5, 6, 7 }, 0, 11);
        }
        out.write(new byte[] { 0, 0, 1, (byte) 0xB7 }, 0, 4);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        boot();
        Display display = new Display();
        eventHandler.scheduleScreenChange(display, new TextBox("Demo", "", 20, 0));

        Vibration.start(500, 3);
        Vibration.stop();

        Sprite a = new Sprite(Image.createImage(16, 16), null, 1);
        Sprite b = new Sprite(Image.createImage(16, 16), null, 1);
        b.setPosition(10, 10);
        System.out.println("sprites at (0,0) and (10,10) collide: " + a.isCollidingWith(b));

        File file = new File();
        int fd = file.open("hello.txt");
        file.write(fd, "hello world".getBytes(), 0, 11);
        byte[] word = new byte[5];
        file.seek(fd, 6);
        file.read(fd, word, 0, 5);
        file.close(fd);
        System.out.println("read back from hello.txt: " + new String(word));

        DirectGraphics dg = DirectUtils.getDirectGraphics(Image.createImage(20, 20).getGraphics());
        dg.fillTriangle(0, 0, 9, 0, 0, 9, 0xFFFF0000);
        int[] pixel = new int[1];
        dg.getPixels(pixel, 0, 1, 1, 1, 1, 1, DirectGraphics.TYPE_INT_8888_ARGB);
        System.out.println("pixel (1,1) after a red triangle: " + Integer.toHexString(pixel[0]));

        Player video = Manager.createPlayer(new ByteArrayInputStream(mpeg(160, 120, 10)), "video/mpeg");
        final Object end = new Object();
        video.addPlayerListener(new PlayerListener() {
            public void playerUpdate(Player player, String event, Object data) {
                System.out.println("video event: " + event + " " + data);
                if (event.equals(END_OF_MEDIA)) {
                    synchronized (end) {
                        end.notify();
                    }
                }
            }
        });
        video.realize();
        System.out.println("video realized: " + video.getDuration() + " us");
        synchronized (end) {
            video.start();
            end.wait(5000);
        }
        video.close();
    }
}
