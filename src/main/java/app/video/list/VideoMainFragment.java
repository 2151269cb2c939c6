/*
 * Shows the video home screen: a list of video folders, optionally preceded by one row for the
 * most recently played video, with ad rows mixed in by a NativeAdPlacer. loadData queries the
 * repository for the folder list and, when the last-played setting is on, for played items.
 * onDataLoaded casts its data to that same Pair, keeps the item in lastPlayedItem, gives the ad
 * placer the header count and hands the folders to VideoAdapter. VideoAdapter maps each position
 * to a header, ad or folder row through the placer, and its holders open a folder or resume the
 * last video on click. Pull-to-refresh, RepeatState events and initViews all reload through
 * reloadVideos.
 */
package app.video.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.FolderVideoActivity;
import com.prisario.video.activity.VideoMainActivity;
import com.prisario.video.view.recycle.VideoRecyclerView;

import app.dialog.MenuActionHelper;
import app.hide.ClickGuard;
import app.hide.VideoMediaUtils;
import app.hide.VideoThemeIcons;
import app.event.RepeatState;
import app.ui.popup.VideoMainPopupMenu;
import app.ui.util.NativeAdPlacer;

import videobase.VideoBaseFragment;

import settings.AppSettings;
import media.FormatUtil;
import media.MediaDbUtils;

import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;

import image.ImageLoader;
import image.ImageRequest;
import image.SetImageRequest;

import ui.ThemeTinter;

import executor.BackgroundExecutor;

import util.DensityUtil;
import util.ListUtils;
import util.MainHandler;
import util.ToastUtils;

import data.MediaRepository;

import bus.Subscribe;

import java.util.List;

