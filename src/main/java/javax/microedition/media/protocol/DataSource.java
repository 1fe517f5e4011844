package javax.microedition.media.protocol;

import java.io.IOException;

/**
 * Where a Player's media data comes from.
 */
public abstract class DataSource {
    public abstract String getContentType();

    /**
     * Starts the transfer; the data can be read after it.
     */
    public abstract void start() throws IOException;

    public abstract SourceStream[] getStreams();
}
