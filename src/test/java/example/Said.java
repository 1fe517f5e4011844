package example;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * What the device said on System.out since the last clear(), for the tests.
 */
public class Said {
    private static final ByteArrayOutputStream seen = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                synchronized (seen) {
                    seen.write(b);
                }
                console.write(b);
            }

            public void write(byte[] b, int off, int len) {
                synchronized (seen) {
                    seen.write(b, off, len);
                }
                console.write(b, off, len);
            }
        }, true));
    }

    public static void clear() {
        synchronized (seen) {
            seen.reset();
        }
    }

    public static String text() {
        synchronized (seen) {
            return seen.toString();
        }
    }

    /**
     * Waits up to ms for the text to be said; returns whether it was.
     */
    public static boolean await(String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!text().contains(text)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }
}
