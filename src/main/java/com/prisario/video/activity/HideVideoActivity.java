/*
 * Shows the user's hidden videos in a RecyclerView and re-checks the lock each time the screen
 * returns to the foreground. The adapter draws every row with one of three holder types: grid,
 * dated or full-name, chosen by the stored view type. Data flows from loadData
 * (HiddenMediaManager.loadHiddenVideos) into onDataLoaded, which hands the list to the adapter;
 * initViews, pull-to-refresh and active RepeatState events all go through reloadData. Every
 * onResume while IdleGuard is enabled starts LockVerifyActivity for request 3001. onActivityResult
 * then either reloads, or hides the items passed in the launch intent and ends the activity. All
 * holders read the shared mediaSet, which initViews creates with id -14 before the adapter exists.
 */
package com.prisario.video.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.recycle.VideoRecyclerView;
import com.lb.library.AndroidUtil;

import app.dialog.MenuActionHelper;
import app.hide.HiddenMediaManager;
import app.hide.VideoIntentUtils;
import app.hide.VideoThemeIcons;
import app.player.AudioController;
import app.ui.popup.VideoMainPopupMenu;
import app.ui.util.ToolbarUtils;
import app.video.list.VideoToAudioFragment;

import settings.AppSettings;
import media.FormatUtil;

import decoration.ItemDecoration;

import bus.Subscribe;

import image.ImageLoader;
import image.ImageRequest;

import app.event.RepeatState;

import theme.Theme;
import app.theme.ThemeManager;

import ui.IdleGuard;
import ui.ThemeTinter;

