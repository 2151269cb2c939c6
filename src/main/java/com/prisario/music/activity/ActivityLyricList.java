/*
 * Shows a searchable list of lyric files from which the user picks one for the single track passed
 * in the launching intent. interceptCreate reads that track and returns true when it is missing,
 * so creation does not go on; initViews wires the toolbar, search field, spinner and index bar and
 * then runs the first load. reloadData loads the files on a background task, either those for the
 * track or all of them depending on the spinner, and hands the list to LyricAdapter on the UI
 * thread. The adapter keeps the full list plus a filtered list matched by lowercased name, and
 * every filter pass also switches the empty view and rebuilds the index bar. A tap on a row
 * applies that file's path to the track, and a long press opens an edit dialog for the file.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.MusicIndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import util.DensityUtil;
import util.DrawableUtil;
import util.EditTextUtils;
import util.KeyboardUtil;
import util.ReceiverUtils;
import util.StatusBarUtil;
import util.StringUtils;
import util.ViewUtils;

import app.database.BackgroundTask;
import app.image.ArtworkDefaults;
import app.image.CoverLoader;
import app.progress.ProgressDialog2;
import app.theme.TagThemeApplier;
import app.ui.util.HighlightUtils;
import app.ui2.RecyclerEmptyModel;
import dialog2.LyricEditDialog;

import java.util.ArrayList;
import java.util.List;

import dialog.DialogManager;

import lyric.LyricLoader;
import lyric.LyricPlayer;

import theme.Theme;
import app.theme.ThemeManager;

public class ActivityLyricList extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    private MusicRecyclerView recyclerView;
    private LyricAdapter adapter;
    private RecyclerEmptyModel emptyView;
    private EditText searchEdit;
    private ImageView clearButton;
    private CustomSpinner spinner;
    /**
     * Fed the filtered list after every filter pass and released in onDestroy.
     */
    private MusicIndexController indexHelper;
    /**
     * Track whose lyrics are being chosen, taken from the "KEY_MUSIC" extra; creation stops in
     * interceptCreate when it is null, so the rest of the class uses it unchecked.
     */
    private Music music;

    /**
     * Dismisses every dialog known to DialogManager, not just the waiting dialog opened by
     * showWaiting.
     */
    private void hideWaiting() {
        DialogManager.dismissAll();
    }

    /**
     * The track goes in as a parcelable extra under "KEY_MUSIC", the same key interceptCreate
     * reads back.
     */
    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", music);
        ReceiverUtils.startActivitySafely(context, intent);
    }

    private void showWaiting() {
        ProgressDialog2.showWithMessage(this, getString(R.string.common_waiting));
    }

    @Override
    public void reloadData() {
        // The spinner is read on the UI thread before the task starts: position 0 loads only this
        // track's lyrics, and any other position loads every lyric file.
        int selection = spinner.getSelection();
        showWaiting();
        // loadAll is given the application context, which stays valid even if this activity is
        // destroyed while the task runs.
        final Context context = getApplicationContext();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<LyricFile> list = selection == 0 ? LyricLoader.loadForMusic(music)
                        : LyricLoader.loadAll(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load can finish after the activity is gone; this check keeps the
                        // dialogs and the adapter untouched in that case.
                        if (!isDestroyed()) {
                            hideWaiting();
                            // setLyrics re-runs the current keyword, so text typed while the load
                            // was running still filters the new list.
                            adapter.setLyrics(list);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("editTextBackground".equals(tag)) {
            // Rounded background with an 8dp radius: black at low alpha (0x14 of 0xff, about 8%)
            // on light themes, white at the same alpha on dark ones.
            ViewUtils.setBackground(view, DrawableUtil.createRoundRect(DensityUtil.dp2px(view.getContext(), 8.0f), theme.isLight() ? 0x14000000 : 0x14ffffff));
            return true;
        }
        if ("editText".equals(tag)) {
            EditTextUtils.setTextColors((EditText) view, theme.getTextColor(), theme.getAccentColor());
            return true;
        }
        // Any other tag falls through to the base theming.
        return super.applyTheme(theme, tag, view);
    }

    public void replaceLyricPath(String oldPath, String newPath) {
        // The track's lyric path changes only when it currently equals oldPath; a null path is
        // left alone, and the list reloads in every case.
        if (music.getLyrics() != null && music.getLyrics().equals(oldPath)) {
            music.setLyrics(newPath);
        }
        reloadData();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lowercasing here pairs with the lowercased names in filter, so matching ignores case;
        // empty text gives "", which every named file contains.
        String key = StringUtils.isEmpty(s) ? "" : s.toString().toLowerCase();
        // The clear button is shown only while there is text to clear.
        clearButton.setVisibility(TextUtils.isEmpty(key) ? View.GONE : View.VISIBLE);
        adapter.filter(key);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        // The clear button was looked up by this material id, so this branch handles clicks on it.
        if (v.getId() == com.google.android.material.R.id.search_close_btn) {
            searchEdit.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // The index controller is released before the base teardown, and any open dialog is
        // dismissed so it doesn't outlive the activity.
        indexHelper.release();
        hideWaiting();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every spinner item click reloads; it does not compare with the previous selection.
        reloadData();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // Losing window focus, for example to a dialog, hides the soft keyboard tied to the
            // search field.
            KeyboardUtil.hideSoftInput(searchEdit, this);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.lyrics_selection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any menu item click opens the file browser for the same track.
                ActivityLrcBrowser.start(ActivityLyricList.this, music);
                return true;
            }
        });
        recyclerView = (MusicRecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new LyricAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyView = new RecyclerEmptyModel(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setText2(getString(R.string.no_lrc_1));
        searchEdit = (EditText) rootView.findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(this);
        clearButton = (ImageView) rootView.findViewById(com.google.android.material.R.id.search_close_btn);
        clearButton.setOnClickListener(this);
        spinner = (CustomSpinner) rootView.findViewById(R.id.main_info_spinner);
        spinner.setEntriesResourceId(R.array.search_lyric_array);
        spinner.setOnItemClickListener(this);
        RecyclerIndexBar indexBar = (RecyclerIndexBar) rootView.findViewById(R.id.recyclerview_index);
        indexHelper = new MusicIndexController(recyclerView, indexBar);
        // The first load must come after every view exists. reloadData reads the spinner, and
        // filter uses emptyView and indexHelper.
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        if (music == null) {
            return true;
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
    }

    /**
     * lyricFile is set on each bind, so the click handlers always act on the file currently shown
     * in this row.
     */
    private class LyricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumView;
        TextView titleView, artistView;
        LyricFile lyricFile;

        public LyricViewHolder(View view) {
            super(view);
            albumView = (ImageView) view.findViewById(R.id.music_item_album);
            titleView = (TextView) view.findViewById(R.id.music_item_title);
            artistView = (TextView) view.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The activity is ended through AndroidUtil before the chosen path is applied to the
            // track.
            AndroidUtil.end(ActivityLyricList.this);
            LyricPlayer.applyLyric(music, lyricFile.getPath());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press so the normal click, which applies the lyric,
            // does not also fire.
            LyricEditDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            return true;
        }
    }

    private class LyricAdapter extends RecyclerView.Adapter<LyricViewHolder> {
        /**
         * The same list instance is cleared and refilled on each filter pass; it holds exactly the
         * rows on screen.
         */
        private final List<LyricFile> filteredLyrics;
        /**
         * Last loaded list, null until the first load finishes; filter treats null as empty.
         */
        private List<LyricFile> lyricFiles;
        /**
         * Captured once when the adapter is built, so the highlight colour does not follow later
         * theme changes.
         */
        private Theme theme;
        private LayoutInflater inflater;
        private String keyword = "";

        public LyricAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            filteredLyrics = new ArrayList<>();
            theme = ThemeManager.getInstance().getCurrentTheme();
        }

        @Override
        public void onBindViewHolder(LyricViewHolder holder, int position) {
            // Theme is applied on every bind because recycled rows may carry old colours.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            LyricFile lyricFile = filteredLyrics.get(position);
            // Every row shows the default artwork, never a per-file cover.
            CoverLoader.setImage(holder.albumView, ArtworkDefaults.getDefaultArtwork(
                    false));
            holder.titleView.setText(HighlightUtils.highlight(lyricFile.getName(),
                    keyword, theme.getAccentColor()));
            // The artist line shows the folder that holds the file.
            holder.artistView.setText(lyricFile.getParentPath());
            holder.lyricFile = lyricFile;
        }

        @Override
        public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LyricViewHolder(inflater.inflate(R.layout.activity_lyric_list_item, parent, false));
        }

        public void setLyrics(List<LyricFile> lyricFiles) {
            this.lyricFiles = lyricFiles;
            filter(keyword);
        }

        public void filter(String filterTerm) {
            keyword = filterTerm;
            filteredLyrics.clear();
            if (lyricFiles != null) {
                for (LyricFile lyricFile : lyricFiles) {
                    // Files with a null name never match. Example: keyword "lov" keeps "Love
                    // Song.lrc", since "love song.lrc" contains "lov".
                    if (lyricFile.getName() != null && lyricFile.getName().toLowerCase().contains(filterTerm)) {
                        filteredLyrics.add(lyricFile);
                    }
                }
            }
            notifyDataSetChanged();
            // With no matches, such as an empty load or a keyword nothing contains, the empty view
            // replaces the list.
            if (getItemCount() == 0) {
                emptyView.showEmptyView();
            } else {
                emptyView.showRecyclerView();
            }
            indexHelper.updateLyricIndex(filteredLyrics);
        }

        @Override
        public int getItemCount() {
            return filteredLyrics != null ? filteredLyrics.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
