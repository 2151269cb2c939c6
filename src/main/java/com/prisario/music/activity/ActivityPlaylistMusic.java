package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;

import com.prisario.music.entity.MusicSet;

/**
 * The songs of one playlist: the album screen's song list and control bar, opened on the
 * playlist's set.
 */
public class ActivityPlaylistMusic extends ActivityAlbumMusic {

    public static void launch(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityPlaylistMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }
}
