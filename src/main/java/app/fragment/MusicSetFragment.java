/*
 * Lists the songs of one MusicSet, taken from the "set" argument or, if that is missing, a default
 * tracks set. doInBackground queries the songs, plus the artist's albums for set id -4, and
 * onBackgroundResult hands them to the inner MusicAdapter. The adapter mixes a header row and
 * native ad rows with song rows, using NativeAdPlacer to convert between list indices and adapter
 * positions. It also highlights the playing song through payload-only rebinds. Sets with a
 * positive id can be reordered by dragging, and the new order is written to the database in the
 * background when the row is released.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.playback.MusicUtils;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.ExtraAdapter;
import com.prisario.music.view.LocationRefresher;
import com.prisario.music.view.index.MusicIndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import app.database.MusicDatabase;
import app.dialog.MainUiHelper;
import app.image.CoverLoader;
import app.ui2.RecyclerEmptyModel;
import app.ui.util.MusicPreferences;
import app.ui.util.MusicSetUtil;
import app.ui.util.NativeAdPlacer;
import app.ui.util.TextDirectionUtil;

import util.ListUtils;
import util.ToastUtils;
import app.ui.util.ColorUtils;
import util.ReceiverUtils;
import util.DensityUtil;

import dialog.MusicPopupDialog;
import dialog2.MusicDetailDialog2;
import dialog2.SortMusicSetDialog;
import menu.MusicSetOptionsMenu;
import adapter.SectionScrollAdapter;
import drag.DragSortHelper;
import drag.ItemMoveListener;
import drag.PressableItem;
import helper.FragmentHelper;
import executor.BackgroundExecutor;
import theme.Theme;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicSetFragment extends MusicPopupDialog {
    private MusicAdapter adapter;
    private ExtraAdapter extraAdapter;
    private MusicSet musicSet;
    private MusicRecyclerView recyclerView;
    private RecyclerLocationView locationView;
    private RecyclerEmptyModel stateView;
    private MusicIndexController indexHelper;
    private Theme theme;
    /**
     * Decides where the header and ad rows go; every conversion between adapter positions and
     * musicList indices goes through it.
     */
    private NativeAdPlacer bannerHelper;

    /**
     * Falls back to MusicSetUtil's tracks set when there are no arguments or no "set" entry, so a
     * fragment built without newInstance still has a set.
     */
    private MusicSet getMusicSet() {
        Bundle bundle = getArguments();
        MusicSet musicSet = null;
        if (bundle != null)
            musicSet = bundle.getParcelable("set");
        if (musicSet == null)
            musicSet = MusicSetUtil.createTracksSet(activity);
        return musicSet;
    }

    /**
     * Stores the set under "set", the key getMusicSet reads back.
     */
    public static MusicSetFragment newInstance(MusicSet musicSet) {
        MusicSetFragment fragment = new MusicSetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void showPopupMenu(View view) {
        new MusicSetOptionsMenu(activity, musicSet).show(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // The two tags color text with the theme's select color mixed into the background color.
        // Both return true even when the view is not a TextView, so the base class never handles
        // these tags.
        if ("itemSelectColor".equals(tag)) {
            if (view instanceof TextView)
                ((TextView) view).setTextColor(ColorUtils.mixColor(theme.getItemSelectColor(), theme.getBackgroundColor()));
            return true;
        } else if ("itemSelectExtraColor".equals(tag)) {
            if (view instanceof TextView)
                ((TextView) view).setTextColor(ColorUtils.mixColor(theme.getItemSelectExtraColor(), theme.getBackgroundColor()));
            return true;
        } else {
            return super.applyTheme(theme, tag, view);
        }
    }

    @Override
    public void onMusicChanged(final Music music) {
        // For sets -2 and -11 the whole list is reloaded half a second after a track change; every
        // other set only moves the highlight.
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (recyclerView != null)
                recyclerView.postDelayed(() -> startBackgroundTask(), 500);
        }
        // The highlight update goes through runWhenResumed as a named task instead of touching the
        // adapter directly.
        runWhenResumed(new FragmentHelper.Task("updateMusicSelection") {
            @Override
            public void run() {
                adapter.scrollToMusic(music);
            }
        }, true);
    }

    @Override
    public void onPlayerReady() {
        startBackgroundTask();
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle bundle) {
        musicSet = getMusicSet();
        // The second argument is true for every set except id -1.
        bannerHelper = new NativeAdPlacer(activity, musicSet.getId() != -1);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Set -4 gets an ExtraAdapter whose view fills the one header row (view type 1). The
        // listed ids get one header rendered as the shuffle row (type 3). Ids such as 0 or -5 get
        // no header.
        if (musicSet.getId() == -4) {
            extraAdapter = new ExtraAdapter(activity);
            bannerHelper.setHeaderCount(1);

        } else if (musicSet.getId() == -1 || musicSet.getId() == -6
                || musicSet.getId() == 1 || musicSet.getId() == -2 || musicSet.getId() == -3  || musicSet.getId() == -11
                || musicSet.getId() > 1) {
            bannerHelper.setHeaderCount(1);
        }
        recyclerView.setHasFixedSize(true);
        adapter = new MusicAdapter(inflater);
        // For negative ids getItemId returns the position itself, so those rows are keyed by
        // position.
        adapter.setHasStableIds(musicSet.getId() <= 0);
        recyclerView.setAdapter(adapter);
        stateView = new RecyclerEmptyModel(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        // The empty-state button rescans the library for sets -1 and -3, with the extra text
        // shown. For positive ids it opens ActivityMusicSelect for this set.
        if (musicSet.getId() > 0 || musicSet.getId() == -1 || musicSet.getId() == -3) {
            if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                stateView.setShowExtraText(true);
                stateView.setButtonText(activity.getString(R.string.rescan_library));
            }
            stateView.setShowButton(true);
            stateView.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                        ScanMusicActivity.start(activity, true);
                    } else {
                        ActivityMusicSelect.launch(activity, musicSet);
                    }
                }
            });
        }
        // The loading state stays on until onBackgroundResult clears it.
        stateView.setLoading(true);
        // Only positive-id sets are draggable, and the placer is disabled for them. canDrag
        // accepts every position; onItemMove rejects moves that touch the header.
        if (musicSet.getId() > 0) {
            bannerHelper.setEnabled(false);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragSortHelper(new DragSortHelper.DragCallback() {
                @Override
                public boolean canDrag(int adapterPosition) {
                    return true;
                }
            }));
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexHelper = new MusicIndexController(recyclerView, indexBar);
        // The index bar gets the placer as its indexer.
        indexHelper.setIndexer(bannerHelper);
        // The location view is looked up on the activity, not on this fragment's root, so it can
        // be null; every use checks for that.
        locationView = activity.findViewById(R.id.recyclerview_location);
        updateLocationView();
        // Starts the first load straight from initViews.
        onPlayerReady();
    }

    /**
     * Carries the loaded data from doInBackground to onBackgroundResult; sets is filled only for
     * set id -4.
     */
    private class LoadResult {
        List<Music> musics;
        List<MusicSet> sets;
    }

    @Override
    protected LoadResult doInBackground(Object tag) {
        LoadResult result = new LoadResult();
        result.musics = MusicDatabase.getInstance().queryMusics(musicSet);
        if (musicSet.getId() == -4) {
            result.sets = MusicDatabase.getInstance().queryAlbumsByArtist(musicSet.getName());
        }
        return result;
    }

    @Override
    protected void onBackgroundResult(Object tag, Object data) {
        // data must be the LoadResult built by doInBackground, or the cast fails. The set's song
        // count is updated from the loaded list. An empty list shows the empty view and, inside
        // MainActivity, toggles the drawer.
        stateView.setLoading(false);
        LoadResult loadResult = (LoadResult) data;
        adapter.setData(loadResult.musics);
        adapter.scrollToMusic(AudioController.getInstance().getCurrentMusic());
        musicSet.setMusicCount(ListUtils.size(adapter.musicList));
        if (ListUtils.size(adapter.musicList) == 0) {
            stateView.showEmptyView();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).toggleDrawer();
            }
        } else {
            stateView.showRecyclerView();
        }
        indexHelper.updateMusicIndex(musicSet, adapter.musicList);
        if (extraAdapter != null) {
            List<MusicSet> sets = loadResult.sets;
            if (sets != null) {
                // Albums found for the artist are stamped with this set's name as their artist. A
                // null sets list is still passed to setData.
                for (MusicSet set : sets) {
                    set.setArtist(musicSet.getName());
                }
            }
            extraAdapter.setData(loadResult.sets);
        }
    }

    @Override
    public void hidePopup(LocationRefresher locationRefresher, RecyclerLocationView locationView) {
        // Refreshes through the given refresher, then lets the fragment's own location view show
        // again.
        if (locationRefresher != null) {
            locationRefresher.refresh(recyclerView, musicSet);
        }
        if (this.locationView != null)
            this.locationView.setAllowShown(true);
    }

    @Override
    public void onDestroyView() {
        bannerHelper.releaseAds();
        indexHelper.onResume();
        unbindLocationView();
        super.onDestroyView();
    }

    /**
     * Attaches the activity's location view to this list and points it at the highlighted adapter
     * position; unbindLocationView undoes the attach in onDestroyView.
     */
    public void updateLocationView() {
        if (locationView != null) {
            locationView.attachRecyclerView(recyclerView);
            locationView.setPosition(adapter.selectedPosition);
        }
    }

    public void unbindLocationView() {
        if (locationView != null)
            locationView.detachRecyclerView(recyclerView);
    }

    /**
     * The theme is kept for onBindViewHolder, then every row is rebound so it picks up the change.
     */
    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        stateView.setModel(theme);
        this.theme = theme;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * musicList holds only songs, while adapter positions also count the header and ad rows.
     * selectedPosition is an adapter position, or -1 when nothing is highlighted.
     */
    private class MusicAdapter extends SectionScrollAdapter<RecyclerView.ViewHolder> implements ItemMoveListener {
        private LayoutInflater inflater;
        private List<Music> musicList;
        private boolean orderChanged;
        private int selectedPosition = -1;
        /**
         * Song count cached by setData; the shuffle header shows it.
         */
        private int size;

        public MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Writes the given order to the database as the ordering of playlist musicSetId.
         */
        private static void saveOrder(List<Music> list, int musicSetId) {
            MusicDatabase.getInstance().resortPlaylist(list, musicSetId);
        }

        /**
         * Positions come in as adapter positions; subtracting 1 skips the single header row, so a
         * move from or onto the header (raw index -1) is dropped. For example, moving adapter row
         * 3 to 4 swaps musicList[2] and musicList[3], and a highlight on row 3 follows the song to
         * row 4. Each call swaps exactly two entries.
         */
        @Override
        public void onItemMove(int from, int to) {
            from = from - 1;
            to = to - 1;
            if (musicList == null || from <= -1 || from >= musicList.size() || to >= musicList.size() || to <= -1) {
                return;
            }
            if (selectedPosition == from + 1) {
                selectedPosition = to + 1;
            } else if (selectedPosition == to + 1) {
                selectedPosition = from + 1;
            }
            Collections.swap(musicList, from, to);
            orderChanged = true;
        }

        /**
         * Pixel span per view type: the album row dimension for type 1, 40dp for the shuffle
         * header (type 3), and the standard item height for everything else.
         */
        @Override
        protected int getViewTypeSpan(int viewType) {
            if (viewType == 1) {
                return ReceiverUtils.getDimensionPixelSize(activity, R.dimen.album_recycler_height);
            } else if (viewType == 3) {
                return DensityUtil.dp2px(activity, 40f);
            }
            return MainUiHelper.getItemRecyclerHeight(activity);
        }

        @Override
        public int getItemCount() {
            // The raw song count is turned into the adapter count through the placer, which adds
            // its header and extra rows.
            return bannerHelper.toAdapterPositionWithFooter(ListUtils.size(musicList));
        }

        @Override
        public long getItemId(int position) {
            return musicSet.getId() < 0 ? position : super.getItemId(position);
        }

        /**
         * The header is type 1 when an ExtraAdapter exists and type 3 otherwise; song rows are
         * type 2.
         */
        @Override
        public int getItemViewType(int position) {
            if (bannerHelper.isHeader(position)) {
                return extraAdapter != null ? 1 : 3;
            }
            // view type of the native ad rows
            if (bannerHelper.isAdPosition(position))
                return 5000;
            return 2;
        }

        /**
         * The flag is cleared first, so a release with no move saves nothing. The list is copied
         * before it goes to the background thread, so later swaps on the UI thread cannot change
         * the list being saved.
         */
        public void saveOrderIfChanged() {
            if (orderChanged) {
                orderChanged = false;
                List<Music> list = new ArrayList<>(musicList);
                final int musicSetId = musicSet.getId();
                BackgroundExecutor.getInstance().execute(() -> saveOrder(list, musicSetId));
            }
        }

        /**
         * The highlight is reset because an old position may not match the new list.
         * onBackgroundResult sets it again right after through scrollToMusic.
         */
        public void setData(List<Music> list) {
            musicList = list;
            selectedPosition = -1;
            size = ListUtils.size(musicList);
            notifyDataSetChanged();
        }

        /**
         * Notifies with payloads so only the play-state views change instead of a full rebind.
         * Positions outside the current count, such as -1, are not notified.
         */
        void setSelectedPosition(int position) {
            if (selectedPosition == position)
                return;
            int previousPosition = selectedPosition;
            selectedPosition = position;
            if (previousPosition >= 0 && previousPosition < getItemCount())
                notifyItemChanged(previousPosition, "unselected");
            if (position >= 0 && position < getItemCount())
                notifyItemChanged(position, "selected");
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Ad rows are bound by the placer with the manager's theme and skip the normal
            // theming.
            if (holder.getItemViewType() == 5000) {
                NativeAdPlacer.NativeAdHolder adHolder = (NativeAdPlacer.NativeAdHolder) holder;
                adHolder.bindAd(ThemeManager.getInstance().getTheme());
                return;
            }
            // Uses the last theme passed to applyTheme, or the manager's current theme if
            // applyTheme has not run yet.
            ThemeManager.getInstance().applyTheme(holder.itemView, theme != null ? theme : ThemeManager.getInstance().getTheme(), null);
            if (holder.getItemViewType() == 1) {
                return;
            } else if (holder.getItemViewType() == 3) {
                RandomHeaderHolder randomHeaderHolder = (RandomHeaderHolder) holder;
                randomHeaderHolder.bindCount(size);
                return;
            }
            // toRawIndex maps the adapter position back to a musicList index past the header and
            // ad rows.
            Music music = musicList.get(bannerHelper.toRawIndex(position));
            MusicItemHolder itemHolder = (MusicItemHolder) holder;
            itemHolder.bind(music, position == selectedPosition);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Only song rows take the payload shortcut, and "unselected" is checked first. Any
            // other payload, or other row type, falls through to the full bind.
            if (holder.getItemViewType() == 2) {
                if (payloads.contains("unselected")) {
                    ((MusicItemHolder) holder).updatePlayState(false);
                    return;
                } else if (payloads.contains("selected")) {
                    ((MusicItemHolder) holder).updatePlayState(true);
                    return;
                }
            }
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // The header view comes from the ExtraAdapter; AdHolder only wraps it.
                return new AdHolder(extraAdapter.getView());
            } else if (viewType == 3) {
                return new RandomHeaderHolder(inflater.inflate(R.layout.fragment_music_item_random, parent, false));
            } else if (viewType == 5000) {
                return new NativeAdPlacer.NativeAdHolder(bannerHelper.createAdContainer(R.layout.layout_native_banner_item));
            }
            return new MusicItemHolder(inflater.inflate(R.layout.fragment_music_item, parent, false));
        }

        /**
         * An empty list gives -1 without calling indexOf, and a song not in the list also gives
         * -1. The placer then converts the index to a display position, and both the highlight and
         * the location view move there.
         */
        void scrollToMusic(Music music) {
            int rawIndex = ListUtils.size(musicList) == 0 ? -1 : musicList.indexOf(music);
            int showPosition = bannerHelper.toDisplayIndex(rawIndex);
            setSelectedPosition(showPosition);
            if (locationView != null)
                locationView.setPosition(showPosition);
        }
    }

    private class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(View itemView) {
            super(itemView);
        }
    }

    private class RandomHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView countView;
        private ImageView sortByView;

        RandomHeaderHolder(View view) {
            super(view);
            countView = view.findViewById(R.id.music_item_shuffle_count);
            sortByView = view.findViewById(R.id.music_item_sort_by);
            // The sort icon shows only for sets -1, -3, -6 and ids of 1 or more.
            sortByView.setVisibility(musicSet.getId() == -1 || musicSet.getId() == -3 || musicSet.getId() == -6 || musicSet.getId() >= 1 ? View.VISIBLE : View.GONE);
            sortByView.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        public void bindCount(int number) {
            // With 12 songs loaded the header reads "(12)".
            countView.setText("(" + number + ")");
        }

        @Override
        public void onClick(View v) {
            if (v == sortByView) {
                SortMusicSetDialog.newInstance(musicSet).show(getActivityFragmentManager(), null);
            } else {
                // Tapping anywhere on the header except the sort icon plays a copy of the whole
                // list; an empty list shows a toast instead.
                List<Music> musicList = new ArrayList<>(adapter.musicList);
                if (musicList.size() == 0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                AudioController.getInstance().playMusicSet(musicSet, musicList);
            }
        }
    }

    private class MusicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PressableItem, View.OnLongClickListener {
        ImageView image;
        Music music;
        View menuView;
        PlayStateView playStateView;
        TextView titleView;
        TextView extraView;
        TextView durationView;

        @Override
        public void onItemReleased() {
            itemView.setAlpha(1.0f);
            // Ending a drag restores the row and saves the order only if a swap happened during
            // it.
            adapter.saveOrderIfChanged();
        }

        @Override
        public void onItemPressed() {
            // The dimmed alpha marks the row being dragged. onItemReleased restores it and saves the
            // new order.
            itemView.setAlpha(0.8f);
        }

        public MusicItemHolder(View view) {
            super(view); 
            image = view.findViewById(R.id.music_item_image);
            menuView = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            extraView = view.findViewById(R.id.music_item_extra);
            durationView = view.findViewById(R.id.music_item_duration);
            playStateView = view.findViewById(R.id.music_item_state);
            TextDirectionUtil.applyRtlLayout(titleView, extraView);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
            // Long-press editing is wired only for negative-id sets.
            if (musicSet.getId() < 0) {
                view.setOnLongClickListener(this);
            }
        }

        public void bind(Music music, boolean selected) {
            // Passing the fragment as the applier lets its applyTheme(theme, tag, view) handle the
            // select-color tags on each bind.
            ThemeManager.getInstance().applyTheme(itemView, MusicSetFragment.this);
            this.music = music;
            CoverLoader.loadCover(image, music, 0);
            titleView.setText(music.getTitle());
            extraView.setText(music.getArtist());
            durationView.setText(MusicUtils.formatDuration(music.getDuration()));
            updatePlayState(selected);
        }

        /**
         * The menu icon opens the detail dialog. A row tap passes a copy of the list and this song
         * to the controller, with mode 1 plus opening MainTestActivity when the track-click
         * preference is on, and mode 2 otherwise.
         */
        @Override
        public void onClick(View v) {
            if (v == menuView) {
                MusicDetailDialog2.newInstance(music, musicSet).show(getActivityFragmentManager(), null);
            } else {
                ArrayList<Music> musicList = new ArrayList<>(adapter.musicList);
                if (MusicPreferences.getInstance().isTrackClickOperation()) {
                    AudioController.getInstance().setMusicAndSet(musicSet, musicList, music, 1);
                    AndroidUtil.start(activity, MainTestActivity.class);
                } else {
                    AudioController.getInstance().setMusicAndSet(musicSet, musicList, music, 2);
                }
            }
        }

        /**
         * A selected row shows the play-state indicator in place of the duration and marks its
         * text views as selected.
         */
        public void updatePlayState(boolean selected) {
            if (selected) {
                playStateView.setVisibility(true);
                durationView.setVisibility(View.GONE);
            } else {
                playStateView.setVisibility(false);
                durationView.setVisibility(View.VISIBLE);
            }
            titleView.setSelected(selected);
            extraView.setSelected(selected);
        }

        @Override
        public boolean onLongClick(View v) {
            // The row's top offset within its parent is passed along with the set and the song.
            ActivityEdit.start(activity, musicSet, music, v.getTop());
            return true;
        }
    }
}
