package com.siemens.mp.io.sms;

import javax.microedition.io.Datagram;

/**
 * An SMS message.
 */
public class SMSDatagram implements Datagram {
    private byte[] data;

    /**
     * @param buf the message buffer
     * @param size its length
     * @param addr the number the message goes to or came from
     */
    public SMSDatagram(byte[] buf, int size, String addr) {
        setData(buf, 0, size);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] buffer, int offset, int len) {
        data = new byte[len];
        System.arraycopy(buffer, offset, data, 0, len);
    }

    public void reset() {
        data = new byte[0];
    }
}
