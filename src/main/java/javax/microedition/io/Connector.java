/*
 * Opens a connection by name: the text before the first colon is the scheme, a Protocol class for
 * it is looked up under each root in turn, and the first one found is created and given the rest
 * of the name, the mode and the timeout flag. The shorter overloads default to READ_WRITE without
 * timeouts.
 */
package javax.microedition.io;

import com.sun.cldc.io.ConnectionBaseInterface;

import java.io.IOException;

/**
 * Factory for connections. A name "scheme:rest" is opened by the class
 * <code>&lt;root&gt;.&lt;scheme&gt;.Protocol</code> under one of the platform's roots.
 */
public class Connector {
    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int READ_WRITE = READ | WRITE;

    private static final String[] ROOTS = { "com.siemens.mp.io", "com.sun.midp.io.j2me" };

    private Connector() {
    }

    public static Connection open(String name) throws IOException {
        return open(name, READ_WRITE);
    }

    public static Connection open(String name, int mode) throws IOException {
        return open(name, mode, false);
    }

    public static Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (name == null) {
            throw new IllegalArgumentException("Null URL");
        }
        int colon = name.indexOf(':');
        // A colon at index 0 would leave an empty scheme, so it is refused like a missing colon.
        if (colon < 1) {
            throw new IllegalArgumentException("no ':' in URL");
        }
        String scheme = name.substring(0, colon);
        for (int i = 0; i < ROOTS.length; i++) {
            Class protocol;
            try {
                protocol = Class.forName(ROOTS[i] + "." + scheme + ".Protocol");
            } catch (ClassNotFoundException e) {
                // Only this root lacks the scheme, so the next root is tried.
                continue;
            }
            ConnectionBaseInterface uc;
            try {
                uc = (ConnectionBaseInterface) protocol.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // A class that is found but can't be created or cast stops the search here; later
                // roots are not tried.
                throw new IOException(e.toString());
            }
            return uc.openPrim(name.substring(colon + 1), mode, timeouts);
        }
        throw new IOException("The requested protocol does not exist " + name);
    }
}
