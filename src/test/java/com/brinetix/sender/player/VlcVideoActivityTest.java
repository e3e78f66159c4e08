/*
 * Plays a 15 s file named clip.mp4 from the library grid in the video player. It checks the title,
 * the overlay hiding after three seconds and coming back on touch, ten-second skips held within
 * the file's bounds, the surface frame's size for two shapes of video and window, and audio
 * forwarding to a loopback receiver. Every test goes through the play helper, and the after-method
 * closes the player and ends any cast.
 */
package com.brinetix.sender.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.MR.R;
import com.lorvilia.view.VideoPlayView;
import com.peldazo.eshowmedia.Casting;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.videolan.libvlc.MediaPlayer;

import standin.Host;
import standin.Receiver;

@RunWith(RobolectricTestRunner.class)
public class VlcVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VlcVideoActivity player;
    private VideoPlayView view;
    private MediaPlayer vlc;
    private Receiver tv;

    @After
    public void end() throws Exception {
        Host.close(player);
        Casting.end(tv);
    }

    private void play() throws Exception {
        // A WAV under an .mp4 name, so the file is listed in the video grid.
        Library.wav(tmp.getRoot(), "clip.mp4", 15000);
        MediaLibraryActivity library = Library.open(tmp.getRoot(), true);
        GridView videos = (GridView) library.findViewById(R.id.video_grid);
        assertTrue(Host.waitFor(() -> videos.getAdapter() != null));
        videos.performItemClick(null, 0, 0);
        player = Host.openNextActivity();
        view = (VideoPlayView) player.findViewById(R.id.video_play_view);
        vlc = view.getMediaPlayer();
    }

    private boolean overlayShown() {
        return player.findViewById(R.id.ll_overlay).getVisibility() == View.VISIBLE
                && player.findViewById(R.id.rl_title).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappingAVideoPlaysItAndTheOverlayHidesAfterThreeSeconds() throws Exception {
        play();
        assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(Host.waitFor(() -> vlc.isPlaying() && vlc.getTime() > 100));
        assertTrue(overlayShown());
        // 3300 ms passes the three-second hide with some margin. The overlay goes to GONE, and a
        // touch down on the view shows both the overlay and the title bar again.
        Host.run(3300);
        assertTrue(player.findViewById(R.id.ll_overlay).getVisibility() == View.GONE);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(overlayShown());
    }

    @Test
    public void skipsTenSecondsWithinTheBounds() throws Exception {
        play();
        // Pausing keeps the time still between clicks. From the start, forward adds 10000. A
        // second forward that would pass the 15 s length stops at 12000, which is 3000 ms before
        // the end. Back from 12000 gives 2000, and back again stops at 0.
        player.findViewById(R.id.ib_play).performClick();
        long start = vlc.getTime();
        View forward = player.findViewById(R.id.ib_forward);
        View backward = player.findViewById(R.id.ib_backward);
        forward.performClick();
        assertEquals(start + 10000, vlc.getTime(), 1);
        forward.performClick();
        assertEquals(12000, vlc.getTime(), 1);
        backward.performClick();
        assertEquals(2000, vlc.getTime(), 1);
        backward.performClick();
        assertEquals(0, vlc.getTime());
    }

    private void assertFrame(int width, int height) {
        View frame = player.findViewById(R.id.video_surface_frame);
        assertEquals(width, frame.getLayoutParams().width);
        assertEquals(height, frame.getLayoutParams().height);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void aFourByThreeVideoFillsTheHeightOfASixteenByNineWindow() throws Exception {
        play();
        // A 640x480 video in a 640 by 360 window: the frame's layout params come out at the
        // window's full 640 by 360.
        view.onNewLayout(vlc.getVLCVout(), 640, 480, 640, 480, 1, 1);
        assertFrame(640, 360);
    }

    @Test
    @Config(qualifiers = "w640dp-h480dp")
    public void aSixteenByNineVideoIsShownAtFourByThreeInAFourByThreeWindow() throws Exception {
        play();
        // A 1280x720 video in a 640 by 480 window gets a 640 by 480 frame, the window's shape
        // rather than the video's 16:9.
        view.onNewLayout(vlc.getVLCVout(), 1280, 720, 1280, 720, 1, 1);
        assertFrame(640, 480);
    }

    @Test
    public void audioIsForwardedToTheReceiver() throws Exception {
        tv = Casting.start();
        play();
        // Waits for at least three packets, then checks the second byte of the first one queued.
        assertTrue(Host.waitFor(() -> tv.audioPackets.get() >= 3));
        assertEquals(97, tv.audioData.take()[1]);
    }
}
