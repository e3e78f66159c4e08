/*
 * Entry point that ties the media service to recording control. init starts MediaService, sets the
 * overlay icon and stores the receiver's control port. The remaining methods act through
 * RecordManager's recording state, PreferenceStore and ServiceActivity, launched with the
 * application context from MediaService.
 */
package com.peldazo.eshowmedia.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.peldazo.eshowmedia.control2.RecordManager;
import com.peldazo.eshowmedia.model.DeviceModel;
import com.peldazo.eshowmedia.service.MediaService;
import com.peldazo.eshowmedia.service.ServiceActivity;
import com.peldazo.eshowmedia.state.MediaRegistry;
import com.peldazo.eshowmedia.state.PreferenceStore;

public class MediaManager {
    private static MediaManager instance;

    private MediaManager() {
    }

    public static MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    /**
     * Enabled means RecordManager reports an active recording.
     */
    public boolean isEnabled() {
        return RecordManager.getInstance().isRecording();
    }

    /**
     * The port replaces the 10000 default held in MediaRegistry.controlPort.
     */
    public void init(Context context, int iconId, int controlPort) {
        MediaService.start(context);
        RecordManager.getInstance().setOverlayResource(context, iconId);
        MediaRegistry.controlPort = controlPort;
    }

    /**
     * Request code 5 opens the activity only when a host IP is known. Code 6 opens it
     * unconditionally. Any other code does nothing.
     */
    public void openDeviceActivity(DeviceModel deviceModel, int requestCode) {
        Intent intent;
        if (requestCode == 5 && !TextUtils.isEmpty(MediaRegistry.currentHostIp)) {
            intent = new Intent(MediaService.getAppContext(), ServiceActivity.class);
            // A new task is needed because the start comes from the application context, not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("deviceModel", deviceModel);
            MediaService.getAppContext().startActivity(intent);
        } else if (requestCode == 6) {
            intent = new Intent(MediaService.getAppContext(), ServiceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("deviceModel", deviceModel);
            MediaService.getAppContext().startActivity(intent);
        }
    }

    public void applyVideoDimension(int dimension) {
        // The dimension is saved even when not recording, so a later recording can read it.
        // Restarting applies it to a recording already running.
        PreferenceStore.getInstance().setDimens(dimension);
        if (!isEnabled()) {
            return;
        }
        // Only a running recording is restarted.
        RecordManager.getInstance().restartRecording();
    }

    public void stopPlayback() {
        RecordManager.getInstance().stopRecording();
    }

    public void sendPlaybackCommand() {
        if (!isEnabled()) {
            return;
        }
        // Nothing is sent while not recording.
        RecordManager.getInstance().reportStatus(MediaRegistry.PLAYBACK_COMMAND);
    }

    /**
     * Returns 0 when the package lookup throws NameNotFoundException.
     */
    public int getAppVersionCode() {
        int versionCode = 0;
        try {
            versionCode = MediaService.getAppContext().getApplicationContext().getPackageManager().getPackageInfo(MediaService.getAppContext().getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
