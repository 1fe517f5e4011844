/*
 * Declares a connection that sends and receives datagrams, reports length limits, and builds
 * datagrams from a size or a caller's buffer, with or without a destination address.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * A connection that sends and receives datagrams.
 */
public interface DatagramConnection extends Connection {
    int getMaximumLength() throws IOException;

    int getNominalLength() throws IOException;

    void send(Datagram dgram) throws IOException;

    void receive(Datagram dgram) throws IOException;

    Datagram newDatagram(int size) throws IOException;

    Datagram newDatagram(int size, String addr) throws IOException;

    Datagram newDatagram(byte[] buf, int size) throws IOException;

    Datagram newDatagram(byte[] buf, int size, String addr) throws IOException;
}
