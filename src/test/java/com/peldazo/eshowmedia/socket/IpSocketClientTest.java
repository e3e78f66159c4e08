/*
 * Robolectric tests of how the sender reacts to frames from the Receiver over the control link.
 * The reactions are checked through recorded listener calls, the isEnabled flag, and the frames
 * the Receiver logs.
 */
package com.peldazo.eshowmedia.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldazo.eshowmedia.Casting;
import com.peldazo.eshowmedia.control.MediaManager;
import com.peldazo.eshowmedia.listener.ConnectionListener;
import com.peldazo.eshowmedia.listener.RecordingListener;
import com.peldazo.eshowmedia.state.MediaRegistry;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.Receiver;

/** The receiver's commands over the control link. */
@RunWith(RobolectricTestRunner.class)
public class IpSocketClientTest {
    private Receiver tv;

    @After
    public void end() throws Exception {
        Casting.end(tv);
    }

    private void cast() throws Exception {
        tv = Casting.start();
        MediaRegistry.addConnectionListener(Casting.recorder(ConnectionListener.class));
        MediaRegistry.addPlayListener(Casting.recorder(RecordingListener.class));
    }

    /**
     * Both are needed: the listener call can come before isEnabled turns false, so the flag is
     * polled.
     */
    private void assertCastEnded() throws Exception {
        assertTrue(Casting.told("onCancelled"));
        assertTrue(Host.waitFor(() -> !MediaManager.getInstance().isEnabled()));
    }

    @Test
    public void cancelFromTheReceiverEndsTheCast() throws Exception {
        cast();
        // Receiver.command sends a 17-byte frame with the command in byte 0 and the argument in
        // byte 1.
        tv.command(0x14, 0);
        assertCastEnded();
        Casting.expect(tv, 0x14, -1);
    }

    @Test
    public void audioOnAndOffReachThePlayers() throws Exception {
        cast();
        tv.command(0x15, 0);
        assertTrue(Casting.told("onRecordingStarted"));
        tv.command(0x16, 0);
        assertTrue(Casting.told("onRecordingStopped"));
        assertTrue(MediaManager.getInstance().isEnabled());
    }

    @Test
    public void encoderResetRestartsAtTheNewSize() throws Exception {
        cast();
        // Argument 6 goes in payload byte 1; the test expects a width of 720 afterwards.
        tv.command(0x20, 6);
        Casting.expect(tv, 0x30, 0x13);
        assertEquals(720, tv.width);
        int before = tv.videoPackets.get();
        // The value is copied into before so the lambda captures an effectively final local; the
        // test then waits for at least three new packets.
        assertTrue(Host.waitFor(() -> tv.videoPackets.get() > before + 2));
    }

    @Test
    public void framesOfLengthZeroOrOver252CloseTheLink() throws Exception {
        for (int length : new int[]{0, 253}) {
            cast();
            // With length 0, only the 4-byte length goes out; with 253, that many zero bytes
            // follow it.
            tv.send(new byte[length]);
            assertCastEnded();
            // Receiver adds -1 to frames once its read loop ends on the closed link.
            assertTrue(Host.waitFor(() -> tv.frames.contains(-1)));
            Casting.end(tv);
        }
        // The loop has already ended the last receiver, so @After is handed null.
        tv = null;
    }

    @Test
    public void receiverThatIsNotThereEndsTheCast() throws Exception {
        // Port 0 binds a free port; closing it leaves a port that nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Casting.begin(closed.getLocalPort());
        MediaRegistry.addConnectionListener(Casting.recorder(ConnectionListener.class));
        assertCastEnded();
        assertFalse(MediaManager.getInstance().isEnabled());
    }
}
