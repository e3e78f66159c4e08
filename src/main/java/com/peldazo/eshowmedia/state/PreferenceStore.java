/*
 * Wraps the SharedPreferences file "emedias" as a lazy singleton. It stores the video dimension,
 * defaulting to 1, and a permission flag, defaulting to false. The constructor takes its context
 * from MediaService, which must return a context before the first getInstance call.
 */
package com.peldazo.eshowmedia.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldazo.eshowmedia.service.MediaService;

public class PreferenceStore {
    private static final String KEY_DIMENS_VIDEO = "dimens_video";
    private static final String KEY_HOST_IP = "host_ip";
    private static final String KEY_PERMISSION = "permission";
    private static Context appContext = null;
    private static PreferenceStore instance = null;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    private PreferenceStore() {
        appContext = MediaService.getAppContext();
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = appContext.getSharedPreferences("emedias", 0);
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }


    public int getDimens() {
        return this.preferences.getInt(KEY_DIMENS_VIDEO, 1);
    }

    public void setDimens(int dimens) {
        // Each setter takes a new editor. commit writes synchronously and returns only after the
        // value is stored.
        this.editor = this.preferences.edit();
        this.editor.putInt(KEY_DIMENS_VIDEO, dimens);
        this.editor.commit();
    }

    public void setPermission(boolean permission) {
        this.editor = this.preferences.edit();
        this.editor.putBoolean(KEY_PERMISSION, permission);
        this.editor.commit();
    }

    public boolean hasPermission() {
        return this.preferences.getBoolean(KEY_PERMISSION, false);
    }
}
