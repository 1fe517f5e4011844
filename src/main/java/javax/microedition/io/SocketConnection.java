package javax.microedition.io;

import java.io.IOException;

/**
 * A stream connection over a socket.
 */
public interface SocketConnection extends StreamConnection {
    /**
     * Socket option for the small buffer writing delay (0 disables it).
     */
    byte DELAY = 0;

    void setSocketOption(byte option, int value) throws IOException;
}
