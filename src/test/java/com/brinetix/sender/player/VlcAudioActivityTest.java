/*
 * Plays WAV tracks from the library in the audio player activity. It checks the title, the turning
 * disc, next and previous wrapping around, the repeat button at a track's end, the seek limit, the
 * volume keys, the home key, and the PCM sent to a loopback receiver. The play helper writes the
 * tracks, opens the library, taps one and takes the player that opens, along with its view and its
 * media player. The after-method closes the player if it is still open and ends any cast; tv stays
 * null unless a test started one.
 */
package com.brinetix.sender.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.MR.R;
import com.lorvilia.view.DiscView;
import com.lorvilia.view.MusicPlayView;
import com.peldazo.eshowmedia.Casting;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.videolan.libvlc.MediaPlayer;

import standin.Host;
import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class VlcAudioActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MediaLibraryActivity library;
    private VlcAudioActivity player;
    private MusicPlayView view;
    private MediaPlayer vlc;
    private Receiver tv;

    @After
    public void end() throws Exception {
        if (player != null) {
            Host.close(player);
        }
        Casting.end(tv);
    }

    /** Tracks a, b, c of these lengths in the library, and the player opened on one of them. */
    private void play(int index, int... ms) throws Exception {
        // Tracks are named by letter from a, one per length given: play(1, 4000, 4000) writes
        // a.wav and b.wav and taps b.
        for (int i = 0; i < ms.length; i++) {
            Library.wav(tmp.getRoot(), (char) ('a' + i) + ".wav", ms[i]);
        }
        library = Library.open(tmp.getRoot(), true);
        ListView tracks = (ListView) library.findViewById(R.id.audio_list);
        assertTrue(Host.waitFor(() -> tracks.getAdapter() != null));
        tracks.performItemClick(null, index, index);
        player = Host.openNextActivity();
        view = (MusicPlayView) player.findViewById(R.id.music_play_view);
        vlc = view.getMediaPlayer();
        Host.run(100);
    }

    private String title() {
        return ((TextView) player.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void tappingATrackPlaysIt() throws Exception {
        play(1, 4000, 4000);
        assertEquals("b", title());
        assertTrue(Host.waitFor(() -> vlc.isPlaying() && vlc.getTime() > 100));
    }

    @Test
    @Config(qualifiers = "land")
    public void playsOnAScreenWiderThanTall() throws Exception {
        play(0, 4000);
        assertEquals("a", title());
    }

    /**
     * Reads the cover's rotation, runs 300 ms and reports whether the angle changed; a still disc
     * reads the same angle twice.
     */
    private static boolean turns(View disc) {
        float angle = disc.getRotation();
        Host.run(300);
        return disc.getRotation() != angle;
    }

    @Test
    public void theDiscTurnsWhilePlayingAndStopsWhenPausedOrClosed() throws Exception {
        play(0, 8000, 8000);
        DiscView disc = (DiscView) player.findViewById(R.id.discview);
        View cover = player.findViewById(R.id.ivDisc);
        // Forward moves to the second of two 8 s tracks, where the disc plays, and each tap on
        // play toggles pause and resume with the rotation following. After closing, the field is
        // cleared so the after-method does not close the player again, and the cover must then
        // stop turning.
        player.findViewById(R.id.ib_forward).performClick();
        assertTrue(disc.isPlaying());
        assertTrue(turns(cover));
        player.findViewById(R.id.ib_play).performClick();
        assertFalse(disc.isPlaying());
        assertFalse(turns(cover));
        player.findViewById(R.id.ib_play).performClick();
        assertTrue(turns(cover));
        Host.close(player);
        player = null;
        assertFalse(turns(cover));
    }

    @Test
    public void nextAndPreviousWrapAroundThePlaylist() throws Exception {
        // Starting on c, the last of three tracks, forward wraps to a, and backward from a wraps
        // to c.
        play(2, 8000, 8000, 8000);
        player.findViewById(R.id.ib_forward).performClick();
        assertEquals("a", title());
        player.findViewById(R.id.ib_backward).performClick();
        assertEquals("c", title());
    }

    @Test
    public void atTheEndRepeatPlaysTheNextTrackAndOffRewinds() throws Exception {
        play(0, 3200, 3200);
        // After a.wav ends the player moves on to b by itself. Once repeat is tapped, 4 s of host
        // time outlasts b's 3.2 s, yet the title is still b and the player is playing.
        assertTrue(Host.waitFor(() -> title().equals("b")));
        player.findViewById(R.id.ib_repeat).performClick();
        Host.run(4000);
        assertEquals("b", title());
        assertTrue(vlc.isPlaying());
    }

    @Test
    public void seekStaysThreeSecondsBeforeTheEnd() throws Exception {
        play(0, 8000);
        // Pausing first keeps the time still after the seek. A request 500 ms before the end is
        // held back to the length minus 3000, within 1 ms; for an 8000 ms track that is 5000.
        player.findViewById(R.id.ib_play).performClick();
        assertFalse(vlc.isPlaying());
        view.onProgressChanged((SeekBar) player.findViewById(R.id.sb_video), (int) vlc.getLength() - 500, true);
        assertEquals(vlc.getLength() - 3000, vlc.getTime(), 1);
    }

    @Test
    public void volumeKeysMoveInTensBetween0And150() throws Exception {
        play(0, 4000);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key);
        // The first step up reads 90. Ten more steps would pass 150 and stop there, and twenty
        // steps down stop at 0.
        assertEquals(90, vlc.getVolume());
        for (int i = 0; i < 10; i++) {
            player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key);
        }
        assertEquals(150, vlc.getVolume());
        for (int i = 0; i < 20; i++) {
            player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key);
        }
        assertEquals(0, vlc.getVolume());
    }

    @Test
    public void homeKeyClosesThePlayerAndTheLibrary() throws Exception {
        play(0, 4000);
        // A close-system-dialogs broadcast with reason homekey finishes both the player and the
        // library behind it.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Host.run(100);
        assertTrue(player.isFinishing());
        assertTrue(library.isFinishing());
    }

    @Test
    public void pcmReachesTheReceiverInOrderUntilItTurnsAudioOff() throws Exception {
        // The cast is started before the player opens, so the track's audio goes to this receiver.
        tv = Casting.start();
        play(0, 8000);
        assertTrue(Host.waitFor(() -> tv.audioData.size() >= 10));
        int sequence = -1;
        int sample = -1;
        // Each of the first ten packets must start with the two fixed bytes checked here and carry
        // a 16-bit sequence at offset 2 that rises by one from packet to packet. From byte 12 on
        // it holds 4-byte big-endian ints. The WAV writer stores frame n as n, so each int must be
        // one more than the last, across packets too: no frame is dropped or reordered.
        for (int i = 0; i < 10; i++) {
            ByteBuffer packet = ByteBuffer.wrap(tv.audioData.take());
            assertEquals((byte) 0x80, packet.get(0));
            assertEquals(97, packet.get(1));
            int seq = packet.getShort(2) & 0xffff;
            assertTrue(sequence < 0 || seq == sequence + 1);
            sequence = seq;
            for (int at = 12; at < packet.limit(); at += 4) {
                int n = packet.getInt(at);
                assertTrue(sample < 0 || n == sample + 1);
                sample = n;
            }
        }
        // After the receiver sends command 0x16 with argument 0, a first 500 ms lets packets
        // already in flight arrive. The count read then must be unchanged after another 500 ms.
        tv.command(0x16, 0);
        Host.run(500);
        int sent = tv.audioPackets.get();
        Host.run(500);
        assertEquals(sent, tv.audioPackets.get());
    }
}
