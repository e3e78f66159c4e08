/*
 * Serializable holder for one video row from MediaLoader.loadVideo; thumbnail stays null when no
 * thumbnail row exists. Only thumbnail, path and duration have setters, while size, displayName,
 * width and height are assigned directly.
 */
package com.lorvilia.c;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    public String thumbnail;
    public String path;
    public long duration;
    public long size;
    public String displayName;
    public int width;
    public int height;

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
