/*
 * The launchers put either a song list or a set into the intent. initViews sets up the list and
 * the confirm button, then starts the async load. loadData fills the song list once and returns
 * the playlists, which onDataLoaded gives to the adapter. The adapter reports its selection count
 * to set up the confirm button, and a tap on the button adds the songs to every selected playlist
 * and closes the screen.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import adapter.AddToPlaylistAdapter;
import app.database.MusicDatabase;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import util.StatusBarUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adds songs to the playlists the user picks: the songs come in the intent, or are those of a
 * set. A playlist made from the header row is picked at once. Returns RESULT_OK once the songs
 * were added.
 */
public class ActivityPlaylistSelect extends BaseActivity implements AddToPlaylistAdapter.SelectionListener, View.OnClickListener {

    private static final String KEY_MUSICS = "KEY_MUSICS";
    private static final String KEY_MUSIC_SET = "KEY_MUSIC_SET";

    private AddToPlaylistAdapter adapter;
    private TextView confirmView;
    /**
     * Resolved on the first load and kept, so the reloads started by selectSet reuse it.
     */
    private List<Music> musics;

    public static void startForResult(Activity activity, List<Music> musics, int requestCode) {
        activity.startActivityForResult(createIntent(activity, musics), requestCode);
    }

    public static void startWithMusics(Context context, List<Music> musics) {
        context.startActivity(createIntent(context, musics));
    }

    public static void startWithMusic(Context context, Music music) {
        startWithMusics(context, Collections.singletonList(music));
    }

    public static void startWithSet(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityPlaylistSelect.class);
        intent.putExtra(KEY_MUSIC_SET, musicSet);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, List<Music> musics) {
        Intent intent = new Intent(context, ActivityPlaylistSelect.class);
        // The list is copied into an ArrayList because the extra takes one; a singletonList from
        // startWithMusic would not do.
        intent.putParcelableArrayListExtra(KEY_MUSICS, new ArrayList<>(musics));
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_select;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddToPlaylistAdapter(getLayoutInflater());
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
        confirmView = view.findViewById(R.id.playlist_select_confirm);
        confirmView.setOnClickListener(this);
        // Sets the button to its disabled "add to list" state before any playlist is loaded.
        onSelectionChanged(0);
        loadDataAsync();
    }

    /** Loads the songs (of the set, when one was given) and the playlists. */
    @Override
    protected Object loadData(Object param) {
        // Only the first load reads the intent and may query the database; later reloads skip
        // this.
        if (musics == null) {
            ArrayList<Music> list = getIntent().getParcelableArrayListExtra(KEY_MUSICS);
            MusicSet set = getIntent().getParcelableExtra(KEY_MUSIC_SET);
            // A song list wins over a set; with neither extra the songs are an empty list.
            musics = list != null ? list : set != null ? MusicDatabase.getInstance().queryMusics(set) : new ArrayList<>();
        }
        return MusicDatabase.getInstance().getPlaylists(true);
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        adapter.setMusicSets((List<MusicSet>) data);
        // Only the reload started by selectSet passes a MusicSet, and that playlist is added to
        // the selection.
        if (param instanceof MusicSet) {
            adapter.addSelection((MusicSet) param);
        }
    }

    /** Picks a playlist that was just made: the list is reloaded with it selected. */
    public void selectSet(MusicSet set) {
        loadDataAsync(set);
    }

    @Override
    public void onSelectionChanged(int count) {
        confirmView.setEnabled(count > 0);
        // One selected playlist uses the singular string and three use the plural one formatted
        // with 3. With none selected the button goes back to its plain label.
        confirmView.setText(count > 0 ? getString(count == 1 ? R.string.playlist_selected : R.string.playlists_selected, count)
                : getString(R.string.add_to_list));
    }

    @Override
    public void onClick(View v) {
        // musics is still null if the button is tapped before the first load has finished.
        if (adapter.getSelected().isEmpty() || musics == null) {
            return;
        }
        boolean added = false;
        for (MusicSet set : adapter.getSelected()) {
            // The non-short-circuit |= still adds the songs to every selected playlist, and added
            // ends up true if any one of them took songs.
            added |= MusicDatabase.getInstance().addMusicsToSet(musics, set);
        }
        ToastUtils.show(this, added ? R.string.succeed : R.string.list_contains_music);
        // The screen closes either way, but only a successful add reports RESULT_OK to a caller
        // that used startForResult.
        if (added) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
