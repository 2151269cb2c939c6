/*
 * Screen for picking songs to add to a target MusicSet given through launch. The list switches
 * between a checkbox song list (songAdapter) and a list of sets (setListAdapter), and
 * currentAdapter marks which one is shown. Each change of mode or source set goes through
 * refreshList or the spinner handler into reloadData. reloadData packs a LoadRequest for
 * loadDataAsync; loadData queries MusicDatabase, and onDataLoaded applies the result only if the
 * mode still matches, preselecting songs already in the target. Confirming sends an AddRequest
 * along the same path, which writes the selection into the target set and then closes the screen.
 */
package com.prisario.music.activity;

import app.dialog.MainUiHelper;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.MusicIndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import util.KeyboardUtil;
import util.Logger;
import util.NetworkUtil;
import util.StringUtils;
import util.DensityUtil;
import util.ToastUtils;
import util.DrawableUtil;
import util.EditTextUtils;
import util.StatusBarUtil;
import app.ui.util.ColorUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.ui2.RecyclerEmptyModel;


import adapter.FilterableListAdapter;
import adapter.MusicSelectAdapter;
import adapter.MusicSelectAdapter2;
import adapter.SelectionListener;

import app.ui.util.MusicSetUtil;
import app.ui.util.ToolbarUtils;

import app.database.MusicDatabase;
import app.listener.ItemClickListener;
import dialog.DialogManager;
import app.progress.ProgressDialog2;
import skin.BindingUtils;
import theme.Theme;
import app.theme.ThemeManager;
import app.theme.TagThemeApplier;

/**
 * Implements three listener interfaces itself: onClick serves the clear and select-all buttons,
 * the TextWatcher filters whichever adapter is current, and onItemClick handles spinner picks.
 */
