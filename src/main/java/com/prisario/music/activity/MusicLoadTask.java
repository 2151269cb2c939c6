package com.prisario.music.activity;

import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.MusicUtils;

import com.prisario.music.entity.Music;

import util.ToastUtils;

import java.util.List;

class MusicLoadTask implements Runnable {

    final ActivityMusicSetEdit activity;
    final List musics;
    final boolean fromSets;
    final View view;

    MusicLoadTask(ActivityMusicSetEdit activity, List musics, boolean fromSets, View view) {
        this.activity = activity;
        this.musics = musics;
        this.fromSets = fromSets;
        this.view = view;
    }

    @Override
    public void run() {
        // Runs on the background executor. The field holds sets; the local holds the tracks loaded
        // from them.
        List<Music> musics = MusicUtils.getMusicsFromSets(this.musics, fromSets);
        // An empty result only shows a message. No menu action runs.
        if (musics.isEmpty()) {
            ToastUtils.showToast(activity, R.string.select_musics_empty);
        } else {
            activity.runOnUiThread(new MenuActionTask(this, musics));
        }
    }
}
