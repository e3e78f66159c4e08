/*
 * Reads audio and video entries from the device's MediaStore and hands each result list to a
 * ResultCallback. One shared instance is created lazily, and its Handler is bound to the looper of
 * the thread that first calls getInstance. Each query and each callback is therefore posted to
 * that thread rather than run during the call. Each load builds a new list and returns without
 * calling back when the permission check fails or the query gives no cursor. Cursors are closed
 * before the result is reported.
 */
package com.lorvilia.a;

import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.peldazo.eshowmedia.service.MediaService;
import com.peldazo.eshowmedia.state.PreferenceStore;
import com.lorvilia.b.ResultCallback;
import com.lorvilia.c.AudioInfo;
import com.lorvilia.c.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class MediaLoader {

    public static MediaLoader instance;

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, and it
     * throws on a thread that has no Looper.
     */
    Handler handler = new Handler();

    private MediaLoader() {

    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static MediaLoader getInstance() {
        if (instance == null) {
            instance = new MediaLoader();
        }
        return instance;
    }

    /**
     * Queries all audio columns in the default sort order and keeps only rows flagged as music
     * that are larger than 512 KiB.
     */
    public void loadAudio(final ResultCallback<List<AudioInfo>> callback){
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<AudioInfo> list = new ArrayList<AudioInfo>();

                // Without permission the callback is never called, so a caller waiting for a
                // result gets nothing.
                if(!PreferenceStore.getInstance().hasPermission()){
                    return;
                }

                Cursor cursor = MediaService.getAppContext().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                        MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

                // A null cursor also ends the load without a callback.
                if(cursor == null){
                    return;
                }

                // moveToFirst is false for an empty result, and then an empty list is still
                // delivered.
                if (cursor.moveToFirst()) {
                    do {
                        AudioInfo info = new AudioInfo();
                        //歌曲编号
                        long id = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Audio.Media._ID));
                        //歌曲标题
                        String title = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.TITLE));
                        //歌曲演唱者
                        String artist = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        //歌曲专辑
                        String album = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                        //专辑id
                        long albumid = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        //歌曲时长
                        long duration = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));
                        //歌曲大小
                        long size = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Audio.Media.SIZE));
                        //歌曲路径
                        String url = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                        int isMusic = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
                        // 512*1024 is 524288 bytes. A 400 KB file flagged as music is left out,
                        // and so is a file of exactly 524288 bytes, because the comparison is
                        // strict.
                        if (isMusic != 0 && size>512*1024) { //只把音乐添加到集合当中
                            info.setId(id);
                            info.setTitle(title);
                            info.setArtist(artist);
                            info.setAlbum(album);
                            // albumid was read with getInt and widened to long.
                            info.setAlbumId(albumid);
                            info.setDuration(duration);
                            info.setSize(size);
                            info.setPath(url);

                            list.add(info);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // Runs on the handler's thread after the cursor has been closed.
                callback.onResult(list);
            }
        });
    }

    /**
     * Queries only the listed video columns, then looks up a thumbnail by each row's _ID, so one
     * extra query runs for each video.
     */
    public void loadVideo(final ResultCallback<List<VideoInfo>> callback){
        handler.post(new Runnable() {
            @Override
            public void run() {

                List<VideoInfo> list = new ArrayList<VideoInfo>();

                if(!PreferenceStore.getInstance().hasPermission()){
                    return;
                }

                String[] thumbColumns = new String[]{
                        MediaStore.Video.Thumbnails.DATA,
                        MediaStore.Video.Thumbnails.VIDEO_ID
                };

                String[] mediaColumns = new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT,
                };

                Cursor cursor = MediaService.getAppContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,null,null,null);

                if(cursor == null){
                    return;
                }

                if (cursor.moveToFirst()) {
                    do {
                        VideoInfo videoInfo = new VideoInfo();

                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Video.Media._ID));
                        // The selection is built by joining the numeric id into VIDEO_ID=id.
                        Cursor thumbCursor = MediaService.getAppContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
                        // With no thumbnail row the thumbnail stays null; with several rows, the
                        // path from the first one is used.
                        if (thumbCursor.getCount() == 0) {
                            videoInfo.setThumbnail(null);
                        } else if (thumbCursor.moveToFirst()) {
                            videoInfo.setThumbnail(thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));
                        }

                        // getColumnIndexOrThrow throws IllegalArgumentException if a column is
                        // absent; every column read here is in mediaColumns.
                        videoInfo.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                        // Duration is read with getInt and widened to long by setDuration.
                        videoInfo.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                        videoInfo.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                        videoInfo.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                        videoInfo.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                        videoInfo.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));

                        list.add(videoInfo);
                        // Each thumbnail cursor is closed before moving on to the next row.
                        thumbCursor.close();
                    } while (cursor.moveToNext());
                }
                cursor.close();

                callback.onResult(list);
            }
        });
    }

}
