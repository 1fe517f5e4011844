package com.siemens.mp.io;

/**
 * Receives the data that arrives on a Connection.
 */
public interface ConnectionListener {
    void receiveData(byte[] data);
}
