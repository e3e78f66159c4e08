package org.videolan.libvlc;

import android.net.Uri;

/**
 * Stand-in for libVLC's media: the file a player is to play.
 */
public class Media {
    final String path;

    public Media(LibVLC libVLC, Uri uri) {
        path = uri.getPath();
    }

    public void release() {
    }
}
