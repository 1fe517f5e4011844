/*
 * Tests the sound players that Manager makes from a locator or an input stream. A player reports
 * started and endOfMedia to its listeners and comes back to PREFETCHED. Resource, file and http
 * sources are played from stored files, while a small stream stays in memory and a larger one is
 * stored under its hash code. Volume is clamped and reported only when it changes. Stop and close
 * are reported, and a closed player refuses further calls. Each test checks the played sound
 * through the text gathered in Said and deletes the files it caused.
 */
package com.siemens.mp.media;

import static org.junit.Assert.*;

import com.siemens.mp.io.File;
import com.siemens.mp.media.control.VolumeControl;
import com.sun.net.httpserver.HttpServer;
import example.Main;
import example.Said;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import org.junit.BeforeClass;
import org.junit.Test;

/** Listeners are one static list shared by all players: each test removes its own. */
public class NativePlayerTest {
    /**
     * Bytes of the beep.wav resource, loaded once and served by the file and http cases.
     */
    private static byte[] beep;

    @BeforeClass
    public static void boot() throws Exception {
        Said.clear();
        Main.boot();
        beep = NativePlayerTest.class.getResourceAsStream("/beep.wav").readAllBytes();
    }

    static class Events implements PlayerListener {
        /**
         * A Vector, which is synchronized, because the test polls this list while the player adds
         * events.
         */
        final List<String> seen = new Vector<String>();

        public void playerUpdate(Player player, String event, Object data) {
            seen.add(event);
        }
    }

    /** A WAV of ms milliseconds, 8000 one-byte samples a second. */
    static byte[] wav(int ms) {
        // A 44-byte header plus 8 bytes per millisecond: wav(10) is 44 + 80 = 124 bytes and
        // wav(100) is 844.
        ByteBuffer b = ByteBuffer.allocate(44 + ms * 8).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes, 36 + data, and the fmt chunk is
        // 16 bytes.
        b.put("RIFF".getBytes()).putInt(36 + ms * 8).put("WAVEfmt ".getBytes()).putInt(16);
        // PCM format 1, one channel, 8000 samples and 8000 bytes a second, one-byte blocks of 8
        // bits. The data bytes stay zero.
        b.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(ms * 8);
        return b.array();
    }

    /** Starts the player, waits for its end and says what its listener saw. */
    static List<String> playToEnd(Player p) throws Exception {
        Events e = new Events();
        p.addPlayerListener(e);
        p.start();
        // Waits up to 300 * 10 ms, about 3 seconds, for the end.
        for (int i = 0; i < 300 && !e.seen.contains("endOfMedia"); i++) {
            Thread.sleep(10);
        }
        // Removed before returning, since the listener list is shared by all players.
        p.removePlayerListener(e);
        assertEquals(Player.PREFETCHED, p.getState());
        return e.seen;
    }

    static void deleteIfThere(String name) throws Exception {
        if (File.exists(name) == 1) {
            File.delete(name);
        }
    }

    @Test
    public void playsAWavResourceToItsEnd() throws Exception {
        // The resource is stored as _beep.wav, so a copy left by an earlier run is removed first
        // to show that playing makes it again.
        deleteIfThere("_beep.wav");
        Player p = Manager.createPlayer("/beep.wav");
        Said.clear();
        assertEquals(Arrays.asList("started", "endOfMedia"), playToEnd(p));
        // The 250 ms comes from the length of the resource, and 50 is the starting volume.
        assertTrue(Said.text(), Said.text().contains("playing sound _beep.wav: wave, 1 loop(s), volume 50, 250 ms"));
        assertEquals(1, File.exists("_beep.wav"));
        p.close();
    }

