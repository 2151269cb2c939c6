/*
 * Shows a video search screen that loads every item of one media set, filters the titles in memory
 * as the user types, and lists the matches in a RecyclerView. initViews builds the toolbar search
 * field and the adapter, then calls reloadData. The result of loadData reaches onDataLoaded, which
 * refills allItems and runs the current keyword through onQueryTextChange again, so resultItems
 * and the adapter stay in step with the query. Bus events about queue state and the playing item
 * start new loads. The row holders read the activity's keyword, mediaSet and resultItems for
 * highlighting, the popup menu and playback.
 */
package com.prisario.video.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import decoration.ItemDecoration;

import app.event.PlayingItem;
import app.event.RepeatState;
import app.hide.VideoMediaUtils;
import app.hide.VideoPreferences;
import app.hide.VideoThemeIcons;
import app.dialog.MenuActionHelper;
import app.player.AudioController;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.recycle.VideoRecyclerView;
import com.lb.library.AndroidUtil;

import util.ScreenUtils;
import util.StringUtils;
import util.DensityUtil;
import util.DateFormatter;
import util.StatusBarUtil;
import util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import media.FormatUtil;
import settings.AppSettings;
import media.MediaDbUtils;

import bus.Subscribe;

import theme.Theme;
import app.theme.ThemeManager;

import data.MediaRepository;

import image.ImageLoader;
import image.ImageRequest;

public class SearchVideoActivity extends VideoBaseActivity implements SearchView.OnQueryTextListener {
    private VideoRecyclerView recyclerView;
    private VideoAdapter adapter;
    private View emptyView;
    private SearchView searchView;
    private MediaSet mediaSet;
    /**
     * Lowercased filter text, set to "" when the query is empty; the holders pass it to the title
     * highlighter.
     */
    private String keyword;
    private MediaItem clickedItem;
    private ItemDecoration itemDecoration;
    /**
     * Filtered list that the adapter holds by reference once data has loaded, so refilling it in
     * onQueryTextChange changes the adapter's data in place before the notify.
     */
    private final List<MediaItem> resultItems = new ArrayList<>();
    /**
     * Unfiltered copy of the latest load; every query is filtered from this list.
     */
    private final List<MediaItem> allItems = new ArrayList<>();

    @Override
    public void reloadData() {
        // Detaches the empty view so the "no result" view is not shown while a reload is pending.
        // onDataLoaded attaches it again once data arrives.
        if (recyclerView != null) recyclerView.setEmptyView(null);
        super.reloadData();
    }

