package com.siemens.mp.io;

import com.siemens.mp.NotAllowedException;

import java.io.IOException;
import java.util.Vector;

/**
 * A connection to a device service, such as "SMS:number". Sending goes to the
 * device; the device hands incoming data to the listeners of the connections
 * opened for that address.
 */
public class Connection {
    private static Vector connections = new Vector();

    private String address;
    private ConnectionListener listener;

    public Connection(String address) {
        this.address = address;
        connections.addElement(this);
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the data to this connection's address.
     * @throws NotAllowedException if the user does not allow sending.
     */
    public void send(byte[] data) throws IOException, NotAllowedException {
        if (!send0(address, data)) {
            throw new NotAllowedException("sending to " + address + " not allowed");
        }
    }

    private static native boolean send0(String address, byte[] data) throws IOException;

    /**
     * Called by the device when data arrives for the address.
     */
    static void receive(String address, byte[] data) {
        Object[] all;
        synchronized (connections) {
            all = new Object[connections.size()];
            connections.copyInto(all);
        }
        for (int i = 0; i < all.length; i++) {
            Connection c = (Connection) all[i];
            if (c.address.equals(address) && c.listener != null) {
                c.listener.receiveData(data);
            }
        }
    }
}