    @Test
    public void playsResourceStorageAndHttpLocators() throws Exception {
        deleteIfThere("_beep.wav");
        Player p = Manager.createPlayer("resource:/beep.wav");
        assertEquals(Arrays.asList("started", "endOfMedia"), playToEnd(p));
        p.close();

        StreamConnection c = (StreamConnection) Connector.open("file://beep.wav");
        c.openOutputStream().write(beep);
        c.close();
        p = Manager.createPlayer("file:///beep.wav");
        Said.clear();
        assertEquals(Arrays.asList("started", "endOfMedia"), playToEnd(p));
        assertTrue(Said.text(), Said.text().contains("playing sound beep.wav: wave"));
        p.close();
        File.delete("beep.wav");

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/beep.wav", x -> {
            x.sendResponseHeaders(200, beep.length);
            x.getResponseBody().write(beep);
            x.close();
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            p = Manager.createPlayer("http://127.0.0.1:" + port + "/beep.wav");
            assertEquals(Arrays.asList("started", "endOfMedia"), playToEnd(p));
            p.close();
            // The http source was stored under host, port and file name joined together.
            File.delete("127.0.0.1:" + port + "_beep.wav");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void keepsSmallStreamsInMemoryAndStoresLargerOnes() throws Exception {
        InputStream small = new ByteArrayInputStream(wav(10)), large = new ByteArrayInputStream(wav(100));
        Player s = Manager.createPlayer(small, "audio/x-wav"), l = Manager.createPlayer(large, "audio/x-wav");
        Said.clear();
        s.setLoopCount(3);
        assertEquals(Arrays.asList("started", "endOfMedia"), playToEnd(s));
        // Three loops of the 10 ms sound give 30 ms. The 124 bytes, and no file named after the
        // stream's hash code, show it was kept in memory.
        assertTrue(Said.text(), Said.text().contains("playing sound of 124 bytes: wave, 3 loop(s), volume 50, 30 ms"));
        assertEquals(0, File.exists(small.hashCode() + ".wav"));
        s.close();
        // a stream that does not know its length is read all the same
        s = Manager.createPlayer(new ByteArrayInputStream(wav(10)) {
            public int available() {
                return 0;
            }
        }, "audio/x-wav");
        Said.clear();
        assertEquals(Arrays.asList("started", "endOfMedia"), playToEnd(s));
        assertTrue(Said.text(), Said.text().contains("playing sound of 124 bytes: wave"));
        s.close();

        // The larger stream is stored under its hash code.
        String name = large.hashCode() + ".wav";
        l.realize();
        ((VolumeControl) l.getControl("VolumeControl")).setMute(true);
        // Muting reports volume 0, and the play that follows uses it.
        assertTrue(Said.text(), Said.text().contains("sound volume 0"));
        assertEquals(Arrays.asList("started", "endOfMedia"), playToEnd(l));
        assertTrue(Said.text(), Said.text().contains("playing sound " + name + ": wave, 1 loop(s), volume 0, 100 ms"));
        l.close();
        File.delete(name);
    }

    @Test
    public void refusesUnsupportedContentAndLoopCountZero() throws Exception {
        // An unknown file extension and a content type of audio/mpeg must both be refused with
        // MediaException.
        String[] types = { "tune.xyz", "audio/mpeg" };
        for (String t : types) {
            try {
                if (t.startsWith("audio")) {
                    Manager.createPlayer(new ByteArrayInputStream(beep), t);
                } else {
                    Manager.createPlayer(t);
                }
                fail(t);
            } catch (MediaException e) {
            }
        }
        Player p = Manager.createPlayer(new ByteArrayInputStream(wav(10)), "audio/x-wav");
        try {
            // A loop count of 0 is refused, while -1 is the endless loop used further below.
            p.setLoopCount(0);
            fail("loop count 0");
        } catch (IllegalArgumentException e) {
        }
        p.close();
    }

    @Test
    public void clampsTheVolumeAndReportsOnlyChanges() throws Exception {
        Player p = Manager.createPlayer(new ByteArrayInputStream(wav(10)), "audio/x-wav");
        Events e = new Events();
        p.addPlayerListener(e);
        p.realize();
        VolumeControl v = (VolumeControl) p.getControl("VolumeControl");
        Said.clear();
        // 150 is clamped to 100 and -5 to 0. Setting 100 again changes nothing, so only two
        // volumeChanged events arrive.
        assertEquals(100, v.setLevel(150));
        assertEquals(100, v.setLevel(100));
        assertEquals(0, v.setLevel(-5));
        assertEquals(0, v.getLevel());
        assertEquals(Arrays.asList("volumeChanged", "volumeChanged"), e.seen);
        assertTrue(Said.text(), Said.text().contains("sound volume 100") && Said.text().contains("sound volume 0"));
        p.removePlayerListener(e);
        p.close();
    }

    @Test
    public void stopAndCloseAreReportedAndAClosedPlayerRefusesCalls() throws Exception {
        Player p = Manager.createPlayer("/beep.wav");
        Events e = new Events();
        p.addPlayerListener(e);
        Said.clear();
        p.start();
        p.stop();
        assertTrue(Said.text(), Said.text().contains("stopped sound _beep.wav"));
        assertEquals(Player.PREFETCHED, p.getState());
        // The beep lasts 250 ms, so the 400 ms sleep would let an endOfMedia arrive if stop had
        // not stopped it.
        Thread.sleep(400); // the stopped sound must not end
        p.setLoopCount(-1);
        p.start();
        assertTrue(Said.text(), Said.text().contains("playing sound _beep.wav: wave, endless loop"));
        p.close();
        // There is no endOfMedia: the endless second start is ended by close, which reports
        // stopped and then closed.
        assertEquals(Arrays.asList("started", "stopped", "started", "stopped", "closed"), e.seen);
        assertEquals(Player.CLOSED, p.getState());
        try {
            p.start();
            fail("start after close");
        } catch (IllegalStateException x) {
        }
        try {
            p.addPlayerListener(new Events());
            fail("listener after close");
        } catch (IllegalStateException x) {
        }
        // A second close adds no event.
        p.close();
        assertEquals(5, e.seen.size());
        // a closed player refuses removal; any player reaches the shared list
        Manager.createPlayer(new ByteArrayInputStream(wav(10)), "audio/x-wav").removePlayerListener(e);
    }
}
