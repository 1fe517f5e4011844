package com.nokia.phone.sdk.concept.gateway.mirror;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the answers of the UI back end. An answer starts with a header: 0,
 * or an error code and its message.
 */
public class MirrorInputStream extends DataInputStream {
    public MirrorInputStream(InputStream in) {
        super(in);
    }

    /**
     * @throws IOException with the back end's message if it answered an error.
     */
    public void readResponseHeader() throws IOException {
        int status = readInt();
        if (status != 0) {
            throw new IOException("UI back end error " + status + ": " + readUTF());
        }
    }

    public int[] readIntArray() throws IOException {
        int[] a = new int[readInt()];
        readTo(a, 0, a.length);
        return a;
    }

    public void readTo(int[] a, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            a[off + i] = readInt();
        }
    }

    public void readTo(short[] a, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            a[off + i] = readShort();
        }
    }

    public void readTo(byte[] a, int off, int len) throws IOException {
        readFully(a, off, len);
    }
}
