/*
 * Lists the lyric or subtitle files found for a media item, filtered by typed text. The scan
 * source is chosen with a spinner. start launches the screen for a result with request code 13800.
 * reloadData scans on a BackgroundExecutor thread behind a waiting dialog and hands the result to
 * the adapter on the UI thread. The adapter filters by lowercase substring and updates the empty
 * view and the index bar. Tapping a row sets RESULT_FIRST_USER, finishes and assigns the file. The
 * toolbar menu opens VideoActivityLyricBrowser, whose LyricFinishedEvent closes this screen too.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.video.dialog.LyricFileDialog;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.prisario.music.view.CustomSpinner;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.video.view.recycle.VideoRecyclerView;

import app.hide.VideoMediaUtils;
import app.hide.VideoThemeIcons;

import app.progress.ProgressDialog2;

import lyric.LyricFileScanner;
import lyric.MediaItemRenamer;

import theme.Theme;
import app.theme.ThemeManager;

import ui.EmptyViewHelper;

import util.KeyboardUtil;
import util.StatusBarUtil;
import util.StringUtils;

import executor.BackgroundExecutor;

import dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

import bus.Subscribe;

public class VideoActivityLyricList extends VideoBaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    private Toolbar toolbar;
    private MediaItem mediaItem;
    private EmptyViewHelper emptyView;
    private LyricListAdapter adapter;
    /**
     * Fed the visible list after every filter pass and released in onDestroy.
     */
    private com.prisario.music.view.index.MusicIndexController indexHelper;
    private Theme presenter;
    private CustomSpinner searchSpinner;
    private EditText searchEdit;
    /**
     * Picks renameAndSync rather than rename when a row is chosen.
     */
    private boolean isMain;

    public static void start(Activity activity, MediaItem mediaItem, boolean isMain) {
        Intent intent = new Intent(activity, VideoActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", mediaItem);
        intent.putExtra("KEY_IS_MAIN", isMain);
        activity.startActivityForResult(intent, 13800);
    }

    private void showWaiting() {
        ProgressDialog2.showWithMessage(this, getString(R.string.common_waiting));
    }

    private void dismissWaiting() {
        DialogManager.dismissAll();
    }

    @Override
    public void reloadData() {
        // Read on the UI thread before the task starts, so the scan uses the selection as it was
        // when reloadData was called. Selection 0 calls findLyricFiles(mediaItem); any other
        // selection calls queryLyricFiles(context, mediaItem).
        final int selection = searchSpinner.getSelection();
        showWaiting();
        final Context context = getApplicationContext();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<VideoLyricFile> files = (selection == 0 ? LyricFileScanner.findLyricFiles(mediaItem) : LyricFileScanner.queryLyricFiles(context, mediaItem));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scan can finish after the activity is gone; the adapter and empty
                        // view are then left alone, and onDestroy has already dismissed the
                        // dialogs.
                        if (!isDestroyed()) {
                            dismissWaiting();
                            adapter.setFiles(files);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filtering is lowercase on both sides. Empty text gives "", which every non-null name
        // contains, so all files show.
        adapter.applyFilter(StringUtils.isEmpty(s) ? "" : s.toString().toLowerCase());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the soft keyboard whenever the window loses focus.
        if (!hasFocus) {
            KeyboardUtil.hide(searchEdit, this);
        }
    }

    @Override
    protected void onDestroy() {
        indexHelper.release();
        // Dismisses the waiting dialog in case a scan is still running when the activity is
        // destroyed.
        dismissWaiting();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selecting a spinner entry rescans with the newly selected source; the current filter
        // text is kept through setFiles.
        reloadData();
    }

    @Subscribe
    public void onLyricFinished(VideoActivityLyricBrowser.LyricFinishedEvent event) {
        finish();
    }

    @Subscribe
    public void onLyricFileChanged(LyricFileDialog.KeyValue keyValue) {
        // The key is compared with the item's assigned lyric path. If they match, the item takes
        // the event's value as its new path, so the assignment follows a renamed file. The rescan
        // runs either way.
        if (mediaItem.getLyricPath() != null &&
                mediaItem.getLyricPath().equals(keyValue.getKey())) {
            mediaItem.setLyricPath(keyValue.getValue());
        }
        reloadData();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        presenter = ThemeManager.getInstance().getTheme();
        StatusBarUtil.setSpace(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(mediaItem.isAudio() ? R.string.lyrics_selection : R.string.video_subtitles_selection);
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
                VideoActivityLyricBrowser.start(VideoActivityLyricList.this, mediaItem);
                return true;
            }
        });
        VideoRecyclerView recyclerView = rootView.findViewById(R.id.video_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new LyricListAdapter(getLayoutInflater()));
        emptyView = new EmptyViewHelper(recyclerView, (LinearLayout) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setSubtext(getString(mediaItem.isAudio() ? R.string.no_lrc_1 : R.string.video_no_subtitles_found));
        searchEdit = rootView.findViewById(R.id.search_edit_text);
        searchEdit.setHint(mediaItem.isAudio() ? R.string.search_lyric : R.string.video_search_subtitle);
        searchEdit.addTextChangedListener(this);
        searchSpinner = rootView.findViewById(R.id.main_info_spinner);
        searchSpinner.setEntriesResourceId(mediaItem.isAudio() ? R.array.search_lyric_array : R.array.video_search_subtitle_array);
        searchSpinner.setOnItemClickListener(this);
        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexHelper = new com.prisario.music.view.index.MusicIndexController(recyclerView, indexBar);
        // First scan; it needs the spinner, adapter, empty view and indexHelper, all created
        // above.
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lyric_list;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaItem = getIntent().getParcelableExtra("KEY_MUSIC");
            isMain = getIntent().getBooleanExtra("KEY_IS_MAIN", false);
        }
        if (mediaItem == null) {
            return true;
        }
        return super.interceptCreate(savedInstanceState);
    }

    private class LyricListAdapter extends RecyclerView.Adapter<LyricListViewHolder> {

        /**
         * visibleFiles is the filtered view that is bound and counted; files is the full scan
         * result and is null until setFiles runs.
         */
        private final List<VideoLyricFile> visibleFiles;
        private List<VideoLyricFile> files;
        private String filterText = "";
        private LayoutInflater inflater;

        public String getFilterText() {
            return filterText;
        }

        public LyricListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            visibleFiles = new ArrayList<>();
        }

        @Override
        public void onBindViewHolder(LyricListViewHolder holder, int position) {
            VideoLyricFile fileInfo = visibleFiles.get(position);
            holder.titleView.setText(fileInfo.getName());
            // The title is rendered with the current filter text highlighted in the theme's
            // highlight color.
            holder.titleView.setText(VideoMediaUtils.highlightKeyword(fileInfo.getName(),
                    adapter.getFilterText(),
                    ThemeManager.getInstance().getTheme().getHighlightColor()));
            holder.artistView.setText(fileInfo.getParentPath());
            // Kept on the holder so the click handlers know which file the row shows.
            holder.lyricFile = fileInfo;
            holder.albumImage.setImageResource(VideoThemeIcons.getLrcOrSubtitleIcon(fileInfo.getType()));
        }

        @Override
        public LyricListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_lyric_list_item, parent, false);
            ThemeManager.getInstance().applyTheme(view);
            return new LyricListViewHolder(view);
        }

        public void setFiles(List<VideoLyricFile> files) {
            this.files = files;
            // Re-applies the current filter, so text typed before a rescan still applies to the
            // new results.
            applyFilter(filterText);
        }

        /**
         * Rebuilds visibleFiles from files. Example: with filter "ab", "Song_AB.lrc" lowercases to
         * "song_ab.lrc" and is kept, while "x.srt" is dropped. Files with a null name are always
         * skipped. The empty view and the index are then refreshed from the result.
         */
        public void applyFilter(String filter) {
            filterText = filter;
            visibleFiles.clear();
            if (files != null) {
                for (VideoLyricFile file : files) {
                    if (file.getName() != null &&
                            file.getName().toLowerCase().contains(filter)) {
                        visibleFiles.add(file);
                    }
                }
            }
            notifyDataSetChanged();
            if (getItemCount() == 0) {
                emptyView.show();
            } else {
                emptyView.hide();
            }
            indexHelper.updateVideoLyricIndex(visibleFiles);
        }

        @Override
        public int getItemCount() {
            return visibleFiles != null ? visibleFiles.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    @Override
    public void applyTheme(Theme presenter) {
        super.applyTheme(presenter);
        ThemeManager.getInstance().applyTheme(toolbar);
    }

    private class LyricListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumImage;
        TextView titleView;
        TextView artistView;
        VideoLyricFile lyricFile;

        public LyricListViewHolder(View itemView) {
            super(itemView);
            this.albumImage = itemView.findViewById(R.id.music_item_album);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The result is set before finish; finish does not stop this method, so the lyric is
            // still assigned in the lines after it.
            setResult(Activity.RESULT_FIRST_USER);
            finish();
            if (isMain) {
                MediaItemRenamer.renameAndSync(mediaItem, lyricFile.getPath());
            } else {
                MediaItemRenamer.rename(mediaItem, lyricFile.getPath());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Changes made in the dialog come back through onLyricFileChanged.
            LyricFileDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            return true;
        }
    }
}
