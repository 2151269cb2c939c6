package playback;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.mediaplayer.entity.MediaItem;

import app.model.IndexHolder;
import app.model.IntWrapper;
import settings.AppSettings;
import sound.EqualizerEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one media item at a time through android.media.MediaPlayer (held by a BassPlayerSource),
 * onto the video sink it is given. Runs on the main thread; listeners hear of item changes, play
 * state, progress (every 500 ms while playing), the end of a track and errors.
 */
public class MediaPlayerEngine implements PlayerController {
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_BUFFERING = 2;
    private static final int MSG_COMPLETION = 4;
    private static final int MSG_ERROR = 6;
    private static final long PROGRESS_INTERVAL = 500;

    /** Set when a load failed with a system error; read and cleared by the owner. */
    public boolean playError;
    /** Set while a run of failing items is skipped, so that no further error toasts show. */
    public boolean silent;

    private final List<PlayerListener> listeners = new ArrayList<>();
    private final PlayerState trackState = new PlayerState();
    private final BassPlayerSource source;
    private MediaItem currentItem;
    private VideoSink sink;
    private volatile int playerState;
    private boolean preparing;
    private boolean playing;
    private int bufferPercent;
    private float speed = 1.0f;
    private float volumeLeft = 1.0f;
    private float volumeRight = 1.0f;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (isPlaying()) {
                        int position = getPosition();
                        for (PlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onTrackInfo(IndexHolder.of(position));
                        }
                        sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_INTERVAL);
                    }
                    break;
                case MSG_BUFFERING:
                    bufferPercent = msg.arg1;
                    break;
                case MSG_COMPLETION:
                    setPlaying(false);
                    for (PlayerListener listener : new ArrayList<>(listeners)) {
                        listener.onPlaybackEnded();
                    }
                    break;
                case MSG_ERROR:
                    boolean wasPlaying = playing;
                    setPlaying(false);
                    notifyError(ErrorState.create(wasPlaying, msg.arg1, msg.arg2));
                    break;
            }
        }
    };

    public MediaPlayerEngine() {
        source = new BassPlayerSource(handler, this);
    }

    public void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyError(ErrorState errorState) {
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onErrorState(errorState);
        }
    }

    private void setPlaying(boolean playing) {
        handler.removeMessages(MSG_PROGRESS);
        if (playing) {
            handler.sendEmptyMessage(MSG_PROGRESS);
        }
        if (this.playing != playing) {
            this.playing = playing;
            for (PlayerListener listener : new ArrayList<>(listeners)) {
                listener.onStateChanged(playing);
            }
        }
    }

    /**
     * Loads the item; flags other than 0 start playback once it is prepared. With "always resume"
     * set, playback goes on from the item's remembered position when that lies inside it.
     */
    public void play(MediaItem item, int flags) {
        if (item == null) {
            return;
        }
        setPlaying(false);
        currentItem = item;
        bufferPercent = 0;
        preparing = true;
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onItemChanged(item, true);
        }
        boolean loaded = source.load(item);
        preparing = false;
        if (!loaded) {
            notifyError(ErrorState.create(flags != 0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SYSTEM));
            return;
        }
        playError = false;
        silent = false;
        EqualizerEngine.getInstance().attach();
        int resume = item.getRememberTime();
        if (AppSettings.getInstance().getResumePlayMode() == 0 && resume > 0 && resume < item.getDuration()) {
            source.seek(resume);
        }
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onItemPrepared(item, item.isVideo());
            listener.onItemChanged(item, false);
        }
        if (flags != 0) {
            start();
        }
    }

    private void start() {
        source.play();
        setPlaying(source.isPlaying());
    }

    public void togglePause() {
        if (isPlaying()) {
            pause();
        } else if (isLoaded()) {
            start();
        }
    }

    public void pause() {
        source.pause();
        setPlaying(false);
    }

    /**
     * Holds playback where it is, so that it can go on from there later.
     */
    public void pauseIfPlaying() {
        if (isPlaying()) {
            pause();
        }
    }

    /**
     * Releases the player; with clear the item is forgotten too. afterStop runs once the player
     * has stopped.
     */
    public void stop(boolean clear, Runnable afterStop) {
        setPlaying(false);
        source.close();
        if (clear) {
            currentItem = null;
        }
        if (afterStop != null) {
            afterStop.run();
        }
    }

    /**
     * With play, playback starts after the seek if it was not running.
     */
    public void seek(int position, boolean play) {
        if (!isLoaded()) {
            return;
        }
        source.seek(position);
        if (play && !isPlaying()) {
            start();
        }
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onTrackInfo(IndexHolder.of(position));
        }
    }

    /**
     * Switches to the audio track with the given number.
     */
    public void selectAudioTrack(int track) {
        trackState.setSelectedTrack(track);
        source.selectTrack();
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onTrackChanged(IntWrapper.of(track));
        }
    }

    public void setVideoSink(VideoSink sink) {
        this.sink = sink;
        source.bindPlayer();
    }

    public VideoSink getSink() {
        return sink;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        source.applySpeed();
    }

    public void setVolume(float left, float right) {
        this.volumeLeft = left;
        this.volumeRight = right;
        source.applyVolume();
    }

    public boolean isPlaying() {
        return playing && source.isPlaying();
    }

    public boolean isPreparing() {
        return preparing;
    }

    public boolean isLoaded() {
        return currentItem != null && playerState == 2;
    }

    public MediaItem getCurrentItem() {
        return currentItem;
    }

    public int getPosition() {
        return source.getCurrentPosition();
    }

    /** The buffered share of the media, in percent. */
    public int getBufferPercent() {
        return bufferPercent;
    }

    public int getEngineStatus() {
        return playerState;
    }

    @Override
    public int getPlayerState() {
        return playerState;
    }

    @Override
    public void setPlayerState(int state) {
        playerState = state;
    }

    @Override
    public VideoSink getVideoSink() {
        return sink;
    }

    @Override
    public void updateTrackInfo(MediaPlayer.TrackInfo[] tracks, int selectedTrack) {
        trackState.update(tracks, selectedTrack);
    }

    @Override
    public PlayerState getTrackState() {
        return trackState;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public float getVolumeLeft() {
        return volumeLeft;
    }

    @Override
    public float getVolumeRight() {
        return volumeRight;
    }
}
