/*
 * Plays a local video file through LibVLC on a SurfaceView inside this FrameLayout, and shows a
 * touch-toggled overlay with title, seek bar, play/pause and 10-second jump buttons that hides
 * itself after 3 s. Calls must run in order: loadMedia creates the LibVLC instance and player,
 * startPlayback attaches the surface and starts playing, and release tears both down. LibVLC
 * reports the video geometry through onNewLayout, which stores it and sizes the surface and its
 * frame in updateVideoLayout; frame layout changes rerun the same sizing. While ScreenRecorder has
 * a host IP, decoded audio frames are forwarded to an AudioStreamer, and recording callbacks from
 * MediaRegistry switch that forwarding on and off.
 */
package com.lorvilia.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldazo.eshowmedia.R;
import com.peldazo.eshowmedia.listener.RecordingListener;
import com.peldazo.eshowmedia.record.ScreenRecorder;
import com.peldazo.eshowmedia.state.MediaRegistry;
import com.lorvilia.AudioStreamer;
import com.lorvilia.c.VideoInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

/**
 * The view is its own listener for clicks, the seek bar, handler messages, recording, video output
 * and player events, so all those callbacks share the fields below.
 */
public class VideoPlayView extends FrameLayout implements Handler.Callback, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, RecordingListener, IVLCVout.Callback,
		MediaPlayer.EventListener, MediaPlayer.OnAudioFrameAvailableListener {
	private Context context;
	private ImageButton lockButton, backwardButton, playButton, forwardButton,
			sizeButton;
	private View titleBar, overlayView;
	private TextView titleText, timeText, lengthText, hintText;
	private SeekBar seekBar;
	private String mediaUri;

	private SurfaceView videoSurface = null;
	private FrameLayout surfaceFrame = null;
	/**
	 * Created once in startPlayback and reused on later starts; release detaches it and sets it
	 * back to null.
	 */
	private OnLayoutChangeListener layoutListener = null;
	private LibVLC libVlc = null;
	private MediaPlayer mediaPlayer = null;

	private Handler messageHandler;
	private static final int MSG_PROGRESS = 0;
	private static final int MSG_SHOW_OVERLAY = 1;
	private static final int MSG_HIDE_OVERLAY = 2;
	/**
	 * Aspect modes 3 to 5 continue after FILL, FIT and ORIGINAL (0 to 2), so all six values in the
	 * aspectMode switch are distinct; they share numbers with the MSG_ codes but are never sent to
	 * the handler.
	 */
	private static final int ASPECT_16_9 = 3;
	private static final int ASPECT_4_3 = 4;
	private static final int ASPECT_SOURCE = 5;

	private static final int ASPECT_FILL = 0;
	private static final int ASPECT_FIT = 1;
	private static final int ASPECT_ORIGINAL = 2;

	/**
	 * True between onRecordingStopped and the next recording start or startPlayback; while true,
	 * audio frames are not written to the streamer.
	 */
	private boolean audioPaused = false;
	private boolean audioFrameReceived = false;

	/**
	 * Static, so it is shared by every instance; each updateVideoLayout call overwrites it.
	 */
	private static int aspectMode;

	private AudioStreamer audioStreamer;

	/**
	 * Geometry from onNewLayout. It stays zero until the first non-empty report, and
	 * updateVideoLayout then just fills the parent.
	 */
	private int videoHeight = 0;
	private int videoWidth = 0;
	private int sarNum = 0;
	private int sarDen = 0;
	private int visibleHeight = 0;
	private int visibleWidth = 0;
	/**
	 * Kept between 0 and 150 in steps of 10 by adjustVolume.
	 */
	private int volume = 80;

	/**
	 * Posts layout updates to the thread that built the view, so several layout changes collapse
	 * into one update.
	 */
	private Handler uiHandler = new Handler();

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public VideoPlayView(Context context) {
		this(context, null);
	}

	public VideoPlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * Inflates with this view as root, so the layout's children become children of this
	 * FrameLayout. It also registers with MediaRegistry to receive the recording callbacks.
	 */
	public void initViews() {
		View vs = LayoutInflater.from(context).inflate(
				R.layout.video_view, this);
		surfaceFrame = (FrameLayout) vs
				.findViewById(R.id.video_surface_frame);
		videoSurface = (SurfaceView) vs
				.findViewById(R.id.video_surface);
		titleText = (TextView) vs.findViewById(R.id.tv_title);
		timeText = (TextView) vs.findViewById(R.id.tv_time);
		lengthText = (TextView) vs.findViewById(R.id.tv_length);
		seekBar = (SeekBar) vs.findViewById(R.id.sb_video);
		seekBar.setOnSeekBarChangeListener(this);
		lockButton = (ImageButton) vs.findViewById(R.id.ib_lock);
		lockButton.setOnClickListener(this);
		backwardButton = (ImageButton) vs
				.findViewById(R.id.ib_backward);
		backwardButton.setOnClickListener(this);
		playButton = (ImageButton) vs.findViewById(R.id.ib_play);
		playButton.setOnClickListener(this);
		forwardButton = (ImageButton) vs
				.findViewById(R.id.ib_forward);
		forwardButton.setOnClickListener(this);
		sizeButton = (ImageButton) vs.findViewById(R.id.ib_size);
		sizeButton.setOnClickListener(this);
		overlayView = vs.findViewById(R.id.ll_overlay);
		titleBar = vs.findViewById(R.id.rl_title);
		messageHandler = new Handler(this);

		MediaRegistry.addPlayListener(this);
	}

	/**
	 * Must run before startPlayback and any control, because every other method uses mediaPlayer
	 * and libVlc.
	 */
	public void loadMedia(VideoInfo videoInfo) {
		libVlc = new LibVLC(context);
		mediaPlayer = new MediaPlayer(libVlc);
		mediaUri = "file://" + videoInfo.path;
		titleText.setText(videoInfo.displayName);
	}

	public void startPlayback() {
		// The surface is attached and the callback added before play so that LibVLC has an output
		// when decoding starts.
		final IVLCVout vout = mediaPlayer.getVLCVout();
		vout.setVideoView(videoSurface);
		vout.addCallback(this);
		vout.attachViews();
		Media media = new Media(libVlc, Uri.parse(mediaUri));
		mediaPlayer.setMedia(media);
		// Drops this local reference only; the player keeps the media it was given by setMedia.
		media.release();
		mediaPlayer.play();
		if (layoutListener == null) {
			layoutListener = new OnLayoutChangeListener() {
				Runnable updateRunnable = new Runnable() {
					@Override
					public void run() {
						updateVideoLayout();
					}
				};

				@Override
				public void onLayoutChange(View v, int left, int top,
						int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
					// Only real bound changes count, and removing the pending runnable before
					// posting means a burst of changes runs updateVideoLayout once.
					if (left != oldLeft || top != oldTop || right != oldRight
							|| bottom != oldBottom) {
						uiHandler.removeCallbacks(updateRunnable);
						uiHandler.post(updateRunnable);
					}
				}
			};
		}
		surfaceFrame.addOnLayoutChangeListener(layoutListener);
		mediaPlayer.setEventListener(this);
		showOverlay();

		// Audio is streamed only when a recording host is known, to port 39999 on that host.
		if (ScreenRecorder.getInstance().getHostIp() != null) {
			audioStreamer = new AudioStreamer(context);
			audioStreamer.setDestination(ScreenRecorder.getInstance()
					.getHostIp(), 39999);
			audioStreamer.start();
		}
		audioPaused = false;
		mediaPlayer.setAudioFrameAvailableListener(this);
	}

	/**
	 * Stops playback, detaches the surface and removes the audio listener before the streamer is
	 * stopped and nulled. The player is released before its LibVLC instance, and every
	 * MediaRegistry play listener is cleared, not only this one.
	 */
	public void release() {
		mediaPlayer.stop();
		final IVLCVout vout = mediaPlayer.getVLCVout();
		vout.detachViews();
		mediaPlayer.setAudioFrameAvailableListener(null);
		if (audioStreamer != null) {
			audioStreamer.stop();
			audioStreamer = null;
		}
		if (layoutListener != null) {
			surfaceFrame.removeOnLayoutChangeListener(layoutListener);
			layoutListener = null;
		}
		hideOverlay();
		mediaPlayer.release();
		libVlc.release();
		MediaRegistry.clearPlayListeners();
	}

	/**
	 * @param direction
	 * {@link KeyEvent#KEYCODE_VOLUME_UP} raises the volume, {@link KeyEvent#KEYCODE_VOLUME_DOWN} lowers it
	 */
	public void adjustVolume(int direction) {
		// Other key codes are ignored. Starting at 80, eight presses of volume down reach 0 and
		// stay there; volume up stops at 150.
		if (direction == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (volume > 0) {
				volume -= 10;
			}
			volume = volume < 0 ? 0 : volume;
			getMediaPlayer().setVolume(volume);

		} else if (direction == KeyEvent.KEYCODE_VOLUME_UP) {
			if (volume < 150) {
				volume += 10;
			}
			volume = volume > 150 ? 150 : volume;
			getMediaPlayer().setVolume(volume);
		}

	}

	/**
	 * Reads the decor view size of the hosting window, so the context must be an Activity. It
	 * returns early while that window is unmeasured, where width or height is 0.
	 */
	private void updateVideoLayout() {
		int screenw = ((Activity) context).getWindow().getDecorView().getWidth();
		int screenh = ((Activity) context).getWindow().getDecorView().getHeight();
		if (screenh * screenw == 0) {
			return;
		}
		mediaPlayer.getVLCVout().setWindowSize(screenw, screenh);
		ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
		// No video geometry yet, so the surface and frame simply fill their parent.
		if (videoWidth * videoHeight == 0) {
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			videoSurface.setLayoutParams(lp);
			lp = surfaceFrame.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			surfaceFrame.setLayoutParams(lp);
			return;
		}

		if (lp.width == lp.height && lp.width == LayoutParams.MATCH_PARENT) {
			// We handle the placement of the video using Android View LayoutParams
		}
		double dw = screenw, dh = screenh;
		final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// Swaps the sizes when they disagree with the reported orientation, so dw is the width for
		// the current orientation.
		if (screenw > screenh && isPortrait || screenw < screenh && !isPortrait) {
			dw = screenh;
			dh = screenw;
		}
		double ar, vw;
		// Equal values, including both zero, mean square pixels; for example, 1280x720 visible
		// gives ar 1.777.
		if (sarDen == sarNum) {
			/* No indication about the density, assuming 1:1 */
			vw = visibleWidth;
			ar = (double) visibleWidth / (double) visibleHeight;
		} else {
			/* Use the specified aspect ratio */
			vw = visibleWidth * (double) sarNum / sarDen;
			ar = vw / visibleHeight;
		}

		double dar = dw / dh;

		Log.v("IPTAG", "video play view dar ......." + dar);

// The mode depends on the display ratio, not the video's. Exactly 1 gives FIT, (1, 1.5] gives 4:3,
// (1.5, 2) gives 16:9, exactly 2 gives ORIGINAL, exactly 5 gives SOURCE, and anything else gives
// FILL, including every portrait ratio below 1. For example, 1920x1080 gives 1.777, which selects
// 16:9.
if (dar == 1.00) {
	aspectMode = ASPECT_FIT;
} else if ((dar > 1) && (dar <= 1.5)) {
	aspectMode = ASPECT_4_3;
} else if ((dar > 1.5) && (dar < 2)) {
	aspectMode = ASPECT_16_9;
} else if (dar == 2) {
	aspectMode = ASPECT_ORIGINAL;
} else if (dar == 5) {
	aspectMode = ASPECT_SOURCE;
} else {
	aspectMode = ASPECT_FILL;
}

		switch (aspectMode) {
		case ASPECT_FILL:
			// Shrinks one side so the frame takes the video ratio inside the display; for example,
			// a 1080x1920 portrait display (dar 0.5625) with ar 1.777 gives dh = 1080 / 1.777 =
			// 607.5.
			if (dar < ar)
				dh = dw / ar;
			else
				dw = dh * ar;
			break;
		case ASPECT_FIT:
			 // Grows one side instead, so the frame covers the display; for example, a 1000x1000
			 // display with ar 1.777 gives dw 1777, wider than the screen.
			 if (dar >= ar) {
				 dh = dw / ar;
			 } else {
				 dw = dh * ar;
			 }
			break;
		case ASPECT_ORIGINAL:
			// Forces a 2:1 frame by recomputing one side from the other.
			if (dar > 2) {
				dw = dh * 2;
				Log.v("IPTAG", "1 current dh ...." + dh + " ....and dw ....." + dw);
			} else {
				dh = dw / 2;
				Log.v("IPTAG", "2 current dh ...." + dh + " ....and dw ....." + dw);
			}
			break;
		case ASPECT_16_9:
			double w = 16d, h = 9d;
			Log.v("IPTAG", "surface 16 _ 9 _  ...." + (w / h));
			// For example, a 2000x1080 display (dar 1.85) gives dw = 1080 * 16 / 9 = 1920, a
			// 1920x1080 frame.
			if (dar < w / h) {
				dh = dw / (w / h);
			} else {
				dw = dh * (w / h);
			}
			break;
		case ASPECT_4_3:
			double m = 4d, n = 3d;
				 // For example, a 1280x1024 display (dar 1.25) gives dh = 1280 / 1.333 = 960.
				 if (dar < m / n) {
					 dh = dw / (m / n);
				 } else {
					 dw = dh * (m / n);
				 }
			break;
		case ASPECT_SOURCE:
			// Uses the video's own visible height and pixel-corrected width, whatever the display
			// size.
			dh = visibleHeight;
			dw = vw;
			break;
		}
		// The surface is scaled by the full-to-visible ratio so the visible area fills the frame.
		// For example, a 1920x1088 video with 1920x1080 visible and dh 1080 gets a surface height
		// of ceil(1080 * 1088 / 1080) = 1088. The frame is floored to 1080, so the extra rows fall
		// outside it.
		lp.width = (int) Math.ceil(dw * videoWidth / visibleWidth);
		lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
		videoSurface.setLayoutParams(lp);

		lp = surfaceFrame.getLayoutParams();
		lp.width = (int) Math.floor(dw);
		lp.height = (int) Math.floor(dh);
		surfaceFrame.setLayoutParams(lp);

		videoSurface.invalidate();

	}

	@Override
	public void onNewLayout(IVLCVout vout, int width, int height,
			int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		Log.v("IPTAG", "onNewLayout " + "mVideoWidth......." + width +
				"...mVideoHeight ...." + height + "......"
				+ "mVideoVisibleWidth ...." + visibleWidth
				+ "....mVideoVisibleHeight ......" + visibleHeight
				+ "......sarnum ....." + sarNum + ".......sarDen ........"
				+ sarDen);
		if (width * height == 0) {
			return;
		}
		this.videoWidth = width;
		this.videoHeight = height;
		this.visibleWidth = visibleWidth;
		this.visibleHeight = visibleHeight;
		this.sarNum = sarNum;
		this.sarDen = sarDen;
		updateVideoLayout();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek; progress is in milliseconds because updateProgress sets the
		// maximum to the length. A drag to 58500 in a 60000 ms video is moved to 57000, outside
		// the 2000 ms window where TimeChanged rewinds to 0.
		if (fromUser) {
			if (mediaPlayer.isSeekable()) {
				long time = progress;
				final long length = mediaPlayer.getLength();
				if (time + 3000 >= length) {
					time = length - 3000;
				}
				mediaPlayer.setTime(time);
				if (audioStreamer != null) {
					audioStreamer.flush();
				}
				updateProgress();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		// Pausing also flushes the audio streamer; resuming just plays.
		if (v.getId() == R.id.ib_play) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playButton.setBackgroundResource(R.drawable.ic_play);
				if (audioStreamer != null) {
					audioStreamer.flush();
				}
			} else {
				mediaPlayer.play();
				playButton.setBackgroundResource(R.drawable.ic_pause);
			}
		} else if (v.getId() == R.id.ib_forward) {
			// Jumps 10 s ahead. A target within 3 s of the end becomes 3 s before the end.
			long time = mediaPlayer.getTime() + 10 * 1000;
			final long length = mediaPlayer.getLength();
			if (time + 1000 * 3 >= length) {
				time = length - 1000 * 3;
			}
			mediaPlayer.setTime(time);
		} else if (v.getId() == R.id.ib_backward) {
			// For example, pressing at 4000 ms gives -6000, which is clamped to 0.
			long time = mediaPlayer.getTime() - 10 * 1000;
			if (time < 0) {
				time = 0;
			}
			mediaPlayer.setTime(time);
		}
	}

	/**
	 * The immediate MSG_PROGRESS starts the 500 ms refresh loop in handleMessage. Removing any
	 * pending hide restarts the 3 s countdown.
	 */
	private void showOverlay() {
		titleBar.setVisibility(View.VISIBLE);
		overlayView.setVisibility(View.VISIBLE);
		messageHandler.sendEmptyMessage(MSG_PROGRESS);
		messageHandler.removeMessages(MSG_HIDE_OVERLAY);
		messageHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 3000);
	}

	/**
	 * Removing the queued MSG_PROGRESS ends the refresh loop until the overlay is shown again.
	 */
	private void hideOverlay() {
		titleBar.setVisibility(View.GONE);
		overlayView.setVisibility(View.GONE);
		messageHandler.removeMessages(MSG_PROGRESS);
	}

	/**
	 * Returns the current time in ms, or 0 before a player exists. The jump buttons are hidden
	 * when the media is not seekable or its length is not positive, and negative times leave the
	 * labels unchanged.
	 */
	private int updateProgress() {
		if (mediaPlayer == null) {
			return 0;
		}
		final int time = (int) mediaPlayer.getTime();
		final int length = (int) mediaPlayer.getLength();
		final boolean seekable = mediaPlayer.isSeekable() && length > 0;
		forwardButton.setVisibility(seekable ? View.VISIBLE : View.GONE);
		backwardButton.setVisibility(seekable ? View.VISIBLE : View.GONE);
		seekBar.setMax(length);
		seekBar.setProgress(time);
		if (time >= 0) {
			timeText.setText(formatTime(time, false));
		}
		if (length >= 0) {
			lengthText.setText(formatTime(length, false));
		}
		return time;
	}

	/**
	 * For example, 3725000 ms gives 1 h, 2 min and 5 s, shown as "1:02:05", or "1h02min" with
	 * forceHours; 65000 ms gives "1:05".
	 */
	private String formatTime(final long millis, final boolean forceHours) {
		final boolean negative = millis < 0;
		final int tenthOfSeconds = (int) Math.abs(millis) % 1000;
		final int seconds = (int) (Math.abs(millis) / 1000) % 60;
		final int minutes = (int) (Math.abs(millis) / (60 * 1000)) % 60;
		final int hours = (int) (Math.abs(millis) / (60 * 60 * 1000));
		final DecimalFormat twoDecimalFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		twoDecimalFormatter.applyPattern("00");
		final DecimalFormat threeDecimalFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		threeDecimalFormatter.applyPattern("000");
		if (forceHours) {
			if (hours > 0) {
				return (negative ? "-" : "") + hours + "h" + twoDecimalFormatter.format(minutes) + "min";
			} else if (minutes > 0) {
				return (negative ? "-" : "") + minutes + "min";
			} else {
				return (negative ? "-" : "") + seconds + "s";
			}
		} else {
			if (hours > 0) {
				return (negative ? "-" : "") + hours + ":" + twoDecimalFormatter.format(minutes) + ":" + twoDecimalFormatter.format(seconds);
			} else {
				return (negative ? "-" : "") + minutes + ":" + twoDecimalFormatter.format(seconds);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each ACTION_DOWN toggles the overlay. Returning false lets the rest of the gesture go
		// past this view.
		Log.v("IPTAG", "onTouchEvent ......." + event.getAction());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (overlayView.getVisibility() != View.VISIBLE) {
				showOverlay();
			} else {
				hideOverlay();
			}
		}
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// MSG_PROGRESS reschedules itself every 500 ms until hideOverlay removes it.
		switch (msg.what) {
			case MSG_PROGRESS: {
					updateProgress();
					messageHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 500);
					break;
				}
			case MSG_SHOW_OVERLAY:
				showOverlay();
				break;
			case MSG_HIDE_OVERLAY:
				hideOverlay();
				break;
		}
		return false;
	}

	@Override
	public void onEvent(VLCEvent event) {
		// Registered only on the MediaPlayer in startPlayback, so every event is a
		// MediaPlayer.Event.
		handleEvent((MediaPlayer.Event) event);
	}

	public void handleEvent(MediaPlayer.Event event) {
		switch (event.type) {
			case MediaPlayer.Event.SeekableChanged:
				break;
			case MediaPlayer.Event.PausableChanged:
				break;
			// Loops playback. For example, in a 60000 ms video a time of 58100 leaves 1900 ms,
			// which is at most 2000, so it jumps back to 0.
			case MediaPlayer.Event.TimeChanged:
				long length = mediaPlayer.getLength();
				if (length - event.arg1 <= 2000) {
					mediaPlayer.setTime(0); // play repeat
				}
				break;
			case MediaPlayer.Event.PositionChanged:
				break;
			case MediaPlayer.Event.Vout:
				break;
			case MediaPlayer.Event.ESAdded:
			case MediaPlayer.Event.ESDeleted:
				break;
			case MediaPlayer.Event.Playing:
				break;
			case MediaPlayer.Event.Paused:
				break;
			case MediaPlayer.Event.Stopped:
				break;
			case MediaPlayer.Event.EndReached:
				break;
			case MediaPlayer.Event.EncounteredError:
				break;
			case MediaPlayer.Event.MediaChanged:
				break;
			default:
				break;
		}
	}

	@Override
	public void onSurfacesCreated(IVLCVout vlcVout) {
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vlcVout) {
	}

	@Override
	public void onAudioFrameAvailable(byte[] audioFrame, int sizeInByte) {
		if (audioFrameReceived == false) {
			audioFrameReceived = true;
		}
		if (audioPaused == false) {
			if (audioStreamer != null) {
				Log.v("IPTAG", "audio frame call back ........");
				audioStreamer.write(audioFrame, sizeInByte);
			}
		}
	}

	@Override
	public void onRecordingStarted() {
		Log.v("IPTAG", "vidoe play view audio start .........");
		audioPaused = false;
		mediaPlayer.setAudioFrameAvailableListener(this);
	}

	@Override
	public void onRecordingStopped() {
		Log.v("IPTAG", "vidoe play view audio stop .........");
		audioPaused = true;
		mediaPlayer.setAudioFrameAvailableListener(null);
	}

	@Override
	public void onDisplayStateChanged() {
		onDetachedFromWindow();
	}

}
