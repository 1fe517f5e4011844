/*
 * Tests the device utility classes through the text they report: backlight and vibration, audio
 * clips made from bytes and from a resource, and the messages clips give when paused, resumed or
 * stopped out of turn. Each test clears the record before the calls it checks.
 */
package com.samsung.util;

import static org.junit.Assert.*;

import example.Main;
import example.Said;

import org.junit.BeforeClass;
import org.junit.Test;

public class SamsungTest {
    @BeforeClass
    public static void boot() throws Exception {
        Main.boot();
    }

    /** Each line was said, in this order. */
    private static void said(String... lines) {
        String text = Said.text();
        int at = 0;
        for (String line : lines) {
            // Each search starts where the previous line matched, so lines must appear in the
            // given order; a line repeated in the list can match the same place again, because at
            // is not moved past it.
            at = text.indexOf(line, at);
            assertTrue(line + " in " + text, at >= 0);
        }
    }

    @Test
    public void backlightAndVibration() {
        assertTrue(LCDLight.isSupported() && Vibration.isSupported());
        Said.clear();
        LCDLight.on(3000);
        LCDLight.off();
        Vibration.start(500, 3);
        Vibration.stop();
        said("backlight on for 3000 ms", "backlight off", "vibrating 500 ms at strength 3", "vibration stopped");
    }

    @Test
    public void clips() {
        assertTrue(AudioClip.isSupported());
        // Twelve bytes with offset 2 and length 8; the expected report counts 8 bytes, the length
        // and not the array size.
        AudioClip bytes = new AudioClip(1, new byte[12], 2, 8);
        AudioClip file = new AudioClip(1, "/com/samsung/util/beep.wav");
        Said.clear();
        bytes.play(1, 80);
        bytes.pause();
        bytes.resume();
        bytes.stop();
        file.play(0, 50);
        file.pause();
        file.resume();
        file.stop();
        said("playing audio clip: 8 bytes, loop 1, volume 80", "audio clip paused", "audio clip resumed",
                "audio clip stopped", "playing audio clip /com/samsung/util/beep.wav: 48 bytes, loop 0, volume 50",
                "audio clip /com/samsung/util/beep.wav paused", "audio clip /com/samsung/util/beep.wav resumed",
                "audio clip /com/samsung/util/beep.wav stopped");
    }

    @Test
    public void clipRules() {
        // An empty name and a resource that does not exist are both expected to throw
        // IllegalArgumentException.
        for (String name : new String[] { "", "/com/samsung/util/none.wav" }) {
            try {
                new AudioClip(1, name);
                fail(name);
            } catch (IllegalArgumentException e) {
            }
        }
        AudioClip a = new AudioClip(1, new byte[4], 0, 4);
        AudioClip b = new AudioClip(1, new byte[8], 0, 8);
        Said.clear();
        // a has not played yet, so this pause is expected to report nothing to pause.
        a.pause();
        a.play(0, 10);
        a.resume();
        b.pause();
        b.stop();
        a.pause();
        b.play(0, 10);
        // Although a was paused and never stopped, this is expected to report nothing to stop once
        // b has started playing.
        a.stop();
        said("nothing to pause", "playing audio clip: 4 bytes", "nothing to resume", "nothing to pause",
                "nothing to stop", "audio clip paused", "playing audio clip: 8 bytes", "nothing to stop");
    }
}
