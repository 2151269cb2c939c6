/*
 * Lists the videos of one MediaSet in a RecyclerView whose rows are header rows, an optional
 * last-played row, video items and ad slots placed by NativeAdPlacer. initViews builds the ad
 * placer, adapter and layout manager. loadData fetches the set's items and the last-played list
 * into a LoadResult, and onDataLoaded applies it to the adapter, the divider decoration and the
 * scroll position. The adapter's row layout depends on selectorMode, folder mode, mediaSet's id
 * and lastPlayedVisible, and every change to these pushes a new header count into adPlacer so that
 * positions, view types and raw indices stay in step. Bus events and pull-to-refresh go back
 * through refreshEmptyView, and the view holders open menus, the player or the edit screen.
 */
package app.video.list;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.NativeAdPlacer;
import videobase.VideoBaseFragment;
import bus.Subscribe;
import data.MediaRepository;
import decoration.ItemDecoration;
import app.event.PlayingItem;
import app.event.RepeatState;
import settings.AppSettings;
import media.FormatUtil;
import media.MediaDbUtils;
import app.hide.ClickGuard;
import app.hide.HiddenMediaManager;
import app.hide.VideoMediaUtils;
import app.hide.VideoPreferences;
import app.hide.VideoThemeIcons;
import image.ImageLoader;
import image.ImageRequest;
import app.dialog.MenuActionHelper;
import app.player.AudioController;
import app.ui.popup.VideoMainPopupMenu;
import subtitle.SubtitlePositionEvent;
import executor.BackgroundExecutor;
import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;
import videoevent.LayoutChangeEvent;
import videoevent.ResumeStatusEvent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.VideoEditActivity;
import com.prisario.video.activity.VideoMainActivity;
import com.prisario.video.view.recycle.VideoRecyclerView;

import util.DateFormatter;
import util.DensityUtil;
import util.ListUtils;
import util.MainHandler;
import util.ScreenUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the pull-to-refresh listener, except in selector mode, where initViews disables the
 * SwipeRefreshLayout.
 */
