/*
 * Unlike MediaCodec, no call checks the codec's state order, and the input surface feeds nothing:
 * frames are paced by the clock alone.
 */
package standin;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the capture device's H.264 encoder: an input surface, and 30 output frames a
 * second of its own making (a start code, then the frame's number), width * height / 64 bytes
 * each.
 */
@Implements(MediaCodec.class)
public class ShadowEncoder {
    private static final int FRAME_MS = 33;
    private ByteBuffer frame;
    private int frameSize;
    private int frames;
    private long nextFrameAt;
    private boolean started;

    @Implementation
    protected static MediaCodec createEncoderByType(String type) throws IOException {
        if (!type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
            throw new IOException("no encoder for " + type);
        }
        return Shadow.newInstance(MediaCodec.class, new Class<?>[]{String.class, boolean.class, boolean.class},
                new Object[]{type, true, true});
    }

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
    }

    @Implementation
    protected void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        frameSize = format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT) / 64;
    }

    @Implementation
    protected Surface createInputSurface() {
        return new Surface();
    }

    @Implementation
    protected void start() {
        started = true;
        nextFrameAt = System.currentTimeMillis();
    }

    @Implementation
    protected void stop() {
        if (!started) {
            throw new IllegalStateException("not started");
        }
        started = false;
    }

    @Implementation
    protected void release() {
        started = false;
    }

    @Implementation
    protected int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) throws InterruptedException {
        if (!started) {
            throw new IllegalStateException("not started");
        }
        long wait = nextFrameAt - System.currentTimeMillis();
        if (wait > timeoutUs / 1000) {
            Thread.sleep(timeoutUs / 1000);
            return MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        Thread.sleep(Math.max(0, wait));
        nextFrameAt += FRAME_MS;
        frame = ByteBuffer.allocate(frameSize);
        frame.putInt(1);
        while (frame.hasRemaining()) {
            frame.put((byte) frames);
        }
        frame.clear();
        // Unlike a real encoder, INFO_OUTPUT_FORMAT_CHANGED is never returned and the flags stay
        // 0, so no buffer is marked as codec config or key frame.
        info.set(0, frameSize, frames * FRAME_MS * 1000L, 0);
        frames++;
        return 0;
    }

    @Implementation
    protected ByteBuffer getOutputBuffer(int index) {
        return frame;
    }

    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
    }
}
