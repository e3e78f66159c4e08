/*
 * Plays one video full screen with the screen kept on, through a VideoPlayView loaded from the
 * VideoInfo that FragmentVideo puts under "videoModel". Playback starts and the home-key receiver
 * is registered in onStart, and onStop releases the view and unregisters the receiver, so each
 * visible period sets up and tears down the same pair. A home-key press finishes this player and
 * the media library, and volume keys adjust the view's volume.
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
import android.view.WindowManager;

import com.peldazo.eshowmedia.state.MediaRegistry;
import com.example.MR.R;
import com.lorvilia.c.VideoInfo;
import com.lorvilia.view.VideoPlayView;

public class VlcVideoActivity extends Activity {

    VideoPlayView videoPlayView;
    VideoHomeKeyReceiver homeKeyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat on, the status and navigation bars are hidden in sticky immersive mode, so a
        // swipe shows them only briefly; older versions only hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_vlc_video);
        VideoInfo videoInfo = (VideoInfo) getIntent().getSerializableExtra("videoModel");
        videoPlayView = (VideoPlayView) findViewById(R.id.video_play_view);
        videoPlayView.loadMedia(videoInfo);
        // Created once and reused for every onStart and onStop pair.
        homeKeyReceiver = new VideoHomeKeyReceiver();
        MediaRegistry.addActivity(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        videoPlayView.startPlayback();
        // Registered here so that it pairs with the unregister in onStop
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity stays alive after stopping; returning to it runs onStart again, which
        // restarts playback and re-registers the receiver.
        videoPlayView.release();
        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume keys are consumed and passed to the view by key code, and returning true
            // keeps the default volume handling from running.
            case KeyEvent.KEYCODE_VOLUME_UP:
                videoPlayView.adjustVolume(KeyEvent.KEYCODE_VOLUME_UP);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                videoPlayView.adjustVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Closes the player and the media library when the home key is pressed.
     */
    class VideoHomeKeyReceiver extends BroadcastReceiver {
        private static final String REASON_KEY = "reason";
        private static final String HOME_KEY_VALUE = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only the "homekey" reason of this broadcast closes the player and, through the
            // registry, the media library.
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                final String reason = intent.getStringExtra(REASON_KEY);
                if (TextUtils.equals(reason, HOME_KEY_VALUE)) {
                    VlcVideoActivity.this.finish();
                    MediaRegistry.finishActivitiesOfClass(MediaLibraryActivity.class);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Has the registry finish the activities of this class that it holds.
        MediaRegistry.finishActivitiesOfClass(VlcVideoActivity.class);
    }
}
