/*
 * Runs as a foreground service that owns the recording lifecycle through RecordManager. start()
 * records a context and launches the service, and onCreate registers one receiver for screen-off,
 * connectivity and ACTION_MEDIA_READY broadcasts. ACTION_MEDIA_READY is the broadcast
 * ServiceActivity sends after screen-capture consent, and on receiving it the service starts
 * recording with the carried extras. Screen-off ends an active recording session, and losing
 * connectivity cancels or clears the listeners registered in MediaRegistry. A rotation while
 * recording restarts the recording. onDestroy unregisters the receiver, stops recording and clears
 * the listener lists.
 */
package com.peldazo.eshowmedia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.peldazo.eshowmedia.R;
import com.peldazo.eshowmedia.control2.RecordManager;
import com.peldazo.eshowmedia.listener.ConnectionListener;
import com.peldazo.eshowmedia.listener.SelectionListener;
import com.peldazo.eshowmedia.network.NetworkState;
import com.peldazo.eshowmedia.state.MediaRegistry;

/**
 * 提供项目真正的服务
 *
 */
public class MediaService extends Service {
    public static Context appContext;
    int orientation = 0;
    public static MediaService instance;

    /**
     * Prefers the context passed to start(), and falls back to the running service set in
     * onCreate. This returns null if neither has happened yet.
     */
    public static Context getAppContext() {
        if(appContext == null) {
            return instance;
        }
        return appContext;
    }

    /**
     * From API 26, startForegroundService obliges the service to call startForeground soon after
     * it starts; both onCreate and onStartCommand do so.
     */
    public static void start(Context context) {
        appContext = context;
        Intent intent = new Intent(appContext, MediaService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(intent);
        } else {
            appContext.startService(intent);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 监听锁屏广播
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // When the screen turns off and nothing is recording, no message is sent and no
                // activities are finished.
                if (!RecordManager.getInstance().isRecording()) {
                    return;
                }

                RecordManager.getInstance().sendDelayedMessage(MediaRegistry.SCREEN_OFF, 0L);

                MediaRegistry.finishActivities();
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Connectivity is checked again for each listener. On disconnect, every connection
                // listener is cancelled and every device search listener has its items cleared,
                // and nothing happens while still connected.
                for (ConnectionListener listener : MediaRegistry.getConnectionListeners()) {
                    if (!NetworkState.getInstance().isConnected()) {
                        listener.onCancelled();
                    }
                }

                for (SelectionListener listener : MediaRegistry.getDeviceSearchListeners()) {
                    if (!NetworkState.getInstance().isConnected()) {
                        listener.clearItems();
                    }
                }
            } else if (intent.getAction().equals(MediaRegistry.ACTION_MEDIA_READY)) {
                String ipAddress = intent.getStringExtra("ipaddress");
                // The whole intent is passed on because ServiceActivity copied the screen-capture
                // result extras into it alongside the ipaddress extra.
                RecordManager.getInstance().startRecording(context, ipAddress, intent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(MediaRegistry.ACTION_MEDIA_READY);
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and up the receiver is registered as not exported. ServiceActivity's
            // broadcast still arrives because it is addressed to this app's own package.
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
        startForegroundNotification();
    }

    /**
     * 启用前台通知
     */
    public void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = getString(R.string.app_name);
            // The channel is created with low importance and has the same id as the one
            // onStartCommand builds against.
            NotificationChannel channel = new NotificationChannel("com.appname.notification.channel",appName, NotificationManager.IMPORTANCE_LOW);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.appname.notification.channel");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(RecordManager.getInstance().getOverlayBitmap());
            builder.setContentText(getResources().getString(R.string.Eshow_is_running))
                    .setAutoCancel(true)
                    .setOngoing(true);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            startForeground(1, builder.build());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel is the one onCreate made; Android before 8 ignores it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "com.appname.notification.channel");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        Notification notification = mBuilder.build();
        // Notification id 1 matches the one used in startForegroundNotification, so this
        // notification replaces that one rather than adding a second.
        startForeground(1, notification);
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // orientation starts at 0 and is updated only while recording. For example, a rotation to
        // portrait (1) while recording stores 1 and restarts. A later rotation made while not
        // recording leaves 1 in place, so the next comparison is against that value.
        if (orientation != newConfig.orientation) {//只监听横竖屏切换
            if (RecordManager.getInstance().isRecording()) {
                orientation = newConfig.orientation;
                RecordManager.getInstance().restartRecording();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("IPTAG","execute onDestroy .........");
        // The receiver is unregistered first so that no broadcast reaches RecordManager or the
        // listeners after they are stopped and cleared below.
        unregisterReceiver(receiver);
        RecordManager.getInstance().stopRecording();
        MediaRegistry.clearConnectionListeners();
        MediaRegistry.clearDeviceSearchListeners();
        MediaRegistry.clearPlayListeners();
    }
}
