package app.playback;

import app.database.BackgroundTask;
import app.database.MusicDatabase;

import com.prisario.music.entity.Music;

import events.MusicEvent;

import executor.BackgroundExecutor;

/**
 * 播放计数记录器。
 * <p>
 * 监听播放进度，当播放位置达到歌曲时长的 3/4 时增加播放次数并写入数据库。
 * </p>
 */
public class PlayCountTracker {

    /**
     * Track set by onMusicPlayed. It is counted at most once and then cleared.
     */
    private Music pendingMusic;

    public void onPlayProgress(int currentPosition, int totalDuration) {
        if (pendingMusic == null) return;
        // A duration of 200000 gives a threshold of 150000. A value of 0
        // never counts the track.
        if (pendingMusic.getDuration() > 0 && currentPosition >= pendingMusic.getDuration() * 3 / 4) {
            final Music music = pendingMusic;
            music.setYear(music.getYear() + 1);

            // Cleared before the id check, so tracks without a positive id also count only once,
            // in memory.
            pendingMusic = null;
            if (music.getId() <= 0) return;
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    MusicDatabase.getInstance().increasePlayCount(music.getId());
                    BackgroundExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Listeners get the track playing now, which need not be the counted one.
                            AudioController.getInstance().notifyMusicChanged(AudioController.getInstance().getCurrentMusic());
                        }
                    });
                }
            });
        }
    }

    public void onMusicPlayed(final Music music, int duration) {
        // The duration is filled only when it is unset and the reported duration is
        // nonzero.
        if (music.getDuration() <= 0 && duration != 0) {
            music.setDuration(duration);
            AudioController.getInstance().notifyListeners(new MusicEvent(music));
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicDatabase.getInstance().updatePlayTime(music.getId(), System.currentTimeMillis(), music.getDuration());
            }
        });
        // Armed last, so the progress check applies to this track from now on.
        pendingMusic = music;
    }
}
