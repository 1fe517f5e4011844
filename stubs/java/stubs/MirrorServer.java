/*
 * Stand-in for the phone's UI back end (the "mirrors" that the gateway calls):
 * a small server on a loopback port.
 */
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class MirrorServer {
    /**
     * Starts the server on a free loopback port.
     * @return the port
     */
    public static int start() throws IOException {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                }
            } catch (IOException e) {
            }
        }, "ui-back-end");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }
}
