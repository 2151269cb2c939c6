/*
 * Drives one Android MediaPlayer at a time for a MediaItem and reports to a Handler and a
 * PlayerController. load tears down the previous player, builds and synchronously prepares a new
 * one, and fills in the item's duration, video size and track info. Meanwhile the controller's
 * player state moves from 1 to 2, or back to 0 through release on failure. play, pause and seek do
 * nothing while no player exists. Buffering, completion and error callbacks become Handler
 * messages 2, 4 and 6, and one audio session id is shared by every instance.
 */
package playback;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import media.MediaMetadataUtils;
import task.TaskScheduler;
import audio.AudioSessionHolder;
import util.Logger;

public class BassPlayerSource implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    // Shared by every player instance once the first one has created it
    private static int audioSessionId = -1;
    private MediaItem mediaItem;
    private MediaPlayer mediaPlayer;
    private final Handler handler;
    private PlayerController controller;


    public BassPlayerSource(Handler handler, PlayerController controller) {
        this.handler = handler;
        this.controller = controller;
    }

    /**
     * The first player created publishes its own session id, and later players join that session.
     * If joining throws, the new player's own id becomes the shared one and is stored again.
     */
    private void prepareNewPlayer() {
        if (Logger.enabled) Log.v("BassPlayerSource", "prepareNewPlayer()");
        synchronized (this) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            applyVolume();
            bindPlayer();
            if (audioSessionId == -1) {
                audioSessionId = mediaPlayer.getAudioSessionId();
                AudioSessionHolder.getInstance().store(audioSessionId);
            } else {
                try {
                    mediaPlayer.setAudioSessionId(audioSessionId);
                } catch (Exception e) {
                    Logger.error("BassPlayerSource", e);
                    audioSessionId = mediaPlayer.getAudioSessionId();
                    AudioSessionHolder.getInstance().store(audioSessionId);
                }
            }
        }
    }

    /**
     * Position, video height and width fall back to 0 when there is no player or the query throws.
     */
    int getCurrentPosition() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                Logger.error("BassPlayerSource", e);
            }
        }
        return 0;
    }

    int getVideoHeight() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.getVideoHeight();
            } catch (Exception e) {
                Logger.error("BassPlayerSource", e);
            }
        }
        return 0;
    }

    int getVideoWidth() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.getVideoWidth();
            } catch (Exception e) {
                Logger.error("BassPlayerSource", e);
            }
        }
        return 0;
    }

    boolean isPlaying() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            Logger.error("BassPlayerSource", e);
        }
        return false;
    }

    /**
     * States set in this class are 0 after release, 1 while load prepares, and 2 once prepare()
     * has succeeded.
     */
    public boolean isPrepared() {
        return controller.getPlayerState() == 2;
    }

    public boolean isPreparing() {
        return this.controller.getPlayerState() == 1;
    }

    void pause() {
        if (Logger.enabled) Log.e("BassPlayerSource", "pause()");
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
    }

    void play() {
        if (Logger.enabled) Log.e("BassPlayerSource", "play()");
        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
            // Speed is applied after start() because applySpeed acts only while isPlaying() is
            // true.
            applySpeed();
        }
    }

    public synchronized void release() {
        if (Logger.enabled) Log.e("BassPlayerSource", "release()");
        // Read before the state is reset to 0, because isPrepared reads that state. A sink is
        // detached only from a player that finished preparing.
        boolean prepared = isPrepared();
        controller.setPlayerState(0);
        mediaItem = null;
        if (mediaPlayer != null) {
            try {
                try {
                    // Clearing listeners first stops a player that is being released from posting
                    // Handler messages about an item that is already gone.
                    mediaPlayer.setOnCompletionListener(null);
                    mediaPlayer.setOnErrorListener(null);
                    mediaPlayer.setOnBufferingUpdateListener(null);
                    VideoSink sink = controller.getVideoSink();
                    if (sink != null && prepared) {
                        sink.detachFrom(mediaPlayer);
                    }
                } catch (Exception e) {
                    Logger.error("BassPlayerSource", e);
                }
            } finally {
                try {
                    mediaPlayer.release();
                } catch (Exception e) {
                    Logger.error("BassPlayerSource", e);
                }
                mediaPlayer = null;
            }
        }
    }

    public void close() {
        release();
    }

    void seek(int position) {
        if (this.mediaPlayer != null) {
            // SEEK_CLOSEST, available from Android O, seeks to the nearest frame rather than a
            // sync frame. Older versions use plain seekTo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.mediaPlayer.seekTo(position, MediaPlayer.SEEK_CLOSEST);
            } else {
                this.mediaPlayer.seekTo(position);
            }
        }
    }

    /**
     * Returns true only if the controller reached state 2. An exception from the data source,
     * prepare or the steps after them is logged and undone by release, so the state ends at 0 and
     * mediaItem is null.
     */
    public boolean load(MediaItem item) {
        if (Logger.enabled) Log.v("BassPlayerSource", "set:" + item.getPath());
        // Cancels any pending task scheduled under this tag before the current player is torn
        // down.
        TaskScheduler.cancel("TAG_PLAY_NEXT");
        release();
        this.mediaItem = item;
        prepareNewPlayer();
        try {
            controller.setPlayerState(1);
            MediaMetadataUtils.setDataSource(this.mediaPlayer, item);
            this.mediaPlayer.prepare();
            // Listeners are registered only after prepare() returns, so failures before that point
            // reach the catch block rather than onError.
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnBufferingUpdateListener(this);
            int duration = this.mediaPlayer.getDuration();
            // Media type 1 takes the decoded video size. A reading of zero or less leaves the
            // item's stored width or height as it was.
            if (item.getMediaType() == 1) {
                int videoWidth = this.mediaPlayer.getVideoWidth();
                if (videoWidth > 0) {
                    item.setWidth(videoWidth);
                }
                int videoHeight = this.mediaPlayer.getVideoHeight();
                if (videoHeight > 0) {
                    item.setHeight(videoHeight);
                }
            }
            // A failure to read the track info is only logged, and the load still counts as
            // prepared.
            try {
                int selectedTrack = this.mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                this.controller.updateTrackInfo(this.mediaPlayer.getTrackInfo(), selectedTrack);
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
            }
            controller.setPlayerState(2);
            if (duration > 0) {
                item.setDuration(duration);
            }
        } catch (Exception e) {
            Logger.error("BassPlayerSource", e);
            release();
        }
        return isPrepared();
    }

    /**
     * Applies the controller's chosen track to a video item only when it differs from the current
     * one. A selection of -1 calls nothing on the player but is still recorded: with current 2 and
     * selected -1, the player is left alone and current becomes -1.
     */
    public void selectTrack() {
        try {
            if (this.mediaPlayer != null && this.mediaItem != null && this.mediaItem.isVideo()) {
                PlayerState trackState = this.controller.getTrackState();
                if (trackState.getCurrentTrack() != trackState.getSelectedTrack()) {
                    if (trackState.getSelectedTrack() != -1) {
                        this.mediaPlayer.selectTrack(trackState.getSelectedTrack());
                    }
                    trackState.setCurrentTrack(trackState.getSelectedTrack());
                }
            }
        } catch (Exception e) {
            Logger.error("BassPlayerSource", e);
        }
    }


    /**
     * Called from prepareNewPlayer before any data source is set. Does nothing when the controller
     * has no sink.
     */
    void bindPlayer() {
        VideoSink sink = controller.getVideoSink();
        if (sink != null && mediaPlayer != null) {
            sink.attachTo(this.mediaPlayer);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (this.handler != null) {
            // Message 2 carries the buffered percent in arg1.
            this.handler.obtainMessage(2, percent, 0).sendToTarget();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
        if (Logger.enabled) Log.v("BassPlayerSource", "onCompletion:" + this.mediaItem.getPath());
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.obtainMessage(6, what, extra).sendToTarget();
        }
        if (Logger.enabled)
            Log.v("BassPlayerSource", "onError->what:" + what + " extra:" + extra + " " + this.mediaItem.getPath());
        // Message 6 carries what in arg1 and extra in arg2. Returning true marks the error as
        // handled, so MediaPlayer does not follow it with onCompletion.
        return true;
    }

    /**
     * PlaybackParams needs Android M or later. Speed changes only for a playing video with a
     * positive speed, and setPlaybackParams runs only when the rate differs, e.g. current 1.0 and
     * target 1.5.
     */
    void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            float speed = this.controller.getSpeed();
            if (speed > 0.0f && isPlaying() && this.mediaPlayer != null && this.mediaItem != null && this.mediaItem.isVideo()) {
                isPlaying();
                PlaybackParams playbackParams = this.mediaPlayer.getPlaybackParams();
                if (playbackParams.getSpeed() != speed) {
                    playbackParams.setSpeed(speed);
                    this.mediaPlayer.setPlaybackParams(playbackParams);
                }
            }
        }
    }

    /**
     * Locks on this, like prepareNewPlayer, which calls this method while holding the same lock.
     * Java monitors are reentrant, so that nested call does not block.
     */
    void applyVolume() {
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(controller.getVolumeLeft(), controller.getVolumeRight());
            }
        }
    }

}
