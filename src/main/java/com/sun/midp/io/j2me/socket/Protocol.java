package com.sun.midp.io.j2me.socket;

import com.sun.midp.security.SecurityToken;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.Connection;
import javax.microedition.io.SocketConnection;

/**
 * The "socket://host:port" connection. Closing one of its streams ends that
 * direction only; close() ends the socket.
 */
public class Protocol implements SocketConnection {
    private Socket socket;

    public Protocol() {
    }

    /**
     * @param name "//host:port"
     */
    public Connection openPrim(SecurityToken token, String name, int mode, boolean timeouts)
            throws IOException {
        // The port follows the last colon, so "//localhost:80" gives host "localhost" and port 80.
        // A name with no colon gives -1 and is rejected, and a non-numeric port makes parseInt
        // throw NumberFormatException.
        int colon = name.lastIndexOf(':');
        if (!name.startsWith("//") || colon < 2) {
            throw new IllegalArgumentException("invalid socket address " + name);
        }
        socket = new Socket(name.substring(2, colon), Integer.parseInt(name.substring(colon + 1)));
        return this;
    }

    public void setSocketOption(byte option, int value) throws IOException {
        if (option != DELAY) {
            throw new IllegalArgumentException("unsupported option " + option);
        }
        // A DELAY of 0 turns TCP_NODELAY on, so small writes are sent without waiting to be
        // combined; any other value turns it off.
        socket.setTcpNoDelay(value == 0);
    }

    public InputStream openInputStream() throws IOException {
        return new FilterInputStream(socket.getInputStream()) {
            public void close() throws IOException {
                socket.shutdownInput();
            }
        };
    }

    public OutputStream openOutputStream() throws IOException {
        return new FilterOutputStream(socket.getOutputStream()) {
            // FilterOutputStream's array write sends one byte at a time; this override hands the
            // whole range to the socket stream at once.
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            public void close() throws IOException {
                // Buffered bytes are passed on before shutdownOutput ends the sending side;
                // receiving still works afterwards.
                flush();
                socket.shutdownOutput();
            }
        };
    }

    public void close() throws IOException {
        socket.close();
    }
}
