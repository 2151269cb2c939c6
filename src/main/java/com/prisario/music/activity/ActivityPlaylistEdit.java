/*
 * Lets the user select several playlists and play, enqueue, add, delete or share them together.
 * allSets and selectedSets are handed to PlaylistEditAdapter, which works on the same list
 * objects, so each change here is followed by notifyDataSetChanged. The lists arrive through
 * PendingIntentFlags, from start or onSaveInstanceState, and are read back in initViews. Play,
 * enqueue and add gather music on BackgroundExecutor through SelectRunnable, then return to
 * onMenuAction on the UI thread. Delete runs on BackgroundTask and updates the lists on the main
 * thread, while loadData refreshes each set's music count.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;

import app.dialog.MainUiHelper;

import app.playback.AudioController;

import app.progress.ProgressDialog2;

import app.ui.util.ConfigFactory;

import app.ui2.RecyclerEmptyModel;

import adapter.PlaylistEditAdapter;

import drag.DragSortHelper;

import events.ListChangedEvent;
import events.MusicSetPairEvent;

import executor.BackgroundExecutor;

import menu.MusicSetsShareMenu;

import dialog.DialogBuilder;
import dialog.DialogManager;

import theme.Theme;

import app.ui.util.ColorUtils;
import util.DrawableUtil;
import util.MainHandler;
import util.PendingIntentFlags;
import util.StatusBarUtil;
import util.ToastUtils;
import util.ViewUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {
    /**
     * Both lists are final and shared with the adapter, so they are cleared and refilled, never
     * replaced.
     */
    private final ArrayList<MusicSet> allSets = new ArrayList<>();
    private final ArrayList<MusicSet> selectedSets = new ArrayList<>();
    private Toolbar toolbar;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    private PlaylistEditAdapter adapter;
    private RecyclerEmptyModel emptyStateView;
    private ItemTouchHelper itemTouchHelper;

    /** Opens the screen on the given playlists, with current selected. */
    public static void start(Context context, List<MusicSet> sets, MusicSet current) {
        // The sets are copied into a new list; the selection becomes a one-item list holding
        // current.
        PendingIntentFlags.put("ActivityPlaylistEdit_SetList", new ArrayList<>(sets));
        PendingIntentFlags.put("ActivityPlaylistEdit_SetList_Selected", Collections.singletonList(current));
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }

    private void hideLoading() {
        DialogManager.dismissAll();
    }

    private void confirmDelete() {
        // With nothing selected there is a toast and no dialog.
        if (selectedSets.isEmpty()) {
            ToastUtils.showToast(this, R.string.playlist_is_empty);
            return;
        }
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(ActivityPlaylistEdit.this);
        config.title = getString(R.string.delete_playlist);
        // One selected set names the playlist in the message; two or more give the count instead,
        // so 3 selected gives the message with 3.
        config.message = selectedSets.size() == 1
                ? getString(R.string.delete_playlist_x, selectedSets.get(0).getName())
                : getString(R.string.delete_x_playlists, selectedSets.size());
        config.positiveText = getString(R.string.ok);
        config.negativeText = getString(R.string.cancel);
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading();
                // The copy is taken on the main thread, so the background delete and the later
                // removeAll work on the same sets even if the selection changes in the meantime.
                List<MusicSet> toDelete = new ArrayList<>(selectedSets);
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDatabase.getInstance().deletePlaylists(toDelete);
                        MainHandler.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Back on the main thread, the deleted sets are dropped from both
                                // shared lists before the adapter, title and empty state are
                                // refreshed; removeAll matches by MusicSet equality.
                                hideLoading();
                                selectedSets.clear();
                                allSets.removeAll(toDelete);
                                adapter.notifyDataSetChanged();
                                updateTitleAndSelectAll();
                                updateEmptyState();
                                // Tells other listeners that the playlist list changed.
                                AudioController.getInstance().notifyListeners(new ListChangedEvent());
                            }
                        });
                    }
                });
            }
        };
        DialogBuilder.show(this, config);
    }

    final void onMenuAction(int actionId, List<Music> musics) {
        if (actionId == R.id.main_info_add) {
            // Request code 1 is the one onActivityResult checks before it clears the selection and
            // reloads.
            ActivityPlaylistSelect.startForResult(this, musics, 1);
        } else if (actionId == R.id.main_info_enqueue) {
            ToastUtils.showToast(this, getString(R.string.enqueue_msg_count, musics.size()));
            AudioController.getInstance().appendMusics(musics);
            // Enqueue and play clear the selection at once, while add waits for the picker's
            // result.
            clearSelection();
        } else if (actionId == R.id.main_info_play) {
            ToastUtils.showToast(this, getString(R.string.edit_play_tips, musics.size()));
            AudioController.getInstance().setMusicListWithFlag(musics, 0, 5);
            clearSelection();
        }
    }

    /**
     * The selection is copied before it leaves the main thread. The anchor's id later picks the
     * action in onMenuAction, and distinct is passed on unchanged.
     */
    private void dispatchSelected(View anchor, boolean distinct) {
        List<MusicSet> sets = new ArrayList<>(selectedSets);
        BackgroundExecutor.getInstance().execute(new SelectRunnable(ActivityPlaylistEdit.this, sets, distinct, anchor));
    }

    private void showLoading() {
        ProgressDialog2.showWithMessage(ActivityPlaylistEdit.this, getString(R.string.common_loading));
    }

    private void updateEmptyState() {
        if (adapter.getItemCount() != 0) {
            emptyStateView.showRecyclerView();
        } else {
            emptyStateView.showEmptyView();
        }
    }

    @Override
    public void onObjectChanged(Object object) {
        super.onObjectChanged(object);
        // Only a MusicSetPairEvent is handled: the first set in allSets with the second set's id
        // takes its name, and the loop stops there.
        if (object instanceof MusicSetPairEvent) {
            MusicSet target = ((MusicSetPairEvent) object).getSecondSet();
            for (MusicSet set : allSets) {
                if (set.getId() == target.getId()) {
                    set.setName(target.getName());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected Object loadData(Object param) {
        List<MusicSet> playlists = MusicDatabase.getInstance().getPlaylists(false);
        // The keys are the boxed ids, matching the lookup done in onDataLoaded.
        HashMap<Object, MusicSet> map = new HashMap<>();
        for (MusicSet playlist : playlists) {
            map.put(playlist.getId(), playlist);
        }
        return map;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        HashMap<Object, MusicSet> playlistMap = (HashMap<Object, MusicSet>) result;
        // Only the music count is copied. Sets missing from the loaded map keep their old count
        // and stay in the list.
        for (MusicSet set : allSets) {
            MusicSet loaded = playlistMap.get(set.getId());
            if (loaded != null) {
                set.setMusicCount(loaded.getMusicCount());
            }
        }
        // adapter is null until initViews runs.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getBottomPadding(Theme theme) {
        return MainUiHelper.getBottomPadding(ActivityPlaylistEdit.this, theme);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int primaryColor;
            int secondaryColor;
            // When the normal and playing colors are equal, the tint pairs primary with secondary;
            // otherwise it pairs secondary with playing.
            if (theme.getNormalColor() == theme.getPlayingColor()) {
                primaryColor = theme.getPrimaryColor();
                secondaryColor = theme.getSecondaryColor();
            } else {
                primaryColor = theme.getSecondaryColor();
                secondaryColor = theme.getPlayingColor();
            }
            ColorStateList list = ColorUtils.createStateList(primaryColor, secondaryColor);
            ImageViewCompat.setImageTintList((ImageView) view, list);
            return true;
        }
        if ("bottomDivider".equals(tag)) {
            // A fixed color is set only for a light theme with dividers visible, but the tag
            // counts as handled either way.
            if (theme.isLight() && theme.isDividerVisible()) {
                view.setBackgroundColor(0x1A000000);
            }
            return true;
        }
        if ("bottomMenuItem".equals(tag)) {
            Drawable drawable = DrawableUtil.createRipple(Color.TRANSPARENT,
                    theme.getRippleColor());
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        if ("bottomMenuText".equals(tag)) {
            // Text views get a three-color state list and image views get the same list as their
            // tint. Any other view is left unchanged but still counts as handled.
            if (view instanceof TextView) {
                ColorStateList list = ColorUtils.createStateList(
                        theme.getSecondaryColor(),
                        theme.getSecondaryColor(),
                        theme.getPrimaryColor());
                ((TextView) view).setTextColor(list);
            } else if (view instanceof ImageView) {
                ColorStateList list = ColorUtils.createStateList(
                        theme.getSecondaryColor(),
                        theme.getSecondaryColor(),
                        theme.getPrimaryColor());
                ImageViewCompat.setImageTintList((ImageView) view, list);
            }
            return true;
        }
        // Unknown tags fall back to the base class.
        return super.applyTheme(theme, tag, view);
    }

    public void updateTitleAndSelectAll() {
        int selectSize = selectedSets.size();
        // Select-all is checked only when something is selected and the count equals the rows, so
        // 3 of 3 checks it and 0 of 0 does not. The title uses the singular string for exactly one
        // and the plural for every other count, zero included.
        boolean selected = !selectedSets.isEmpty() && selectSize == adapter.getItemCount();
        selectAllView.setSelected(selected);
        toolbar.setTitle(selectSize == 1
                ? getString(R.string.playlist_selected, selectSize)
                : getString(R.string.playlists_selected, selectSize));
    }

    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedSets.clear();
        updateTitleAndSelectAll();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for request code 1, the add-to-playlist picker, clears the
        // selection and reloads.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
            reloadData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_add:
                // Add gathers music with distinct true; enqueue and play pass false.
                dispatchSelected(v, true);
                return;
            case R.id.main_info_delete:
                confirmDelete();
                return;
            case R.id.main_info_enqueue:
            case R.id.main_info_play:
                dispatchSelected(v, false);
                return;
            case R.id.main_info_more:
                if (selectedSets.isEmpty()) {
                    ToastUtils.showToast(this, R.string.playlist_is_empty);
                    return;
                }
                // The share menu gets its own copy of the selection.
                new MusicSetsShareMenu(ActivityPlaylistEdit.this, new ArrayList<>(selectedSets)).show(v);
                return;
            case R.id.main_info_selectall:
                // The checkbox is toggled first, and its new state decides whether the selection
                // becomes every set or none.
                v.setSelected(!v.isSelected());
                selectedSets.clear();
                if (v.isSelected()) {
                    selectedSets.addAll(allSets);
                }
                adapter.notifyDataSetChanged();
                updateTitleAndSelectAll();
                return;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live lists, not copies, are stored so that initViews can read them back after
        // recreation.
        PendingIntentFlags.put("ActivityPlaylistEdit_SetList", allSets);
        PendingIntentFlags.put("ActivityPlaylistEdit_SetList_Selected", selectedSets);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Both lists are emptied before the cached values are added, so nothing from an earlier
        // call remains; a missing entry leaves its list empty.
        allSets.clear();
        selectedSets.clear();
        List<MusicSet> cached = (List<MusicSet>) PendingIntentFlags.get("ActivityPlaylistEdit_SetList", true);
        if (cached != null) {
            allSets.addAll(cached);
        }
        cached = (List<MusicSet>) PendingIntentFlags.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (cached != null) {
            selectedSets.addAll(cached);
        }
        StatusBarUtil.applyStatusBarPadding(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ActionBar.LayoutParams params;
        // The select-all control is a separate layout, added at the end of the toolbar at full
        // height.
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, params);
        // The field takes the clickable child of the inflated container.
        this.selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall);
        this.selectAllView.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(
                this, RecyclerView.VERTICAL, false));
        // Drag is turned off on the helper, and the touch helper is still passed to the adapter
        // along with the shared lists.
        DragSortHelper dragSortHelper = new DragSortHelper(null);
        dragSortHelper.setDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragSortHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter = new PlaylistEditAdapter(this, recyclerView, itemTouchHelper, allSets, selectedSets);
        recyclerView.setAdapter(adapter);
        emptyStateView = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyStateView.setText2(getString(R.string.playlist_is_empty));
        // The empty state depends on the adapter's count, so it is set after the adapter is
        // attached.
        updateEmptyState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        // This runs last because it needs the toolbar, selectAllView and adapter set above.
        updateTitleAndSelectAll();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }
}
