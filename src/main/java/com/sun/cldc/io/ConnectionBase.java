package com.sun.cldc.io;

import java.io.IOException;

/**
 * Base of the protocols that open themselves.
 */
public abstract class ConnectionBase {
    public abstract void open(String name, int mode, boolean timeouts) throws IOException;
}
