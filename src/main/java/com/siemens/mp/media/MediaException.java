package com.siemens.mp.media;

/**
 * Thrown when a Player operation fails.
 */
public class MediaException extends Exception {
    public MediaException() {
        super();
    }

    public MediaException(String reason) {
        super(reason);
    }
}
