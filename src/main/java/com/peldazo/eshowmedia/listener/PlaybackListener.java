package com.peldazo.eshowmedia.listener;

/**
 * Playback status listener kept in MediaRegistry.statusListeners.
 */
public interface PlaybackListener {
}
