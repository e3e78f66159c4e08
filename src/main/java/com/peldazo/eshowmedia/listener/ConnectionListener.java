package com.peldazo.eshowmedia.listener;

/**
 * Told when the cast ends from the receiver's side or the link is lost.
 */
public interface ConnectionListener {
    void onCancelled();
}
