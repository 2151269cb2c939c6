/*
 * Screen that finds duplicate video files and lets the user delete them. loadDataAsync shows the
 * loading image and hands off to the base class; loadData queries every video and groups
 * duplicates with FileHashUtil; onDataLoaded takes one item per group for display. The items and
 * duplicateGroups lists are parallel: entry i of items is the item of group i. The adapter, row
 * holders and removeItem all depend on that matching order. The toolbar menu collects every file
 * except the first of each group and passes them to a delete confirmation dialog.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.video.activity.base.VideoBaseActivity;

import util.DensityUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import media.FormatUtil;
import media.MediaDbUtils;

import app.video.dialog.VideoDialogs;

import image.ImageLoader;
import image.ImageRequest;

import app.ui.util.ToolbarUtils;

import app.hide.VideoThemeIcons;
import app.hide.FileHashUtil;

import app.player.AudioController;

import app.ui.popup.VideoDeletePopupMenu;

import playlist2.MediaPlaybackInfo;

import data.MediaRepository;

import decoration.ItemDecoration;

import theme.Theme;
import app.theme.ThemeManager;

public class VideoActivityFilterDuplicate extends VideoBaseActivity implements Toolbar.OnMenuItemClickListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private ImageView loadingImage;
    private ItemDecoration itemDecoration;
    private FilterAdapter adapter;
    /**
     * Shown list, handed by reference to the adapter, so edits here appear after
     * notifyDataSetChanged.
     */
    private List<MediaItem> items = new ArrayList<>();
    private List<MediaPlaybackInfo> duplicateGroups = new ArrayList<>();
    /**
     * False while a load is running; the menu handler reads it to show a loading toast instead of
     * deleting.
     */
    private boolean loaded = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoActivityFilterDuplicate.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_filter_duplicate;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ToolbarUtils.applyTheme(toolbar, theme);
    }

    /**
     * Carries the duplicate groups from loadData to onDataLoaded.
     */
    public static class DuplicateResult {
        List<MediaPlaybackInfo> groups;
    }

    @Override
    protected void loadDataAsync() {
        loaded = false;
        loadingImage.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        super.loadDataAsync();
    }

    @Override
    protected Object loadData(Object data) {
        DuplicateResult result = new DuplicateResult();
        List<MediaItem> allVideos = MediaRepository.queryItems(1,
            VideoThemeIcons.createAllVideosSet(this, 1), false);
        // Each group becomes one row; its files are read again by the delete menu and the row
        // popup.
        result.groups = FileHashUtil.findDuplicates(allVideos);
        return result;
    }

    @Override
    protected void onDataLoaded(Object loadData, Object resultData) {
        loadingImage.setVisibility(View.GONE);
        DuplicateResult result = (DuplicateResult) resultData;
        duplicateGroups = result.groups;
        int size = duplicateGroups.size();
        for (int i = 0; i < size; i++) {
            // Appends each group's item so that row i matches group i.
            items.add(duplicateGroups.get(i).getItem());
        }
        adapter.setItems(items);
        loaded = true;
        emptyLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // Removing before adding leaves only one copy of the decoration on the list.
        recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration.setTopVisible(false);
        itemDecoration.setBottomVisible(true);
        recyclerView.addItemDecoration(itemDecoration);
        super.onDataLoaded(loadData, resultData);
    }

    /**
     * With all, both lists are emptied; otherwise the item's index in items is removed from both
     * lists so they stay in step.
     */
    public void removeItem(MediaItem item, boolean all) {
        if (all) {
            items.clear();
            duplicateGroups.clear();
        } else {
            int position = items.indexOf(item);
            items.remove(position);
            duplicateGroups.remove(position);
        }
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fillStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.video_menu_duplicate_file_activity);
        toolbar.setOnMenuItemClickListener(this);
        emptyLayout = findViewById(R.id.layout_empty_view);
        emptyImage = findViewById(R.id.image_empty);
        emptyImage.setImageResource(
            ThemeManager.getInstance().getTheme().isDarkTheme() ? R.drawable.video_vector_search_list_none_white
                : R.drawable.video_vector_search_list_none_black);
        loadingImage = findViewById(R.id.image_loading);
        recyclerView = findViewById(R.id.recyclerview);
        itemDecoration = new ItemDecoration(DensityUtil.dp2px(this, 1f), 0x0df4f4f4);
        adapter = new FilterAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        updateSpanCount(getResources().getConfiguration());
        loadDataAsync();
    }

    public void updateSpanCount(Configuration configuration) {
        // recyclerView stays null until initViews runs.
        if (recyclerView != null) {
            // Tablets and landscape get 3 columns, everything else gets 2.
            int spanCount = (ScreenUtils.isTablet(this)
                || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
            GridLayoutManager layoutmanager = new GridLayoutManager(this, spanCount);
            recyclerView.setLayoutManager(layoutmanager);
        }
    }

    /**
     * Rebuilds the grid layout on rotation using the resources' current configuration rather than
     * the one passed in.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateSpanCount(getResources().getConfiguration());
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (loaded) {
            if (!items.isEmpty()) {
                List<MediaItem> list = new ArrayList<>();
                for (MediaPlaybackInfo group : duplicateGroups) {
                    // A group of three files gives subList(1, 3), so two files are queued and the
                    // first is kept.
                    if (!group.getItems().isEmpty()) {
                        // Keep the first file of each group, collect the rest for deletion
                        list.addAll(group.getItems().subList(1, group.getItems().size()));
                    }
                }
                VideoDialogs.confirmDeleteDuplicates(this, list);
                return true;
            } else {
                ToastUtils.show(this, R.string.video_no_video_file_tips_main);
                return true;
            }
        } else {
            ToastUtils.show(this, R.string.video_duplicate_files_loading);
            return true;
        }
    }

    public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MediaItem> items;
        private LayoutInflater inflater;

        /**
         * items is null until setItems, so the count stays 0 until the first load finishes.
         */
        public FilterAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterItemHolder(
                inflater.inflate(R.layout.video_layout_filter_duplicate_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FilterItemHolder holderItem = (FilterItemHolder) holder;
            holderItem.bind(position);
        }

        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public class FilterItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MediaItem item;
        int position;
        ImageView thumbnail;
        ImageView menuButton;
        TextView numberText;
        TextView nameText;
        TextView sizeText;
        TextView durationText;

        public FilterItemHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image_video_frame);
            menuButton = itemView.findViewById(R.id.image_menu);
            numberText = itemView.findViewById(R.id.text_file_number);
            nameText = itemView.findViewById(R.id.text_file_name);
            sizeText = itemView.findViewById(R.id.text_file_size);
            durationText = itemView.findViewById(R.id.text_file_duration);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * position is stored so onClick can reach the same group later. The items read here is the
         * activity's list, the same one given to the adapter.
         */
        void bind(int position) {
            this.position = position;
            item = items.get(position);
            // Shows the group's own position value in the header text.
            numberText.setText(getString(R.string.video_duplicate_files,
                String.valueOf(duplicateGroups.get(position).getPosition())));
            ImageRequest imageRequest = new ImageRequest(item).placeholder(
                VideoThemeIcons.getDefaultFrameIcon(false, false));
            ImageLoader.display(thumbnail, imageRequest);
            // An empty path shows the unknown label instead of a display name.
            nameText.setText(TextUtils.isEmpty(item.getPath()) ? getString(R.string.video_unknown)
                : MediaDbUtils.getDisplayName(item));
            long size = item.getSize();
            // A size or duration of 0 or less also shows the unknown label.
            sizeText.setText(size > 0 ? FormatUtil.formatSize(size)
                : getString(R.string.video_unknown));
            int duration = item.getDuration();
            durationText.setText(duration > 0 ? FormatUtil.formatDuration(duration)
                : getString(R.string.video_unknown));
            // Themes each row as it is bound, since rows are created after the screen was themed.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            // The menu icon opens a delete popup for this row's whole group; a tap anywhere else
            // in the row plays the video.
            if (v == menuButton) {
                VideoDeletePopupMenu menu = new VideoDeletePopupMenu(VideoActivityFilterDuplicate.this,
                    duplicateGroups.get(position));
                menu.show(v);
            } else {
                // Sets the playlist tag before opening the player for this single video.
                AudioController.getInstance().setTag(getString(R.string.video_player_playlist));
                VideoPlayOpener.singleVideoPlayActivity(VideoActivityFilterDuplicate.this, item);
            }
        }
    }
}
