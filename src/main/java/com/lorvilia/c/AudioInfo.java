/*
 * Serializable holder for one audio track, filled by MediaLoader.loadAudio from MediaStore
 * columns. The fields are public, so setters and direct writes change the same values. loadAudio
 * sets id, title, artist, album, albumId, duration, size and path. dateAdded, year, extra,
 * fileName and trackNumber keep their defaults unless other code sets them.
 */
package com.lorvilia.c;

import java.io.Serializable;

public class AudioInfo implements Serializable {
    public long id;
    public long dateAdded;
    public String title;
    public int year;
    public String extra;
    public String fileName;
    public int trackNumber;
    public String artist;
    public String album;
    public long albumId;
    /**
     * Milliseconds, as held in MediaStore's DURATION column.
     */
    public long duration;
    /**
     * Bytes; loadAudio creates entries only above 524288.
     */
    public long size;
    public String path;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getId() {
        return id;
    }

    public long getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getAlbum() {
        return album;
    }
}
