/*
 * Plays one local audio file at a time through LibVLC inside an inflated music_view layout,
 * showing the title, artist and album, a blurred and darkened cover background, a DiscView that
 * turns while playing, and a seek bar with elapsed and total time. Calls must come in order:
 * playTrack creates the LibVLC instance, the player and the Handler and stores the file URI,
 * startPlayback opens and plays the file, and stopPlayback releases both native objects. While the
 * controls overlay is visible the Handler refreshes progress every 500 ms. TimeChanged events
 * switch to the next playlist track, or restart the current one, when about 2 s remain, and
 * decoded audio frames are copied to an AudioStreamer when ScreenRecorder reports a host address.
 */
package com.lorvilia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldazo.eshowmedia.R;
import com.peldazo.eshowmedia.listener.RecordingListener;
import com.peldazo.eshowmedia.record.ScreenRecorder;
import com.peldazo.eshowmedia.state.MediaRegistry;
import com.peldazo.eshowmedia.utils.ArtworkUtils;
import com.peldazo.eshowmedia.utils.BlurUtils;
import com.peldazo.eshowmedia.utils.ScreenUtils;
import com.lorvilia.AudioStreamer;
import com.lorvilia.b.ResultCallback;
import com.lorvilia.a.MediaLoader;
import com.lorvilia.c.AudioInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class MusicPlayView extends FrameLayout implements Handler.Callback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        RecordingListener, MediaPlayer.EventListener, MediaPlayer.OnAudioFrameAvailableListener {

    private Context context;
    private AudioStreamer audioStreamer;
    private TextView titleView,timeView,lengthView,artistView,albumView;
    private SeekBar seekBar;
    private View controlsOverlay;
    private ImageButton lockButton,forwardButton,backwardButton,playButton,repeatButton;
    private boolean mediaActive = false;
    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;
    private Handler handler;
    private OnLayoutChangeListener layoutListener = null;
    private boolean seekable;
    /**
     * MSG_PROGRESS re-posts itself every 500 ms from handleMessage; the show and hide codes only
     * call showControls and hideControls.
     */
    private static final int MSG_PROGRESS = 0;

    private static final int MSG_SHOW_CONTROLS = 1;
    private static final int MSG_HIDE_CONTROLS = 2;
    private ImageView backgroundImage;
    private DiscView discView;
    private Bitmap coverBitmap;
    private List<AudioInfo> playlist;
    /**
     * Position in playlist; playNext and playPrevious wrap it around the ends of the list.
     */
    private int currentIndex;
    /**
     * true moves to the next track near the end of the current one, false seeks the current one
     * back to 0; the repeat button toggles it.
     */
    private boolean repeatAll = true;
    private String mediaUri;

    public MusicPlayView(Context context) {
        this(context, null);
    }

    public MusicPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        
    }
    
    public MediaPlayer getMediaPlayer(){
    	
        return mediaPlayer;
    }

    /**
     * Prepares but does not play: creates a fresh LibVLC and MediaPlayer, fills the views and
     * stores the URI for startPlayback. The index is taken as the track's position in the list
     * later delivered to the loader callback.
     */
    public void playTrack(AudioInfo audioInfo, int index) {
        currentIndex = index;
        libVlc = new LibVLC(context);
        mediaPlayer = new MediaPlayer(libVlc);

        // load cover image
        coverBitmap = ArtworkUtils.getArtwork(context, audioInfo.getId(), audioInfo.getAlbumId(), true, false);
        discView.setMusicCoverImage(coverBitmap);
        backgroundImage.setImageBitmap(blurCover(coverBitmap));
        // MULTIPLY with gray scales every colour channel down, darkening the blurred background.
        backgroundImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        titleView.setText(audioInfo.getTitle());
        artistView.setText(audioInfo.getArtist());
        albumView.setText(audioInfo.getAlbum());

        // A Handler built with a Callback binds to the calling thread's looper; showControls posts
        // to it, so startPlayback and playIndex need playTrack to have run first.
        handler = new Handler(this);

        // load playlist
        MediaLoader.getInstance().loadAudio(new ResultCallback<List<AudioInfo>>() {
            @Override
            public void onResult(List<AudioInfo> result) {
                playlist = result;
            }
        });
        mediaUri = "file://" + audioInfo.getPath();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children directly to this FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.music_view, this);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        artistView = (TextView) view.findViewById(R.id.music_Artist);
        albumView =  (TextView) view.findViewById(R.id.music_Album);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        lengthView = (TextView) view.findViewById(R.id.tv_length);
        seekBar = (SeekBar) view.findViewById(R.id.sb_video);
        seekBar.setOnSeekBarChangeListener(this);
        lockButton = (ImageButton) view.findViewById(R.id.ib_lock);
        lockButton.setOnClickListener(this);
        backwardButton = (ImageButton) view.findViewById(R.id.ib_backward);
        backwardButton.setOnClickListener(this);
        playButton = (ImageButton) view.findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);
        forwardButton = (ImageButton) view.findViewById(R.id.ib_forward);
        forwardButton.setOnClickListener(this);
        repeatButton = (ImageButton) view.findViewById(R.id.ib_repeat);
        repeatButton.setOnClickListener(this);
        discView = (DiscView) view.findViewById(R.id.discview);
        backgroundImage = (ImageView) view.findViewById(R.id.musicbgimage);
        controlsOverlay = view.findViewById(R.id.ll_overlay);

        // Registers for the registry's recording and display callbacks; stopPlayback clears every
        // listener of the registry, not only this one.
        MediaRegistry.addPlayListener(this);
    }

    public void startPlayback() {
        seekable = true;
        Media media = new Media(libVlc, Uri.parse(mediaUri));
        mediaPlayer.setMedia(media);
        // setMedia has handed the media to the player, so the local reference is released at once.
        media.release();
        mediaPlayer.play();
        discView.play();
        mediaPlayer.setEventListener(this);
        showControls();
        // Streaming runs only when the recorder has a host address; the audio goes to fixed port
        // 39999 on that host.
        if(ScreenRecorder.getInstance().getHostIp() != null){
            audioStreamer = new AudioStreamer(context);
            audioStreamer.setDestination(ScreenRecorder.getInstance().getHostIp(), 39999);
            audioStreamer.start();
        }
        mediaActive = true;
        streamingSuspended = false;
        // The frame listener is attached last, after the streamer exists and streamingSuspended is
        // cleared, so onAudioFrameAvailable can forward from the first frame.
        mediaPlayer.setAudioFrameAvailableListener(this);
    }

    public void stopPlayback() {
        // The player is stopped and its frame listener removed before release, and LibVLC is
        // released after the player built from it; playTrack must run again before the next
        // startPlayback.
        mediaPlayer.stop();
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.setAudioFrameAvailableListener(null);
        if (audioStreamer != null) {
            audioStreamer.stop();
            audioStreamer = null;
        }
        if (layoutListener != null)
            layoutListener = null;
        // Removing pending progress messages stops the Handler from polling the player that is
        // released next.
        hideControls();
        mediaPlayer.release();
        libVlc.release();
        mediaActive = false;
        MediaRegistry.clearPlayListeners();
    }

    /**
     * Steps of 10 from 80, kept between 0 and 150: seven volume-up presses reach 150 and further
     * ones leave it there, eight volume-down presses reach 0. Other key codes do nothing.
     */
    private int volume = 80;
    public void adjustVolume(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            if (volume > 0)
                volume = volume - 10;
            getMediaPlayer().setVolume(volume);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volume < 150)
                volume = volume + 10;
            getMediaPlayer().setVolume(volume);
        }
    }

    @Override
    public void onEvent(VLCEvent event) {
        handleMediaEvent((MediaPlayer.Event) event);
    }


    /**
     * Gates the writes in onAudioFrameAvailable; startPlayback resets it to false.
     */
    private boolean streamingSuspended = false;

    private boolean frameReceived = false;

    private void playPrevious() {
        // Example with 10 tracks: index 0 goes to 9 here, and playNext takes index 9 to 0.
        int targetIndex = currentIndex - 1;
        if (targetIndex < 0) {
            targetIndex = playlist.size() - 1;
        }
        currentIndex = targetIndex;
        playIndex(targetIndex);
    }

    private void playNext() {
        int targetIndex = currentIndex + 1;
        if (targetIndex >= playlist.size()) {
            targetIndex = 0;
        }
        currentIndex = targetIndex;
        playIndex(targetIndex);
    }

    protected void playIndex(int index) {
        // Reuses the current player and LibVLC: stops playback, lifts the needle and hides the
        // controls, then plays the entry and refreshes the cover, background and texts. A negative
        // index is treated as 0; a null entry returns early, leaving playback stopped and the
        // controls hidden.
        mediaPlayer.stop();
        // pause reverses the needle and play below starts it again; the DiscView state is PLAY by
        // the time setMusicCoverImage runs, so the new cover starts turning at once.
        discView.pause();
        hideControls();
        if(index >= playlist.size()) {
            playlist.size();
        }else if(index <0){
            index = 0;
        }
        AudioInfo audioInfo = playlist.get(index);
        if (audioInfo == null) {
            return;
        }
        Media media = new Media(libVlc, Uri.parse("file://" + audioInfo.getPath()));
        mediaPlayer.setMedia(media);
        media.release();
        mediaPlayer.play();
        discView.play();
        coverBitmap = ArtworkUtils.getArtwork(context, audioInfo.getId(), audioInfo.getAlbumId(), true, false);
        discView.setMusicCoverImage(coverBitmap);
        backgroundImage.setImageBitmap(blurCover(coverBitmap));
        backgroundImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        titleView.setText(audioInfo.getTitle());
        artistView.setText(audioInfo.getArtist());
        albumView.setText(audioInfo.getAlbum());
        showControls();
    }

    private void showControls() {
        controlsOverlay.setVisibility(View.VISIBLE);
        // Posting MSG_PROGRESS starts the 500 ms refresh loop immediately, and any pending hide
        // message is dropped.
        handler.sendEmptyMessage(MSG_PROGRESS);
        handler.removeMessages(MSG_HIDE_CONTROLS);
    }

    private void hideControls() {
        controlsOverlay.setVisibility(View.GONE);
        handler.removeMessages(MSG_PROGRESS);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                updateProgress();
                msg = handler.obtainMessage(MSG_PROGRESS);
                handler.sendMessageDelayed(msg, 500);
                break;
            case MSG_SHOW_CONTROLS:
                showControls();
                break;
            case MSG_HIDE_CONTROLS:
                hideControls();
                break;
            default:
                break;
        }
        // Returning false lets the Handler run its own handleMessage too, which a plain Handler
        // leaves empty.
        return false;
    }

    // player control clicks
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_play) {
            // The toggle follows the player's own isPlaying; on pause the streamer is flushed and
            // the disc stops, and the button image switches to the opposite action.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setBackgroundResource(R.drawable.nowplaying_play);
                if (audioStreamer != null)
                    audioStreamer.flush();
                discView.pause();
            } else {
                mediaPlayer.play();
                discView.play();
                playButton.setBackgroundResource(R.drawable.nowplaying_pause);
            }
        } else if (v.getId() == R.id.ib_forward) {
            // Forward and backward change tracks through playNext and playPrevious instead of
            // seeking.
            playNext();
            playButton.setBackgroundResource(R.drawable.nowplaying_pause);
        } else if (v.getId() == R.id.ib_backward) {
            playPrevious();
            playButton.setBackgroundResource(R.drawable.nowplaying_pause);
        } else if (v.getId() == R.id.ib_repeat) {
            if (repeatAll) {
                repeatAll = false;
                repeatButton.setBackgroundResource(R.drawable.tool_repeat_current);
            } else {
                repeatAll = true;
                repeatButton.setBackgroundResource(R.drawable.tool_repeat_all);
            }
        }
    }

    public void handleMediaEvent(final MediaPlayer.Event event) {
        // Only TimeChanged and SeekableChanged change anything; every other event type is ignored.
        switch (event.type) {
            case MediaPlayer.Event.Buffering:
                break;
            case MediaPlayer.Event.Paused:
                break;
            case MediaPlayer.Event.Playing:
                break;
            case MediaPlayer.Event.EncounteredError:
                break;
            case MediaPlayer.Event.EndReached:
                break;
            case MediaPlayer.Event.Stopped:

                break;
            case MediaPlayer.Event.TimeChanged:
                // Example: a 200000 ms track reporting 198500 ms leaves 1500 ms, so the next track
                // starts, or with repeatAll off the same track restarts at 0.
                long timeRemaining = mediaPlayer.getLength() - event.getTimeChanged();
                if (timeRemaining <= 2000) {
                    if (repeatAll)
                        playNext();
                    else
                        mediaPlayer.setTime(0);
                }
                break;
            case MediaPlayer.Event.PositionChanged:
                break;
            case MediaPlayer.Event.SeekableChanged:
                seekable = event.getSeekable();
                break;
            case MediaPlayer.Event.PausableChanged:
                break;
            case MediaPlayer.Event.Vout:
                break;
            case MediaPlayer.Event.ESAdded:
                break;
            default:
                break;
        }
    }

    @Override
    public void onAudioFrameAvailable(byte[] buffer, int size) {
        if (!frameReceived)
            frameReceived = true;
        // Frames are dropped while streaming is suspended or when no streamer exists, as when no
        // host address was known at startPlayback.
        if (!streamingSuspended && audioStreamer != null)
            audioStreamer.write(buffer, size);
    }

    // seekBar listeners
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress is in milliseconds because updateProgress sets the bar's maximum to the track
        // length. Example: length 180000 and progress 178500 gives 181500 >= 180000, so the seek
        // goes to 177000.
        if (fromUser && mediaPlayer.isSeekable()) {
            // keep the seek target at least 3 s before the end
            long fullLength = mediaPlayer.getLength();
            long target = progress;
            if (target + 3000 >= fullLength) {
                target = fullLength - 3000;
            }
            mediaPlayer.setTime(target);
            if (audioStreamer != null)
                audioStreamer.flush();
            // Refreshing at once makes the time text follow the drag instead of waiting for the
            // next 500 ms tick.
            updateProgress();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // Unused
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Unused
    }

    /**
     * Media controls handling
     */

    private int updateProgress() {
        // Returns 0 without touching the views when no player was created; otherwise the current
        // time in milliseconds.
        if (mediaPlayer == null)
            return 0;
        int time = (int) mediaPlayer.getTime();
        int length = (int) mediaPlayer.getLength();

        // Forward and backward are hidden when the media can't seek or its length is 0 or less.
        boolean seekable = mediaPlayer.isSeekable() && length > 0;
        forwardButton.setVisibility(seekable ? View.VISIBLE : View.GONE);
        backwardButton.setVisibility(seekable ? View.VISIBLE : View.GONE);
        seekBar.setMax(length);
        seekBar.setProgress(time);

        // A negative time or length leaves the previous text in place.
        if (time >= 0)
            timeView.setText(formatTime(time,false));
        if (length >= 0)
            lengthView.setText(formatTime(length,false));
        return time;
    }

    /**
     * remaining picks a compact form: 3723456 ms gives "1h02min" there and "1:02:03" otherwise,
     * and 65000 ms gives "1:05". Negative input gets a leading minus.
     */
    private String formatTime(long millis,boolean remaining) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        int msec = (int) millis % 1000;
        millis /= 1000;
        int seconds = (int) (millis % 60);
        millis /= 60;
        int minutes = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("00");
        DecimalFormat msecformatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        msecformatter.applyPattern("000");
        String time;

        if (remaining) {
            if (hours > 0)
                time = (negative ? "-" : "") + hours + "h" + formatter.format(minutes) + "min";
            else if (minutes > 0)
                time = (negative ? "-" : "") + minutes + "min";
            else
                time = (negative ? "-" : "") + seconds + "s";
        } else {
            if (hours > 0)
                time = (negative ? "-" : "") + hours + ":" + formatter.format(minutes) + ":" + formatter.format(seconds);
            else
                time = (negative ? "-" : "") + minutes + ":" + formatter.format(seconds);
        }
        return time;
    }

    /**
     * Recording Listener
     */
    @Override
    public void onRecordingStarted() {
        // Reattaching the frame listener resumes copying frames to the streamer;
        // onRecordingStopped detaches it so no frames arrive.
        setRemoteMute(false);
        mediaPlayer.setAudioFrameAvailableListener(this);
    }

    @Override
    public void onRecordingStopped() {
        setRemoteMute(true);
        mediaPlayer.setAudioFrameAvailableListener(null);
    }

    public void setRemoteMute(boolean mute){

    }

    @Override
    public void onDisplayStateChanged() {
        // Runs this view's detach handling directly when the registry reports a display change.
        onDetachedFromWindow();
    }

    /**
     * Generate blurred bitmap for background
     */
    private Bitmap blurCover(Bitmap cover) {
        // Crops a centred strip with the screen's aspect ratio, shrinks it 50 times, then blurs it
        // with BlurUtils. Example: a 500x500 cover on a 1080x1920 screen gives scale 0.5625 and a
        // 281 px wide strip starting at x = 109, which shrinks to a 10x10 bitmap. On a screen
        // wider than tall the strip is the whole cover.
        int height = cover.getHeight();
        float scale = (float) (ScreenUtils
                .getScreenWidth(context)
                * 1.0 / ScreenUtils.getScreenHeight(context) * 1.0);
        int width = Math.min((int) (scale * height), cover.getWidth());
        int leftOffset = (int) ((cover.getWidth() - width) / 2.0);

        Bitmap cropped = Bitmap.createBitmap(cover, leftOffset, 0, width, height);
        cropped = Bitmap.createScaledBitmap(cropped, cover.getWidth() / 50,
                cover.getHeight() / 50, false);
        cropped = BlurUtils.blur(cropped, 8, true);
        return cropped;
    }

}
