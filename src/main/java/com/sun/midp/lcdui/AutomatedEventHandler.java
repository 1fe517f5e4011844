package com.sun.midp.lcdui;

/**
 * The event handler of an emulated device.
 */
public class AutomatedEventHandler extends DefaultEventHandler {
    public AutomatedEventHandler() {
        super();
    }
}
