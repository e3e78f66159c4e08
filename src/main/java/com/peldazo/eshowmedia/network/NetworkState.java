/*
 * Reports whether the device has a connected network through one lazily created instance, reading
 * ConnectivityManager from MediaService's application context on each call, so nothing is cached.
 */
package com.peldazo.eshowmedia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldazo.eshowmedia.service.MediaService;

/**
 * Whether the device has a connected network, from ConnectivityManager.
 */
public class NetworkState {
    private static NetworkState instance;

    public static NetworkState getInstance() {
        if (instance == null) {
            instance = new NetworkState();
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) MediaService.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager, or no active network, both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