import util.DateFormatter;
import util.DensityUtil;
import util.ListUtils;
import util.ScreenUtils;
import util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class HideVideoActivity extends VideoBaseActivity implements OnClickListener,
        OnRefreshListener {
    /**
     * Opens the screen with no preselected items, so a successful lock check only reloads the list
     * instead of hiding anything.
     */
    public static void start(Context context) {
        startWithItems(context, null);
    }

    /**
     * The list is stored under "key_video_item_list". After a successful 3001 verification,
     * onActivityResult reads it back, hides those items and closes the screen. A null list means
     * "just show the hidden videos".
     */
    public static void startWithItems(Context context, ArrayList<MediaItem> items) {
        Intent intent = new Intent(context, HideVideoActivity.class);
        intent.putParcelableArrayListExtra("key_video_item_list", items);
        context.startActivity(intent);
    }

    private VideoRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private VideoListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set once in initViews with id -14; the holders compare this id to decide on long-press
     * editing and the new-item flag.
     */
    private MediaSet mediaSet;
    /**
     * Records the item whose popup menu was opened most recently.
     */
    private MediaItem selectedItem;
    /**
     * One 1 dp divider instance, recoloured and re-added by updateDecoration whenever the layout
     * or theme changes.
     */
    private ItemDecoration itemDecoration;
    private View controlContainer;

    /**
     * Returns the list of hidden videos; the base class passes it on to onDataLoaded as a plain
     * Object.
     */
    @Override
    protected Object loadData(Object param) {
        return HiddenMediaManager.loadHiddenVideos();
    }

    /**
     * Casts the loaded Object back to the item list and skips the update if the adapter has not
     * been created yet.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object param, Object loadResult) {
        List<MediaItem> items = (List<MediaItem>) loadResult;
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    /**
     * Hides the spinner at once instead of waiting for the load. onActivityResult also calls this
     * when there is nothing to hide.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        reloadData();
    }

    /**
     * Base holder shared by all three layouts. A tap on the "more" icon opens the item menu (mode
     * 2) on a copy of the list. A tap anywhere else tags the AudioController with the item's
     * formatted path and opens the player. A long press opens the editor.
     */
    private class VideoItemViewHolder extends ViewHolder implements OnClickListener,
            OnLongClickListener {

        ImageView moreImage;
        ImageView selectorImage;
        TextView recentFlag;
        MediaItem item;

        public VideoItemViewHolder(View itemView) {
            super(itemView);
            moreImage = itemView.findViewById(R.id.image_more);
            selectorImage = itemView.findViewById(R.id.image_video_selector);
            recentFlag = itemView.findViewById(R.id.tv_recent_add_flag);
            itemView.setOnClickListener(this);
            moreImage.setOnClickListener(this);
            // Only negative set ids get long-press editing; with the id -14 set in initViews,
            // every row here registers it.
            if (mediaSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }

        }

        /**
         * Subclasses call this first, then fill their own views. Because this screen's set id is
         * -14, the new-item flag is never toggled and keeps the visibility it was inflated with.
         */
        @SuppressLint("SetTextI18n")
        void bind(MediaItem item) {
            this.item = item;
            moreImage.setVisibility(View.VISIBLE);
            selectorImage.setVisibility(View.GONE);
            if (mediaSet.getId() != -14) {
                recentFlag.setVisibility(VideoIntentUtils.isNewItem(item) ? View.VISIBLE : View.GONE);
            }
            // Theme is reapplied to the whole row on every bind, so recycled rows pick up the
            // current colours.
            ThemeManager.getInstance().applyTheme(itemView, HideVideoActivity.this);
        }

        @Override
        public void onClick(View v) {
            if (v == moreImage) {
                selectedItem = item;
                MenuActionHelper.showItemPopupMenu(HideVideoActivity.this, mediaSet,
                        adapter.getItemsCopy(), item, 2, v);
            } else {
                // The tag is set before the player opens, so playback is already associated with
                // this item's path when it starts.
                AudioController.getInstance().setTag(
                        VideoIntentUtils.getFormattedPath(mediaSet, item));
                // Passes a new list copy, so the player's list is a separate object from the
                // adapter's list, which setItems may replace.
                VideoPlayOpener.doVideoItemClicked(HideVideoActivity.this, adapter.getItemsCopy(), item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Passes the set and this row's adapter position. Returning true consumes the long
            // press, so no click follows it.
            VideoEditActivity.start(HideVideoActivity.this, mediaSet, getAdapterPosition());
            return true;
        }
    }

    /**
     * Text-only row with title, duration and playback progress; it loads no thumbnail.
     */
    private class FullNameViewHolder extends VideoItemViewHolder {

        TextView nameView;
        TextView timeView;
        LinearLayout percentLayout;
        TextView percentView;
        SeekBar progressBar;

        public FullNameViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_video_name);
            timeView = itemView.findViewById(R.id.tv_video_time);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @SuppressLint("SetTextI18n")
        void bind(MediaItem item) {
            super.bind(item);
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown)
                    : VideoIntentUtils.getDisplayTitle(item));
            // The progress bar needs a positive duration and a positive saved position, and the
            // setting must be on. The duration check also prevents division by zero below.
            if (item.getDuration() > 0 && item.getPlayPosition() > 0 && AppSettings.getInstance().isShowProgress()) {
                int played = item.getPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);

                // Integer percent, truncated. For example, position 30000 of duration 120000 gives
                // 3000000 / 120000 = 25, shown as "25%".
                int percent = played * 100 / item.getDuration();
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            } else {
                // INVISIBLE keeps the space, so rows with and without progress have the same
                // height.
                percentLayout.setVisibility(View.INVISIBLE);
            }
            timeView
                    .setText(item.getDuration() <= 0 ? getString(R.string.video_unknown) : FormatUtil
                            .formatDuration(item.getDuration()));
            // The accent colour is applied only when highlighting is enabled and this is the item
            // currently playing.
            if (AppSettings.getInstance().isHighlightPlaying()) {
                if (VideoIntentUtils.isPlayingItem(item)) {
                    nameView.setTextColor(ThemeManager.getInstance().getTheme().getAccentColor());
                }
            }
        }
    }

    /**
     * Grid cell that adds the file size and a frame thumbnail. Emptiness is tested on the display
     * name, but the shown text is the display title.
     */
    private class GridViewHolder extends VideoItemViewHolder {

        TextView nameView;
        TextView timeView;
        TextView sizeView;
        ImageView frameView;
        LinearLayout percentLayout;
        TextView percentView;
        SeekBar progressBar;

        public GridViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_video_name);
            timeView = itemView.findViewById(R.id.tv_video_time);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            nameView.setText(TextUtils.isEmpty(item.getDisplayName()) ? getString(R.string.video_unknown)
                    : VideoIntentUtils.getDisplayTitle(item));
            timeView
                    .setText(item.getDuration() <= 0 ? getString(R.string.video_unknown) : FormatUtil
                            .formatDuration(item.getDuration()));
            sizeView
                    .setText(item.getSize() <= 0 ? getString(R.string.video_unknown) : FormatUtil.formatSize(item.getSize
                            ()));
            if (item.getDuration() > 0 && item.getPlayPosition() > 0 && AppSettings.getInstance().isShowProgress()) {

                long played = item.getPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                // Both operands are widened to long, so the product is computed in 64 bits. For
                // example, 45000 ms played of 180000 ms gives 4500000 / 180000 = 25.
                int percent = (int) (played * 100 / (long) item.getDuration());
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            } else {
                percentLayout.setVisibility(View.INVISIBLE);
            }


            // The default frame icon shows until the item's frame image is loaded into frameView.
            ImageLoader.load(frameView,
                    new ImageRequest(item).setPlaceholder(
                            VideoThemeIcons.getDefaultFrameIcon(false, false)));
            if (AppSettings.getInstance().isHighlightPlaying()) {
                if (VideoIntentUtils.isPlayingItem(item)) {
                    nameView.setTextColor(ThemeManager.getInstance().getTheme().getAccentColor());
                }
            }
        }
    }

    /**
     * Row that adds a date line to duration, size, thumbnail and progress.
     */
    private class DateViewHolder extends VideoItemViewHolder {

        TextView nameView;
        TextView dateView;
        TextView timeView;
        TextView sizeView;
        ImageView frameView;
        LinearLayout percentLayout;
        TextView percentView;
        SeekBar progressBar;

        public DateViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_video_name);
            dateView = itemView.findViewById(R.id.tv_video_date);
            timeView = itemView.findViewById(R.id.tv_video_time);
            sizeView = itemView.findViewById(R.id.tv_video_size);
            frameView = itemView.findViewById(R.id.image_video_frame);
            progressBar = itemView.findViewById(R.id.progressbar);
            percentView = itemView.findViewById(R.id.percent);
            percentLayout = itemView.findViewById(R.id.ll_percent);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bind(MediaItem item) {
            super.bind(item);
            nameView.setText(TextUtils.isEmpty(item.getTitle()) ? getString(R.string.video_unknown)
                    : VideoIntentUtils.getDisplayTitle(item));
            timeView
                    .setText(item.getDuration() <= 0 ? getString(R.string.video_unknown) : FormatUtil
                            .formatDuration(item.getDuration()));
            sizeView
                    .setText(item.getSize() <= 0 ? getString(R.string.video_unknown) : FormatUtil.formatSize(item.getSize
                            ()));
            // Dates of zero or less show the "unknown" string; otherwise they are formatted as
            // year-month-day, e.g. "2020-01-31" style.
            dateView.setText(item.getDate() <= 0 ? getString(R.string.video_unknown) : DateFormatter
                    .format(item.getDate(), "yyyy-MM-dd"));

            if (item.getDuration() > 0 && item.getPlayPosition() > 0 && AppSettings.getInstance().isShowProgress()) {

                int played = item.getPlayPosition();
                percentLayout.setVisibility(View.VISIBLE);
                int percent = played * 100 / item.getDuration();
                progressBar.setProgress(percent);
                percentView.setText(percent + "%");
            } else {
                // Unlike the other holders, GONE removes the progress area, so rows without
                // progress collapse.
                percentLayout.setVisibility(View.GONE);
            }
            ImageLoader.load(frameView,
                    new ImageRequest(item).setPlaceholder(
                            VideoThemeIcons.getDefaultFrameIcon(false, false)));
            if (AppSettings.getInstance().isHighlightPlaying()) {
                if (VideoIntentUtils.isPlayingItem(item)) {
                    nameView.setTextColor(ThemeManager.getInstance().getTheme().getAccentColor());
                }
            }
        }
    }

    /**
     * Every row uses the single viewType field: 0 creates GridViewHolder, 1 creates
     * DateViewHolder, and any other value creates FullNameViewHolder.
     */
    public class VideoListAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<MediaItem> items;
        private final LayoutInflater inflater;
        public int viewType;

        /**
         * Returns an empty list when no data has arrived yet, so menu and player callers always
         * get a non-null list.
         */
        private List<MediaItem> getItemsCopy() {
            if (items != null) {
                return new ArrayList<>(items);
            }
            return new ArrayList<>();
        }

        public VideoListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Keeps the caller's list reference, not a copy, and rebinds every row.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Changing the type changes getItemViewType for all positions, so RecyclerView builds new
         * holders of the matching class on the next layout.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void setViewType(int viewType) {
            this.viewType = viewType;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(items);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The casts rely on onCreateViewHolder using the same type-to-class mapping: 1 is
            // DateViewHolder, 0 is GridViewHolder, anything else is FullNameViewHolder.
            MediaItem item = items.get(position);
            if (holder.getItemViewType() == 1) {
                ((DateViewHolder) holder).bind(item);
            } else if (holder.getItemViewType() == 0) {
                ((GridViewHolder) holder).bind(item);
            } else {
                ((FullNameViewHolder) holder).bind(item);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new GridViewHolder(inflater.inflate(R.layout.video_list_item_grid, parent,
                        false));
            } else if (viewType == 1) {
                return new DateViewHolder(inflater.inflate(R.layout.video_fragment_video_item,
                        parent, false));
            }
            return new FullNameViewHolder(inflater.inflate(R.layout.video_list_item_full_name,
                    parent, false));

        }
    }

    /**
     * Only the toolbar's menu_more action view is registered with this listener; it opens the main
     * popup menu in mode 6.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_more:
                new VideoMainPopupMenu(this, 6).show(v);
                break;
        }
    }

    /**
     * The decoration is removed before it is added again, so the same divider is never attached
     * twice. Light themes use -723724; dark themes use the same colour the decoration was created
     * with.
     */
    public void updateDecoration() {
        if (ThemeManager.getInstance().getTheme().isLightTheme()) {
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration.setColor(-723724);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration.setColor(0x0DF4F4F4);
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Grid mode uses 3 columns on large screens or in landscape, and 2 otherwise; other modes use
     * a single column. For example, a phone in portrait with viewType 0 gets 2 columns. The
     * adapter must already exist, which initViews ensures.
     */
    public void updateLayoutManager(int viewType, Configuration configuration) {
        if (recyclerView != null) {
            if (viewType == 0) {
                int columnNumber;
                if (ScreenUtils.isLargeScreen(this) || configuration.orientation == Configuration
                        .ORIENTATION_LANDSCAPE) {
                    columnNumber = 3;
                } else {
                    columnNumber = 2;
                }
                layoutManager = new GridLayoutManager(HideVideoActivity.this, columnNumber);
            } else {
                layoutManager = new GridLayoutManager(HideVideoActivity.this, 1);
            }
            adapter.setViewType(viewType);
            recyclerView.setLayoutManager(layoutManager);
            updateDecoration();
        }
    }

    /**
     * Reloads the hidden list only for events that report active.
     */
    @Subscribe
    public void mediaChange(RepeatState event) {
        if (event.isActive()) {
            reloadData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reaching the end of the switch closes the screen; a return keeps it open.
        switch (requestCode) {
            // returned from LockVerifyActivity
            case 3001:
                // A result other than OK breaks out of the switch, so cancelling the verification
                // also closes the screen.
                if (resultCode == RESULT_OK) {
                    List<MediaItem> selectItems = null;
                    if (getIntent() != null) {
                        selectItems = getIntent().getParcelableArrayListExtra
                                ("key_video_item_list");
                        // The extra is cleared after reading, so a later verification on the next
                        // resume does not hide the same items again.
                        getIntent().putParcelableArrayListExtra("key_video_item_list", null);
                    }
                    if (selectItems == null) {
                        onRefresh();
                        return;
                    } else {
                        // Hides the preselected items with mode 1 and false. The break that
                        // follows then ends the activity.
                        HiddenMediaManager.hideMedia(this, selectItems, 1,
                                false);
                    }
                }
                break;
            // For 3002, only result code 12305 closes the screen; any other result leaves it open.
            case 3002:
                if (resultCode == 12305) {
                    break;
                }
                return;
            default:
                return;
        }
        AndroidUtil.end(this);
    }

    /**
     * Runs on every return to the foreground, so each time the guard is enabled the user must
     * verify again before staying on the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (IdleGuard.getInstance().isEnabled()) {
            LockVerifyActivity.start(this, 3001);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_hide_video;
    }

    /**
     * The order matters. The toolbar and its menu listener come first. mediaSet is set before any
     * holder can be built. The adapter is created before updateLayoutManager, which calls
     * adapter.setViewType. The adapter is attached before the first reloadData.
     */
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
        toolbar.setTitle(R.string.video_private_video);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.video_menu_activity_safe);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        ToolbarUtils.enableTitleAutoSize(toolbar);
        controlContainer = findViewById(R.id.main_control_container);
        // The playback-control fragment is added only on a fresh start; after recreation the
        // fragment manager restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_control_container, new
                    VideoToAudioFragment(), VideoToAudioFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        mediaSet = new MediaSet(-14);
        refreshLayout = rootView.findViewById(R.id.video_main_refresh);
        refreshLayout.setOnRefreshListener(this);
        BannerAdsContainer mainBannerAdv = findViewById(R.id.main_adv_banner_layout);
        if (mainBannerAdv != null) {
            // Banner ads are turned off on this screen when the layout contains the banner
            // container.
            mainBannerAdv.setAdEnable(false);
        }
        this.recyclerView = rootView.findViewById(R.id.recyclerview);
        // One-pixel-high divider based on 1 dp, starting with the dark-theme colour until
        // updateDecoration recolours it.
        itemDecoration = new ItemDecoration(DensityUtil.dp2px(this, 1.0f), 0x0DF4F4F4);
        recyclerView.setEmptyView(rootView.findViewById(R.id.layout_list_empty));
        adapter = new VideoListAdapter(getLayoutInflater());
        updateLayoutManager(AppSettings.getInstance().getViewType(), getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        reloadData();
    }

    /**
     * After the base theme pass, the RecyclerView is themed again with ThemeTinter and the divider
     * tag.
     */
    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, ThemeTinter.instance, "TAG_RECYCLER_DIVIDER");
    }
}
