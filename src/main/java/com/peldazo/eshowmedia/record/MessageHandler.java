/*
 * Dispatches cast events by message code. The handler is bound to the main looper, so every
 * listener it calls runs on the UI thread whatever thread posted the message. Cancellation stops
 * recording and tells the connection listeners, audio and screen events go to the play listeners,
 * and two codes pass arg1 on to MediaManager and ScreenRecorder.
 */
package com.peldazo.eshowmedia.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldazo.eshowmedia.control.MediaManager;
import com.peldazo.eshowmedia.control2.RecordManager;
import com.peldazo.eshowmedia.listener.ConnectionListener;
import com.peldazo.eshowmedia.listener.RecordingListener;
import com.peldazo.eshowmedia.state.MediaRegistry;

/**
 * Runs RecordManager's messages on the main looper.
 */
public class MessageHandler extends Handler {

    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // link closed or failed
            case MediaRegistry.RECEIVER_CANCEL: // receiver cancelled
                // Recording is stopped only if running; the listeners are told in either case.
                if (RecordManager.getInstance().isRecording()) {
                    RecordManager.getInstance().stopRecording();
                }
                for (ConnectionListener listener : MediaRegistry.getConnectionListeners()) {
                    listener.onCancelled();
                }
                break;
            case MediaRegistry.AUDIO_START:
                for (RecordingListener listener : MediaRegistry.getPlayListeners()) {
                    listener.onRecordingStarted();
                }
                break;
            case MediaRegistry.AUDIO_STOP:
                for (RecordingListener listener : MediaRegistry.getPlayListeners()) {
                    listener.onRecordingStopped();
                }
                break;
            case MediaRegistry.ENCODER_RESET: // encoder reset with a new resolution
                MediaManager.getInstance().applyVideoDimension(msg.arg1);
                break;
            case MediaRegistry.VIDEO_PORT: // the receiver's UDP video port
                // drain copies the port when a stream starts, so a new port takes effect at the
                // next startStreaming.
                ScreenRecorder.getInstance().setPort(msg.arg1);
                break;
            case MediaRegistry.START_STREAMING:
                ScreenRecorder.getInstance().startStreaming();
                break;
            case MediaRegistry.SCREEN_OFF: // screen off while casting
                // Unlike a cancel, recording is stopped here without checking isRecording first.
                RecordManager.getInstance().stopRecording();
                for (RecordingListener listener : MediaRegistry.getPlayListeners()) {
                    listener.onDisplayStateChanged();
                }
                break;
            default:
                break;
        }
    }
}
