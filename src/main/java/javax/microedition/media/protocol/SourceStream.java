package javax.microedition.media.protocol;

import java.io.IOException;

/**
 * A stream of media data.
 */
public interface SourceStream {
    /**
     * @return the length of the content in bytes, or -1 if it is unknown.
     */
    long getContentLength();

    int read(byte[] b, int off, int len) throws IOException;
}
