package javax.microedition.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection that data can be written to.
 */
public interface OutputConnection extends Connection {
    OutputStream openOutputStream() throws IOException;
}
