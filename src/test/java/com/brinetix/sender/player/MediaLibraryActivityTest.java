package com.brinetix.sender.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.MR.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Passes no recycled view, so each call inflates and binds a fresh row for that position.
     */
    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void showsTheFoldersVideosAndMusic() throws Exception {
        File dir = tmp.getRoot();
        // Of the three WAVs only song.wav is expected as music: the count of one asserted below
        // leaves out both the 2.9 s file and the one under Ringtones.
        Library.wav(dir, "song.wav", 3500);
        Library.wav(dir, "short.wav", 2900);
        Library.wav(dir, "Ringtones/ring.wav", 3500);
        // A WAV under an .mp4 name is listed as a video; its 2000 ms length gives the 00:02
        // subtitle, and the size in its name gives the extra subtitle with four leading spaces.
        Library.wav(dir, "clip-1280x720.mp4", 2000);
        // The row for this file of 3000 zero bytes shows its size rather than a duration:
        // 3000/1024 is about 2.93, shown as 2.9 KB, and the extra subtitle stays empty.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "raw.mp4"))) {
            out.write(new byte[3000]);
        }
        MediaLibraryActivity library = Library.open(dir, true);
        AdapterView<?> videos = (AdapterView<?>) library.findViewById(R.id.video_grid);
        AdapterView<?> music = (AdapterView<?>) library.findViewById(R.id.audio_list);
        assertTrue(Host.waitFor(() -> videos.getAdapter() != null && music.getAdapter() != null));

        assertEquals(2, videos.getCount());
        View clip = row(videos, 0);
        assertEquals("clip-1280x720.mp4", text(clip, R.id.ml_item_title));
        assertEquals("00:02", text(clip, R.id.ml_item_subtitle));
        assertEquals("    1280x720", text(clip, R.id.ml_item_subtitle_ex));
        View raw = row(videos, 1);
        assertEquals("2.9 KB", text(raw, R.id.ml_item_subtitle));
        assertEquals("", text(raw, R.id.ml_item_subtitle_ex));

        assertEquals(1, music.getCount());
        View song = row(music, 0);
        assertEquals("song", text(song, R.id.music_title));
        // The file has no artist tag, so the artist field reads <unknown>; the title drops the
        // .wav extension, and 3500 ms is cut down to 00:03.
        assertEquals("<unknown>", text(song, R.id.music_Artist));
        assertEquals("00:03", text(song, R.id.music_duration));
    }

    @Test
    public void tabsAndPagesStayInStep() throws Exception {
        MediaLibraryActivity library = Library.open(tmp.getRoot(), true);
        ViewPager pager = (ViewPager) library.findViewById(R.id.pager);
        RadioButton video = (RadioButton) library.findViewById(R.id.radio_video_file);
        RadioButton audio = (RadioButton) library.findViewById(R.id.radio_music_file);
        audio.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(library.getResources().getColor(R.color.tab_check), audio.getCurrentTextColor());
        pager.setCurrentItem(0);
        assertTrue(video.isChecked());
        assertEquals(library.getResources().getColor(R.color.tab_normal), audio.getCurrentTextColor());
    }

    @Test
    public void leavingBeforeTheListsArriveIsFine() throws Exception {
        Library.wav(tmp.getRoot(), "song.wav", 3500);
        Library.open(tmp.getRoot(), true);
        // Shown without running the queue, which then runs only until the pages ask for the lists.
        ActivityController<MediaLibraryActivity> controller = Robolectric.buildActivity(MediaLibraryActivity.class);
        Activity library = controller.create().start().resume().get();
        // Sets the decor view and calls the hidden makeVisible by reflection, so the views are in
        // the window without the full setup call.
        ReflectionHelpers.setField(library, "mDecor", library.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, library, "makeVisible");
        // Runs queued tasks one at a time, at most 100, and stops as soon as the music list is in
        // the layout, so the list loading is still pending.
        for (int i = 0; i < 100 && library.findViewById(R.id.audio_list) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        AdapterView<?> music = (AdapterView<?>) library.findViewById(R.id.audio_list);
        // The activity is destroyed before the 300 ms in which the pending load can finish; the
        // list must still have no adapter, so results that arrive after destroy are not applied.
        controller.destroy();
        Host.run(300);
        assertNull(music.getAdapter());
    }

    @Test
    public void aClosedLibraryIsLetGo() throws Exception {
        Library.open(tmp.getRoot(), true);
        ActivityController<MediaLibraryActivity> controller = Robolectric.buildActivity(MediaLibraryActivity.class).setup();
        // Only a weak reference is kept once the controller is dropped. The loop collects garbage
        // and runs the host up to 20 times, and the activity must be collected by then, so nothing
        // left running after destroy may still reach it.
        WeakReference<Activity> closed = new WeakReference<Activity>(controller.get());
        controller.pause().stop().destroy();
        controller = null;
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Host.run(50);
        }
        assertNull(closed.get());
    }

    @Test
    public void withoutThePermissionTheListsStayEmpty() throws Exception {
        Library.wav(tmp.getRoot(), "song.wav", 3500);
        // With the permission set to false, neither list gets an adapter within 300 ms, even
        // though the folder holds a song.
        MediaLibraryActivity library = Library.open(tmp.getRoot(), false);
        Host.run(300);
        assertNull(((AdapterView<?>) library.findViewById(R.id.audio_list)).getAdapter());
        assertNull(((AdapterView<?>) library.findViewById(R.id.video_grid)).getAdapter());
    }
}
