/*
 * Loads the tracks of the given sets off the UI thread and hands them on. run passes the distinct
 * flag unchanged to MusicUtils. An empty result shows a toast, and any other result is posted to
 * the activity's UI thread inside a MenuActionTask.
 */
package com.prisario.music.activity;

import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.MusicUtils;

import com.prisario.music.entity.Music;

import util.ToastUtils;

import java.util.List;

class MusicLoadTask implements Runnable {

    final ActivityMusicSetEdit activity;
    final List sets;
    final boolean distinct;
    final View view;

    MusicLoadTask(ActivityMusicSetEdit activity, List sets, boolean distinct, View view) {
        this.activity = activity;
        this.sets = sets;
        this.distinct = distinct;
        this.view = view;
    }

    @Override
    public void run() {
        // Runs on the background executor. The local holds the tracks loaded from the sets.
        List<Music> musics = MusicUtils.getMusicsFromSets(sets, distinct);
        if (musics.isEmpty()) {
            ToastUtils.showToast(activity, R.string.select_musics_empty);
        } else {
            activity.runOnUiThread(new MenuActionTask(this, musics));
        }
    }
}
