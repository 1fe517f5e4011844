package com.nokia.phone.sdk.concept.gateway;

/**
 * The phone's pool of connections to the UI back end. Its port is the
 * setting phone.mirror.port, on this machine.
 */
public class MEMirrorConnectionPool extends MirrorConnectionPool {
    private static MEMirrorConnectionPool instance;

    private MEMirrorConnectionPool(int port) {
        super("localhost", port);
    }

    public static synchronized MEMirrorConnectionPool getInstance() {
        if (instance == null) {
            instance = new MEMirrorConnectionPool(Integer.getInteger("phone.mirror.port", 0).intValue());
        }
        return instance;
    }
}
