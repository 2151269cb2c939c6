/*
 * Lets the user select several tracks from one music set, or from a list handed over under
 * "EditMusicList", and apply batch actions to them. Loading goes through reloadData, then
 * loadData, which produces the list, then onDataLoaded, which fills the adapter and updates the
 * index bar and empty view. The search box filters the adapter in afterTextChanged. The adapter
 * owns the selection and the filter and reports count changes through SelectionListener, which
 * rewrites the toolbar title and the select-all icon. When the set id is 1 it is treated as
 * favourites, and the favourite and more buttons become remove and share.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.dialog.MainUiHelper;
import app.menu.DialogData;
import app.playback.AudioController;
import app.progress.ProgressDialog2;
import app.theme.TagThemeApplier;
import app.ui.util.HighlightUtils;
import app.ui2.RecyclerEmptyModel;
import adapter.MusicEditAdapter;
import adapter.SelectionListener;
import dialog2.CommonDialog;
import dialog.DialogManager;
import app.ui.util.ColorUtils;
import menu.MusicSetMoreMenu;
import theme.Theme;
import app.theme.ThemeManager;
import util.DensityUtil;
import util.DrawableUtil;
import util.EditTextUtils;
import util.ListUtils;
import util.PendingIntentFlags;
import util.StatusBarUtil;
import util.StringUtils;
import util.ToastUtils;
import util.ViewUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.MusicIndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ActivityEdit extends BaseActivity implements View.OnClickListener, SelectionListener, TextWatcher {

    private Toolbar toolbar;
    private ImageView selectAllIcon;
    private MusicRecyclerView recyclerView;
    private EditText searchEditText;
    private RecyclerEmptyModel emptyView;
    private MusicIndexController indexController;
    private MusicEditAdapter adapter;
    private MusicSet musicSet;
    private ImageView clearButton;
    /**
     * Scrolling to the start track happens only on the first load, so reloads such as the one in
     * onPlayerReady keep the user's scroll position.
     */
    private boolean firstLoad = true;
    private Music startMusic;
    /**
     * When this is non-null it replaces the set query in loadData.
     */
    private List<Music> editMusicList;
    /**
     * A pixel offset from the launch extras, passed to scrollToPositionWithOffset so the start
     * track lands at that distance from the top.
     */
    private int topOffset;
    private boolean isFavouriteSet;

    /**
     * The extra keys "set", "music" and "topOffset" must match the ones read in initViews.
     */
    public static void start(Context context, MusicSet musicSet, Music startMusic, int topOffset) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", musicSet);
        intent.putExtra("music", startMusic);
        intent.putExtra("topOffset", topOffset);
        context.startActivity(intent);
    }

    private void clearSearch(View ignoredView) {
        searchEditText.setText("");
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        topOffset = getIntent().getIntExtra("topOffset", 0);
        // A missing set becomes MusicSet(-1). With id -1 the set is not treated as favourites, and
        // the adapter's last argument, whether the id is positive, is false.
        if (musicSet == null) {
            musicSet = new MusicSet(-1);
        }
        // When a list was handed over under "EditMusicList", it is used instead of querying the
        // set (see loadData).
        editMusicList = (List<Music>) PendingIntentFlags.get("EditMusicList", true);

        isFavouriteSet = musicSet.getId() == 1;
        startMusic = getIntent().getParcelableExtra("music");
        StatusBarUtil.fitStatusBar(view.findViewById(R.id.status_bar_space));

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The layout is inflated with no parent, so its layout params are supplied here: full
        // toolbar height, pinned to the end and centred vertically.
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, params);
        selectAllIcon = selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllIcon.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, musicSet.getId() > 0);
        adapter.setSelectionListener(this);
        // The start track is selected before any data arrives, so the first title update already
        // counts it.
        if (startMusic != null) {
            adapter.select(startMusic);
        }
        recyclerView.setAdapter(adapter);
        RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
        this.indexController = new MusicIndexController(recyclerView, indexBar);

        emptyView = new RecyclerEmptyModel(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyView.setText2(getString(R.string.music_empty));

        clearButton = findViewById(R.id.search_edit_clear);
        clearButton.setOnClickListener(v -> clearSearch(v));

        searchEditText = view.findViewById(R.id.search_edit_text);
        // Caps queries at 120 characters.
        EditTextUtils.setMaxLength(searchEditText, 120);
        searchEditText.addTextChangedListener(this);

        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_favourite).setOnClickListener(this);
        if (isFavouriteSet) {
            ((ImageView) findViewById(R.id.main_info_favourite_image)).setImageResource(R.drawable.vector_editor_remove);
            ((TextView) findViewById(R.id.main_info_favourite_text)).setText(R.string.remove);
            ((ImageView) findViewById(R.id.main_info_more_image)).setImageResource(R.drawable.vector_editor_share);
            ((TextView) findViewById(R.id.main_info_more_text)).setText(R.string.share);
        }
        // Loading is started first, then the title is set from the current selection, which may
        // already hold the start track.
        reloadData();
        onSelectionCountChanged(adapter.getSelected().size());
    }

    @Override
    public void reloadData() {
        loadDataAsync();
    }

    @Override
    public void onPlayerReady() {
        reloadData();
    }

    @Override
    protected Object loadData(Object param) {
        if (editMusicList != null) {
            // attachPlaylistIds is given a fresh ArrayList rather than the handed-over list
            // itself.
            return MusicDatabase.getInstance().attachPlaylistIds(new ArrayList<>(editMusicList));
        }
        return MusicDatabase.getInstance().queryMusics(musicSet);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        List<Music> musicList = (List<Music>) result;
        // An empty result closes the screen rather than showing an empty list, since there is
        // nothing to edit.
        if (ListUtils.isEmpty(musicList)) {
            finish();
            return;
        }
        adapter.setMusics(musicList);
        onSelectionCountChanged(adapter.getSelected().size());
        if (firstLoad) {
            firstLoad = false;
            if (startMusic != null) {
                // indexOf relies on Music equality. A result of -1 (not found) or 0 (already at
                // the top) skips scrolling.
                int position = musicList.indexOf(startMusic);

                if (position > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(position, topOffset);
                        // After the offset scroll, a second plain scroll is posted to the view's
                        // queue so it runs after the pending layout.
                        recyclerView.post(() -> scrollToPosition(layoutManager, position));
                    }
                }
            }
        }
        // This checks the adapter's count, which reflects the current search filter, not the raw
        // list size.
        if (adapter.getItemCount() == 0) {
            emptyView.showEmptyView();
        } else {
            emptyView.showRecyclerView();
        }
        indexController.updateMusicIndex(musicSet, adapter.getFilteredMusics());
    }

    /**
     * A static helper so the posted lambda captures only the layout manager and position.
     */
    private static void scrollToPosition(LinearLayoutManager layoutManager, int position) {
        layoutManager.scrollToPosition(position);
    }

    @Override
    protected int getBottomPadding(Theme theme) {
        return MainUiHelper.getBottomPadding(this, theme);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // After the tag-based pass, the recycler's dividers get their own themed pass.
        ThemeManager.getInstance().applyTheme(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            // When the primary colour equals the theme colour, the icon uses secondary text and
            // text colours. Otherwise it uses text and theme colours, so the selected tint stays
            // visible against the toolbar.
            ColorStateList color = ColorUtils.createSelectedColors(
                    theme.getPrimaryColor() == theme.getThemeColor() ? theme.getSecondaryTextColor() : theme.getTextColor(),
                    theme.getPrimaryColor() == theme.getThemeColor() ? theme.getTextColor() : theme.getThemeColor());
            ImageViewCompat.setImageTintList((ImageView) view, color);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // Only a light theme with a light background recolours the divider. The tag still
            // counts as handled in every other case, so the base class never styles it.
            if (theme.isLightTheme() && theme.isLightBackground()) {
                view.setBackgroundColor(0x1a000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createSelector(0, theme.getPressedColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.createStateColors(theme.getTextColor(), theme.getTextColor(), theme.getSecondaryTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createStateColors(theme.getTextColor(), theme.getTextColor(), theme.getSecondaryTextColor()));
            }
            return true;
        } else if ("editTextBackground".equals(tag)) {
            // An 8dp rounded box with a low-alpha black on light backgrounds and a low-alpha white
            // on dark ones.
            ViewUtils.setBackground(view, DrawableUtil.createRoundRect(DensityUtil.dp2px(view.getContext(), 8), theme.isLightBackground() ? 0x14000000 : 0x14ffffff));
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                // The hint uses the text colour at alpha 128, about half opacity.
                textView.setHintTextColor(ColorUtils.withAlpha(theme.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The query is lowercased before filtering; an empty editable becomes "", which shows
        // every track. The select-all state, index bar and empty view are then recomputed because
        // the visible set changed.
        adapter.search(StringUtils.isEmpty(s) ? "" : s.toString().toLowerCase());
        // The clear button is hidden while the box is empty.
        ViewUtils.setGone(clearButton, TextUtils.isEmpty(s));
        selectAllIcon.setSelected(adapter.isAllSelected());
        indexController.updateMusicIndex(musicSet, adapter.getFilteredMusics());
        if (adapter.getItemCount() == 0) {
            emptyView.showEmptyView();
        } else {
            emptyView.showRecyclerView();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void resetSelection() {
        selectAllIcon.setSelected(false);
        adapter.clearSelection();
    }

    @Override
    public void onSelectionCountChanged(int count) {
        selectAllIcon.setSelected(adapter.isAllSelected());
        // A count of exactly 1 picks the singular string; 0 and anything above 1 use the plural.
        toolbar.setTitle(count == 1 ? getString(R.string.select_music, count) : getString(R.string.select_musics, count));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to ActivityPlaylistSelect.startForResult, so a
        // successful add clears the selection.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            resetSelection();
        }
    }

    @Override
    public void onClick(View v) {
        // Every action works on this snapshot of the selection taken before the switch.
        ArrayList<Music> musicList = new ArrayList<>(adapter.getSelected());
        switch (v.getId()) {
            case R.id.main_info_selectall:
                if (adapter.getItemCount() == 0) {
                    return;
                }
                // The icon's own selected flag is toggled first and then decides whether the
                // adapter selects or clears everything. Nothing happens when the list is empty.
                v.setSelected(!v.isSelected());
                adapter.selectAll(v.isSelected());
                return;
            case R.id.main_info_add:
                if (musicList.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                ActivityPlaylistSelect.startForResult(this, musicList, 1);
                return;
            case R.id.main_info_enqueue:
                if (musicList.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                ToastUtils.showText(this, getString(R.string.enqueue_msg_count, musicList.size()));
                AudioController.getInstance().appendMusics(musicList);
                // The cases that break fall through to resetSelection at the end. The cases that
                // return leave the selection as is, or clear it later via onActivityResult or
                // addToFavourite.
                break;
            case R.id.main_info_play:
                if (musicList.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                ToastUtils.showText(this, getString(R.string.edit_play_tips, musicList.size()));
                AudioController.getInstance().setMusicListWithFlag(musicList, 0, 5);
                break;
            case R.id.main_info_favourite:
                if (musicList.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                if (isFavouriteSet) {
                    // In the favourites set this button removes tracks, through a CommonDialog
                    // carrying both the set and the chosen tracks.
                    CommonDialog.newInstanceWithData(2, new DialogData().setMusicSet(musicSet).setMusics(musicList)).show(getSupportFragmentManager(), null);
                    return;
                }
                addToFavourite(musicList);
                return;
            case R.id.main_info_more:
                if (musicList.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                if (isFavouriteSet) {
                    // In the favourites set the more button shares the selection instead of
                    // opening the set menu.
                    HighlightUtils.shareMusics(this, musicList);
                    return;
                }
                new MusicSetMoreMenu(this, musicSet, musicList).show(v);
                return;
            default:
                return;
        }
        resetSelection();
    }

    private void showWaiting() {
        ProgressDialog2.showWithMessage(this, getString(R.string.common_waiting));
    }

    private void hideWaiting() {
        // Dismisses every dialog DialogManager tracks, not only the waiting dialog.
        DialogManager.dismissAll();
    }

    @Override
    protected void onDestroy() {
        if (indexController != null)
            indexController.onResume();
        // Any waiting dialog still showing is closed before the activity goes.
        hideWaiting();
        super.onDestroy();
    }

    private void addToFavourite(List<Music> selectMusicList) {
        showWaiting();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on BackgroundTask. It adds the tracks to playlist 1, marks each one with
                // favourite level 1 and pushes the changed tracks to AudioController. It then
                // returns to the UI thread for feedback.
                MusicDatabase database = MusicDatabase.getInstance();
                boolean addSuccess = database.addToPlaylist(selectMusicList, 1);
                for (Music music : selectMusicList) {
                    music.setFavoriteLevel(1);
                }
                AudioController.getInstance().updateMusics(selectMusicList);
                AudioController.getInstance().notifyQueueChanged();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A true result from addToPlaylist shows success; otherwise the message
                        // that the list already contains the music is shown. The waiting dialog is
                        // closed and the selection cleared in both cases.
                        ToastUtils.show(ActivityEdit.this, addSuccess ? R.string.succeed : R.string.list_contains_music);
                        hideWaiting();
                        resetSelection();
                    }
                });
            }
        });
    }
}
