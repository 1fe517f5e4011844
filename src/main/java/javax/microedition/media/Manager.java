package javax.microedition.media;

import com.sun.mmedia.VideoPlayer2;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

/**
 * Creates the Players of the device.
 */
public final class Manager {
    private static final String VIDEO_MPEG = "video/mpeg";

    private Manager() {
    }

    /**
     * Creates a Player for the data of a stream of the given type.
     * @throws MediaException if the type cannot be played.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!VIDEO_MPEG.equals(type)) {
            throw new MediaException("Unsupported content type " + type);
        }
        VideoPlayer2 player = new VideoPlayer2(type);
        player.setSource(new StreamSource(stream, type));
        return player;
    }

    /**
     * An InputStream as a DataSource; its length is unknown.
     */
    private static class StreamSource extends DataSource implements SourceStream {
        private InputStream stream;
        private String type;
        private boolean started;

        StreamSource(InputStream stream, String type) {
            this.stream = stream;
            this.type = type;
        }

        public String getContentType() {
            return type;
        }

        public void start() {
            started = true;
        }

        public SourceStream[] getStreams() {
            return new SourceStream[] { this };
        }

        public long getContentLength() {
            return -1;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (!started) {
                throw new IOException("DataSource not started");
            }
            return stream.read(b, off, len);
        }
    }
}
