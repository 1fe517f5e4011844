/*
 * Stand-in for the phone's UI back end (the "mirrors" that the gateway calls):
 * a small server on a loopback port. It reads the gateway's calls, one thread
 * per connection, in order: a call is the target and method (writeUTF), a
 * boolean "oneway", then the arguments (an array is its length, then its
 * items). A call that is not oneway gets an answer: int status (0, or an
 * error code and a UTF message), then the data. It keeps an ARGB surface per
 * id (made on first use, white, as large as the clips that reach it) and
 * draws on it with java.awt, inside the clip.
 */
package stubs;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntUnaryOperator;

public class MirrorServer {
    private static final String UI_CONFIG = "com.nokia.phone.sdk.concept.mirrors.mid.NokiaUIConfig";
    private static final String DG = "com.nokia.phone.sdk.concept.mirrors.mid.ui.DirectGraphics";
    /** The pixel formats of this device: 4444 ARGB (its native one), 444 RGB, 8888 ARGB, 888 RGB, 1-bit gray. */
    private static final int[] FORMATS = { 4444, 444, 8888, 888, 1 };
    private static final Map<Integer, BufferedImage> surfaces = new HashMap<>();

    /**
     * Starts the server on a free loopback port.
     * @return the port
     */
    public static int start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s), "ui-back-end-connection");
                    c.setDaemon(true);
                    c.start();
                }
            } catch (IOException e) {
            }
        }, "ui-back-end");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** Serves one connection: its calls in order, until it closes. */
    private static void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            Connection c = new Connection();
            while (true) {
                String target = in.readUTF();
                String method = in.readUTF();
                boolean oneway = in.readBoolean();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                String error = null;
                try {
                    c.call(target, method, in, new DataOutputStream(data));
                } catch (RuntimeException e) {
                    error = e.toString();
                }
                if (!oneway) {
                    out.writeInt(error == null ? 0 : 1);
                    if (error == null) {
                        data.writeTo(out);
                    } else {
                        out.writeUTF(error);
                    }
                    out.flush();
                }
            }
        } catch (IOException e) {
        }
    }

    /** A connection's state: the transparency mask of its last getPixels2. */
    private static class Connection {
        private byte[] mask;

        void call(String target, String method, DataInputStream in, DataOutputStream out) throws IOException {
            if (target.equals(UI_CONFIG) && method.equals("getSupportedPixelFormats")) {
                writeInts(out, FORMATS);
                return;
            }
            if (target.equals(DG) && method.equals("getTransparencyMask")) {
                if (mask == null) {
                    throw new IllegalStateException("no getPixels2 before getTransparencyMask");
                }
                out.writeInt(mask.length);
                out.write(mask);
                return;
            }
            if (!target.equals(DG)) {
                throw new IOException("unknown call " + target + "." + method); // its arguments cannot be read past
            }
            int id = in.readInt();
            short[] clip = new short[in.readInt()];
            for (int i = 0; i < clip.length; i++) {
                clip[i] = in.readShort();
            }
            BufferedImage s = surface(id, clip);
            switch (method) {
            case "drawImage": {
                BufferedImage src;
                synchronized (surfaces) {
                    src = surfaces.get(in.readInt());
                }
                int x = in.readInt(), y = in.readInt(), anchor = in.readInt(), m = in.readInt();
                if (src != null) { // else an image the back end never drew on: nothing is known of it
                    BufferedImage img = manipulate(src, m);
                    x -= (anchor & 1) != 0 ? img.getWidth() / 2 : (anchor & 8) != 0 ? img.getWidth() : 0;
                    y -= (anchor & 2) != 0 ? img.getHeight() / 2 : (anchor & 32) != 0 ? img.getHeight() : 0;
                    paint(s, clip, img, x, y);
                }
                return;
            }
            case "drawTriangle":
            case "fillTriangle": {
                Polygon p = new Polygon();
                for (int i = 0; i < 3; i++) {
                    p.addPoint(in.readInt(), in.readInt());
                }
                shape(s, clip, p, in.readInt(), method.startsWith("fill"));
                return;
            }
            case "drawPolygon":
            case "fillPolygon": {
                int[] xs = readInts(in), ys = readInts(in);
                int n = in.readInt();
                shape(s, clip, new Polygon(xs, ys, n), in.readInt(), method.startsWith("fill"));
                return;
            }
            case "drawPixels1": {
                int[] px = readInts(in);
                boolean t = in.readBoolean();
                Region r = new Region(in, true);
                r.draw(s, clip, p -> toArgb(px[p], r.f, t));
                return;
            }
            case "drawPixels3": {
                short[] px = readShorts(in);
                boolean t = in.readBoolean();
                Region r = new Region(in, true);
                r.draw(s, clip, p -> toArgb(px[p] & 0xFFFF, r.f, t));
                return;
            }
            case "drawPixels2": {
                byte[] px = readBytes(in), tm = readBytes(in);
                Region r = new Region(in, true);
                r.draw(s, clip, p -> tm.length > 0 && !bit(tm, p) ? 0 : toArgb(bit(px, p) ? 1 : 0, r.f, true));
                return;
            }
            case "getPixels1": {
                int[] px = readInts(in);
                Region r = new Region(in, false);
                r.read(s, clip, (p, argb) -> px[p] = fromArgb(argb, r.f));
                writeInts(out, px);
                return;
            }
            case "getPixels3": {
                short[] px = readShorts(in);
                Region r = new Region(in, false);
                r.read(s, clip, (p, argb) -> px[p] = (short) fromArgb(argb, r.f));
                out.writeInt(px.length);
                for (short v : px) {
                    out.writeShort(v);
                }
                return;
            }
            case "getPixels2": {
                byte[] px = readBytes(in), tm = readBytes(in);
                Region r = new Region(in, false);
                r.read(s, clip, (p, argb) -> {
                    setBit(px, p, fromArgb(argb, r.f) == 1);
                    if (tm.length > 0) {
                        setBit(tm, p, argb >>> 24 >= 128); // 1: opaque
                    }
                });
                mask = tm;
                out.writeInt(px.length);
                out.write(px);
                return;
            }
            default:
                throw new IOException("unknown call " + target + "." + method);
            }
        }
    }

    private interface Put {
        void put(int index, int argb);
    }

    /** The pixels of a drawPixels or getPixels call: index offset + row * scanlength + column. */
    private static class Region {
        final int off, scan, x, y, w, h, m, f;

        Region(DataInputStream in, boolean manipulation) throws IOException {
            off = in.readInt();
            scan = in.readInt();
            x = in.readInt();
            y = in.readInt();
            w = in.readInt();
            h = in.readInt();
            m = manipulation ? in.readInt() : 0;
            f = in.readInt();
        }

        /** Draws the pixels (at gives the ARGB of an index), manipulated, with their top left at x, y. */
        void draw(BufferedImage s, short[] clip, IntUnaryOperator at) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for (int r = 0; r < h; r++) {
                for (int c = 0; c < w; c++) {
                    img.setRGB(c, r, at.applyAsInt(off + r * scan + c));
                }
            }
            paint(s, clip, manipulate(img, m), x, y);
        }

        /** Hands each pixel of the region that is inside the clip to put: its index and ARGB. */
        void read(BufferedImage s, short[] clip, Put put) {
            for (int r = 0; r < h; r++) {
                for (int c = 0; c < w; c++) {
                    int sx = x + c, sy = y + r;
                    if (sx >= 0 && sy >= 0 && sx >= clip[0] && sy >= clip[1]
                            && sx < clip[0] + clip[2] && sy < clip[1] + clip[3]) {
                        put.put(off + r * scan + c, s.getRGB(sx, sy));
                    }
                }
            }
        }
    }

    /** A pixel of a format as ARGB; t: its alpha counts (else it is opaque). */
    private static int toArgb(int v, int format, boolean t) {
        switch (format) {
        case 8888:
            return t ? v : v | 0xFF000000;
        case 888:
            return v | 0xFF000000;
        case 4444:
            v = nibble(v, 12) << 24 | nibble(v, 8) << 16 | nibble(v, 4) << 8 | nibble(v, 0);
            return t ? v : v | 0xFF000000;
        case 444:
            return 0xFF000000 | nibble(v, 8) << 16 | nibble(v, 4) << 8 | nibble(v, 0);
        case 1:
            return v == 1 ? 0xFF000000 : 0xFFFFFFFF; // 1: black
        default:
            throw new IllegalArgumentException("pixel format not supported: " + format);
        }
    }

    private static int nibble(int v, int shift) {
        return (v >> shift & 15) * 17;
    }

    /** An ARGB pixel in a format. */
    private static int fromArgb(int c, int format) {
        switch (format) {
        case 8888:
            return c;
        case 888:
            return c & 0xFFFFFF;
        case 4444:
            return (c >>> 28) << 12 | (c >> 20 & 15) << 8 | (c >> 12 & 15) << 4 | (c >> 4 & 15);
        case 444:
            return (c >> 20 & 15) << 8 | (c >> 12 & 15) << 4 | (c >> 4 & 15);
        case 1:
            return ((c >> 16 & 255) * 299 + (c >> 8 & 255) * 587 + (c & 255) * 114) / 1000 < 128 ? 1 : 0;
        default:
            throw new IllegalArgumentException("pixel format not supported: " + format);
        }
    }

    /** Bit p of a packed array, the most significant bit of a byte first. */
    private static boolean bit(byte[] a, int p) {
        return (a[p >> 3] & 0x80 >>> (p & 7)) != 0;
    }

    private static void setBit(byte[] a, int p, boolean on) {
        a[p >> 3] = (byte) (on ? a[p >> 3] | 0x80 >>> (p & 7) : a[p >> 3] & ~(0x80 >>> (p & 7)));
    }

    /** Flips (horizontally, vertically), then rotates counter-clockwise by 90, 180 or 270 degrees. */
    private static BufferedImage manipulate(BufferedImage s, int m) {
        int w = s.getWidth(), h = s.getHeight(), rot = (m & 0x1fff) % 360;
        BufferedImage d = rot % 180 == 0 ? new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
                : new BufferedImage(h, w, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = s.getRGB((m & 0x2000) != 0 ? w - 1 - x : x, (m & 0x4000) != 0 ? h - 1 - y : y);
                if (rot == 90) {
                    d.setRGB(y, w - 1 - x, argb);
                } else if (rot == 180) {
                    d.setRGB(w - 1 - x, h - 1 - y, argb);
                } else if (rot == 270) {
                    d.setRGB(h - 1 - y, x, argb);
                } else {
                    d.setRGB(x, y, argb);
                }
            }
        }
        return d;
    }

    /** Draws an image over the surface, inside the clip. */
    private static void paint(BufferedImage s, short[] clip, BufferedImage img, int x, int y) {
        Graphics2D g = s.createGraphics();
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
        g.drawImage(img, x, y, null);
        g.dispose();
    }

    /** Draws the outline of a polygon, or fills it, in an ARGB colour, inside the clip. */
    private static void shape(BufferedImage s, short[] clip, Polygon p, int argb, boolean fill) {
        Graphics2D g = s.createGraphics();
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
        g.setColor(new Color(argb, true));
        if (fill) {
            g.fillPolygon(p);
        } else {
            g.drawPolygon(p);
        }
        g.dispose();
    }

    /** The surface of an id: made white on first use, grown to hold the clip. */
    private static BufferedImage surface(int id, short[] clip) {
        synchronized (surfaces) {
            BufferedImage s = surfaces.get(id);
            int w = Math.max(clip[0] + clip[2], s == null ? 1 : s.getWidth());
            int h = Math.max(clip[1] + clip[3], s == null ? 1 : s.getHeight());
            if (s == null || w > s.getWidth() || h > s.getHeight()) {
                BufferedImage grown = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = grown.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, w, h);
                g.setComposite(AlphaComposite.Src);
                g.drawImage(s, 0, 0, null);
                g.dispose();
                surfaces.put(id, s = grown);
            }
            return s;
        }
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        int[] a = new int[in.readInt()];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readInt();
        }
        return a;
    }

    private static short[] readShorts(DataInputStream in) throws IOException {
        short[] a = new short[in.readInt()];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readShort();
        }
        return a;
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] a = new byte[in.readInt()];
        in.readFully(a);
        return a;
    }

    private static void writeInts(DataOutputStream out, int[] a) throws IOException {
        out.writeInt(a.length);
        for (int v : a) {
            out.writeInt(v);
        }
    }
}
