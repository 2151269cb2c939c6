/*
 * On the main thread, fills the controller's queue with the loaded list only if the queue is still
 * empty, then marks it loaded and runs any play() requested meanwhile. Saved data is read as
 * [track id, position].
 */
package app.playback;

import android.util.Log;

import com.prisario.music.entity.Music;

import util.Logger;

import java.util.Arrays;
import java.util.List;

class RestorePlaybackTask implements Runnable {
    final LoadQueueTask loadTask;
    final List musics;

    RestorePlaybackTask(LoadQueueTask loadTask, List musics) {
        this.loadTask = loadTask;
        this.musics = musics;
    }

    @Override
    public void run() {
        if (this.loadTask.controller.playQueue.getSize() == 0) {
            // Missing data, a wrong length or id -1 starts at index 0, with no engine load and no
            // seek.
            if (this.loadTask.lastPlayData == null || this.loadTask.lastPlayData.length != 2 || this.loadTask.lastPlayData[0] == -1) {
                PlayQueue.QueueResult result = this.loadTask.controller.playQueue.replaceQueueAt(this.musics, 0, true);
                this.loadTask.controller.handleQueueResult(result);
            } else {
                if (Logger.DEBUG) {
                    Log.e("AudioController", "lastPlayData:" + Arrays.toString(this.loadTask.lastPlayData));
                }
                Music music = new Music(this.loadTask.lastPlayData[0]);
                // indexOf gives -1 when the saved track is gone; Math.max turns that into 0.
                int start = Math.max(0, this.musics.indexOf(music));
                PlayQueue.QueueResult result = this.loadTask.controller.playQueue.replaceQueueAt(this.musics, start, true);
                if (result.getCurrentChanged()) {
                    this.loadTask.controller.player.playNext(this.loadTask.controller.getCurrentMusic(), 24);
                }
                // Seeks only to a positive saved position, and only if the selected entry is the
                // saved track, so a fallback to index 0 does not inherit the old offset.
                if (this.loadTask.lastPlayData[1] > 0 && music.equals(this.loadTask.controller.getCurrentMusic())) {
                    this.loadTask.controller.seek(this.loadTask.lastPlayData[1], false);
                }
                this.loadTask.controller.handleQueueResult(result);
            }
        }
        // Set even when the queue was already filled, so a deferred play always runs here.
        this.loadTask.controller.queueLoaded = true;
        if (this.loadTask.controller.playPending) {
            this.loadTask.controller.playPending = false;
            this.loadTask.controller.play();
        }
    }
}
