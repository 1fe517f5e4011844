package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates the Players of the device.
 */
public final class Manager {
    private Manager() {
    }

    /**
     * Returns the audio types this device plays.
     */
    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] { "audio/x-wav", "audio/x-mid" };
    }

    /**
     * Creates a Player for a JAR resource, a storage file or an http URL.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        return new NativePlayer(locator);
    }

    /**
     * Creates a Player for the data of a stream of the given type.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new NativePlayer(stream, type);
    }
}
