package com.nokia.phone.sdk.concept.gateway.mirror;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A connection to the UI back end, opened on first use. One thread at a time
 * reserves it for a call.
 */
public class MirrorConnection {
    private String host;
    private int port;
    private Socket socket;
    private MirrorOutputStream out;
    private MirrorInputStream in;
    private boolean reserved;

    public MirrorConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Waits until no other thread uses the connection, then takes it.
     */
    public synchronized void reserve() {
        while (reserved) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        reserved = true;
    }

    public synchronized void release() {
        reserved = false;
        notifyAll();
    }

    private synchronized void open() throws IOException {
        if (socket == null) {
            Socket s = new Socket(host, port);
            out = new MirrorOutputStream(new BufferedOutputStream(s.getOutputStream()));
            in = new MirrorInputStream(new BufferedInputStream(s.getInputStream()));
            socket = s;
        }
    }

    public MirrorOutputStream getMirrorOutput() throws IOException {
        open();
        return out;
    }

    public MirrorInputStream getMirrorInput() throws IOException {
        open();
        return in;
    }
}
