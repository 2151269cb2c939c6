/*
 * Runs on the UI thread and hands the gathered music to the activity, which picks the action from
 * the anchor view's id.
 */
package com.prisario.music.activity;

import java.util.List;

class SelectResultRunnable implements Runnable {

    final SelectRunnable selectRunnable;
    final List musics;

    SelectResultRunnable(SelectRunnable selectRunnable, List musics) {
        this.selectRunnable = selectRunnable;
        this.musics = musics;
    }

    @Override
    public void run() {
        selectRunnable.activity.onMenuAction(selectRunnable.view.getId(), musics);
    }
}