    @Override
    protected Object loadData(Object params) {
        // Loads the set built in interceptCreate; the 1 and true arguments are passed as they
        // stand.
        return MediaRepository.getMediaItems(1, mediaSet, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object params, Object data) {
        // Views are only touched once initViews has created the adapter.
        if (adapter != null) {
            List<MediaItem> items = (List<MediaItem>) data;
            allItems.clear();
            allItems.addAll(items);
            // Applies the current keyword again, so a reload caused by a playback event keeps the
            // user's filter.
            onQueryTextChange(keyword);
            recyclerView.setEmptyView(emptyView);
            // Removing before adding keeps a single copy of the decoration registered, so the
            // divider is not drawn twice.
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration.setDark(false);
            recyclerView.addItemDecoration(itemDecoration);
        }
        super.onDataLoaded(params, data);
    }

    /**
     * Picks columns from the view type: 0 gives a grid with 3 spans on a pad or in landscape and 2
     * otherwise (a phone in portrait gets 2), and any other value gives one column.
     */
    public void updateLayoutManager(int viewType, Configuration configuration) {
        if (recyclerView != null) {
            GridLayoutManager layoutManager = null;
            if (viewType == 0) {
                int spanCount = ScreenUtils.isPad(this) || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
                layoutManager = new GridLayoutManager(this, spanCount);
            } else {
                layoutManager = new GridLayoutManager(this, 1);
            }
            // The adapter reports this value for every position and onCreateViewHolder picks the
            // holder class from it, so it must agree with the grid or list layout set here.
            adapter.setViewType(viewType);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before finishing, so it does not stay open over the next screen.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), this);
        AndroidUtil.end(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the new configuration so that rotating the device recomputes the grid span count.
        updateLayoutManager(AppSettings.getInstance().getViewType(), getResources().getConfiguration());
    }

    @Subscribe
    public void onMediaQueueChanged(RepeatState messageQueueChanged) {
        // Reloads only when the event reports an active state.
        if (messageQueueChanged.isActive()) {
            reloadData();
        }
    }

    @Subscribe
    public void onVideoSubtitleChange(PlayingItem playingItemChanged) {
        // Every PlayingItem event reloads, so rows are bound again from freshly loaded items.
        reloadData();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (StringUtils.isEmpty(newText)) {
            keyword = "";
            resultItems.clear();
            resultItems.addAll(allItems);
        } else {
            keyword = newText.toLowerCase(Locale.ENGLISH);
            resultItems.clear();
            for (MediaItem item : allItems) {
                // Titles must be non-null here; only bind checks for an empty title.
                String name = item.getTitle().toLowerCase(Locale.CHINA);
                if (name.contains(keyword)) {
                    resultItems.add(item);
                }
            }
        }
        if (adapter != null) {
            // Hands over the resultItems list itself, not a copy.
            adapter.setItems(resultItems);
        }
        return false;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The search field is built in code and added to the toolbar at full width below.
        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        searchView.getEditText().setHint(R.string.video_scan_keyword);
        // Focus and keyboard are requested 100 ms later, so the hideKeyboard call made right after
        // adding the view runs first and the keyboard still ends up shown.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View editText = searchView.getEditText();
                editText.requestFocus();
                KeyboardUtil.showKeyboard(editText, SearchVideoActivity.this);
            }
        }, 100);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        toolbar.addView(searchView, params);
        KeyboardUtil.hideKeyboard(searchView.getEditText(), this);

        recyclerView = findViewById(R.id.recyclerview);
        int dividerHeight = DensityUtil.dp2px(this, 1.0f);
        // This is the same color applyTheme sets for the light theme.
        itemDecoration = new ItemDecoration(dividerHeight, 0x0DF4F4F4);
        emptyView = findViewById(R.id.layout_list_empty);
        TextView textEmpty = emptyView.findViewById(R.id.empty_text);
        textEmpty.setText(R.string.video_no_search_result_tips);
        // Must exist before updateLayoutManager, which calls adapter.setViewType.
        adapter = new VideoAdapter(LayoutInflater.from(this));
        // Starts on allItems, which is empty until the first load. The first onDataLoaded
        // switches the adapter to resultItems.
        adapter.setItems(allItems);
        // The first layout reads VideoPreferences, while onConfigurationChanged reads AppSettings.
        updateLayoutManager(VideoPreferences.getInstance().getSubVideoViewType(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        // Runs last, after the adapter exists, so the adapter check in onDataLoaded passes.
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_list_search;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // The media set is built before delegating to super, so it is set before the later setup,
        // loading and click handling use it.
        mediaSet = VideoThemeIcons.createAllVideosSet(this, 1);
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, because onQueryTextChange has already filtered on
        // each change.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), this);
        return false;
    }

    @Override
    public void applyTheme(Theme theme) {
        // The list work is skipped until initViews has created the adapter and decoration.
        super.applyTheme(theme);
        if (adapter != null) {
            // Divider color follows the dark/light theme
            if (ThemeManager.getInstance().getTheme().isDark()) {
                recyclerView.removeItemDecoration(itemDecoration);
                // The dark theme gets an opaque divider, while the light branch keeps the mostly
                // transparent color also used at creation.
                itemDecoration.setColor(0xFFF4F4F4);
            } else {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration.setColor(0x0DF4F4F4);
            }
            recyclerView.addItemDecoration(itemDecoration);
            // Rebinds every row so the rows pick up the new theme, including the highlight color.
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Keeps a reference to whatever list setItems receives, first allItems and then resultItems.
     */
    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private List<MediaItem> items;
        private int viewType;

        public VideoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Returns a new list, so the player gets a snapshot that later filtering does not change.
         */
        public List<MediaItem> getItems() {
            List<MediaItem> files = new ArrayList<>();
            if (items != null) {
                files.addAll(items);
            }
            return files;
        }

        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            // Returns the position only for an empty list; otherwise it returns the RecyclerView
            // default id.
            return items.size() == 0 ? position : super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position shares the single type chosen in updateLayoutManager.
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MediaItem info = items.get(position);
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            viewHolder.bind(info);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 gives a grid cell, 1 a dated row, and any other value the full-name row.
            if (viewType == 0) {
                return new GridVideoHolder(inflater.inflate(R.layout.video_list_item_grid, parent, false));
            } else if (viewType == 1) {
                return new DateViewHolder(inflater.inflate(R.layout.video_fragment_video_item, parent, false));
            } else {
                return new FullNameViewHolder(inflater.inflate(R.layout.video_list_item_full_name, parent, false));
            }
        }

    }

    /**
     * Binds the parts every layout shares (name, duration, recently-added flag) and routes taps on
     * the row and on its more button to onClick.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MediaItem item;
        ImageView moreView;
        TextView nameView, timeView, addedFlag;

        public VideoViewHolder(View itemView) {
            super(itemView);
            moreView = itemView.findViewById(R.id.image_more);
            nameView = itemView.findViewById(R.id.tv_video_name);
            timeView = itemView.findViewById(R.id.tv_video_time);
            addedFlag = itemView.findViewById(R.id.tv_recent_add_flag);
            moreView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // Theme is applied once, when the holder is created.
            ThemeManager.getInstance().applyTheme(itemView, SearchVideoActivity.this);
        }

        void bind(MediaItem item) {
            this.item = item;
            if (TextUtils.isEmpty(item.getTitle())) {
                nameView.setText(getString(R.string.video_unknown));
            } else {
                // Highlights the activity's current keyword, so rows bound after a query change
                // show that query marked.
                nameView.setText(VideoMediaUtils.highlightKeyword(item.getTitle(), keyword, ThemeManager.getInstance().getTheme().getHighlightColor()));
            }
            // A zero or negative duration is shown as unknown instead of a formatted time.
            if (item.getDuration() <= 0) {
                timeView.setText(getString(R.string.video_unknown));
            } else {
                timeView.setText(FormatUtil.formatDuration(item.getDuration()));
            }
            addedFlag.setVisibility(MediaDbUtils.isRecentlyAdded(item) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v == moreView) {
                clickedItem = item;
                // The menu gets the filtered list, the set and the tapped item; 3 is passed as it
                // stands.
                MenuActionHelper.showItemPopupMenu(SearchVideoActivity.this, mediaSet, resultItems, item, 3, v);
            } else {
                // Sets the player tag from the set and item before opening playback with a
                // snapshot of the shown items.
                AudioController.getInstance().setTag(MediaDbUtils.buildTag(mediaSet, item));
                VideoPlayOpener.doVideoItemClicked(SearchVideoActivity.this, adapter.getItems(), item);
            }
        }
    }

    /**
     * Adds a play-progress percentage to the full-name row.
     */
    private class FullNameViewHolder extends VideoViewHolder {
        SeekBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public FullNameViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        void bind(MediaItem item) {
            int duration = item.getDuration();
            int position = item.getPosition();
            // INVISIBLE keeps the space of the progress area, so rows with no duration, no saved
            // position or the setting turned off keep the same height.
            if (duration <= 0 || position <= 0 || !AppSettings.getInstance().isShowPlayProgress()) {
                percentLayout.setVisibility(View.INVISIBLE);
            } else {
                percentLayout.setVisibility(View.VISIBLE);
                // Integer percent, rounded down: position 45000 with duration 180000 gives 4500000
                // / 180000 = 25.
                int percent = position * 100 / duration;
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            }
            super.bind(item);
        }
    }

    /**
     * Grid cell that adds file size, a thumbnail and play progress to the shared fields.
     */
    private class GridVideoHolder extends VideoViewHolder {
        TextView sizeView;
        ImageView gridMoreView;
        ImageView frameView;
        SeekBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public GridVideoHolder(View itemView) {
            super(itemView);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            gridMoreView = itemView.findViewById(R.id.image_more);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            this.item = item;
            // A size of zero or less is shown as unknown.
            sizeView.setText(item.getSize() > 0 ? FormatUtil.formatFileSize(item.getSize()) : getString(R.string.video_unknown));
            int duration = item.getDuration();
            int position = item.getPosition();
            if (duration <= 0 || position <= 0 || !AppSettings.getInstance().isShowPlayProgress()) {
                percentLayout.setVisibility(View.INVISIBLE);
            } else {
                percentLayout.setVisibility(View.VISIBLE);
                int percent = position * 100 / duration;
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            }
            // Loads the item's frame with the default frame icon as placeholder.
            ImageLoader.display(frameView, new ImageRequest(item).placeholder(VideoThemeIcons.getDefaultFrameIcon(false, false)));
            // Applies the theme again on each bind, unlike the base holder, which themes only at
            // creation.
            ThemeManager.getInstance().applyTheme(itemView);
        }
    }

    /**
     * List row that adds the date added, file size, thumbnail and play progress to the shared
     * fields.
     */
    private class DateViewHolder extends VideoViewHolder {
        TextView dateView;
        TextView sizeView;
        ImageView dateMoreView;
        ImageView frameView;
        SeekBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_video_date);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            dateMoreView = itemView.findViewById(R.id.image_more);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            sizeView.setText(item.getSize() > 0 ? FormatUtil.formatFileSize(item.getSize()) : getString(R.string.video_unknown));
            // The date added is shown as yyyy-MM-dd, or unknown when it is zero or negative.
            dateView.setText(item.getDateAdded() <= 0 ? getString(R.string.video_unknown) : DateFormatter.format(item.getDateAdded(), "yyyy-MM-dd"));
            int duration = item.getDuration();
            int position = item.getPosition();
            if (duration <= 0 || position <= 0 || !AppSettings.getInstance().isShowPlayProgress()) {
                percentLayout.setVisibility(View.INVISIBLE);
            } else {
                percentLayout.setVisibility(View.VISIBLE);
                int percent = position * 100 / duration;
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            }
            ImageLoader.display(frameView, new ImageRequest(item).placeholder(VideoThemeIcons.getDefaultFrameIcon(false, false)));
            ThemeManager.getInstance().applyTheme(itemView);
        }
    }
}
