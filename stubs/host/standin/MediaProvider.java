/*
 * Serves audio or video rows by walking the static folder on each query and mapping each file to a
 * row; any other path gives an empty cursor.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the system's MediaStore, the provider under the authority "media": its audio and
 * video tables hold the files of one folder (and its subfolders). Audio is .wav, .mp3, .ogg and
 * .flac, video .mp4, .mkv, .avi, .webm and .3gp. A file's duration is its WAV data length; a file
 * in a Ringtones, Notifications or Alarms folder is not music; a video's width and height come
 * from a WIDTHxHEIGHT in its name. There are no thumbnails and no album art.
 * Register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {
    public static File folder;
    private static final List<String> AUDIO = Arrays.asList("wav", "mp3", "ogg", "flac");
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "webm", "3gp");
    private static final List<String> NOT_MUSIC = Arrays.asList("ringtones", "notifications", "alarms");
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        boolean audio = path.contains("/audio/media");
        if (!audio && !path.contains("/video/media")) {
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        List<File> files = new ArrayList<File>();
        collect(folder, audio ? AUDIO : VIDEO, files);
        files.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (File file : files) {
            Map<String, Object> row = new HashMap<String, Object>();
            String name = file.getName();
            row.put("_id", rows.size() + 1);
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("_size", file.length());
            // Only WAV data gives a duration here, so MP3, OGG, FLAC and every video get 0,
            // whereas MediaStore reads durations from each file's metadata.
            row.put("duration", wavDuration(file));
            row.put("title", name.substring(0, name.lastIndexOf('.')));
            row.put("artist", "<unknown>");
            row.put("album", file.getParentFile().getName());
            row.put("album_id", file.getParentFile().getName().hashCode() & 0x7fffffff);
            row.put("is_music", NOT_MUSIC.contains(file.getParentFile().getName().toLowerCase(Locale.US)) ? 0 : 1);
            Matcher size = SIZE.matcher(name);
            boolean known = size.find();
            row.put("width", known ? Integer.parseInt(size.group(1)) : 0);
            row.put("height", known ? Integer.parseInt(size.group(2)) : 0);
            rows.add(row);
        }
        String[] columns = projection != null ? projection : rows.isEmpty()
                ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static void collect(File dir, List<String> extensions, List<File> files) {
        File[] entries = dir.listFiles();
        for (File entry : entries == null ? new File[0] : entries) {
            String name = entry.getName();
            if (entry.isDirectory()) {
                collect(entry, extensions, files);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US))) {
                files.add(entry);
            }
        }
    }

    /** The length in ms of a WAV's data at the byte rate of its fmt chunk; 0 when not a WAV. */
    static long wavDuration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            if (in.read(head) < 12 || !new String(head, 0, 4, "US-ASCII").equals("RIFF")) {
                return 0;
            }
            long byteRate = 0;
            byte[] chunk = new byte[8];
            for (long at = 12; at + 8 <= in.length(); ) {
                in.seek(at);
                in.readFully(chunk);
                long size = le(chunk, 4);
                String id = new String(chunk, 0, 4, "US-ASCII");
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[12];
                    in.readFully(fmt);
                    byteRate = le(fmt, 8);
                } else if (id.equals("data") && byteRate > 0) {
                    return Math.min(size, in.length() - at - 8) * 1000 / byteRate;
                }
                at += 8 + size + (size & 1);
            }
        } catch (IOException e) {
            // unreadable: no duration
        }
        return 0;
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes always throw here, while MediaStore accepts inserts, updates and deletes from
        // callers with the needed permissions.
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