public class VideoMainFragment extends VideoBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Header item shown at adapter position 0; null means there is no header row. It is set only
     * in onDataLoaded and read by the adapter to pick view types and to bind LastPlayedHolder.
     */
    private MediaItem lastPlayedItem;
    private SwipeRefreshLayout refreshLayout;
    private VideoRecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * Maps between adapter positions and raw folder indices, counting the header and ad slots. It
     * is created in initViews and its ads are released in onDestroyView.
     */
    private NativeAdPlacer adPlacer;

    public static VideoMainFragment newInstance() {
        return new VideoMainFragment();
    }

    @Override
    protected Pair<MediaItem, List<MediaSet>> loadData(Object param) {
        // The folder query always runs. The last-played query runs only when the setting is on,
        // because the && stops before the assignment to lastPlayedItems.
        List mediaSets = MediaRepository.getMediaSets(1, -6, true);
        List<MediaItem> lastPlayedItems;
        if (AppSettings.getInstance().isShowLastPlayed() && ListUtils.size(lastPlayedItems = MediaRepository.getMediaItems(1, new MediaSet(-2), true)) > 0) {
            // Only the first returned item becomes the header. A list of size 0 falls through to a
            // null header.
            return new Pair<>(lastPlayedItems.get(0), mediaSets);
        }
        return new Pair<>(null, mediaSets);
    }

    public void reloadVideos() {
        // Goes through the base class's asynchronous load, so the new data arrives later in
        // onDataLoaded rather than on return.
        loadDataAsync();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_main;
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped and the reload started from the UI thread, where refreshLayout
        // may be touched. The list itself refreshes later, when the load reaches onDataLoaded.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        reloadVideos();
                    }
                });
            }
        });
    }

    @Override
    public boolean applyTheme(Theme theme, Object data, View view) {
        return false;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        // The title is VideoMainActivity.lastVideoPath when it is set, otherwise the generic
        // videos string.
        if (VideoMainActivity.lastVideoPath != null)
            activity.setTitle(VideoMainActivity.lastVideoPath);
        else
            activity.setTitle(R.string.video_videos);

        // The placer is created with ads disabled, but the adapter still routes every count and
        // position through it.
        adPlacer = new NativeAdPlacer(activity, false);
        adPlacer.setEnabled(false);
        refreshLayout = view.findViewById(R.id.video_main_refresh);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new VideoAdapter(inflater);
        // Stable ids are the positions themselves (see getItemId), so an id belongs to a slot, not
        // to the folder in it.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // The first load starts only after the adapter is attached, so onDataLoaded from this load
        // finds adapter and adPlacer set.
        reloadVideos();
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        Pair<MediaItem, List<MediaSet>> pair = (Pair<MediaItem, List<MediaSet>>) data;
        lastPlayedItem = pair.first;
        // The header count is given to the placer before setMediaSets notifies the adapter,
        // because getItemCount and toRawIndex read the placer as soon as the list redraws.
        adPlacer.setHeaderCount(lastPlayedItem != null ? 1 : 0);
        adapter.setMediaSets(pair.second);
    }

    @Override
    public void showMoreMenu(View view) {
        if (ClickGuard.allowClick()) {
            // The menu is shown only when ClickGuard.allowClick returns true.
            new VideoMainPopupMenu(activity, 7).show(view);
        }
    }

    @Override
    public void onDestroyView() {
        // Ads are released before the base class tears down the view.
        adPlacer.releaseAds();
        super.onDestroyView();
    }

    @Subscribe
    public void reLoad(RepeatState repeatState) {
        // Only an active RepeatState triggers a reload; inactive events are ignored.
        if (repeatState.isActive()) {
            reloadVideos();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Re-tints the list dividers tagged TAG_RECYCLER_DIVIDER after the base class has applied
        // the new theme.
        ThemeManager.getInstance().applyTheme(recyclerView, ThemeTinter.instance, "TAG_RECYCLER_DIVIDER");
    }

    /**
	 * 主页视频文件夹
	 */
	private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * Raw folder list without header or ad rows, so adapter positions must go through
		 * adPlacer.toRawIndex before indexing it.
		 */
		private List<MediaSet> mediaSets;
		private LayoutInflater inflater;
		/**
		 * Passed to VideoFolderHolder.bind as singleLine. Nothing here sets it, so it keeps its
		 * default false and rows put the count inside the path text.
		 */
		private boolean showDetails;

		public VideoAdapter(LayoutInflater layoutInflater) {
			inflater = layoutInflater;
		}

		public void setMediaSets(List<MediaSet> mediaSets) {
			this.mediaSets = mediaSets;
			// A full data-set change is signalled, so every row, including the header and ad rows,
			// is rebound.
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			// The placer turns the folder count into the total row count by adding its header and
			// ad slots.
			return adPlacer.toAdapterPositionWithFooter(ListUtils.size(mediaSets));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The header check comes first, so position 0 is never an ad or folder while
			// lastPlayedItem exists. View type 1 is the header, 5000 an ad slot reported by the
			// placer, and 2 a folder.
			if (lastPlayedItem != null && position == 0) {
				return 1;
			} else {
				if (adPlacer.isAdPosition(position)) {
					return 5000;
				}
				return 2;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Ad rows are recognised by view type before the instanceof test, because
			// NativeAdHolder is neither of the other holder classes.
			if (holder.getItemViewType() == 5000) {
				((NativeAdPlacer.NativeAdHolder) holder).bindAd(ThemeManager.getInstance().getTheme());
				return;
			}
			if (holder instanceof LastPlayedHolder) {
				((LastPlayedHolder) holder).bind(lastPlayedItem, false);
			} else {
				// Converts the adapter position back to a folder index, skipping the header and ad
				// slots, so mediaSets.get returns the folder for this row.
				int dataIndex = adPlacer.toRawIndex(position);
				((VideoFolderHolder) holder).bind(mediaSets.get(dataIndex), showDetails);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each view type from getItemViewType gets its own layout. Any type other than 5000 or
			// 1 becomes a folder row.
			if (viewType == 5000) {
				return new NativeAdPlacer.NativeAdHolder(adPlacer.createAdContainer(R.layout.video_layout_native_banner_item));
			}
			if (viewType == 1) {
				return new LastPlayedHolder(inflater.inflate(R.layout.video_layout_video_list_item_last_played, parent, false));
			}
			return new VideoFolderHolder(inflater.inflate(R.layout.video_layout_video_folder_list_item, parent, false));
		}
	}


	/**
	 * 视频文件夹
	 */
    private class VideoFolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, BindingCallback {
        /**
         * Folder from the last bind. onClick acts on it, so it reflects whichever folder the
         * recycled row currently shows.
         */
        private MediaSet mediaSet;
        ImageView coverImage;
        TextView nameText;
        TextView countText;
        TextView pathText;
        TextView recentFlagText;
        ImageView moreButton;

        /**
         * One listener serves both the whole row and the more button; onClick tells them apart by
         * the clicked view.
         */
        public VideoFolderHolder(View view) {
            super(view);
			coverImage = view.findViewById(R.id.video_folder_item_image);
			nameText = view.findViewById(R.id.video_folder_item_name);
			countText = view.findViewById(R.id.video_folder_item_count);
			pathText = view.findViewById(R.id.video_folder_item_path);
			recentFlagText = view.findViewById(R.id.tv_recent_add_flag);
			moreButton = view.findViewById(R.id.video_folder_item_more);
			moreButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean applyTheme(Theme theme, Object data, View view) {
            return false;
        }

        public void bind(MediaSet mediaSet, boolean singleLine) {
            this.mediaSet = mediaSet;
            nameText.setText(mediaSet.getName());
            // With singleLine, the count goes in its own view, e.g. "(3)", next to the path.
            // Otherwise it is merged into the path text, e.g. "3 videos    " plus the path. A
            // count of 1 or 0 uses the singular "video".
            if (singleLine) {
                countText.setVisibility(View.VISIBLE);
                countText.setText("(" + mediaSet.getCount() + ")");
                pathText.setText(mediaSet.getPath());
            } else {
                countText.setVisibility(View.GONE);
                pathText.setText(
						(mediaSet.getCount() > 1 ? mediaSet.getCount() + " videos    " : mediaSet.getCount() + " video    ") + mediaSet.getPath()
                );
            }
            // The recent-add flag shows only when MediaDbUtils reports a recent count above 0 for
            // this folder.
            recentFlagText.setVisibility(MediaDbUtils.getRecentCount(mediaSet) > 0 ? View.VISIBLE : View.GONE);
            ImageLoader.display(coverImage, new SetImageRequest(mediaSet).placeholder(VideoThemeIcons.getDefaultFrameIcon(false, false)));
            // The highlight colour below is written after applyTheme, so for the current folder it
            // is the last colour set on nameText. Other folders keep whatever colour applyTheme
            // set.
            ThemeManager.getInstance().applyTheme(itemView, activity);
            if (AppSettings.getInstance().isHighlightCurrentSet() && VideoMediaUtils.isCurrentSet(mediaSet)) {
                nameText.setTextColor(ThemeManager.getInstance().getTheme().getHighlightColor());
            }
        }

        @Override
        public void onClick(View view) {
            if (view == moreButton) {
                MenuActionHelper.showSetPopupMenu(activity, mediaSet, view);
            } else {
                FolderVideoActivity.start(activity, mediaSet);
            }
        }
    }

	/**
	 * 最近播放的视频
	 */
    private class LastPlayedHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MediaItem mediaItem;
        FrameLayout rootView;
        AppCompatImageView coverImage;
        AppCompatImageView playedIcon;
        SeekBar progressBar;
        TextView nameText;
        TextView playTimeText;
        TextView lastPlayLabel;
        TextView lastPlaySubLabel;
        TextView percentText;

        public LastPlayedHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.last_played_item_root);
            coverImage = view.findViewById(R.id.video_image);
            playedIcon = view.findViewById(R.id.video_played_icon);
            progressBar = view.findViewById(R.id.progressBar);
            nameText = view.findViewById(R.id.video_name);
            playTimeText = view.findViewById(R.id.video_play_time);
            lastPlayLabel = view.findViewById(R.id.last_play1);
            lastPlaySubLabel = view.findViewById(R.id.last_play2);
            percentText = view.findViewById(R.id.txt_video_last_played_percent);
            // Gives the header row 4dp above and below, but only when its layout params support
            // margins.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                params.topMargin = params.bottomMargin = DensityUtil.dpToPx(activity, 4.0f);
                view.setLayoutParams(params);
            }
            view.setOnClickListener(this);
        }

        /**
         * largeCover takes the cover size from MediaDbUtils.getCoverSize; the adapter passes
         * false, so the fixed 134 by 100 dp cover is used there.
         */
        public void bind(MediaItem mediaItem, boolean largeCover) {
            this.mediaItem = mediaItem;
            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            // Starts as View.GONE and becomes View.VISIBLE only when the percent rounds to 0.
            int subLabelVisibility = View.GONE;
            if (largeCover) {
                layoutParams.width = MediaDbUtils.getCoverSize(activity)[0];
                layoutParams.height = MediaDbUtils.getCoverSize(activity)[1];
                rootView.setPadding(0, 8, 0, 8);
            } else {
                layoutParams.width = DensityUtil.dpToPx(activity, 134.0f);
                layoutParams.height = DensityUtil.dpToPx(activity, 100.0f);
                rootView.setPadding(0, 0, 0, 0);
            }
            coverImage.setLayoutParams(layoutParams);
            // A null item leaves the cover resized but the rest of the row as it was last bound.
            if (this.mediaItem != null) {
                ImageLoader.display(coverImage, new ImageRequest(this.mediaItem).placeholder(ThemeManager.getInstance().getTheme().isDark() ? R.drawable.video_default_image_black : R.drawable.video_default_image_white));
                // A duration of zero or less would make the percent division fail, so progress is
                // set to 0 instead.
                if (this.mediaItem.getDuration() <= 0) {
                    progressBar.setProgress(0);
                } else {
                    // Progress is a whole percent by integer division; e.g. position 45000 of
                    // duration 60000 gives 75.
                    progressBar.setProgress((this.mediaItem.getPlayPosition() * 100) / this.mediaItem.getDuration());
                }
                // The unknown label is used only when the title is empty; otherwise MediaDbUtils
                // supplies the display name.
                nameText.setText(TextUtils.isEmpty(this.mediaItem.getTitle()) ? activity.getString(R.string.video_unknown) : MediaDbUtils.getDisplayName(this.mediaItem));
                String positionText = FormatUtil.formatTime(this.mediaItem.getPlayPosition());
                // An unknown duration shows the unknown label after the slash instead of a
                // formatted time.
                String durationText = this.mediaItem.getDuration() <= 0 ? getString(R.string.video_unknown) : FormatUtil.formatTime(this.mediaItem.getDuration());
                // The progress bar, percent and main label are hidden when there is no duration,
                // nothing has been played yet, or progress display is turned off. The secondary
                // label is shown in their place.
                if (this.mediaItem.getDuration() <= 0 || this.mediaItem.getPlayPosition() <= 0 || !AppSettings.getInstance().isShowPlayProgress()) {
                    lastPlayLabel.setVisibility(View.GONE);
                    lastPlaySubLabel.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    percentText.setVisibility(View.GONE);
                } else {
                    // Same integer percent as above. A position under 1% of the duration, e.g. 500
                    // of 60000, gives 0 and hides the bar, percent text and main label.
                    int percent = (this.mediaItem.getPlayPosition() * 100) / this.mediaItem.getDuration();
                    progressBar.setProgress(percent);
                    progressBar.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    percentText.setText(percent + "%");
                    percentText.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    lastPlayLabel.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
                    if (percent == 0) {
                        subLabelVisibility = View.VISIBLE;
                    }
                    lastPlaySubLabel.setVisibility(subLabelVisibility);
                }
                playTimeText.setText(positionText + " / " + durationText);
                ThemeManager.getInstance().applyTheme(itemView, activity);
            }
        }

		/* 播放最近播放的视频 */
		@Override
		public void onClick(View view) {
			// The click queries the repository again on a background thread instead of using
			// mediaItem, so the video opened is the latest one at click time.
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					List<MediaItem> lastPlayedItems = MediaRepository.getMediaItems(1, new MediaSet(-2), true);
					if (lastPlayedItems.isEmpty()) {
						// An empty result stops here with a toast and opens nothing.
						ToastUtils.show(activity, R.string.video_none_last_play_video);
						return;
					}
					MediaItem item = lastPlayedItems.get(0);
					// The playlist is built on the background thread; then the playlist and the
					// item are passed to the main thread, where the player is opened.
					final List<MediaItem> playList = MediaDbUtils.getPlayList(item);
					final MediaItem playItem = item;
					MainHandler.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
							VideoPlayOpener.doLastPlayClicked(activity, playList, playItem);
						}
					});
				}
			});
		}
    }
}
