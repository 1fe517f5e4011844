/*
 * Keeps one lazily created MirrorConnection per integer id, each aimed at the host and port fixed
 * at construction; MEMirrorConnectionPool supplies localhost and the phone.mirror.port setting.
 */
package com.nokia.phone.sdk.concept.gateway;

import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;

import java.util.Hashtable;

/**
 * Connections to the UI back end, one per id.
 */
public class MirrorConnectionPool {
    private Hashtable connections = new Hashtable();
    private String host;
    private int port;

    protected MirrorConnectionPool(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Synchronized so that two threads asking for a new id get the same connection rather than
     * each storing its own.
     */
    public synchronized MirrorConnection getConnection(int id) {
        Integer key = new Integer(id);
        MirrorConnection connection = (MirrorConnection) connections.get(key);
        if (connection == null) {
            connection = new MirrorConnection(host, port);
            connections.put(key, connection);
        }
        return connection;
    }
}
