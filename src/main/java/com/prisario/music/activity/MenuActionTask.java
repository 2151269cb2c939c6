/*
 * Runs on the UI thread once the tracks are loaded and passes them to onMenuAction, keyed by the
 * clicked view's id, unless the activity is already destroyed.
 */
package com.prisario.music.activity;

import java.util.List;

class MenuActionTask implements Runnable {

    final MusicLoadTask loadTask;
    final List musics;

    MenuActionTask(MusicLoadTask loadTask, List musics) {
        this.loadTask = loadTask;
        this.musics = musics;
    }

    @Override
    public void run() {
        if (!loadTask.activity.isDestroyed()) {
            loadTask.activity.onMenuAction(loadTask.view.getId(), musics);
        }
    }
}
