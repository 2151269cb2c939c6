package com.prisario.music.view;

import android.view.View;

import com.prisario.music.entity.MusicSet;

import java.util.List;

import audio.mediaplayer.ipod.musicplayer.R;
import dialog2.AddToPlaylistDialog;
import com.prisario.music.activity.base.BaseActivity;

/**
 * The playlist page's header row: a "new playlist" entry that names how many playlists the user
 * has and opens the new-playlist dialog.
 */
public class PlaylistHeaderView implements View.OnClickListener {

    private final BaseActivity activity;
    private final PlayListHeaderItem item;

    public PlaylistHeaderView(BaseActivity activity) {
        this.activity = activity;
        item = new PlayListHeaderItem(activity, null);
        item.setIcon(R.drawable.vector_playlist_add);
        item.setTitle(R.string.new_list);
        item.setOnClickListener(this);
    }

    public View getView() {
        return item;
    }

    /**
     * Built-in sets have ids of 1 (Favourites) or less; the others are the user's playlists.
     */
    public void setSets(List<MusicSet> sets) {
        int count = 0;
        if (sets != null) {
            for (MusicSet set : sets) {
                if (set.getId() > 1) {
                    count++;
                }
            }
        }
        item.setTitle(activity.getString(R.string.new_list) + " (" + count + ")");
    }

    @Override
    public void onClick(View v) {
        AddToPlaylistDialog.newInstance(0).show(activity.getSupportFragmentManager(), null);
    }
}
