/*
 * Plays a range of one file for the editor through a MediaPlayer that prepare creates and release
 * frees; the playback methods do nothing, or return a default, while there is none. togglePlay
 * starts playback and posts progressTask on the main looper, which reports the position until the
 * end time is reached, then pauses and seeks back to the start time. Skips stay inside the clip,
 * and the listener hears of each start, stop and position change.
 */
package editor;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;

import util.Logger;

/**
 * Plays one file between a start and an end time for the audio editor. Playback stops at the end
 * time and the next play starts again from the start time. While playing, the position is
 * reported every PROGRESS_INTERVAL ms.
 */
public class AudioClipPlayer {
    private static final long PROGRESS_INTERVAL = 50;
    private static final int SKIP_STEP = 1000;
    private final Music music;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private OnPlayListener listener;
    private int startTime;
    /**
     * This default lets playback run to the file's end until an end time is set.
     */
    private int endTime = Integer.MAX_VALUE;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            // The check runs every 50 ms, so playback can pass the end time by up to about one
            // interval; seeking back to startTime makes the next togglePlay begin at the clip
            // start.
            if (position >= endTime) {
                pause();
                player.seekTo(startTime);
                return;
            }
            if (listener != null) {
                listener.onPlayProgress(position);
            }
            // Reposts itself only while playing inside the clip, so pause and release end the loop
            // by removing it.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public AudioClipPlayer(Music music) {
        this.music = music;
    }

    public void setListener(OnPlayListener listener) {
        this.listener = listener;
    }

    /** False when the file can't be opened. */
    public boolean prepare() {
        try {
            player = new MediaPlayer();
            player.setDataSource(music.getPath());
            player.prepare();
            // Fires when the file ends before the end time: the progress loop stops and the
            // listener hears that playback stopped.
            player.setOnCompletionListener(mp -> {
                handler.removeCallbacks(progressTask);
                if (listener != null) {
                    listener.onPlayStateChanged(false);
                }
            });
            return true;
        } catch (Exception e) {
            Logger.e("AudioClipPlayer", e);
            // Frees the half-built player, so every null check treats it as never prepared.
            release();
            return false;
        }
    }

    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public int getCurrentPosition() {
        return player == null ? -1 : player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void seekTo(int time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    /** Starts from the start time when the position is outside the clip. */
    public void togglePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            pause();
            return;
        }
        int position = player.getCurrentPosition();
        // With startTime 2000 and endTime 8000, a position of 500 or 8000 jumps to 2000 first,
        // while 5000 resumes where it is.
        if (position < startTime || position >= endTime) {
            player.seekTo(startTime);
        }
        player.start();
        // Posted at once, so the first progress report comes without waiting an interval.
        handler.post(progressTask);
        if (listener != null) {
            listener.onPlayStateChanged(true);
        }
    }

    public void pause() {
        handler.removeCallbacks(progressTask);
        if (player != null && player.isPlaying()) {
            player.pause();
            if (listener != null) {
                listener.onPlayStateChanged(false);
            }
        }
    }

    public void rewind() {
        skip(-SKIP_STEP);
    }

    public void fastForward() {
        skip(SKIP_STEP);
    }

    /** Moves within the clip, never before its start nor past its end. */
    private void skip(int step) {
        if (player == null) {
            return;
        }
        int end = Math.min(endTime, player.getDuration());
        // With startTime 2000, endTime 8000 and position 7500, a forward skip lands on 8000; a
        // rewind from 2500 lands on 2000. The duration bound applies while endTime keeps its
        // default.
        int position = Math.max(startTime, Math.min(end, player.getCurrentPosition() + step));
        player.seekTo(position);
        if (listener != null) {
            listener.onPlayProgress(position);
        }
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public interface OnPlayListener {
        void onPlayStateChanged(boolean play);

        void onPlayProgress(int progress);
    }
}
