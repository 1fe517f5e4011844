package com.sun.cldc.io;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Implemented by every protocol that javax.microedition.io.Connector opens.
 */
public interface ConnectionBaseInterface {
    Connection openPrim(String name, int mode, boolean timeouts) throws IOException;
}
