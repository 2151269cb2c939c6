/*
 * Chooses a TagEditor in interceptCreate, before any views exist: a MusicTagEditor when the intent
 * carries a song, otherwise one made from the set. initViews then lets that editor fill the
 * container and wires the save button to it. Objects delivered later through onObjectChanged are
 * passed to the same editor.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import tageditor.MusicSetTagEditor;
import tageditor.MusicTagEditor;
import tageditor.TagEditor;
import util.StatusBarUtil;

/**
 * Edits the tags of one song, or of an album, artist or genre: the matching TagEditor builds the
 * fields and saves them; a new artwork comes back to it as the player's ArtworkLoadEvent.
 */
public class ActivityEditTags extends BaseActivity {

    private TagEditor editor;

    /**
     * Each launcher puts in only its own extra; the song extra is checked first.
     */
    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityEditTags.class);
        intent.putExtra("KEY_MUSIC", music);
        context.startActivity(intent);
    }

    public static void start(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityEditTags.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        Music music = getIntent().getParcelableExtra("KEY_MUSIC");
        MusicSet set = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        // A song takes precedence, so the set extra is read only when no song was passed.
        if (music != null) {
            editor = new MusicTagEditor(this, music);
        } else if (set != null) {
            // editor stays null when there is neither extra or when create gives no editor.
            editor = MusicSetTagEditor.create(this, set);
        }
        // Nothing to edit closes the screen.
        return editor == null || super.interceptCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_tags);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // With no changes, the save button only closes the screen. After save() this handler does
        // not close the screen itself.
        view.findViewById(R.id.tag_edit_save).setOnClickListener(v -> {
            if (editor.hasChanges()) {
                editor.save();
            } else {
                finish();
            }
        });
        // initViews runs after interceptCreate, so the editor chosen there fills the container.
        editor.buildView((LinearLayout) view.findViewById(R.id.tag_edit_container));
    }

    @Override
    public void onObjectChanged(Object object) {
        // Every changed object is handed over unfiltered; onArtworkResult gets to decide what to
        // do with it.
        editor.onArtworkResult(object);
    }
}
