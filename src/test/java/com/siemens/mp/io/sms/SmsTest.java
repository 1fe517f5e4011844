/*
 * Tests the sms datagram connection that Connector opens for a phone number. A sent message
 * reaches a receiver on the same number. A message sent before anyone receives is kept until
 * receive takes it, and closing wakes a blocked receiver with an IOException. A missing number, a
 * closed connection and a user's refusal each stop the call. The phone.confirm system property
 * gives the user's answer and is cleared after use.
 */
package com.siemens.mp.io.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

import org.junit.BeforeClass;
import org.junit.Test;

public class SmsTest {
    @BeforeClass
    public static void boot() throws Exception {
        example.Main.boot();
    }

    @Test(timeout = 10000)
    public void messageSentToANumberReachesItsReceiver() throws Exception {
        // Both connections use the same number, so what out sends arrives at in.
        final DatagramConnection in = (DatagramConnection) Connector.open("sms://5550177");
        DatagramConnection out = (DatagramConnection) Connector.open("sms://5550177");
        final Datagram got = in.newDatagram(in.getMaximumLength());
        Thread receiver = new Thread() {
            public void run() {
                try {
                    in.receive(got);
                } catch (IOException e) {
                    // On failure the datagram is reset, so its data no longer reads "Hello" and
                    // the assertion below fails.
                    got.reset();
                }
            }
        };
        receiver.setDaemon(true);
        receiver.start();
        // Waits until the receiver thread is blocked in receive, so the message is sent after
        // receive has started.
        while (receiver.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        Datagram sms = out.newDatagram(out.getMaximumLength());
        sms.setData("Hello".getBytes(), 0, 5);
        out.send(sms);
        // The join is bounded by 5 seconds and the test by 10, so a lost message fails the test
        // instead of blocking it.
        receiver.join(5000);
        assertEquals("Hello", new String(got.getData()));
    }

    @Test(timeout = 10000)
    public void messageBeforeReceiveIsKeptAndCloseWakesTheReceiver() throws Exception {
        // Cast to Protocol to reach dataBuffer, which holds a message that arrived before receive
        // was called.
        final Protocol c = (Protocol) Connector.open("sms://5550176");
        c.send(c.newDatagram("Early".getBytes(), 5));
        // Polls until the sent message lands in dataBuffer, so the receive below finds it waiting.
        while (c.dataBuffer == null) {
            Thread.sleep(5);
        }
        final Datagram got = c.newDatagram(c.getMaximumLength());
        c.receive(got);
        assertEquals("Early", new String(got.getData()));

        final IOException[] thrown = new IOException[1];
        Thread receiver = new Thread() {
            public void run() {
                try {
                    c.receive(got);
                } catch (IOException e) {
                    thrown[0] = e;
                }
            }
        };
        receiver.start();
        while (receiver.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        // Closing while the receiver is blocked must end its receive with an IOException, which is
        // recorded in thrown.
        c.close();
        receiver.join();
        assertNotNull(thrown[0]);
    }

    @Test
    public void noNumberAndClosedConnectionAreRefused() throws Exception {
        try {
            Connector.open("sms://");
            fail("no number");
        } catch (IllegalArgumentException e) {
        }
        DatagramConnection c = (DatagramConnection) Connector.open("sms://5550178");
        Datagram sms = c.newDatagram(5);
        c.close();
        try {
            c.send(sms);
            fail("send after close");
        } catch (IOException e) {
        }
        try {
            c.newDatagram(5);
            fail("newDatagram after close");
        } catch (IOException e) {
        }
    }

    @Test(expected = IOException.class)
    public void sendingThatTheUserRefusesFails() throws Exception {
        DatagramConnection c = (DatagramConnection) Connector.open("sms://5550179");
        Datagram sms = c.newDatagram("Hi".getBytes(), 2);
        // Set only after the datagram is made, so just the send meets the refusal. The finally
        // clears the answer for the other tests.
        System.setProperty("phone.confirm", "no");
        try {
            c.send(sms);
        } finally {
            System.clearProperty("phone.confirm");
        }
    }
}
