package example;

import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midlet.Scheduler;
import com.sun.midp.security.SecurityToken;
import com.sun.mmedia.VideoPlayer2;

import java.io.IOException;

import javax.microedition.lcdui.DirectGraphicsAccessor;

/**
 * The start: does the platform's part, as the phone does before a MIDlet
 * runs, then makes a few calls through the vendor APIs.
 */
public class Main {
    /** The permission that VideoControl.getSnapshot asks for. */
    public static final int SNAPSHOT_PERMISSION = 17;

    private static boolean booted;

    /**
     * Loads the native layer (its stand-in), starts the UI back end (its
     * stand-in), registers DirectGraphics, hands the platform's token to the
     * video player and sets the running MIDlet suite.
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
        booted = true;
    }

    public static void main(String[] args) throws Exception {
        boot();
    }
}
