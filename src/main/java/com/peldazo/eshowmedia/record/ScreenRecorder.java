/*
 * Holds one shared capture pipeline: prepare builds a MediaProjection, an AVC encoder fed through
 * its input surface and a virtual display drawing into that surface; startStreaming runs drain on
 * its own thread; stopRecording ends that thread and releases the encoder side. hostIp and port
 * must be set before startStreaming, which copies them for the thread. prepare, startStreaming and
 * stopRecording are synchronized, while drain runs unlocked and stops only through the volatile
 * streaming flag.
 */
package com.peldazo.eshowmedia.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.Log;
import android.view.Surface;

import com.peldazo.eshowmedia.utils.ScreenUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Captures the screen into an H.264 encoder and streams its output over UDP to the receiver's
 * video port, in packets of at most 1400 bytes behind the same 12-byte header AudioStreamer uses,
 * with payload type 96.
 */
public class ScreenRecorder {
    private static final int MAX_PAYLOAD = 1400;
    private static final int PAYLOAD_TYPE = 96;
    private static ScreenRecorder instance;
    private String hostIp;
    private int port;
    private int width;
    private int height;
    private Intent consent;
    private MediaProjection projection;
    private MediaCodec encoder;
    private Surface surface;
    private VirtualDisplay display;
    private Thread streamThread;
    private volatile boolean streaming;

    public static synchronized ScreenRecorder getInstance() {
        if (instance == null) {
            instance = new ScreenRecorder();
        }
        return instance;
    }

    public String getHostIp() {
        return hostIp;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The projection comes from the consent intent and is kept while the intent stays the same, so
     * a restart reuses it. dimens 5, 6 and 7 make the short side 1080, 720 and 480 at the screen's
     * aspect; any other value keeps the screen's size. Both sides are made even. Returns false,
     * with what it made released, when a step fails.
     */
    public synchronized boolean prepare(Context context, Intent intent, int dimens) {
        try {
            if (projection == null || consent != intent) {
                MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                consent = intent;
                projection = manager.getMediaProjection(Activity.RESULT_OK, intent);
                // Android 14 and later refuse to create a virtual display from a projection with
                // no registered callback, so this empty one is registered first.
                projection.registerCallback(new MediaProjection.Callback() {
                }, null);
            }
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int screenHeight = ScreenUtils.getScreenHeight(context);
            int shortSide = Math.min(screenWidth, screenHeight);
            int longSide = Math.max(screenWidth, screenHeight);
            int targetShort = dimens == 5 ? 1080 : dimens == 6 ? 720 : dimens == 7 ? 480 : shortSide;
            // The long cast keeps the product from overflowing. A 1080 by 2400 portrait screen
            // with dimens 6 gives 2400 * 720 / 1080 = 1600 and short side 720, so width 720 and
            // height 1600; & ~1 clears the low bit so each side is even.
            longSide = (int) ((long) longSide * targetShort / shortSide) & ~1;
            shortSide = targetShort & ~1;
            width = screenWidth <= screenHeight ? shortSide : longSide;
            height = screenWidth <= screenHeight ? longSide : shortSide;

            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Four bits per pixel per second: 720 by 1600 asks for 4,608,000 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType("video/avc");
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be made after configure and before start; the virtual display
            // draws the projected screen into it.
            surface = encoder.createInputSurface();
            display = projection.createVirtualDisplay("eshow", width, height,
                    context.getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
            encoder.start();
            return true;
        } catch (Exception e) {
            Log.v("IPTAG", "prepare screen capture failed ..." + e);
            stopRecording();
            return false;
        }
    }

    public synchronized void startStreaming() {
        // Without a prepared encoder there is nothing to read, and a running stream is not started
        // twice.
        if (encoder == null || streaming) {
            return;
        }
        streaming = true;
        // The thread works on copies, so later changes to hostIp, port or encoder do not reach a
        // running stream.
        final MediaCodec codec = encoder;
        final String host = hostIp;
        final int destPort = port;
        streamThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain(codec, host, destPort);
            }
        }, "ScreenStream");
        streamThread.start();
    }

    private void drain(MediaCodec codec, String host, int destPort) {
        // One array is reused for every packet: bytes 0 and 1 are set once here, bytes 2 and 3
        // carry the sequence number, bytes 4 to 11 stay zero and the payload starts at 12.
        byte[] packet = new byte[12 + MAX_PAYLOAD];
        packet[0] = (byte) 0x80;
        packet[1] = PAYLOAD_TYPE;
        int sequence = 0;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress address = InetAddress.getByName(host);
            while (streaming) {
                // Waits at most 10000 microseconds, so the loop checks streaming at least that
                // often; negative results such as a timeout or a format change carry no data and
                // are skipped.
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index < 0) {
                    continue;
                }
                ByteBuffer buffer = codec.getOutputBuffer(index);
                buffer.limit(info.offset + info.size);
                buffer.position(info.offset);
                while (buffer.hasRemaining()) {
                    // Each output buffer is cut into packets of up to 1400 bytes: 3000 bytes go
                    // out as 1400, 1400 and 200.
                    int n = Math.min(MAX_PAYLOAD, buffer.remaining());
                    buffer.get(packet, 12, n);
                    // Only the low 16 bits are written, so the number wraps after 65535.
                    packet[2] = (byte) (sequence >> 8);
                    packet[3] = (byte) sequence;
                    sequence++;
                    socket.send(new DatagramPacket(packet, 12 + n, address, destPort));
                }
                codec.releaseOutputBuffer(index, false);
            }
        } catch (Exception e) {
            Log.v("IPTAG", "video stream ended ..." + e);
        }
    }

    /**
     * Ends the stream and releases the encoder and the display; the projection is kept for a
     * restart.
     */
    public synchronized void stopRecording() {
        // Cleared first so drain leaves its loop, and the thread is joined before the encoder is
        // released so it is no longer reading from the codec.
        streaming = false;
        if (streamThread != null) {
            try {
                streamThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            streamThread = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        if (encoder != null) {
            try {
                // prepare can fail between creating and starting the encoder; release still runs
                // after the failed stop.
                encoder.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            encoder.release();
            encoder = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
