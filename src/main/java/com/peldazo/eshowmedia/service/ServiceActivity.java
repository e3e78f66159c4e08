/*
 * Transient activity that asks the user for screen-capture consent and hands the result to
 * MediaService. It needs a serializable "deviceModel" extra, keeps that model, and launches the
 * system capture prompt. On an OK result, it broadcasts ACTION_MEDIA_READY with the device IP and
 * the capture result extras, and then it closes itself.
 */
package com.peldazo.eshowmedia.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.peldazo.eshowmedia.model.DeviceModel;
import com.peldazo.eshowmedia.state.MediaRegistry;

public class ServiceActivity extends FragmentActivity {
    DeviceModel deviceModel;
    String tag = ServiceActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "deviceModel" extra, no capture request is made and onActivityResult is never
        // reached.
        if (getIntent() != null && getIntent().getSerializableExtra("deviceModel") != null) {
            deviceModel = (DeviceModel) getIntent().getSerializableExtra("deviceModel");
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mediaProjectionManager != null) {
                Intent intent = mediaProjectionManager.createScreenCaptureIntent();
                startActivityForResult(intent, MediaRegistry.SCREEN_CAPTURE_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MediaRegistry.SCREEN_CAPTURE_REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            Intent broadcastIntent = new Intent(MediaRegistry.ACTION_MEDIA_READY);
            // Setting the package restricts delivery to this app, which is what lets
            // MediaService's non-exported receiver accept the broadcast.
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtra("ipaddress",deviceModel.ipAddress);
            broadcastIntent.putExtras(data);
            sendBroadcast(broadcastIntent);
        }
        // The activity finishes whether the user granted or refused capture, so it never stays on
        // screen after the prompt.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