public class VideoListFragment extends VideoBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private VideoRecyclerView recyclerView;
    public VideoAdapter adapter;
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set inside onRefresh's delayed runnable and cleared by onDataLoaded, which then stops the
     * spinner; reloads started any other way leave the spinner alone.
     */
    private boolean refreshing = false;
    private MediaSet mediaSet;
    private View emptyView;
    private ItemDecoration decoration;
    private NativeAdPlacer adPlacer;
    /**
     * Read again from AppSettings on every loadData, then combined in onDataLoaded with the set
     * id, selector mode and whether any last-played item exists.
     */
    private boolean showLastPlayed = true;

    /**
     * Stays false until the first onDataLoaded that reaches the adapter, so the select_index
     * preselection and its scroll run only on the first load.
     */
    private boolean loaded;
    /**
     * First entry of the last-played query when that row is shown, otherwise null;
     * LastPlayedViewHolder reads it on each bind.
     */
    private MediaItem lastPlayedItem = null;

    /**
     * A selectIndex of -1 leaves "select_index" out of the bundle, so getSelectIndex returns its
     * default of -1, meaning nothing to preselect.
     */
    public static VideoListFragment newInstance(MediaSet set, boolean isSelectorMode, int selectIndex) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        bundle.putBoolean("selector_state", isSelectorMode);
        if (selectIndex != -1)
            bundle.putInt("select_index", selectIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    private MediaSet getMediaSet() {
        MediaSet set = getArguments() != null ? getArguments().getParcelable("set") : null;
        // Without a "set" argument, the fragment shows the set built by
        // VideoThemeIcons.createAllVideosSet.
        if (set == null) set = VideoThemeIcons.createAllVideosSet(activity, -1);
        return set;
    }

    private int getSelectIndex() {
        return getArguments() != null ? getArguments().getInt("select_index", -1) : -1;
    }

    private boolean isSelectorMode() {
        return getArguments() != null && getArguments().getBoolean("selector_state", false);
    }

    /**
     * Folder mode depends only on the host activity type; it gives the list one header row and
     * decides which header controls appear.
     */
    public boolean isFolderMode() {
        return activity instanceof FolderVideoActivity;
    }

    /**
     * Style 0 is the grid; any other style uses a single column. A grid gets 3 spans on a tablet
     * or in landscape and 2 otherwise. The span lookup makes header (7), last-played (6) and ad
     * (5000) rows span the full width. For example, on a portrait phone the header takes both
     * spans and the videos sit two to a row. The lookup reads adapter and the layoutManager field,
     * so this must run after the adapter exists.
     */
    public void updateLayoutManager(int viewStyle, Configuration newConfig) {
        if (recyclerView != null) {
            if (viewStyle == 0) {
                int spanCount = 3;
                if (ScreenUtils.isTablet(activity) || ScreenUtils.isLandscape(newConfig)) {
                    spanCount = 3;
                } else {
                    spanCount = 2;
                }
                layoutManager = new GridLayoutManager(activity, spanCount);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = adapter.getItemViewType(position);
                        return type == 6 || type == 7 ||type == 5000 ? layoutManager.getSpanCount() : 1;
                    }
                });
            } else {
                layoutManager = new GridLayoutManager(activity, 1);

            }
            // The style is set before the new manager is installed, so the relayout triggered by
            // setLayoutManager asks the adapter for view types of the new style. setViewStyle also
            // switches ads off.
            adapter.setViewStyle(viewStyle);
            recyclerView.setLayoutManager(layoutManager);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_video;
    }

    @Override
    protected void refreshEmptyView() {
        // Detaches the empty view before the inherited refresh; onDataLoaded attaches it again
        // once the new items are in the adapter.
        recyclerView.setEmptyView(null);
        super.refreshEmptyView();
    }

    @Override
    public void onRefresh() {
        // The reload starts 1200 ms after the pull. refreshing is set inside the runnable so that
        // the onDataLoaded of this load is the one that stops the spinner.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.measure(0, 0);
                refreshing = true;
                refreshEmptyView();
            }
        }, 1200);

    }

    @Override
    protected Object loadData(Object t) {
        showLastPlayed = AppSettings.getInstance().isLastPlayedShown();
        LoadResult result = new LoadResult();
        // Set id -14 loads hidden videos from HiddenMediaManager; every other set is queried from
        // MediaRepository with type 1. The same id hides the "recently added" flag in
        // BaseVideoViewHolder.bind.
        result.allItems = mediaSet.getId() == -14 ? HiddenMediaManager.loadHiddenVideos()
                : MediaRepository.queryItems(1, mediaSet, true);
        // The last-played list is queried on every load even when the row will not be shown;
        // onDataLoaded decides whether to use it.
        result.lastPlayedItems = MediaRepository.queryItems(1, new MediaSet(-2), true);
        return result;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // Uses VideoMainActivity's static lastVideoPath as the title when it is set, and the
        // generic videos title otherwise.
        String title = VideoMainActivity.lastVideoPath;
        if (title != null) {
            activity.setTitle(title);
        } else {
            activity.setTitle(R.string.video_videos);
        }
        if (isSelectorMode()) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(this);
        }
        mediaSet = getMediaSet();
        // The ad placer has to exist before VideoAdapter is built, because the adapter's
        // constructor calls adPlacer.setHeaderCount. mediaSet has to be set first as well,
        // because getHeaderCount reads mediaSet.getId().
        adPlacer = new NativeAdPlacer(activity, isFolderMode());
        recyclerView = rootView.findViewById(R.id.video_recyclerview);
        // Divider of 1 dp with the light-theme colour; onThemeChanged swaps the colour and re-adds
        // the decoration.
        decoration = new ItemDecoration(DensityUtil.dip2px(activity, 1), 234157300);
        emptyView = rootView.findViewById(R.id.layout_list_empty);
        TextView emptyText = emptyView.findViewById(R.id.empty_text);
        emptyText.setText(R.string.video_no_video_file_tips_main);
        adapter = new VideoAdapter(layoutInflater);
        // Must follow the adapter construction, because updateLayoutManager calls
        // adapter.setViewStyle and the span lookup reads the adapter.
        updateLayoutManager(VideoPreferences.getInstance().getSubVideoViewType(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        refreshEmptyView();
    }

    @Override
    protected void onDataLoaded(Object type, Object data) {
        // Only a load started by onRefresh has set refreshing, so only that load stops the
        // spinner.
        if (refreshing) {
            refreshLayout.setRefreshing(false);
            refreshing = false;
        }
        LoadResult result;
        // Data arriving before initViews has built the adapter is not applied, but
        // super.onDataLoaded still runs.
        if (adapter != null) {
            result = (LoadResult) data;
            // In selector mode, setSelectorMode replaces selectedItems with a new empty list on
            // every load, so the preselection below writes into that fresh list. It also
            // recomputes the header count in adPlacer.
            adapter.setSelectorMode(isSelectorMode());
            adapter.setItems(result.allItems);
            recyclerView.setEmptyView(emptyView);
            // On the first load only, the item at select_index is marked selected if it is in
            // range, and the list scrolls to that index.
            if (isSelectorMode() && !loaded) {
                int index = getSelectIndex();
                if (index != -1 && index < result.allItems.size()) {
                    adapter.selectedItems.add(result.allItems.get(index));
                }
                layoutManager.scrollToPosition(index);
            }
            // The last-played row appears only when the setting is on, the last-played query
            // returned something, the set id is -1 and the list is not in selector mode. For
            // example, with the setting on and one recent video in set -1, showLastPlay is true
            // and the header count becomes 2.
            boolean showLastPlay = showLastPlayed && result.lastPlayedItems != null && !result.lastPlayedItems.isEmpty()
                    && mediaSet.getId() == -1 && !isSelectorMode();
            adapter.setLastPlayedVisible(showLastPlay);
            lastPlayedItem = showLastPlay ? result.lastPlayedItems.get(0) : null;
            // The decoration is removed and added again so that the RecyclerView recomputes item
            // insets with the new lastPlayed and subPage flags.
            recyclerView.removeItemDecoration(decoration);
            decoration.setLastPlayedVisible(showLastPlay);
            // subPage is true when VideoMainActivity shows a set other than -1.
            decoration.setSubPage(activity instanceof VideoMainActivity && mediaSet.getId() != -1);
            recyclerView.addItemDecoration(decoration);
            // In the edit screen, the selection count in the title is refreshed, and the screen
            // closes once the list has no items left.
            if (activity instanceof VideoEditActivity) {
                adapter.refreshSelection();
                if (adapter.copyItems().size() == 0) {
                    ((VideoEditActivity) activity).finish();
                }
            } else {
                // When the current item's id is -1, auto-scroll targets the first last-played
                // item; otherwise it targets the current item. For example, if the target is at
                // raw index 4 and the last-played row is shown, 4+1=5, and a header count of 2
                // adds 1 more, giving position 6. Ad slots are not counted.
                if (AppSettings.getInstance().isAutoScroll()) {
                    int lastPlayIndex;
                        if (!result.lastPlayedItems.isEmpty() && AudioController.getInstance().getCurrentItem().getId() == -1)
                            lastPlayIndex = result.allItems.indexOf(result.lastPlayedItems.get(0));
                        else
                            lastPlayIndex = result.allItems.indexOf(AudioController.getInstance().getCurrentItem());
                        if (showLastPlay) lastPlayIndex += 1;
                    // The +1 skips the header row at position 0, when the list has one.
                    layoutManager.scrollToPosition(lastPlayIndex + (adapter.getHeaderCount() > 0 ? 1 : 0));
                }
            }
            // From here on, later loads skip the one-time preselection.
            loaded = true;
        }
        super.onDataLoaded(type, data);
    }

    @Override
    public void showMoreMenu(View view) {
        // The popup menu opens only when ClickGuard.allowClick returns true.
        if (ClickGuard.allowClick()) {
            new VideoMainPopupMenu(activity, 4).show(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the same span rule as updateLayoutManager, but changes the span count of the
        // existing manager in place. This applies only when the stored style is the grid (0).
        int spanCount = 3;
        if (VideoPreferences.getInstance().getSubVideoViewType() == 0 && layoutManager != null) {
            if (ScreenUtils.isTablet(activity) || ScreenUtils.isLandscape(newConfig)) {
                spanCount = 3;
            } else {
                spanCount = 2;
            }
            layoutManager.setSpanCount(spanCount);
        }
    }

    @Override
    public void onDestroyView() {
        // Ads are released before the base class tears down the view.
        adPlacer.releaseAds();
        super.onDestroyView();
    }

    @Subscribe
    public void onMediaQueueChanged(RepeatState event) {
        // Only an active RepeatState triggers a refresh.
        if (event.isActive()) {
            refreshEmptyView();
        }
    }

    @Subscribe
    public void onResumeStatusChange(ResumeStatusEvent event) {
        refreshEmptyView();
    }

    @Subscribe
    public void onSubtitlePositionChanged(SubtitlePositionEvent event) {
        // The subtitle settings are copied into every adapter item equal to the event's item.
        // Because copyItems shares these same objects, later play or menu calls see the updated
        // subtitle.
        MediaItem item = event.getItem();
        List<MediaItem> list = adapter.items;
        if (item != null && list != null) {
            for (MediaItem mediaItem : list) {
                if (item.equals(mediaItem)) {
                    mediaItem.copySubtitleFrom(item);
                }
            }

        }
    }

    @Subscribe
    public void onVideoSubtitleChange(PlayingItem event) {
        // Goes through the same delayed path as pull-to-refresh, including setting refreshing.
        onRefresh();
    }

    @Subscribe
    public void setupLayoutManager(LayoutChangeEvent event) {
        // Only events with target 1 change this list's layout.
        if (event.getTarget() == 1) updateLayoutManager(event.getViewType(), activity.getResources().getConfiguration());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            // Dark themes get one divider colour and light themes the initial one.
            // notifyDataSetChanged rebinds every row, and each bind applies the current theme.
            if (theme.isDarkTheme()) {
                recyclerView.removeItemDecoration(decoration);
                decoration.setColor(-723724);
            } else {
                recyclerView.removeItemDecoration(decoration);
                decoration.setColor(234157300);
            }
            recyclerView.addItemDecoration(decoration);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Carries both query results from loadData to onDataLoaded as a single object.
     */
    private class LoadResult {
        List<MediaItem> allItems;
        List<MediaItem> lastPlayedItems;
    }

    /**
     * Adapter positions are header rows, then items with ad slots placed by adPlacer.
     * toRawIndex maps a position back to an index in items.
     */
    public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Null until the first setItems; copyItems returns an empty list in that case.
         */
        private List<MediaItem> items;
        private LayoutInflater inflater;
        public int viewStyle;
        public boolean lastPlayedVisible;
        public boolean selectorMode;
        /**
         * Created only when setSelectorMode(true) runs; the selection toggles, the header check
         * state and refreshSelection all read it.
         */
        private List<MediaItem> selectedItems;

        public VideoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // At construction, selectorMode and lastPlayedVisible are still false, so the header
            // count is 1 in folder mode or for set -1, and 0 otherwise.
            adPlacer.setHeaderCount(getHeaderCount());
        }

        /**
         * Rebinds every row so the check marks and the header's select-all state follow
         * selectedItems. In the edit screen it also shows the new selection count; outside
         * selector mode it does nothing.
         */
        private void refreshSelection() {
            if (selectorMode) {
                notifyDataSetChanged();
                if (activity instanceof VideoEditActivity) ((VideoEditActivity) activity).updateTitle(selectedItems.size());
            }
        }

        /**
         * Must match the header positions in getItemViewType and onBindViewHolder. Selector or
         * folder mode gives 1, set -1 gives 2 with the last-played row or 1 without it, and any
         * other set gives 0.
         */
        private int getHeaderCount() {
            if (selectorMode || isFolderMode()) {
                return 1;
            }
            if (mediaSet.getId() == -1) {
                return lastPlayedVisible ? 2 : 1;
            }
            return 0;
        }

        /**
         * Hands menus, the player and the header a separate list, so they cannot change the
         * adapter's own list; returns an empty list when items is null.
         */
        private List<MediaItem> copyItems() {
            List<MediaItem> copyList = new ArrayList<>();
            if (items != null) {
                copyList.addAll(items);
            }
            return copyList;
        }

        @Override
        public int getItemCount() {
            // The count includes header rows and ad slots as computed by adPlacer.
            return adPlacer.toAdapterPositionWithFooter(ListUtils.size(items));
        }

        // 7: header, 6: last played item, 5000: native ad, otherwise the view style
        @Override
        public int getItemViewType(int position) {
            if (selectorMode || isFolderMode()) {
                if (position == 0) {
                    return 7;
                }
            } else if (mediaSet.getId() == -1) {
                if (position == 0) {
                    return 7;
                }
                if (lastPlayedVisible && position == 1) {
                    return 6;
                }
            }
            return adPlacer.isAdPosition(position) ? 5000 : viewStyle;
        }

        public List<MediaItem> getSelectedItems() {
            return selectedItems;
        }

        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Changing this flag adds or removes a header row, so adPlacer's header count is updated
         * at once.
         */
        public void setLastPlayedVisible(boolean lastPlayedVisible) {
            this.lastPlayedVisible = lastPlayedVisible;
            adPlacer.setHeaderCount(getHeaderCount());
        }

        /**
         * Ads are switched off whichever mode is set. A true value starts a new, empty selection.
         */
        public void setSelectorMode(boolean selectorMode) {
            this.selectorMode = selectorMode;
            adPlacer.setHeaderCount(getHeaderCount());
            adPlacer.setEnabled(false);
            if (selectorMode) selectedItems = new ArrayList<>();
        }

        /**
         * A style change also switches ads off.
         */
        public void setViewStyle(int viewStyle) {
            this.viewStyle = viewStyle;
            adPlacer.setEnabled(false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Ad rows are bound with the current theme and never reach the item lookup below.
            if (viewHolder.getItemViewType() == 5000) {
                ((NativeAdPlacer.NativeAdHolder) viewHolder).bindAd(ThemeManager.getInstance().getTheme());
                return;
            }

            MediaItem item;
            // The three branches mirror getItemViewType. toRawIndex removes header rows and ad
            // slots from the position; for example, with two header rows and no ads, position 2 is
            // items.get(0).
            if (selectorMode || isFolderMode()) {
                if (position == 0) {
                    ((HeaderViewHolder) viewHolder).bind(copyItems());
                    return;
                }
                item = items.get(adPlacer.toRawIndex(position));
                if (viewStyle == 1) {
                    ((DetailViewHolder) viewHolder).bind(item);
                } else if (viewStyle == 0) {
                    ((GridViewHolder) viewHolder).bind(item);
                } else {
                    ((FullNameViewHolder) viewHolder).bind(item);
                }
            } else if (mediaSet.getId() == -1) {
                if (position == 0) {
                    ((HeaderViewHolder) viewHolder).bind(copyItems());
                    return;
                }
                if (lastPlayedVisible && position == 1) {
                    ((LastPlayedViewHolder) viewHolder).bind(viewStyle == 2);
                    return;
                }
                item = items.get(adPlacer.toRawIndex(position));
                if (viewStyle == 1) {
                    ((DetailViewHolder) viewHolder).bind(item);
                } else if (viewStyle == 0) {
                    ((GridViewHolder) viewHolder).bind(item);
                } else {
                    ((FullNameViewHolder) viewHolder).bind(item);
                }
            } else {
                item = items.get(adPlacer.toRawIndex(position));
                if (viewStyle == 1) {
                    ((DetailViewHolder) viewHolder).bind(item);
                } else if (viewStyle == 0) {
                    ((GridViewHolder) viewHolder).bind(item);
                } else {
                    ((FullNameViewHolder) viewHolder).bind(item);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // 5000 is an ad container, 6 the last-played row and 7 the header. Any other value is
            // a video style.
            if (viewType == 5000) {
                return new NativeAdPlacer.NativeAdHolder(adPlacer.createAdContainer(R.layout.video_layout_native_banner_item));
            }
            if (viewType == 6) {
                return new LastPlayedViewHolder(inflater.inflate(R.layout.video_layout_video_list_item_last_played, viewGroup, false));
            }
            if (viewType == 7) {
                return new HeaderViewHolder(inflater.inflate(R.layout.video_layout_video_list_item_top, viewGroup, false));
            }
            // Style 0 uses the grid holder, style 1 the detail holder, and any other value the
            // full-name holder.
            return viewType == 0 ? new GridViewHolder(inflater.inflate(R.layout.video_list_item_grid, viewGroup, false))
                    : viewType == 1 ? new DetailViewHolder(inflater.inflate(R.layout.video_fragment_video_item, viewGroup, false))
                    : new FullNameViewHolder(inflater.inflate(R.layout.video_list_item_full_name, viewGroup, false));
        }
    }

    /**
     * Shared click, long-click and selection handling for the three video row styles.
     */
    private class BaseVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView moreButton;
        MediaItem item;
        TextView recentFlag;
        ImageView selectorView;
        public BaseVideoViewHolder(View view) {
            super(view);
            moreButton = view.findViewById(R.id.image_more);
            recentFlag = view.findViewById(R.id.tv_recent_add_flag);
            selectorView = view.findViewById(R.id.image_video_selector);
            view.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            // Long-press editing is wired only for sets with a negative id.
            if (mediaSet.getId() < 0) view.setOnLongClickListener(this);
        }

        /**
         * In selector mode the more button is hidden and the check mark is shown. The "recent"
         * flag appears only outside selector mode, outside the hidden set (-14), and when
         * MediaDbUtils says the item was recently added.
         */
        void bind(MediaItem item) {
            this.item = item;
            moreButton.setVisibility(adapter.selectorMode ? View.GONE : View.VISIBLE);
            selectorView.setVisibility(adapter.selectorMode ? View.VISIBLE : View.GONE);
            if (adapter.selectorMode) {
                recentFlag.setVisibility(View.GONE);
                // The check state comes from list membership, so a recycled holder shows the right
                // state for its new item.
                selectorView.setSelected(adapter.selectedItems.contains(item));
            } else {
                if (mediaSet.getId() != -14) {
                    recentFlag.setVisibility(MediaDbUtils.isRecentAdded(item) ? View.VISIBLE : View.GONE);
                } else {
                    recentFlag.setVisibility(View.GONE);
                }
            }
            // The theme is applied on every bind, so rows rebound after a theme change pick it up.
            ThemeManager.getInstance().applyTheme(itemView, activity);
        }

        @Override
        public void onClick(View v) {
            // Flips both the check mark and the list membership, then refreshSelection rebinds all
            // rows, which also updates the header's select-all state.
            if (adapter.selectorMode) {
                if (selectorView.isSelected()) {
                    selectorView.setSelected(false);
                    adapter.selectedItems.remove(item);
                } else {
                    selectorView.setSelected(true);
                    adapter.selectedItems.add(item);
                }
                adapter.refreshSelection();
            } else {
                // The more button opens the item menu over a snapshot of the list. A row click
                // stores the play tag for this set and item, then opens the player with the
                // snapshot.
                if (v == moreButton) {
                    MenuActionHelper.showItemPopupMenu(activity, mediaSet, adapter.copyItems(), item, 1, v);
                } else {
                    AudioController.getInstance().setTag(MediaDbUtils.getPlayTag(mediaSet, item));
                    VideoPlayOpener.doVideoItemClicked(activity, adapter.copyItems(), item);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false in selector mode, so the long press is not consumed there.
            if (adapter.selectorMode) {
                return false;
            }
            // The item's raw index in items is passed to the edit screen, not its adapter
            // position.
            int position = adapter.items.indexOf(item);
            VideoEditActivity.start(activity, mediaSet, position);
            return true;
        }
    }


    private class FullNameViewHolder extends BaseVideoViewHolder {

        TextView nameView;
        TextView timeView;
        SeekBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public FullNameViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_video_name);
            timeView = view.findViewById(R.id.tv_video_time);
            progressBar = view.findViewById(R.id.progressbar);
            percentView = view.findViewById(R.id.percent);
            percentLayout = view.findViewById(R.id.ll_percent);
        }

        @Override
        void bind(MediaItem item) {
            super.bind(item);
            // An empty title shows the "unknown" string; otherwise the display name comes from
            // MediaDbUtils.
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : MediaDbUtils.getDisplayName(item));
            // Progress is shown only when the video has a duration, the setting is on, and either
            // playback has started or the set is -2. Integer division rounds down; for example,
            // 45000 of 180000 gives 4500000/180000 = 25, shown as "25%".
            if (item.getDuration() > 0 && (item.getPlayPosition() > 0 || mediaSet.getId() == -2) && AppSettings.getInstance().isShowProgress()) {
                int progress = item.getPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percentage = progress * 100 / item.getDuration();
                progressBar.setProgress(percentage);
                percentView.setText(percentage + "%");
            } else {
                // INVISIBLE keeps the progress area's space, so rows keep the same height.
                percentLayout.setVisibility(View.INVISIBLE);
            }
            // In selector mode this field shows the file size; otherwise it shows the duration.
            // Either falls back to "unknown" when the value is not positive.
            timeView.setText(adapter.selectorMode ? item.getSize() > 0 ? FormatUtil.formatSize(item.getSize()) : getString(R.string.video_unknown)
                    : item.getDuration() > 0 ? FormatUtil.formatDuration(item.getDuration()) : getString(R.string.video_unknown));
            // With search highlighting on, the name of the item VideoMediaUtils reports as current
            // takes the theme's text colour.
            if (AppSettings.getInstance().isHighlightSearch() && VideoMediaUtils.isCurrentItem(item)) {
                nameView.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
            }
        }
    }

    private class GridViewHolder extends BaseVideoViewHolder {

        TextView nameView;
        TextView timeView;
        TextView sizeView;
        ImageView frameView;
        SeekBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public GridViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_video_name);
            timeView = view.findViewById(R.id.tv_video_time);
            sizeView = view.findViewById(R.id.tv_video_size);
            frameView = view.findViewById(R.id.image_video_frame);
            progressBar = view.findViewById(R.id.progressbar);
            percentView = view.findViewById(R.id.percent);
            percentLayout = view.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            // Grid rows show name, duration and size, each falling back to "unknown".
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : MediaDbUtils.getDisplayName(item));
            timeView.setText(item.getDuration() > 0 ? FormatUtil.formatDuration(item.getDuration()) : getString(R.string.video_unknown));
            sizeView.setText(item.getSize() > 0 ? FormatUtil.formatSize(item.getSize()) : getString(R.string.video_unknown));
            if (item.getDuration() > 0 && (item.getPlayPosition() > 0 || mediaSet.getId() == -2) && AppSettings.getInstance().isShowProgress()) {
                int progress = item.getPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percentage = progress * 100 / item.getDuration();
                progressBar.setProgress(percentage);
                percentView.setText(percentage + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }
            // The thumbnail is loaded from the item, with the default frame icon as placeholder.
            ImageLoader.display(frameView, new ImageRequest(item).placeholder(VideoThemeIcons.getDefaultFrameIcon(false, false)));
            if (AppSettings.getInstance().isHighlightSearch() && VideoMediaUtils.isCurrentItem(item)) {
                nameView.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
            }
        }
    }

    private class DetailViewHolder extends BaseVideoViewHolder {

        TextView nameView;
        TextView dateView;
        TextView timeView;
        TextView sizeView;
        ImageView frameView;
        SeekBar progressBar;
        TextView percentView;
        LinearLayout percentLayout;

        public DetailViewHolder(View view) {
            super(view);
            nameView = itemView.findViewById(R.id.tv_video_name);
            dateView = itemView.findViewById(R.id.tv_video_date);
            timeView = itemView.findViewById(R.id.tv_video_time);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = view.findViewById(R.id.progressbar);
            percentView = view.findViewById(R.id.percent);
            percentLayout = view.findViewById(R.id.ll_percent);
        }

        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown) : MediaDbUtils.getDisplayName(item));
            timeView.setText(item.getDuration() > 0 ? FormatUtil.formatDuration(item.getDuration()) : getString(R.string.video_unknown));
            sizeView.setText(item.getSize() > 0 ? FormatUtil.formatSize(item.getSize()) : getString(R.string.video_unknown));
            // The modification date is shown as yyyy-MM-dd when positive, otherwise as "unknown".
            dateView.setText(item.getDateModified() > 0 ? DateFormatter.format(item.getDateModified(), "yyyy-MM-dd") : getString(R.string.video_unknown));
            if (item.getDuration() > 0 && (item.getPlayPosition() > 0 || mediaSet.getId() == -2) && AppSettings.getInstance().isShowProgress()) {
                int progress = item.getPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percentage = progress * 100 / item.getDuration();
                progressBar.setProgress(percentage);
                percentView.setText(percentage + "%");
            } else {
                // Unlike the grid and full-name rows, the detail row collapses the progress area
                // with GONE.
                percentLayout.setVisibility(View.GONE);
            }
            ImageLoader.display(frameView, new ImageRequest(item).placeholder(VideoThemeIcons.getDefaultFrameIcon(false, false)));
            if (AppSettings.getInstance().isHighlightSearch() && VideoMediaUtils.isCurrentItem(item)) {
                nameView.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
            }
        }
    }

    /**
     * Shows the item count and total size, and in selector mode a select-all toggle.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, BindingCallback {

        TextView countView;
        TextView sizeView;
        ImageView selectorView;

        public HeaderViewHolder(View view) {
            super(view);
            countView = itemView.findViewById(R.id.tv_video_count);
            sizeView = itemView.findViewById(R.id.tv_videos_size);
            selectorView = view.findViewById(R.id.image_video_selector);
            selectorView.setOnClickListener(this);
        }

        @Override
        public boolean applyTheme(Theme theme, Object tag, View view) {
            // Theming is delegated to VideoMediaUtils; the method returns false.
            VideoMediaUtils.applyTheme(theme, tag, view);
            return false;
        }

        void bind(List<MediaItem> items) {
            // Exactly one item uses the singular string; any other count, zero included, fills the
            // plural format with the number.
            if (items.size() == 1) {
                countView.setText(R.string.video_list_video_count);
            } else {
                countView.setText(getString(R.string.video_list_videos_count, "" + items.size()));
            }
            sizeView.setText(FormatUtil.formatSize(MediaDbUtils.getTotalSize(items)));
            // The toggle is hidden in folder mode and on the main screen's set -1. In selector
            // mode it is checked when every item is selected; for example, 5 selected out of 5
            // checks it.
            if (isFolderMode() || (activity instanceof VideoMainActivity && mediaSet.getId() == -1)) {
                selectorView.setVisibility(View.INVISIBLE);
            } else if (isSelectorMode()) {
                selectorView.setVisibility(adapter.selectorMode ? View.VISIBLE : View.INVISIBLE);
                selectorView.setSelected(adapter.selectedItems.size()==adapter.copyItems().size());
            }
            ThemeManager.getInstance().applyTheme(itemView, activity);
        }

        @Override
        public void onClick(View v) {
            // The selection is cleared first, so turning the toggle on selects each item exactly
            // once, and turning it off leaves nothing selected.
            adapter.selectedItems.clear();
            if (selectorView.isSelected()) {
                selectorView.setSelected(false);
            } else {
                selectorView.setSelected(true);
                adapter.selectedItems.addAll(adapter.copyItems());
            }
            adapter.refreshSelection();
        }
    }


    private class LastPlayedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout root;
        AppCompatImageView image;
        AppCompatImageView playedIcon;
        SeekBar progressBar;
        TextView nameView;
        TextView timeView, lastPlay1, lastPlay2;
        TextView percentView;

        public LastPlayedViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.last_played_item_root);
            image = view.findViewById(R.id.video_image);
            playedIcon = view.findViewById(R.id.video_played_icon);
            progressBar = view.findViewById(R.id.progressBar);
            nameView = view.findViewById(R.id.video_name);
            timeView = view.findViewById(R.id.video_play_time);
            lastPlay1 = view.findViewById(R.id.last_play1);
            lastPlay2 = view.findViewById(R.id.last_play2);
            percentView = view.findViewById(R.id.txt_video_last_played_percent);
            view.setOnClickListener(this);
        }

        /**
         * The vertical form uses MediaDbUtils' cover size and 8 px of vertical padding; the
         * horizontal form uses a fixed 134×100 dp image with no padding.
         */
        void bind(boolean verticalItem) {
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            if (verticalItem) {
                lp.width = MediaDbUtils.getCoverSize(activity)[0];
                lp.height = MediaDbUtils.getCoverSize(activity)[1];
                root.setPadding(0, 8, 0, 8);
            } else {
                lp.width = DensityUtil.dip2px(activity, 134);
                lp.height = DensityUtil.dip2px(activity, 100);
                root.setPadding(0, 0, 0, 0);
            }
            image.setLayoutParams(lp);

            // Nothing beyond the image size is bound while lastPlayedItem is null.
            if (lastPlayedItem != null) {
                int bgId = ThemeManager.getInstance().getTheme().isDarkTheme() ? R.drawable.video_default_image_black :
                        R.drawable.video_default_image_white;
                ImageLoader.display(image, new ImageRequest(lastPlayedItem).placeholder(bgId));

                // A non-positive duration sets the progress to 0 and avoids dividing by zero
                // below.
                if (lastPlayedItem.getDuration() <= 0) {
                    progressBar.setProgress(0);
                } else {
                    progressBar.setProgress(lastPlayedItem.getPlayPosition() * 100 / lastPlayedItem.getDuration());
                }
                nameView.setText(TextUtils.isEmpty(lastPlayedItem.getTitle()) ? activity.getString(R.string.video_unknown) : MediaDbUtils.getDisplayName(lastPlayedItem));
                String positionResume = FormatUtil.formatDuration(lastPlayedItem.getPlayPosition());
                String durationResume = lastPlayedItem.getDuration() <= 0 ? getString(R.string.video_unknown) : FormatUtil.formatDuration(lastPlayedItem.getDuration());
                // A percent of 0 hides the bar, the percent text and lastPlay1, and shows
                // lastPlay2 instead; for example, 30 of 120 gives 25%, so the bar and "25%" are
                // shown.
                if (lastPlayedItem.getDuration() > 0 && lastPlayedItem.getPlayPosition() > 0 && AppSettings.getInstance().isShowProgress()) {
                    int percent = lastPlayedItem.getPlayPosition() * 100 / lastPlayedItem.getDuration();
                    progressBar.setProgress(percent);
                    progressBar.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    percentView.setText(percent + "%");
                    percentView.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    lastPlay1.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    lastPlay2.setVisibility(percent == 0 ? View.VISIBLE : View.GONE);
                } else {
                    lastPlay1.setVisibility(View.GONE);
                    lastPlay2.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    percentView.setVisibility(View.GONE);
                }
                // Shown as "position / duration", using "unknown" for the duration when it is not
                // positive.
                timeView.setText(positionResume + " / " + durationResume);
                ThemeManager.getInstance().applyTheme(itemView, activity);
            }
        }

        @Override
        public void onClick(View v) {
            // The last-played item is queried again on a background executor instead of using
            // lastPlayedItem. An empty result shows a toast; otherwise the item's group is loaded
            // and the player is opened through the main handler.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<MediaItem> data = MediaRepository.queryItems(1, new MediaSet(-2), true);
                    if (data.isEmpty()) {
                        ToastUtils.show(activity, R.string.video_none_last_play_video);
                    } else {
                        MediaItem item = data.get(0);
                        List<MediaItem> items = MediaDbUtils.getItemsOf(item);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayOpener.doLastPlayClicked(activity, items, item);
                            }
                        });
                    }
                }
            });
        }
    }


}
