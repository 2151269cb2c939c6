/*
 * Shows a list of MusicSet entries handed over by start through PendingIntentFlags, with one entry
 * from the intent checked in advance, and lets the user check entries and act on the tracks they
 * hold. A select-all toggle and a count title sit in the toolbar. The bottom buttons pass a copy
 * of the checked sets to a MusicLoadTask on the background executor, which loads the tracks and
 * calls onMenuAction back on the UI thread. Both lists are passed to the adapter, and each change
 * to them here is followed by notifyDataSetChanged. On save both lists go back into
 * PendingIntentFlags so initViews can restore them.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.dialog.MainUiHelper;
import app.playback.AudioController;
import app.menu.DialogData;
import app.ui.util.HighlightUtils;
import app.ui.util.MusicPreferences;
import app.ui2.RecyclerEmptyModel;
import adapter.MusicSetGridAdapter;
import dialog2.CommonDialog;
import theme.Theme;
import executor.BackgroundExecutor;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.MusicIndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import decoration.SpacingItemDecoration;

import util.ListUtils;
import util.DensityUtil;
import util.ToastUtils;
import util.DrawableUtil;
import util.StatusBarUtil;
import app.ui.util.ColorUtils;
import util.ViewUtils;
import util.PendingIntentFlags;

import java.util.ArrayList;
import java.util.List;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView selectAllView;

    private MusicRecyclerView recyclerView;
    private RecyclerEmptyModel emptyView;
    private MusicIndexController indexHelper;
    private MusicSetGridAdapter adapter;
    /**
     * Read from the intent with the same default. The value -6 makes start drop two entries and
     * makes updateLayoutManager force the list layout.
     */
    private int setId = -5;
    private final ArrayList<MusicSet> musicSets = new ArrayList<>();
    /**
     * Checked sets. The contains, indexOf, remove and removeAll calls in this class all match
     * entries through MusicSet equality.
     */
    private final ArrayList<MusicSet> checkedMusicSets = new ArrayList<>();
    /**
     * Pixel offset for the first scroll to the entry from the intent.
     */
    private int topOffset;
    /**
     * Kept so it can be removed before a new one is added; without removal the spacing would stack
     * on each layout or orientation change.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private LinearLayoutManager layoutManager;

    /**
     * Landscape uses 16dp horizontal and 8dp vertical spacing, portrait 2dp for both, and the same
     * values go on the list's padding. Callers must remove the old decoration first.
     */
    private void updateItemDecoration() {
        int horizontalSpacing, verticalSpacing;
        if (landscape) {
            horizontalSpacing = DensityUtil.dp2px(this, 16);
            verticalSpacing = DensityUtil.dp2px(this, 8);
        } else {
            horizontalSpacing = DensityUtil.dp2px(this, 2);
            verticalSpacing = DensityUtil.dp2px(this, 2);
        }
        itemDecoration = new SpacingItemDecoration(horizontalSpacing, verticalSpacing);
        recyclerView.setPadding(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    /**
     * Called through MenuActionTask with the id of the clicked button. The list is never empty
     * here, because MusicLoadTask posts only a non-empty result, so the single-track share can use
     * get(0).
     */
    final void onMenuAction(int id, List<Music> musics) {
        if (id == R.id.main_info_play) {
            ToastUtils.showToastMessage(this, getString(R.string.edit_play_tips, musics.size()));
            AudioController.getInstance().setMusicListWithFlag(musics, 0, 5);
            clearSelection();
        } else if (id == R.id.main_info_add) {
            // The selection is cleared later in onActivityResult, which checks for this same
            // request code 1.
            ActivityPlaylistSelect.startForResult(this, musics, 1);
        } else if (id == R.id.main_info_delete) {
            // The selection is left as it is here; removeSelected is public for updating the list
            // after a delete.
            CommonDialog.newInstanceWithData(1,
                    new DialogData().setMusics(musics)).show(getSupportFragmentManager(), null);
        } else if (id == R.id.main_info_share) {
            if (musics.size() > 1) {
                HighlightUtils.shareMusics(this, musics);
            } else {
                HighlightUtils.shareMusic(this, musics.get(0));
            }
        } else if (id == R.id.main_info_enqueue) {
            ToastUtils.showToastMessage(this, getString(R.string.enqueue_msg_count, musics.size()));
            AudioController.getInstance().appendMusics(musics);
            clearSelection();
        }
    }

    /**
     * Works on a copy of the selection, so later selection changes on the UI thread never reach
     * the background load.
     */
    private void startMusicTask(View view, boolean distinct) {
        ArrayList<MusicSet> values = new ArrayList<>(this.checkedMusicSets);
        BackgroundExecutor.getInstance().execute(new MusicLoadTask(this, values, distinct, view));
    }

    private void goBack(View view) {
        onBackPressed();
    }

    private void scrollToPosition(int position) {
        layoutManager.scrollToPosition(position);
    }

    /**
     * Shows a toast and stops when the list is empty. For setId -6 it removes the entries equal to
     * MusicSet(-14) and MusicSet(-16) from a copy and checks for emptiness again, so a list
     * holding only those two also shows the toast.
     */
    public static void start(Context context, int setId, List<MusicSet> musicSets, MusicSet current, int topOffset) {
        if (ListUtils.size(musicSets) == 0) {
            ToastUtils.showToast(context, R.string.playlist_is_empty);
            return;
        }
        List<MusicSet> values = new ArrayList<>(musicSets);
        if (setId == -6) {
            values.remove(new MusicSet(-14));
            values.remove(new MusicSet(-16));
            if (ListUtils.size(values) == 0) {
                ToastUtils.showToast(context, R.string.playlist_is_empty);
                return;
            }
        }
        // Discard a previously stored selection
        PendingIntentFlags.get("ActivityMusicSetEdit_SetList_Selected", true);
        // The list goes through PendingIntentFlags, not as an intent extra, and initViews reads it
        // back under the same key.
        PendingIntentFlags.put("ActivityMusicSetEdit_SetList", values);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", setId);
        intent.putExtra("ActivityMusicSetEdit_Set", current);
        intent.putExtra("ActivityMusicSetEdit_TopOffset", topOffset);
        context.startActivity(intent);
    }

    /**
     * Also passes the current sets to the index bar, so it must run after indexHelper exists.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyView.showEmptyView();
        } else {
            emptyView.showRecyclerView();
        }
        indexHelper.updateMusicSetIndex(setId, musicSets);
    }

    /**
     * Acts only when adapter.selectionMode is true, which updateLayoutManager sets only for the
     * grid layout. It swaps the decoration and sets 3 columns in landscape and 2 in portrait.
     */
    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        if (adapter != null && adapter.selectionMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            updateItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(landscape ? 3 : 2);
            }
            adapter.setGridMode(landscape);
            if (indexHelper != null) {
                indexHelper.refresh();
            }
        }
    }

    @Override
    protected int getBottomPadding(Theme theme) {
        return MainUiHelper.getBottomPadding(this, theme);
    }

    /**
     * Returning true marks the tag as handled so super skips it. For selectAll, when primary
     * equals accent, the icon is tinted with the text colour and the background colour when
     * pressed; otherwise with the background colour and the accent colour when pressed.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            int normal, pressed;
            if (theme.getPrimaryColor() == theme.getAccentColor()) {
                normal = theme.getTextColor();
                pressed = theme.getBackgroundColor();
            } else {
                normal = theme.getBackgroundColor();
                pressed = theme.getAccentColor();
            }
            ColorStateList tintList = ColorUtils.createColorStateList(normal, pressed);
            ImageViewCompat.setImageTintList((ImageView) view, tintList);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // Only dark translucent themes get this colour. The tag is still reported as handled,
            // so super never styles it.
            if (theme.isDarkTheme() && theme.isTranslucent()) {
                view.setBackgroundColor(436207616);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(Color.TRANSPARENT, theme.getSelectorColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.createTextColor(theme.getBackgroundColor(), theme.getBackgroundColor(), theme.getTextColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createTextColor(theme.getBackgroundColor(), theme.getBackgroundColor(), theme.getTextColor()));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    /**
     * removeAll must run before clearSelection, since clearing first would leave nothing to
     * remove.
     */
    public void removeSelected() {
        musicSets.removeAll(checkedMusicSets);
        clearSelection();
        updateEmptyState();
    }

    /**
     * Select-all shows as selected only when every adapter item is checked and the selection is
     * not empty. With 3 of 3 checked it is selected; with an empty list, 0 equals 0, but the
     * isEmpty check keeps it unselected. A count of exactly 1 uses the singular string.
     */
    public void updateTitle() {
        int selectCount = checkedMusicSets.size();
        selectAllView.setSelected(!checkedMusicSets.isEmpty() && selectCount == adapter.getItemCount());
        toolbar.setTitle(selectCount == 1 ? getString(R.string.item_selected, selectCount) : getString(R.string.items_selected, selectCount));
    }

    public void clearSelection() {
        selectAllView.setSelected(false);
        checkedMusicSets.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing before initViews sets recyclerView, and it needs the adapter, so initViews
     * calls it after creating one. For setId -6 viewAs is 0, so the list layout is used whatever
     * the saved preference is.
     */
    public void updateLayoutManager() {
        if (this.recyclerView != null) {
            int viewAs = setId == -6 ? 0 : MusicPreferences.getInstance().getViewAs(setId);
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
            // Grid: spacing, 3 or 2 columns and selection mode on. Otherwise the padding from the
            // grid is reset to zero for the vertical list.
            if (viewAs == 1) {
                updateItemDecoration();
                layoutManager = new GridLayoutManager(this, landscape ? 3 : 2);
                adapter.setSelectionMode(true);
            } else {
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                adapter.setSelectionMode(false);
            }
            adapter.setGridMode(landscape);
            recyclerView.setLayoutManager(this.layoutManager);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used for the playlist picker in onMenuAction.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            clearSelection();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The new selected state decides the selection: after the toggle, selected checks every
        // set and unselected checks none.
        if (id == R.id.main_info_selectall) {
            v.setSelected(!v.isSelected());
            checkedMusicSets.clear();
            if (v.isSelected()) {
                checkedMusicSets.addAll(musicSets);
            }
            adapter.notifyDataSetChanged();
            updateTitle();
        } else if (id == R.id.main_info_play) {
            // Play and enqueue pass distinct false. Add, share and delete pass true.
            startMusicTask(v, false);
        } else if (id == R.id.main_info_add) {
            startMusicTask(v, true);
        } else if (id == R.id.main_info_share) {
            startMusicTask(v, true);
        } else if (id == R.id.main_info_enqueue) {
            startMusicTask(v, false);
        } else if (id == R.id.main_info_delete) {
            startMusicTask(v, true);
        }
    }

    @Override
    protected void onDestroy() {
        if (indexHelper != null) {
            indexHelper.onResume();
        }
        super.onDestroy();
    }

    /**
     * The recreated activity's initViews reads both lists from these keys, so selection and any
     * removals survive recreation.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        PendingIntentFlags.put("ActivityMusicSetEdit_SetList", musicSets);
        PendingIntentFlags.put("ActivityMusicSetEdit_SetList_Selected", checkedMusicSets);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Cleared first so a second call never duplicates entries.
        musicSets.clear();
        checkedMusicSets.clear();

        List<MusicSet> cachedSets = (List<MusicSet>) PendingIntentFlags.get("ActivityMusicSetEdit_SetList", true);
        if (cachedSets != null) {
            musicSets.addAll(cachedSets);
        }
        List<MusicSet> cachedSelected = (List<MusicSet>) PendingIntentFlags.get("ActivityMusicSetEdit_SetList_Selected", true);
        if (cachedSelected != null) {
            checkedMusicSets.addAll(cachedSelected);
        }
        final int position;
        Intent intent = getIntent();
        if (intent != null) {
            MusicSet set = intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            if (set != null) {
                // The entry from the intent is added only once, and its extra is removed below.
                // When the activity is recreated with the same intent, an entry the user has since
                // unchecked is not checked again.
                if (!checkedMusicSets.contains(set)) {
                    checkedMusicSets.add(set);
                }
                // indexOf gives -1 when the entry is not in the list, and then no scroll happens.
                position = musicSets.indexOf(set);
                topOffset = intent.getIntExtra("ActivityMusicSetEdit_TopOffset", 0);
                intent.removeExtra("ActivityMusicSetEdit_Set");
            } else {
                position = -1;
            }
            // Must be read before updateLayoutManager, which chooses the layout from setId.
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", -5);
        } else {
            position = -1;
        }

        StatusBarUtil.setStatusBarHeight(rootView.findViewById(R.id.status_bar_space));

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> goBack(v));
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, params);
        selectAllView = selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        adapter = new MusicSetGridAdapter(this, recyclerView, musicSets, checkedMusicSets);
        // Creates layoutManager, which is null until now and is needed for the scroll below.
        updateLayoutManager();
        recyclerView.setAdapter(adapter);

        if (position != -1) {
            // Applies the offset at once, and a plain scroll to the same position is also posted
            // to run later on the UI thread.
            layoutManager.scrollToPositionWithOffset(position, topOffset);
            recyclerView.post(() -> scrollToPosition(position));
        }
        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        // Created before updateEmptyState, which calls into it.
        indexHelper = new MusicIndexController(recyclerView, indexBar);

        emptyView = new RecyclerEmptyModel(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setText2(getString(R.string.music_empty));
        updateEmptyState();

        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);

        // Sets the first title from the restored or preselected count.
        updateTitle();
    }

}
