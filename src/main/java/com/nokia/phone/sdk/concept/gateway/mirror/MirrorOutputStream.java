package com.nokia.phone.sdk.concept.gateway.mirror;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes calls to the UI back end. A call is its target, then its arguments;
 * an array is its length, then its items.
 */
public class MirrorOutputStream extends DataOutputStream {
    public MirrorOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * The head of a call: the target object, the method, and whether the call
     * has no answer.
     */
    public static byte[] mirrorTargetToBytes(String target, String method, boolean oneway) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(target);
            out.writeUTF(method);
            out.writeBoolean(oneway);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
        return bytes.toByteArray();
    }

    public void writeShortArray(short[] a) throws IOException {
        writeInt(a.length);
        for (int i = 0; i < a.length; i++) {
            writeShort(a[i]);
        }
    }

    public void writeIntArray(int[] a) throws IOException {
        writeInt(a.length);
        for (int i = 0; i < a.length; i++) {
            writeInt(a[i]);
        }
    }

    public void writeByteArray(byte[] a) throws IOException {
        writeInt(a.length);
        write(a);
    }
}
