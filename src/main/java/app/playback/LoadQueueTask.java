/*
 * Loads the saved queue's tracks from the database on a background thread and posts
 * RestorePlaybackTask to the main thread, passing itself so the controller and saved progress
 * travel with the list.
 */
package app.playback;

import com.prisario.music.entity.MusicSet;

import java.util.List;

import util.MainHandler;

class LoadQueueTask implements Runnable {
    final AudioController controller;
    final MusicSet musicSet;
    final int[] lastPlayData;

    LoadQueueTask(AudioController controller, MusicSet set, int[] lastPlayData) {
        this.controller = controller;
        this.musicSet = set;
        this.lastPlayData = lastPlayData;
    }

    @Override
    public void run() {
        List audioList = this.controller.loadMusicList(this.musicSet);
        MainHandler.getInstance().post(new RestorePlaybackTask(this, audioList));
    }
}
