package javax.microedition.io;

/**
 * A packet of data sent or received over a DatagramConnection.
 */
public interface Datagram {
    byte[] getData();

    void setData(byte[] buffer, int offset, int len);

    /**
     * Empties the datagram.
     */
    void reset();
}
