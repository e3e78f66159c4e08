package com.peldazo.eshowmedia.listener;

/**
 * The players: the receiver starts and stops audio forwarding, and the screen going off closes
 * them.
 */
public interface RecordingListener {
    void onRecordingStarted();

    void onRecordingStopped();

    void onDisplayStateChanged();
}
