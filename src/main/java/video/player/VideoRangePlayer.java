/*
 * Plays one video and keeps playback within a range from rangeStart to rangeEnd, in MediaPlayer
 * milliseconds. Control calls are queued as prioritized tasks on a SerialExecutor, while the
 * position and state getters query the MediaPlayer directly from the calling thread. A main-looper
 * handler polls the position every 500 ms while playing; when the position reaches rangeEnd,
 * playback is sent back to rangeStart and paused. Listener callbacks are delivered only when
 * AudioController reports the main thread, otherwise they are reposted through BackgroundExecutor.
 * A player error releases the MediaPlayer.
 */
package video.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import app.player.AudioController;

import com.prisario.mediaplayer.entity.MediaItem;

import executor.SerialExecutor;

import media.MediaMetadataUtils;

import executor.BackgroundExecutor;
import util.Logger;

import java.io.IOException;

public class VideoRangePlayer implements MediaPlayer.OnCompletionListener {
    private PlaybackListener listener;
    private boolean prepared;
    private MediaPlayer mediaPlayer;
    private int rangeEnd;
    private int rangeStart;
    /**
     * Polling loop, started by notifyPlayState(true) and stopped by any state change; each message
     * reschedules itself while below rangeEnd. At or past the end it reports rangeEnd rather than
     * the overshoot and does not reschedule. seekAndPlay(rangeStart, false) then pauses at the
     * start, so the range plays once rather than looping.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isPlaying()) {
                int pos = getCurrentPosition();
                if (pos >= rangeEnd) {
                    pos = rangeEnd;
                    seekAndPlay(rangeStart, false);
                } else {
                    sendEmptyMessageDelayed(0, 500);
                }
                notifyProgress(pos);
            }
        }
    };
    /**
     * Every control task goes through this executor with a priority: -1 for setDisplay, 1 for
     * prepare and release, 2 for start and pause, 3 for seeks.
     */
    private SerialExecutor executor = new SerialExecutor();

    public VideoRangePlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Releases and clears the player reference and reports not playing.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        notifyPlayState(false);
    }

    /**
     * Also sets rangeEnd to the loaded duration, so a range end set before loading finished is
     * replaced by the full length.
     */
    private void notifyMediaLoaded(final MediaItem mediaItem) {
        // Off the main thread, the call is reposted through BackgroundExecutor and this check runs
        // again when it executes; the other notify methods follow the same pattern.
        if (AudioController.getInstance().isMainThread()) {
            rangeEnd = mediaItem.getDuration();
            if (listener != null) {
                listener.onMediaLoaded(mediaItem);
            }
        } else {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyMediaLoaded(mediaItem);
                }
            });
        }
    }

    private void notifyProgress(final int position) {
        if (AudioController.getInstance().isMainThread()) {
            if (listener != null) {
                listener.onProgress(position);
            }
        } else {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyProgress(position);
                }
            });
        }
    }

    private void notifyPlayState(final boolean playing) {
        if (AudioController.getInstance().isMainThread()) {
            // Pending messages are removed first so only one polling loop runs; only a true state
            // starts it again.
            progressHandler.removeMessages(0);
            if (playing) {
                progressHandler.sendEmptyMessage(0);
            }
            if (listener != null) {
                listener.onPlayStateChanged(playing);
            }
        } else {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyPlayState(playing);
                }
            });
        }
    }

    public void setRangeEnd(int end) {
        rangeEnd = end;
    }

    /**
     * The seek pauses playback first, and the new start is reported as progress at once, before
     * the queued seek runs.
     */
    public void setRangeStart(int start) {
        rangeStart = start;
        seekTo(start);
        notifyProgress(start);
    }

    /**
     * Returns 0 when not prepared or on an error, and an error also releases the player.
     */
    public int getCurrentPosition() {
        try {
            if (isPrepared()) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            Logger.error("VideoRangePlayer", e);
            releasePlayer();
        }
        return 0;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public boolean isPlaying() {
        try {
            if (isPrepared()) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            Logger.error("VideoRangePlayer", e);
            releasePlayer();
        }
        return false;
    }

    /**
     * Set only after prepare succeeds and cleared at once by release, so start, pause and seek
     * tasks that run after release do nothing.
     */
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At end of media the player has stopped, so the state is reported here (pausePlayback
        // skips a player that is not playing), and it rewinds to rangeStart.
        notifyPlayState(false);
        seekTo(rangeStart);
    }

    public void pausePlayback() {
        executor.execute(new SerialExecutor.PriorityTask(2, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPlaying()) {
                        mediaPlayer.pause();
                        notifyPlayState(false);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    releasePlayer();
                }
            }
        }));
    }

    public void startPlayback() {
        executor.execute(new SerialExecutor.PriorityTask(2, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        mediaPlayer.start();
                        notifyPlayState(true);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    releasePlayer();
                }
            }
        }));
    }

    /**
     * The choice uses the state at call time, before any queued start or pause has run.
     */
    public void togglePlayback() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * prepared is cleared before the task is queued, so the getters report not playing at once.
     */
    public void release() {
        prepared = false;
        executor.execute(new SerialExecutor.PriorityTask(1, new Runnable() {
            @Override
            public void run() {
                try {
                    pausePlayback();
                    mediaPlayer.release();
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                }
            }
        }));
    }

    /**
     * A pause is queued before the seek, so a seek through this method does not resume playback.
     */
    public void seekTo(final int pos) {
        pausePlayback();
        executor.execute(new SerialExecutor.PriorityTask(3, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        mediaPlayer.seekTo(pos);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    releasePlayer();
                }
            }
        }));
    }

    /**
     * Pauses, seeks and optionally restarts inside one task, then reports the state, which starts
     * or stops the polling loop.
     */
    public void seekAndPlay(final int pos, final boolean playAfterSeek) {
        executor.execute(new SerialExecutor.PriorityTask(3, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        if (isPlaying()) {
                            mediaPlayer.pause();
                        }
                        mediaPlayer.seekTo(pos);
                        if (playAfterSeek) {
                            mediaPlayer.start();
                        }
                        notifyPlayState(playAfterSeek);
                    }
                } catch (Exception e) {
                    Logger.error("VideoRangePlayer", e);
                    releasePlayer();
                }
            }
        }));
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * The prepare runs synchronously on the executor's thread. The measured duration and video
     * size are written into the item before the listener hears of it. Only IOException is caught,
     * and it releases the player.
     */
    public void prepare(final MediaItem item) {
        executor.execute(new SerialExecutor.PriorityTask(1, new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadataUtils.setDataSource(mediaPlayer, item);
                    mediaPlayer.prepare();
                    item.setDuration(mediaPlayer.getDuration());
                    item.setWidth(mediaPlayer.getVideoWidth());
                    item.setHeight(mediaPlayer.getVideoHeight());
                    prepared = true;
                    notifyMediaLoaded(item);
                } catch (IOException e) {
                    Logger.error("VideoRangePlayer", e);
                    releasePlayer();
                }
            }
        }));
    }

    /**
     * A failure here releases the player without logging.
     */
    public void setDisplay(final SurfaceHolder holder) {
        executor.execute(new SerialExecutor.PriorityTask(-1, new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer.setDisplay(holder);
                } catch (Exception e) {
                    releasePlayer();
                }
            }
        }));
    }

    /**
     * Callbacks arrive only on a thread that AudioController reports as the main thread.
     */
    public interface PlaybackListener {
        void onProgress(int progress);

        void onPlayStateChanged(boolean playing);

        void onMediaLoaded(MediaItem item);
    }
}