public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private RecyclerEmptyModel emptyViewHelper;
    private Toolbar toolbar;
    /**
     * originSet is the target that receives songs and is assigned only in interceptCreate.
     * currentSet is the source whose songs are listed. savedSet keeps the source across a trip
     * into folder mode so the switch button can restore it.
     */
    private MusicSet originSet, currentSet, savedSet;

    private ImageView selectAllView, clearButton;
    private View selectAllLayout;
    private CustomSpinner spinner;
    private MusicRecyclerView recyclerView;
    private MusicIndexController indexBarController;
    private TextView confirmButton;

    private MusicSelectAdapter2 songAdapter;
    private MusicSelectAdapter setListAdapter;
    /**
     * Holds either songAdapter or setListAdapter; isFolderMode compares it by identity, so it must
     * only ever hold one of those two instances.
     */
    private FilterableListAdapter<?, ?> currentAdapter;

    private MenuItem switchMenuItem, sortMenuItem;

    private EditText searchEditText;

    /**
     * Parallel to the spinner entries: index i here is entry i, which onItemClick relies on.
     */
    private final List<MusicSet> displaySets = new ArrayList<>();

    /**
     * Folder mode means setListAdapter is current, which lists MusicSet entries; the song list
     * with checkboxes is songAdapter.
     */
    private boolean isFolderMode() {
        return currentAdapter == setListAdapter;
    }

    /**
     * True when the listed source set has id -6; onBackPressed and the switch button branch on
     * this.
     */
    private boolean isAllSongsSet() {
        return currentSet != null && currentSet.getId() == -6;
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * From a song list whose set is not -6, the switch button enters folder mode and remembers
     * currentSet in savedSet; in every other case it shows songs again from savedSet. For example,
     * while browsing a -6 set picked from the folder list, a press returns to savedSet's songs,
     * not to the folders. Always returns true, so the click counts as handled.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if (R.id.menu_switch == item.getItemId()) {
            if (!isFolderMode() && !isAllSongsSet()) {
                currentAdapter = setListAdapter;
                savedSet = currentSet;
            } else {
                currentAdapter = songAdapter;
                currentSet = savedSet;
            }
            refreshList();
            KeyboardUtil.hideKeyboard(searchEditText, this);
        } else if (item.getItemId() == R.id.menu_sort) {
            // The popup needs an anchor; the lookup can return null, and then no popup is shown.
            View view = toolbar.findViewById(item.getItemId());
            if (view != null) showSortMenu(view);

        }
        return true;
    }

    /**
     * Song mode gives the popup currentSet; folder mode calls the set-list handler with only the
     * anchor.
     */
    private void showSortMenu(View view) {
        if (!isFolderMode()) {
            MainUiHelper.showSelectPopup(this, currentSet, view);
        } else {
            MainUiHelper.onSelectClick(this, view);
        }
    }


    private void onConfirmClick(View view) {
        confirmSelection();
    }

    /**
     * Nothing is sent when no song is checked; the toast is the only feedback. The selected items
     * are copied into a new list, so later checkbox changes cannot alter the request while it is
     * processed.
     */
    private void confirmSelection() {
        AddRequest addRequest = new AddRequest();
        if (songAdapter.getSelectedCount() == 0) {
            ToastUtils.showToast(this, R.string.select_musics_empty);
            return;
        }
        addRequest.musics = new ArrayList<>(songAdapter.getSelectedItems());
        addRequest.targetSet = originSet;
        // The waiting dialog stays up until onDataLoaded handles the AddResult and calls
        // DialogManager.dismissAll.
        ProgressDialog2.showWithMessage(this, getString(R.string.common_waiting));
        loadDataAsync(addRequest);
    }

    /**
     * Brings every view in line with currentAdapter and then reloads: select-all row, empty-state
     * art and text, switch icon, search text, attached adapter and sort menu.
     */
    private void refreshList() {
        if (isFolderMode()) {
            selectAllLayout.setVisibility(View.GONE);
            emptyViewHelper.setImageResource2(R.drawable.folder_empty_image);
            emptyViewHelper.setText2(getString(R.string.folder_is_empty));
        } else {
            selectAllLayout.setVisibility(View.VISIBLE);
            emptyViewHelper.setImageResource2(R.drawable.music_empty_image);
            emptyViewHelper.setText2(getString(R.string.music_empty));
            ((AppBarLayout) findViewById(R.id.appbar_layout)).setExpanded(true, false);
        }
        // The icon shows where a press leads: the folder icon when the switch would enter folder
        // mode, the music icon otherwise, tinted with the theme's title colour.
        Drawable drawable = !isFolderMode() && !isAllSongsSet() ? getResources().getDrawable(R.drawable.vector_menu_switch_folder) : getResources().getDrawable(R.drawable.vector_menu_switch_music);
        drawable.setTintList(ColorStateList.valueOf(ThemeManager.getInstance().getCurrentTheme().getTitleColor()));
        switchMenuItem.setIcon(drawable);
        // Each adapter keeps its own keyword. The watcher is detached while the text is restored,
        // so afterTextChanged does not write the keyword back or toggle the empty view during the
        // switch.
        searchEditText.removeTextChangedListener(this);
        searchEditText.setText(currentAdapter.getKeyword());
        searchEditText.setSelection(searchEditText.getText().length());
        searchEditText.addTextChangedListener(this);
        if (Logger.DEBUG) {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != songAdapter && adapter != setListAdapter) {
                ToastUtils.showTextToast(this, "此处有问题，需要修改");
            }
        }
        // Adapters are swapped only when they differ, so the list is not reset when the same
        // adapter is already attached.
        if (recyclerView.getAdapter() != currentAdapter) {
            recyclerView.setAdapter(currentAdapter);
        }
        // The empty view stays hidden until onDataLoaded knows the real item count.
        emptyViewHelper.setEmpty(false);
        // 更新排序菜单可见性
        updateSortMenu();
        reloadData();
    }

    private void updateSortMenu() {
        // 文件夹模式或当前列表 id 不为 -2 时显示排序菜单
        boolean showSort = isFolderMode() || currentSet.getId() != -2;
        sortMenuItem.setVisible(showSort);
    }

    public static void launch(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        // The key must match the one read in interceptCreate.
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    /**
     * Runs on each selection change. It keeps the select-all box in step, puts the selected count
     * in the title with the singular string for exactly 1, and hides the confirm button while
     * nothing is selected.
     */
    private final SelectionListener songSelectionListener = new SelectionListener() {
        @Override
        public void onSelectionCountChanged(int count) {
            selectAllView.setSelected(songAdapter.isAllSelected());
            int selectedCount = songAdapter.getSelectedCount();
            toolbar.setTitle(selectedCount == 1 ? getString(R.string.select_music, selectedCount) : getString(R.string.select_musics, selectedCount));
            ToolbarUtils.enableTitleAutoSize(toolbar);
            ViewUtils.setGone(confirmButton, count == 0);
        }
    };

    /**
     * Rebuilds displaySets and the spinner labels together. For a -6 source only the loaded sets
     * are listed. Otherwise four fixed sets come first, then the loaded sets, and originSet is
     * removed so the target cannot be picked as its own source. For example, sets [A, B, origin]
     * give six entries: all songs, recent play, recent add, most play, A, B. If currentSet matches
     * none of them, selection -1 is passed to the spinner.
     */
    private void updateSpinnerEntries(List<MusicSet> sets, boolean isAllSongs) {
        displaySets.clear();
        if (isAllSongs) {
            if (sets != null) displaySets.addAll(sets);
        } else {
            MusicSet tracksSet = MusicSetUtil.createTracksSet(this);
            // The rename applies only to this fresh instance, which is used just for the spinner.
            tracksSet.setName(getString(R.string.all_songs));
            displaySets.add(tracksSet);
            displaySets.add(MusicSetUtil.createRecentPlaySet(this));
            displaySets.add(MusicSetUtil.createRecentAddSet(this));
            displaySets.add(MusicSetUtil.createMostPlaySet(this));
            if (sets != null) displaySets.addAll(sets);
            displaySets.remove(originSet);
        }
        String[] entries = new String[displaySets.size()];
        int selectedIndex = -1;
        for (int i = 0; i < displaySets.size(); i++) {
            MusicSet set = displaySets.get(i);
            entries[i] = MusicSetUtil.getDisplayPath(set);
            if (StringUtils.isEqual(currentSet, set)) {
                selectedIndex = i;
            }
        }
        spinner.setEntries(entries);
        spinner.setSelection(selectedIndex);
    }

    /**
     * Opens a set from the folder list: it becomes the source, and the song list is emptied first
     * so the old set's songs are not shown while the new ones load. Nothing happens without a
     * network connection.
     */
    private final ItemClickListener<MusicSet> setItemClickListener = new ItemClickListener<MusicSet>() {
        @Override
        public void onItemClick(MusicSet item, View view, int position) {
            if (NetworkUtil.isNetworkAvailable()) {
                if (!currentSet.equals(item)) {
                    currentSet = item;
                }
                songAdapter.setItems(new ArrayList<>());
                currentAdapter = songAdapter;
                refreshList();
            }
        }
    };

    /**
     * Clearing the text goes through afterTextChanged, which resets the keyword. The select-all
     * box flips its own state and pushes it to the adapter; songSelectionListener then re-syncs
     * the box from the adapter.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_edit_clear) {
            searchEditText.setText("");
        } else if (id == R.id.main_info_selectall) {
            v.setSelected(!v.isSelected());
            songAdapter.selectAll(v.isSelected());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Input is lowercased before it becomes the keyword, and null or empty input becomes an empty
     * keyword. The clear button and the empty view follow the text and the filtered count.
     */
    @Override
    public void afterTextChanged(Editable s) {
        currentAdapter.setKeyword(StringUtils.isEmpty(s) ? "" : s.toString().toLowerCase());
        ViewUtils.setGone(clearButton, TextUtils.isEmpty(s));
        emptyViewHelper.setEmpty(currentAdapter.getItemCount() == 0);
    }

    /**
     * Back leaves the screen except when a set with id -6 is listed in song mode; then it returns
     * to the folder list. For example: folder list, pick a -6 set, back shows the folder list
     * again, back again closes.
     */
    @Override
    public void onBackPressed() {
        if (isFolderMode() || currentSet.getId() != -6) {
            super.onBackPressed();
        } else {
            currentAdapter = setListAdapter;
            refreshList();
        }
    }

    /**
     * The null check covers destruction before initViews created the controller.
     */
    @Override
    protected void onDestroy() {
        DialogManager.dismissAll();
        if (indexBarController != null) indexBarController.release();
        super.onDestroy();
    }

    /**
     * Spinner pick: position indexes displaySets, which must still match the entries last given to
     * the spinner. Only the data and the sort menu are refreshed; the adapter and search text stay
     * as they are.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentSet = displaySets.get(position);

        updateSortMenu();

        reloadData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) KeyboardUtil.hideKeyboard(searchEditText, this);
    }

    /**
     * Wires every view and listener, starts in song mode with songAdapter attached, and ends with
     * reloadData to fill it.
     */
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarHeight(rootView.findViewById(R.id.status_bar_space));

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        toolbar.inflateMenu(R.menu.menu_activity_music_select);

        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        sortMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        toolbar.setOnMenuItemClickListener(menuItem -> onMenuItemClick(menuItem));

        selectAllLayout = rootView.findViewById(R.id.select_all_layout);
        confirmButton = rootView.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(view -> onConfirmClick(view));

        songAdapter = new MusicSelectAdapter2(getLayoutInflater());
        setListAdapter = new MusicSelectAdapter(getLayoutInflater());
        currentAdapter = songAdapter;
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(currentAdapter);
        songAdapter.setSelectionListener(songSelectionListener);
        setListAdapter.setOnItemClickListener(setItemClickListener);

        emptyViewHelper = new RecyclerEmptyModel(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));

        selectAllView = rootView.findViewById(R.id.main_info_selectall);

        selectAllView.setOnClickListener(this);
        // Looked up on the activity rather than on rootView, unlike the other views.
        clearButton = findViewById(R.id.search_edit_clear);
        clearButton.setOnClickListener(this);

        searchEditText = rootView.findViewById(R.id.search_edit_text);
        // Search input is capped at 120 characters.
        EditTextUtils.setMaxLength(searchEditText, 120);
        searchEditText.addTextChangedListener(this);

        spinner = rootView.findViewById(R.id.main_info_spinner);
        // currentSet must already be set here; interceptCreate assigns it. With no sets yet, a non -6
        // spinner shows only the four fixed entries until the load result arrives.
        updateSpinnerEntries(null, currentSet.getId() == -6);
        spinner.setOnItemClickListener(this);

        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexBarController = new MusicIndexController(recyclerView, indexBar);


        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    /**
     * currentSet and savedSet both start as a fresh tracks set, so song mode opens on all tracks.
     * When the intent carries no target set, this returns true instead of deferring to super.
     */
    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        savedSet = currentSet = MusicSetUtil.createTracksSet(this);
        if (getIntent() != null) {
            originSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        if (originSet == null) return true;
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        emptyViewHelper.setModel(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Tag strings must match the skin tags used in the layout. Returning true means the
        // view was handled here.
        if ("selectAll".equals(tag)) {
            int tintColor, tintPressColor;
            // When the toolbar uses the theme colour, the box uses the secondary and primary title
            // colours. Otherwise it uses the default tint, with the theme colour when pressed.
            if (theme.getToolbarColor() == theme.getThemeColor()) {
                tintColor = theme.getSecondaryTitleColor();
                tintPressColor = theme.getTitleColor();
            } else {
                tintColor = BindingUtils.getDefaultTint(theme.isLightTheme());
                tintPressColor = theme.getThemeColor();
            }
            ColorStateList tintColorStateList = ColorUtils.createColorStateList(tintColor, tintPressColor);
            ImageViewCompat.setImageTintList((ImageView) view, tintColorStateList);
            return true;
        } else if ("editTextBackground".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 8.0F);
            // The fill is black or white at alpha 0x14 (20 of 255, about 8%), chosen by whether
            // the theme is light.
            int fillColor = theme.isLightTheme() ? 0x14000000 : 0x14ffffff;
            ViewUtils.setBackground(view, DrawableUtil.createRoundRect(radius, fillColor));
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTitleColor());
                // The hint uses the title colour at alpha 128, about half opacity.
                textView.setHintTextColor(ColorUtils.withAlpha(theme.getTitleColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTitleColor()));
            }
            return true;
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, BindingUtils.createSelectBoxTint(theme));
            }
            return true;
        } else if ("buttonConfirm".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 4.0F);
            // A theme-coloured button with 4 dp corners, using white at alpha 0x33 (51 of 255,
            // 20%) as the pressed overlay.
            ViewUtils.setBackground(view, DrawableUtil.createPressedRoundRect(theme.getThemeColor(), 0x33ffffff, radius));
            return true;
        }
        // Unmatched tags fall through to the base handling.
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void reloadData() {
        // The request snapshots the mode and both sets, so the load works on the values current at
        // call time even if the user switches meanwhile.
        LoadRequest loadRequest = new LoadRequest();
        loadRequest.folderMode = isFolderMode();
        loadRequest.currentSet = currentSet;
        loadRequest.originSet = originSet;
        loadDataAsync(loadRequest);
    }

    /**
     * Serves both request types. A folder load fetches only sets of type -6. A song load fetches
     * three lists: the target's songs, which become the preselection; the source's songs; and the
     * spinner's sets, which are type -6 sets when the source id is -6 and playlists otherwise.
     */
    @Override
    protected Object loadData(Object input) {
        if (input instanceof LoadRequest) {
            LoadRequest in = (LoadRequest) input;
            LoadResult out = new LoadResult();
            if (in.folderMode) {
                out.topSets = MusicDatabase.getInstance().getSetsByType(-6);
            } else {
                out.selectedMusics = MusicDatabase.getInstance().queryMusics(in.originSet);
                out.musics = MusicDatabase.getInstance().queryMusics(in.currentSet);
                out.sets = in.currentSet.getId() == -6 ? MusicDatabase.getInstance().getSetsByType(-6) : MusicDatabase.getInstance().getPlaylists(true);
            }
            return out;
        } else if (input instanceof AddRequest) {
            AddRequest in = (AddRequest) input;
            AddResult out = new AddResult();
            MusicDatabase.getInstance().addMusicsToSet(in.musics, in.targetSet);
            // Target id 1 also sets favorite level 1 on each added song and passes the songs to
            // AudioController. success is set to true whenever addMusicsToSet returns without
            // throwing.
            if (in.targetSet.getId() == 1) {
                for (Music music : in.musics) {
                    music.setFavoriteLevel(1);
                }
                AudioController.getInstance().updateMusics(in.musics);
            }
            out.success = true;
            return out;
        }
        return super.loadData(input);
    }

    @Override
    protected void onDataLoaded(Object req, Object resp) {
        // Each load result is applied only if the current mode still matches the request's mode. A
        // result that arrives after a switch is dropped, and the load started by the switch fills
        // the list instead.
        if (req instanceof LoadRequest) {
            LoadRequest request = (LoadRequest) req;
            LoadResult result = (LoadResult) resp;
            if (request.folderMode) {
                if (isFolderMode()) {
                    setListAdapter.setItems(result.topSets);
                    emptyViewHelper.setEmpty(currentAdapter.getItemCount() == 0);
                }
            } else {
                if (!isFolderMode()) {
                    songAdapter.setItems(result.musics);
                    // Called after setItems, so songs already in the target set show as checked.
                    songAdapter.replaceSelected(result.selectedMusics);
                    emptyViewHelper.setEmpty(currentAdapter.getItemCount() == 0);
                    updateSpinnerEntries(result.sets, request.currentSet.getId() == -6);
                }
            }
        } else if (req instanceof AddRequest) {
            // The screen closes once the add finishes; on success, notifyQueueChanged runs after
            // finish.
            DialogManager.dismissAll();
            finish();
            AddResult result = (AddResult) resp;
            if (result.success) {
                AudioController.getInstance().notifyQueueChanged();
            }
        }
    }


    /**
     * Plain holders passed through loadDataAsync. A LoadResult fills only the fields for its mode:
     * topSets in folder mode, the other three in song mode.
     */
    private static class LoadRequest {
        boolean folderMode;
        MusicSet currentSet, originSet;
    }

    private static class LoadResult {
        List<Music> musics;
        List<Music> selectedMusics;
        List<MusicSet> topSets;
        List<MusicSet> sets;
    }

    private static class AddRequest {
        List<Music> musics;
        MusicSet targetSet;
    }

    private static class AddResult {
        boolean success;
    }

}
