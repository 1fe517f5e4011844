/*
 * Implements the Player lifecycle once and leaves the media work to a subclass's do* hooks, which
 * it calls only after its state checks. State changes happen under syncObject, except doRealize,
 * which realize runs outside the lock. The player's own TimeBase advances only while it is
 * STARTED; updateTimeBase keeps playedTime and startedAt current at every start, stop, end and
 * close. sendEvent both notifies listeners and drives looping: at END_OF_MEDIA it rewinds and
 * restarts while loopsLeft allows.
 */
package com.sun.mmedia;

import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

/**
 * The Player state machine. A subclass does the work in its do* methods.
 */
public abstract class BasicPlayer implements Player, StopTimeControl {
    private static final String CONTROL_PACKAGE = "javax.microedition.media.control.";
    /**
     * The names that getControls probes, each prefixed with CONTROL_PACKAGE; a name for which the
     * subclass returns null is left out.
     */
    private static final String[] CONTROL_NAMES = { "VolumeControl", "VideoControl",
        "FramePositioningControl", "RateControl", "StopTimeControl" };

    /**
     * Lock for state, loopsLeft and the time base fields.
     */
    protected final Object syncObject = new Object();
    protected DataSource source;
    protected SourceStream stream;
    protected int state = UNREALIZED;
    /**
     * RESET means no stop time is set; setStopTime refuses a second one while the player is
     * started.
     */
    protected long stopTime = RESET;

    private Vector listeners = new Vector();
    private int loopCount = 1;
    /**
     * Set from loopCount at each start. With loopCount 3: the first end counts it down to 2 and
     * replays, the second to 1 and replays, and the third ends play. A value of -1 is never
     * counted down, so playback loops until stopped.
     */
    private int loopsLeft;
    /**
     * True while doRealize runs outside the lock, so a second realize returns at once and
     * deallocate aborts instead of waiting.
     */
    private boolean realizing;

    // The player's time base: the time it has been started, in microseconds.
    private long playedTime;
    /**
     * -1 while not started; otherwise the wall-clock millisecond at which the current run began.
     */
    private long startedAt = -1;
    private TimeBase timeBase = new TimeBase() {
        public long getTime() {
            synchronized (syncObject) {
                // For example, 2000000 microseconds already played and 1.5 s into the current run
                // gives 3500000.
                return playedTime + (startedAt < 0 ? 0 : (System.currentTimeMillis() - startedAt) * 1000L);
            }
        }
    };

    protected abstract void doRealize() throws MediaException;

    protected abstract void doAbortRealize();

    protected abstract void doPrefetch() throws MediaException;

    protected abstract boolean doStart();

    protected abstract void doStop() throws MediaException;

    protected abstract void doDeallocate();

    protected abstract void doClose();

    protected abstract long doSetMediaTime(long now) throws MediaException;

    protected abstract long doGetMediaTime();

    protected abstract long doGetDuration();

    protected abstract Control doGetControl(String type);

    public abstract void doSetStopTime(long stopTime);

    /**
     * Sets where the media data comes from.
     */
    public void setSource(DataSource source) {
        this.source = source;
        // Only the first stream is used; an empty stream array makes this throw
        // ArrayIndexOutOfBoundsException.
        this.stream = source.getStreams()[0];
    }

