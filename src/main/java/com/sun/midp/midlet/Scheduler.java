package com.sun.midp.midlet;

/**
 * Runs the MIDlet suite.
 */
public class Scheduler {
    private static Scheduler scheduler = new Scheduler();

    private MIDletSuite suite;

    public static Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * The platform sets the suite that runs.
     */
    public void setMIDletSuite(MIDletSuite suite) {
        this.suite = suite;
    }

    public MIDletSuite getMIDletSuite() {
        return suite;
    }
}
