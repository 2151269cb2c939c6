/*
 * Saves the current play list into the database playlist numbered -9. scheduleSave has
 * TaskScheduler run this object after 2000 ms; run reads the list from AudioController and writes
 * it on BackgroundExecutor.
 */
package app.playback;

import app.database.MusicDatabase;

import com.prisario.music.entity.Music;

import java.util.List;

import executor.BackgroundExecutor;
import task.TaskScheduler;

/**
 * 播放列表持久化器。
 * <p>
 * 通过 {@link #scheduleSave()} 延迟 2 秒后在后台保存当前播放队列。
 * </p>
 */
public class QueueSaver implements Runnable {

    public void scheduleSave() {
        TaskScheduler.schedule("QueueSaver", this, 2000);
    }

    @Override
    public void run() {
        final List<Music> playList = AudioController.getInstance().getPlayList(false);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MusicDatabase.getInstance().replacePlaylistMusics(playList, -9);
            }
        });

    }

}
