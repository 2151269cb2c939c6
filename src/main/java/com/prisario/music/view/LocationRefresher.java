package com.prisario.music.view;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

/**
 * A control that follows the list on screen and the set it shows (the album page's floating
 * button). refresh(null, null) lets it go.
 */
public interface LocationRefresher {

    void refresh(RecyclerView recyclerView, MusicSet musicSet);
}
