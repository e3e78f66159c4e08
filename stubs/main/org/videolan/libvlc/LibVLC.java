package org.videolan.libvlc;

import android.content.Context;

/**
 * Stand-in for libVLC, a native media engine not had here: the instance players are made from.
 * MediaPlayer says what the stand-in plays.
 */
public class LibVLC {

    public LibVLC(Context context) {
    }

    public void release() {
    }
}
