/*
 * Gathers the music of the chosen playlists on the executor's thread, passing distinct through to
 * MusicUtils.getMusicsFromSets. It then posts a SelectResultRunnable to the activity's UI thread.
 */
package com.prisario.music.activity;

import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.MusicUtils;

import com.prisario.music.entity.Music;

import util.ToastUtils;

import java.util.List;

class SelectRunnable implements Runnable {

    final ActivityPlaylistEdit activity;
    final List sets;
    final boolean distinct;
    final View view;

    SelectRunnable(ActivityPlaylistEdit activity, List sets, boolean distinct, View view) {
        this.activity = activity;
        this.sets = sets;
        this.distinct = distinct;
        this.view = view;
    }

    @Override
    public void run() {
        List<Music> musics = MusicUtils.getMusicsFromSets(sets, distinct);
        // An empty result ends with a toast, so onMenuAction never receives an empty list.
        if (musics.isEmpty()) {
            ToastUtils.showToast(activity, R.string.select_musics_empty);
            return;
        }
        activity.runOnUiThread(new SelectResultRunnable(this, musics));
    }
}
