package javax.microedition.io;

import java.io.IOException;

/**
 * The most basic type of generic connection.
 */
public interface Connection {
    /**
     * Closes the connection.
     */
    void close() throws IOException;
}
