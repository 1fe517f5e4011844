package com.sun.midp.io.j2me.http;

import com.sun.cldc.io.ConnectionBaseInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;

/**
 * The "http://" connection. The body is read whole when the connection opens,
 * so the stream's available() is the whole body.
 */
public class Protocol implements ConnectionBaseInterface, InputConnection {
    private byte[] body;

    public Connection openPrim(String name, int mode, boolean timeouts) throws IOException {
        InputStream in = new URL("http:" + name).openStream();
        try {
            body = in.readAllBytes();
        } finally {
            in.close();
        }
        return this;
    }

    public InputStream openInputStream() throws IOException {
        if (body == null) {
            throw new IOException("connection closed");
        }
        return new ByteArrayInputStream(body);
    }

    public void close() {
        body = null;
    }
}
