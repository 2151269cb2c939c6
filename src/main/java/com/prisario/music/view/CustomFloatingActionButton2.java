/*
 * A floating action button bound to one music set: refresh stores the set and shows the button for
 * a set or hides it for null, and a click asks AudioController to play the stored set. The button
 * listens to its own clicks from construction, so no outside listener is needed.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisario.music.entity.MusicSet;

import app.playback.AudioController;

/**
 * The album page's play button: shown while a set is bound, it shuffles the set's songs on a tap.
 */
public class CustomFloatingActionButton2 extends FloatingActionButton implements LocationRefresher, View.OnClickListener {

    private MusicSet musicSet;

    public CustomFloatingActionButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void refresh(RecyclerView recyclerView, MusicSet musicSet) {
        // Stored even when null, so a click that lands during the hide animation after
        // refresh(null, null) does nothing.
        this.musicSet = musicSet;
        if (musicSet == null) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        if (musicSet != null) {
            AudioController.getInstance().playMusicSet(musicSet, null);
        }
    }
}
