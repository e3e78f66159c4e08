package com.peldazo.eshowmedia.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.peldazo.eshowmedia.R;

import java.io.InputStream;

public class ArtworkUtils {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * The album's art from MediaStore, or the song's own art when the album id is unknown (below
     * 0). Without art it is the default cover when allowDefault is set, else null. small decodes
     * at half size.
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault, boolean small) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = small ? 2 : 1;
        Uri uri = albumId < 0
                ? Uri.parse("content://media/external/audio/media/" + songId + "/albumart")
                : ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
        Bitmap bitmap = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // no art stored for it
        }
        if (bitmap == null && allowDefault) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_music_album, options);
        }
        return bitmap;
    }
}
