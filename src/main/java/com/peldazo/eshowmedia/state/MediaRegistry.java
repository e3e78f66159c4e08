/*
 * Holds process-wide static state shared by the library: protocol code constants, the current host
 * IP and the control port. It also keeps mutable listener lists that callers add to and iterate
 * when events arrive. Two activity lists allow activities to be finished in bulk. Only the primary
 * list can also be pruned by class. None of the lists are synchronized.
 */
package com.peldazo.eshowmedia.state;

import android.app.Activity;

import com.peldazo.eshowmedia.listener.ConnectionListener;
import com.peldazo.eshowmedia.listener.PlaybackListener;
import com.peldazo.eshowmedia.listener.RecordingListener;
import com.peldazo.eshowmedia.listener.SelectionListener;

import java.util.ArrayList;

public class MediaRegistry {
    public static final String APP_KEY_A = "YOUR_APP_KEY_A";
    public static final String APP_KEY_B = "YOUR_APP_KEY_B";
    /**
     * MediaManager.openDeviceActivity opens the device screen for request code 5 only when this is
     * non-empty.
     */
    public static String currentHostIp;

    public static int CODE_12289 = 12289;

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;


    public static final int STATUS_START = 19;
    public static final int STATUS_STOP = 20;
    public static final int AUDIO_START = 21;
    public static final int AUDIO_STOP = 22;
    public static final int CODE_23 = 23;
    public static final int PLAYBACK_COMMAND = 24;
    public static final int RECEIVER_CANCEL = 25;
    public static final int CODE_153 = 153;
    public static final int ENCODER_RESET = 32;
    public static final int VIDEO_PORT = 4097;
    public static final int HOST_INFO = 48;
    public static final int CODE_8193 = 8193;
    public static final int START_STREAMING = 8194;
    public static final int SCREEN_OFF = 8195;
    public static final int CODE_8197 = 8197;
    public static final int CODE_8198 = 8198;
    public static final int CODE_85 = 85;
    public static final int CODE_102 = 102;
    public static final int MODE_NONE = 0;

    public static final int EVENT_3 = 3;
    public static final int EVENT_4 = 4;
    public static final int EVENT_5 = 5;
    public static final int EVENT_6 = 6;
    public static final String LOG_TAG = "IPTAG";
    public static final int REQUEST_CODE_100 = 100;
    public static final int REQUEST_CODE_101 = 101;
    public static final int REQUEST_CODE_102 = 102;
    public static final int REQUEST_CODE_111 = 111;
    /**
     * Shares the value 100 with REQUEST_CODE_100.
     */
    public static final int SCREEN_CAPTURE_REQUEST_CODE = REQUEST_CODE_100;
    /**
     * Activities registered with addActivity. These are the only entries finishActivitiesOfClass
     * removes.
     */
    private static ArrayList<Activity> activities = new ArrayList();
    /**
     * The listener lists are public and their getters return the same list objects. Changes made
     * through either path affect every later broadcast.
     */
    public static ArrayList<ConnectionListener> connectionListeners = new ArrayList();
    public static ArrayList<SelectionListener> deviceSearchListeners = new ArrayList();
    public static ArrayList<RecordingListener> playListeners = new ArrayList();
    /**
     * Filled by addSecondaryActivity. finishAllActivities finishes these entries, but nothing here
     * removes them.
     */
    private static ArrayList<Activity> secondaryActivities = new ArrayList();
    public static ArrayList<PlaybackListener> statusListeners = new ArrayList();

    public static ArrayList<SelectionListener> getDeviceSearchListeners() {
        return deviceSearchListeners;
    }

    public static void addDeviceSearchListener(SelectionListener listener) {
        deviceSearchListeners.add(listener);
    }

    public static void clearDeviceSearchListeners() {
        deviceSearchListeners.clear();
    }

    public static ArrayList<ConnectionListener> getConnectionListeners() {
        return connectionListeners;
    }

    public static void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public static void clearConnectionListeners() {
        connectionListeners.clear();
    }

    public static ArrayList<RecordingListener> getPlayListeners() {
        return playListeners;
    }

    public static void addPlayListener(RecordingListener listener) {
        playListeners.add(listener);
    }

    public static void clearPlayListeners() {
        playListeners.clear();
    }

    public static ArrayList<PlaybackListener> getStatusListeners() {
        return statusListeners;
    }

    public static void addStatusListener(PlaybackListener listener) {
        statusListeners.add(listener);
    }

    public static void clearStatusListeners() {
        statusListeners.clear();
    }

    public static void addActivity(Activity lastActivity) {
        activities.add(lastActivity);
    }

    public static void addSecondaryActivity(Activity lastActivity) {
        secondaryActivities.add(lastActivity);
    }

    /**
     * Each activity leaves the list when its onDestroy calls finishActivitiesOfClass.
     */
    public static void finishActivities() {
        // The list size is read on each pass, so removals made during a finish call shift later
        // entries and can cause one to be skipped in this loop.
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
    }

    public static void finishAllActivities() {
        // Primary activities are finished before secondary ones.
        finishActivities();
        for (int i = 0; i < secondaryActivities.size(); i++) {
            secondaryActivities.get(i).finish();
        }
    }

    public static void finishActivitiesOfClass(Class<?> clazz) {
        for (int i = 0; i < activities.size(); i++) {
            Activity temp = activities.get(i);
            // The comparison requires an exact class match, so subclasses of clazz are not
            // finished.
            if (temp.getClass().equals(clazz)) {
                temp.finish();
                // Decrementing i rechecks the slot that the next entry shifted into. For example,
                // in [A, B, B] with clazz B, removing index 1 moves the second B to index 1, which
                // is tested next.
                activities.remove(i--);
            }
        }
    }

    /**
     * The receiver's TCP control port. MediaManager.init overwrites this default.
     */
    public static int controlPort = 10000;
    public static final String ACTION_MEDIA_READY = "com.example.eshowpro.ACTION_MEDIA_READY";
}
