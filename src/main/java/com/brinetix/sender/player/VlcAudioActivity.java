/*
 * Plays one audio track full screen with the screen kept on, driving a MusicPlayView. onCreate
 * reads the track and its list position from the intent extras set by FragmentAduio, hands them to
 * playTrack and registers a home-key receiver. onStart starts playback; onStop stops it,
 * unregisters the receiver and finishes the activity. Volume keys go to the view, and a home-key
 * press closes both this player and the media library.
 */
package com.brinetix.sender.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.peldazo.eshowmedia.state.MediaRegistry;
import com.example.MR.R;
import com.lorvilia.c.AudioInfo;
import com.lorvilia.view.MusicPlayView;

public class VlcAudioActivity extends Activity {

    private MusicPlayView musicPlayView;
    AudioHomeKeyReceiver homeKeyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindowFlags();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_vlc_audio);
        // A missing position defaults to 0.
        int position = getIntent().getIntExtra("position", 0);
        AudioInfo audioInfo = (AudioInfo) getIntent().getSerializableExtra("musicModel");
        musicPlayView = (MusicPlayView) findViewById(R.id.music_play_view);
        musicPlayView.playTrack(audioInfo,position);
        homeKeyReceiver = new AudioHomeKeyReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered once per instance. The unregister in onStop matches it because onStop also
        // finishes the activity, so an instance never reaches onStart again.
        registerReceiver(homeKeyReceiver, filter);
        MediaRegistry.addActivity(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        musicPlayView.startPlayback();

    }


    @Override
    protected void onStop() {
        super.onStop();
        musicPlayView.stopPlayback();
        unregisterReceiver(homeKeyReceiver);
        // Leaving the screen ends the player rather than pausing it.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Both volume keys are consumed here, and returning true keeps the default volume
            // handling from running; the view gets the key code to tell the direction.
            case KeyEvent.KEYCODE_VOLUME_UP:
                musicPlayView.adjustVolume(KeyEvent.KEYCODE_VOLUME_UP);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                musicPlayView.adjustVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Closes the player and the media library when the home key is pressed.
     */
    class AudioHomeKeyReceiver extends BroadcastReceiver {
        private static final String REASON_KEY = "reason";
        private static final String HOME_KEY_VALUE = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // ACTION_CLOSE_SYSTEM_DIALOGS is also sent for other reasons, so only the "homekey"
            // reason closes anything.
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                final String reason = intent.getStringExtra(REASON_KEY);
                if (TextUtils.equals(reason, HOME_KEY_VALUE)) {
                    VlcAudioActivity.this.finish();
                    MediaRegistry.finishActivitiesOfClass(MediaLibraryActivity.class);
                }
            }
        }
    }

    private void configureWindowFlags() {
        // From Lollipop on, content is laid out behind a transparent status bar. On KitKat the
        // translucent-status flag is used instead, and older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(0x00000000);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Has the registry finish the activities of this class that it holds.
        MediaRegistry.finishActivitiesOfClass(VlcAudioActivity.class);
    }
}
