/*
 * Serves a storage file as a stream connection: openPrim opens the named file once, and every
 * stream reads or writes through that one descriptor. Because the descriptor's seek position is
 * shared by all calls, the streams keep their own offset in position and seek to it before each
 * transfer. Input and output share this field, so opening either stream resets it to 0.
 */
package com.siemens.mp.io.file;

import com.siemens.mp.io.File;
import com.sun.cldc.io.ConnectionBaseInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;

/**
 * The "file://name" connection: a file of the device storage, through
 * com.siemens.mp.io.File. Writing starts the file anew.
 */
public class Protocol implements ConnectionBaseInterface, StreamConnection {
    private File file = new File();
    private int fd = -1;
    private int position;

    public Connection openPrim(String name, int mode, boolean timeouts) throws IOException {
        // A name such as "//notes.txt" loses its two leading slashes and is otherwise passed to
        // File.open as given.
        if (name.startsWith("//")) {
            name = name.substring(2);
        }
        fd = file.open(name);
        return this;
    }

    public InputStream openInputStream() throws IOException {
        position = 0;
        return new InputStream() {
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) {
                    return 0;
                }
                file.seek(fd, position);
                int n = file.read(fd, b, off, len);
                // A count of zero or less means end of file, so read answers -1, as InputStream
                // requires.
                if (n <= 0) {
                    return -1;
                }
                position += n;
                return n;
            }

            public int available() throws IOException {
                return file.length(fd) - position;
            }
        };
    }

    public OutputStream openOutputStream() throws IOException {
        // Because the file is truncated to 0 first, its old content is gone even if nothing is
        // written.
        File.truncate(fd, 0);
        position = 0;
        return new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[] { (byte) b }, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                file.seek(fd, position);
                // position advances by the count that File.write reports, not by len.
                position += file.write(fd, b, off, len);
            }
        };
    }

    public void close() throws IOException {
        if (fd >= 0) {
            file.close(fd);
            fd = -1;
        }
    }
}