    private void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    private void checkRealized() {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is not realized");
        }
    }

    public void realize() throws MediaException {
        synchronized (syncObject) {
            checkNotClosed();
            // If the player is already realized, or another thread is realizing it, realize
            // returns without waiting.
            if (state != UNREALIZED || realizing) {
                return;
            }
            realizing = true;
        }
        // If doRealize throws, the state stays UNREALIZED, and the finally clears realizing so
        // that realize can be tried again.
        try {
            // Not under syncObject, so that deallocate can abort it.
            doRealize();
            synchronized (syncObject) {
                state = REALIZED;
            }
        } finally {
            realizing = false;
        }
    }

    public void prefetch() throws MediaException {
        checkNotClosed();
        // From UNREALIZED, prefetch goes through both steps; from PREFETCHED or STARTED it does
        // nothing more.
        realize();
        synchronized (syncObject) {
            if (state == REALIZED) {
                doPrefetch();
                state = PREFETCHED;
            }
        }
    }

    public void start() throws MediaException {
        prefetch();
        synchronized (syncObject) {
            if (state != PREFETCHED) {
                return;
            }
            // The media time is read before doStart, so the STARTED event reports where playback
            // began.
            long time = getMediaTime();
            if (!doStart()) {
                throw new MediaException("Unable to start");
            }
            // Every start restores the full loop count, so a restart after stop plays loopCount
            // times again.
            loopsLeft = loopCount;
            started(time);
        }
    }

    private void started(long time) {
        state = STARTED;
        updateTimeBase(true);
        sendEvent(PlayerListener.STARTED, new Long(time));
    }

    public void stop() throws MediaException {
        synchronized (syncObject) {
            checkNotClosed();
            if (state != STARTED) {
                return;
            }
            doStop();
            state = PREFETCHED;
            updateTimeBase(false);
            sendEvent(PlayerListener.STOPPED, new Long(getMediaTime()));
        }
    }

    public void deallocate() {
        checkNotClosed();
        // While another thread is in doRealize, deallocate only calls doAbortRealize; it neither
        // takes the lock nor changes state.
        if (realizing) {
            doAbortRealize();
            return;
        }
        synchronized (syncObject) {
            try {
                // stop returns at once unless the player is STARTED, so a started player is
                // brought to PREFETCHED before its resources are released.
                stop();
            } catch (MediaException e) {
                // deallocate goes on; the player is released all the same
            }
            if (state == PREFETCHED) {
                doDeallocate();
                // An UNREALIZED or REALIZED player is left as it is.
                state = REALIZED;
            }
        }
    }

    public void close() {
        synchronized (syncObject) {
            // A second close does nothing, so the CLOSED event is sent once.
            if (state == CLOSED) {
                return;
            }
            doClose();
            state = CLOSED;
            updateTimeBase(false);
            sendEvent(PlayerListener.CLOSED, null);
        }
    }

    public void setTimeBase(TimeBase master) throws MediaException {
        checkRealized();
        // null or the player's own time base is accepted and changes nothing; any other master is
        // refused.
        if (master != null && master != timeBase) {
            throw new MediaException("Only the player's own time base is supported");
        }
    }

    public TimeBase getTimeBase() {
        checkRealized();
        return timeBase;
    }

    /**
     * Keeps the time base running while the player is started.
     */
    protected void updateTimeBase(boolean started) {
        synchronized (syncObject) {
            long now = System.currentTimeMillis();
            // The open interval is added before startedAt moves, so runs accumulate: 3 s running,
            // a stop, then 2 s more gives 5000000 microseconds.
            if (startedAt >= 0) {
                playedTime += (now - startedAt) * 1000L;
            }
            startedAt = started ? now : -1;
        }
    }

    public long setMediaTime(long now) throws MediaException {
        checkRealized();
        // Negative times are clamped to 0 before they reach the subclass.
        return doSetMediaTime(now < 0 ? 0 : now);
    }

    public long getMediaTime() {
        checkNotClosed();
        return state == UNREALIZED ? TIME_UNKNOWN : doGetMediaTime();
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        checkNotClosed();
        return state == UNREALIZED ? TIME_UNKNOWN : doGetDuration();
    }

    public String getContentType() {
        checkRealized();
        return source.getContentType();
    }

    /**
     * @param count times to play; -1 plays until stopped.
     */
    public void setLoopCount(int count) {
        if (state == STARTED || state == CLOSED) {
            throw new IllegalStateException("Player is started or closed");
        }
        // Valid counts are -1 and 1 or more; 0 and anything below -1 are rejected.
        if (count == 0 || count < -1) {
            throw new IllegalArgumentException("invalid loop count " + count);
        }
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener playerListener) {
        checkNotClosed();
        // null and duplicate listeners are ignored, so each listener gets each event once.
        if (playerListener != null && !listeners.contains(playerListener)) {
            listeners.addElement(playerListener);
        }
    }

    public void removePlayerListener(PlayerListener playerListener) {
        checkNotClosed();
        listeners.removeElement(playerListener);
    }

    /**
     * A name without a package names a control of javax.microedition.media.control.
     */
    public Control getControl(String type) {
        checkRealized();
        if (type == null) {
            throw new IllegalArgumentException("control type is null");
        }
        // "VolumeControl" becomes "javax.microedition.media.control.VolumeControl"; a name that
        // contains a dot is passed as given.
        return doGetControl(type.indexOf('.') == -1 ? CONTROL_PACKAGE + type : type);
    }

    public Control[] getControls() {
        checkRealized();
        Vector found = new Vector();
        for (int i = 0; i < CONTROL_NAMES.length; i++) {
            Control c = doGetControl(CONTROL_PACKAGE + CONTROL_NAMES[i]);
            // One object may serve several control names; it appears in the result only once.
            if (c != null && !found.contains(c)) {
                found.addElement(c);
            }
        }
        Control[] controls = new Control[found.size()];
        found.copyInto(controls);
        return controls;
    }

    public void setStopTime(long stopTime) {
        synchronized (syncObject) {
            checkRealized();
            // While the player is started, a stop time can be set only if none is pending;
            // otherwise it may be replaced freely.
            if (state == STARTED && this.stopTime != RESET) {
                throw new IllegalStateException("stop time already set");
            }
            this.stopTime = stopTime;
            doSetStopTime(stopTime);
        }
    }

    public long getStopTime() {
        return stopTime;
    }

    /**
     * Delivers an event to the listeners. At the end of the media, or at the
     * stop time, a started player becomes PREFETCHED; at the end of the media
     * it plays again while loops are left.
     */
    protected void sendEvent(String event, Object data) {
        // The state changes to PREFETCHED before listeners run, so they see a stopped player; a
        // closed player delivers neither event.
        if (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.STOPPED_AT_TIME)) {
            synchronized (syncObject) {
                if (state == CLOSED) {
                    return;
                }
                if (state == STARTED) {
                    state = PREFETCHED;
                    updateTimeBase(false);
                }
            }
        }
        // Listeners are copied first, so one that adds or removes listeners in playerUpdate does
        // not disturb this loop.
        Object[] all = new Object[listeners.size()];
        listeners.copyInto(all);
        for (int i = 0; i < all.length; i++) {
            ((PlayerListener) all[i]).playerUpdate(this, event, data);
        }
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            synchronized (syncObject) {
                // A listener that closed or started the player in its callback leaves it not
                // PREFETCHED, which skips the replay; loopsLeft of 1 means the last run has ended.
                if (state == PREFETCHED && loopsLeft != 1) {
                    if (loopsLeft > 1) {
                        loopsLeft--;
                    }
                    try {
                        doSetMediaTime(0);
                    } catch (MediaException e) {
                        // If rewinding fails, the player stays PREFETCHED and no further loops
                        // run.
                        return;
                    }
                    if (doStart()) {
                        // started(0) sends STARTED at time 0 but keeps loopsLeft as counted down
                        // above, unlike start().
                        started(0);
                    }
                }
            }
        }
    }
}
