/*
 * Lets the user select folders or songs and mark them hidden. The adapter has two modes, 0 for
 * folders and 1 for songs. Each mode loads its own list through a tag ("LOAD_FOLDER" or
 * "LOAD_MUSIC") passed to loadData and onDataLoaded. Search text is lowercased and passed to the
 * adapter as a filter. The selection count drives the confirm button. Confirming writes the hidden
 * flags on a background thread, removes the items from playback, then closes the screen on the UI
 * thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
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

import app.playback.AudioController;

import app.list.ListItem;
import app.list.MusicItem;
import app.list.SetSearchItem;

import app.ui2.RecyclerEmptyModel;

import adapter.HiddenFoldersAddAdapter;
import adapter.HiddenFoldersAddThumbAdapter;

import skin.BindingUtils;
import theme.Theme;
import app.theme.ThemeManager;

import app.ui.util.ColorUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import decoration.DividerDecoration;

import util.ClickUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.EditTextUtils;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.StringUtils;
import util.ToastUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityHiddenFoldersAdd extends BaseActivity implements TextWatcher {

    private HiddenFoldersAddAdapter adapter;
    private RecyclerEmptyModel emptyLayout;
    private MusicRecyclerView recyclerView;
    private TextView confirmButton;
    private EditText searchEditText;
    private ImageView clearButton;
    private MenuItem switchMenuItem;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFoldersAdd.class));
    }

    @Override
    protected Object loadData(Object tag) {
        // The tag chosen in reloadData selects the query; any other tag goes to the base loader.
        if ("LOAD_FOLDER".equals(tag)) {
            return MusicDatabase.getInstance().getSetsByType(-6);
        } else if ("LOAD_MUSIC".equals(tag)) {
            return MusicDatabase.getInstance().getMusicsBySet(-1);
        }
        return super.loadData(tag);
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        // Each tag fills only the matching adapter list, so the cast matches the query that
        // produced the data.
        if ("LOAD_FOLDER".equals(tag)) {
            adapter.setSetItems((List<MusicSet>) data);
        } else if ("LOAD_MUSIC".equals(tag)) {
            adapter.setMusicItems((List<Music>) data);
        }
        // Runs after every load so the placeholder follows the current mode's contents.
        updateEmptyState();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int normalColor, selectedColor;
            // When the primary and accent colors are equal, the select-all icon uses the theme's
            // normal and title colors instead of the accent.
            if (theme.getPrimaryColor() == theme.getAccentColor()) {
                normalColor = theme.getNormalColor();
                selectedColor = theme.getTitleColor();
            } else {
                normalColor = BindingUtils.getColorForTheme(theme.isDark());
                selectedColor = theme.getAccentColor();
            }
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(normalColor, selectedColor));
        } else if ("editTextBackground".equals(tag)) {
            // An 8 dp rounded fill at low alpha (0x14): black on dark themes, white on light ones.
            ViewUtils.setBackground(view, DrawableUtil.createCornerDrawable(DensityUtil.dp2px(view.getContext(), 8.0f), theme.isDark() ? 0x14000000 : 0x14FFFFFF));
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTitleColor());
                ((TextView) view).setHintTextColor(ColorUtils.withAlpha(theme.getTitleColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTitleColor()));
            }
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, BindingUtils.createSelectBoxTint(theme));
            }
        } else if ("buttonConfirm".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 4.0f);
            ViewUtils.setBackground(view, DrawableUtil.createButtonDrawable(theme.getAccentColor(), 0x33FFFFFF, radius));
        } else {
            return super.applyTheme(theme, tag, view);
        }
        return true;
    }

    /**
     * Chooses the folder or song placeholder from the current mode, then shows either the
     * placeholder or the list.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            if (adapter.getMode() == 0) {
                emptyLayout.setImageResource2(R.drawable.folder_empty_image);
                emptyLayout.setText2(getString(R.string.folder_is_empty));
            } else {
                emptyLayout.setImageResource2(R.drawable.music_empty_image);
                emptyLayout.setText2(getString(R.string.music_empty));
            }
            emptyLayout.showEmptyView();
        } else {
            emptyLayout.showRecyclerView();
        }
    }

    @Override
    public void reloadData() {
        // The tag follows the adapter's mode, so onDataLoaded fills the list for that mode.
        loadDataAsync(adapter.getMode() == 0 ? "LOAD_FOLDER" : "LOAD_MUSIC");
    }

    private void confirmSelection() {
        // The selection is copied into a new list, so the background task works on a snapshot the
        // adapter cannot change later.
        List<ListItem> list = new ArrayList<>(adapter.getSelectedItems());
        // An empty selection shows a toast, and nothing is hidden and the screen stays open.
        if (list.isEmpty()) {
            ToastUtils.show(this, R.string.nothing_selected);
            return;
        }
        BackgroundTask.execute(() -> hideSelectedItems(list));
    }

    /**
     * Switches between folder mode 0 and song mode 1, shows or hides the search field, swaps the
     * menu icon, reapplies the theme over the root view, then reloads. The placeholder text set
     * here is replaced by updateEmptyState once the new data arrives.
     */
    private void switchMode() {
        KeyboardUtil.hideKeyboard(searchEditText, this);
        if (adapter.getMode() == 0) {
            // In song mode the current search text is carried over: null or empty becomes "", and
            // otherwise it is lowercased to match afterTextChanged.
            String query = EditTextUtils.getText(searchEditText, true);
            if (StringUtils.isEmpty(query)) {
                query = "";
            } else {
                query = query.toLowerCase();
            }
            adapter.setMode(1, query);
            ((View) searchEditText.getParent()).setVisibility(View.VISIBLE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
            emptyLayout.setImageResource2(R.drawable.folder_empty_image);
            emptyLayout.setText2(getString(R.string.no_hidden_folders));
        } else {
            adapter.setMode(0, "");
            ((View) searchEditText.getParent()).setVisibility(View.GONE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
            emptyLayout.setImageResource2(R.drawable.music_empty_image);
            emptyLayout.setText2(getString(R.string.music_empty));
        }
        ThemeManager.getInstance().applyTheme(rootView, this);
        reloadData();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filtering happens in the adapter, not through a reload, so the empty state is rechecked
        // right here.
        adapter.setQuery(StringUtils.isEmpty(s) ? "" : s.toString().toLowerCase());
        ViewUtils.setHidden(clearButton, TextUtils.isEmpty(s));
        updateEmptyState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // Hides the keyboard whenever the window loses focus, for example when a dialog or
            // another window takes focus.
            KeyboardUtil.hideKeyboard(searchEditText, this);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // Touches of the back arrow, the menu, the confirm button and the clear button are routed
        // to the private handlers below.
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));

        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders_add);
        this.switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        toolbar.setOnMenuItemClickListener(item -> ActivityHiddenFoldersAdd.this.onMenuItemClick(item));

        confirmButton = (TextView) view.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(v -> onConfirmClick(v));

        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        adapter = new HiddenFoldersAddThumbAdapter(this);
        // The listener receives the selection count, and a count of 0 hides the confirm button.
        adapter.setListener(count -> onSelectAllChanged(count));
        recyclerView.setAdapter(adapter);
        // The dividers are inset 96 dp from the start edge.
        recyclerView.addItemDecoration(new DividerDecoration().setInset(DensityUtil.dp2px(this, 96.0f)));
        emptyLayout = new RecyclerEmptyModel(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyLayout.setShowButton(false);
        emptyLayout.setImageResource2(R.drawable.folder_empty_image);
        emptyLayout.setText2(getString(R.string.no_hidden_folders));
        clearButton = (ImageView) findViewById(R.id.search_edit_clear);
        clearButton.setOnClickListener(v -> onClearClick(v));

        searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        // Search input is limited to 120 characters.
        EditTextUtils.setMaxLength(searchEditText, 120);
        searchEditText.addTextChangedListener(this);
        // The adapter, empty layout and search field all exist before the first load, which uses
        // the adapter's starting mode.
        reloadData();
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (R.id.menu_switch == item.getItemId()) {
            switchMode();
            return true;
        }
        // Other items return false and are left to the default menu handling.
        return false;
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onSelectAllChanged(int count) {
        ViewUtils.setHidden(confirmButton, count == 0);
    }

    private void onClearClick(View v) {
        // Clearing the text goes through afterTextChanged, which resets the filter and hides the
        // clear button.
        searchEditText.setText("");
    }

    private void onConfirmClick(View v) {
        // Confirms only when ClickUtil allows the click.
        if (ClickUtil.isClickAllowed()) {
            confirmSelection();
        }
    }

    /**
     * Runs on the BackgroundTask thread. MusicItem entries are collected as songs, and every other
     * item is cast to SetSearchItem as a folder. For example, two folders and one song give
     * setFoldersHidden two sets, removeMusicInFolders their two names, and setMusicsHidden one
     * song.
     */
    private void hideSelectedItems(List<ListItem> list) {
        List<MusicSet> selectedSets = new ArrayList<>();
        List<Music> selectedMusics = new ArrayList<>();
        for (ListItem item : list) {
            if (item instanceof MusicItem) {
                selectedMusics.add(((MusicItem) item).getMusic());
            } else {
                selectedSets.add(((SetSearchItem) item).getMusicSet());
            }
        }
        if (!selectedSets.isEmpty()) {
            MusicDatabase.getInstance().setFoldersHidden(selectedSets, true);
            ArrayList<String> paths = new ArrayList<>(selectedSets.size());
            for (MusicSet set : selectedSets) {
                // A set's name is what is passed on as its folder path.
                paths.add(set.getName());
            }
            // The database is updated before the items are removed from playback.
            AudioController.getInstance().removeMusicInFolders(paths);
        }
        if (!selectedMusics.isEmpty()) {
            MusicDatabase.getInstance().setMusicsHidden(selectedMusics, true);
            AudioController.getInstance().removeMusics(selectedMusics);
        }
        // finish is posted to the UI thread because this method runs on the background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }
}
