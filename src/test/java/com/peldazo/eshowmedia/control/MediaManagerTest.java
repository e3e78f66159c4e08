/*
 * Robolectric tests of the MediaManager singleton. Each test calls either Casting.init, after
 * which isEnabled is false, or Casting.start, after which a cast is enabled and a Receiver is
 * returned whose recorded frames and packets are checked.
 */
package com.peldazo.eshowmedia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldazo.eshowmedia.Casting;
import com.peldazo.eshowmedia.state.PreferenceStore;
import com.peldazo.eshowmedia.utils.ScreenUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
    private Receiver tv;

    @After
    public void end() throws Exception {
        // tv stays null in the tests that only call Casting.init, so end is handed null there.
        Casting.end(tv);
    }

    @Test
    public void versionFromTheManifestAndNotEnabledBeforeACast() {
        Casting.init(10000);
        assertEquals(9, MediaManager.getInstance().getAppVersionCode());
        assertFalse(MediaManager.getInstance().isEnabled());
    }

    @Test
    public void castSendsTheScreenSizeAndStreamsAfterTheReceiversAnswer() throws Exception {
        tv = Casting.start();
        assertTrue(MediaManager.getInstance().isEnabled());
        // Receiver reads these sizes from a 0x30 host-info frame, as little-endian ints at payload
        // bytes 1..4 and 5..8.
        assertEquals(ScreenUtils.getScreenWidth(RuntimeEnvironment.getApplication()), tv.width);
        assertEquals(ScreenUtils.getScreenHeight(RuntimeEnvironment.getApplication()), tv.height);
        // waitFor steps the main looper 10 ms at a time for at most 10 s.
        assertTrue(Host.waitFor(() -> tv.videoPackets.get() >= 3));
        for (int i = 0; i < 3; i++) {
            byte[] packet = tv.videoData.take();
            // This is an RTP header: 0x80 is version 2 with no padding, extension or CSRCs, and 96
            // in byte 1 is the payload type with the marker bit clear.
            assertEquals((byte) 0x80, packet[0]);
            assertEquals(96, packet[1]);
            // Bytes 2..3 hold a big-endian sequence number starting at 0; for example, 0x00 then
            // 0x02 gives 2 for the third packet.
            assertEquals(i, (packet[2] & 0xff) << 8 | (packet[3] & 0xff));
            assertTrue(packet.length <= 12 + 1400);
            if (i == 0) {
                assertEquals(1, packet[15]);
            }
        }
    }

    @Test
    public void stopFromThePhoneSendsCancelBeforeTheLinkCloses() throws Exception {
        tv = Casting.start();
        MediaManager.getInstance().stopPlayback();
        // 0x14 and -1 are the values Receiver.frames records for a frame's command byte and for
        // the link closing.
        Casting.expect(tv, 0x14, -1);
        assertFalse(MediaManager.getInstance().isEnabled());
    }

    @Test
    public void sizeIsSavedWhenNotCasting() throws Exception {
        Casting.init(10000);
        MediaManager.getInstance().applyVideoDimension(7);
        assertEquals(7, PreferenceStore.getInstance().getDimens());
        assertFalse(MediaManager.getInstance().isEnabled());
    }

    @Test
    public void playbackCommandsGoOutWhileCasting() throws Exception {
        tv = Casting.start();
        MediaManager.getInstance().sendPlaybackCommand();
        MediaManager.getInstance().sendPlaybackCommand();
        Casting.expect(tv, 0x18, 0x18);
    }
}
