/*
 * Unlike libVLC, only TimeChanged and EndReached are ever raised. Play, pause, stop and a file
 * that fails to open post no Playing, Paused, Stopped or EncounteredError event, so listeners
 * waiting on those never hear them.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Stand-in for libVLC's player. It plays a file's bytes as 16-bit stereo 44.1 kHz PCM: a WAV's
 * data chunk, or the whole file when it is not a WAV. While playing, a thread hands 20 ms frames
 * to the audio-frame listener at that rate and raises TimeChanged, and EndReached at the end, to
 * the event listener on the main looper. It decodes no video.
 */
public class MediaPlayer {
    private static final int BYTES_PER_SECOND = 44100 * 4;
    private static final int FRAME_MS = 20;
    private static final int FRAME_BYTES = BYTES_PER_SECOND * FRAME_MS / 1000;

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    public interface OnAudioFrameAvailableListener {
        void onAudioFrameAvailable(byte[] buffer, int size);
    }

    public static class Event extends VLCEvent {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;

        Event(int type, long arg1) {
            super(type, arg1);
        }

        public long getTimeChanged() {
            return arg1;
        }

        public boolean getSeekable() {
            return arg1 != 0;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private RandomAccessFile file;
    private long dataStart;
    private long dataLength;
    private long position;
    private int volume = 100;
    private Thread thread;
    private volatile EventListener eventListener;
    private volatile OnAudioFrameAvailableListener audioListener;

    public MediaPlayer(LibVLC libVLC) {
    }

    /**
     * Opens the media's file and finds its PCM; the position goes back to the start.
     */
    public synchronized void setMedia(Media media) {
        stop();
        closeFile();
        try {
            file = new RandomAccessFile(media.path, "r");
            dataStart = 0;
            dataLength = file.length();
            byte[] head = new byte[12];
            if (file.length() >= 12 && file.read(head) == 12 && new String(head, 0, 4, "US-ASCII").equals("RIFF")
                    && new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                findDataChunk();
            }
        } catch (IOException e) {
            closeFile();
        }
    }

    private void findDataChunk() throws IOException {
        long at = 12;
        byte[] chunk = new byte[8];
        while (at + 8 <= file.length()) {
            file.seek(at);
            file.readFully(chunk);
            long size = (chunk[4] & 0xffL) | (chunk[5] & 0xffL) << 8 | (chunk[6] & 0xffL) << 16 | (chunk[7] & 0xffL) << 24;
            if (new String(chunk, 0, 4, "US-ASCII").equals("data")) {
                dataStart = at + 8;
                dataLength = Math.min(size, file.length() - dataStart);
                return;
            }
            at += 8 + size + (size & 1);
        }
    }

    public synchronized void play() {
        if (file == null || thread != null) {
            return;
        }
        if (position >= dataLength) {
            position = 0;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                playFrames();
            }
        }, "VLC stand-in");
        thread.start();
    }

    private void playFrames() {
        Thread self = Thread.currentThread();
        byte[] frame = new byte[FRAME_BYTES];
        long due = System.currentTimeMillis();
        while (true) {
            due += FRAME_MS;
            try {
                Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
            int n;
            long time;
            synchronized (this) {
                if (thread != self) {
                    return;
                }
                n = readFrame(frame);
                if (n <= 0) {
                    thread = null;
                    post(Event.EndReached, 0);
                    return;
                }
                position += n;
                time = getTime();
            }
            OnAudioFrameAvailableListener listener = audioListener;
            if (listener != null) {
                listener.onAudioFrameAvailable(frame, n);
            }
            post(Event.TimeChanged, time);
        }
    }

    private int readFrame(byte[] frame) {
        try {
            int n = (int) Math.min(frame.length, dataLength - position);
            if (n <= 0) {
                return 0;
            }
            file.seek(dataStart + position);
            file.readFully(frame, 0, n);
            return n;
        } catch (IOException e) {
            return 0;
        }
    }

    private void post(final int type, final long arg1) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener = eventListener;
                if (listener != null) {
                    listener.onEvent(new Event(type, arg1));
                }
            }
        });
    }

    public synchronized void pause() {
        thread = null;
    }

    public synchronized void stop() {
        thread = null;
        position = 0;
    }

    public synchronized void release() {
        stop();
        closeFile();
        eventListener = null;
        audioListener = null;
    }

    private void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                // nothing left to read
            }
            file = null;
        }
    }

    public synchronized boolean isPlaying() {
        return thread != null;
    }

    /**
     * Reports seekable whenever a file is open, whatever its format.
     */
    public synchronized boolean isSeekable() {
        return file != null;
    }

    public synchronized long getLength() {
        return dataLength * 1000 / BYTES_PER_SECOND;
    }

    public synchronized long getTime() {
        return position * 1000 / BYTES_PER_SECOND;
    }

    /**
     * Moves to the sample at that time, within the data.
     */
    public synchronized void setTime(long time) {
        long at = Math.max(0, time) * BYTES_PER_SECOND / 1000 & ~3L;
        position = Math.min(at, dataLength);
    }

    /**
     * Any value is stored and 0 returned without a range check, and the frames handed to the audio
     * listener are never scaled by it.
     */
    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public int getVolume() {
        return volume;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setAudioFrameAvailableListener(OnAudioFrameAvailableListener listener) {
        audioListener = listener;
    }

    /**
     * Surfaces count as created the moment attachViews is called, on the caller's thread, whether
     * or not the view's surface exists yet; the window size is ignored.
     */
    private class Vout implements IVLCVout {
        private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
        private SurfaceView view;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            view = videoSurfaceView;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void attachViews() {
            for (Callback callback : callbacks) {
                callback.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            for (Callback callback : callbacks) {
                callback.onSurfacesDestroyed(this);
            }
            view = null;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
