/*
 * Shows one kind of music set as a list or grid in a RecyclerView, chosen by the "setId" argument:
 * albums (-5), artists (-4), genres (-8) or folders (-6). For those four ids the list also has a
 * header row, and the folder list also has a footer row; native ad rows can appear among the sets.
 * initViews reads setId, gives the NativeAdPlacer its header and footer counts, builds the adapter
 * and layout manager, then starts the background task. doInBackground reads the sets from
 * MusicDatabase, and onBackgroundResult passes them to the adapter, the index bar and the
 * empty-view model. The scroll position is kept in PendingIntentFlags before a set is opened and
 * restored after each load and on resume.
 */
package app.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.LocationRefresher;
import decoration.SpacingItemDecoration;
import com.prisario.music.view.index.MusicIndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.database.MusicDatabase;
import app.dialog.MainUiHelper;
import app.image.ArtworkDefaults;
import app.image.CoverLoader;
import app.ui2.FolderFooterHolder;
import app.ui2.RecyclerEmptyModel;
import app.ui.util.AdHelper;
import app.ui.util.MusicPreferences;
import app.ui.util.MusicSetUtil;
import app.ui.util.NativeAdPlacer;
import app.ui.util.TextDirectionUtil;

import adapter.SectionScrollAdapter;
import recycler.SectionAdapter;
import menu.ViewModeMenu;
import dialog.MusicPopupDialog;
import dialog2.ArtistSortDialog;
import dialog2.GenreSortDialog;
import dialog2.MusicSetMenuDialog;
import dialog2.SongSortDialog;
import dialog2.SortDialog;
import events.EnabledChangedEvent;
import events.ToggleEvent;
import theme.Theme;
import app.theme.ThemeManager;
import util.DensityUtil;
import util.ListUtils;
import util.PathUtils;
import util.PendingIntentFlags;
import util.ScreenUtils;
import util.ViewUtils;

import java.io.File;
import java.util.List;

public class AlbumListFragment extends MusicPopupDialog {

    private MusicSetAdapter adapter;
    private MusicRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MusicIndexController indexBarHelper;
    private RecyclerEmptyModel emptyViewManager;
    /**
     * Decides which adapter positions are the header, ad or footer rows and maps the other
     * positions back to indices in the set list. The index bar also uses it as its indexer.
     */
    private NativeAdPlacer sectionHelper;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Read from the "setId" argument, or -5 when the argument is absent. The header titles show
     * that -5, -4, -8 and -6 are albums, artists, genres and folders.
     */
    public int setId;
    /**
     * Null until the first applyTheme call. onBindViewHolder then falls back to the ThemeManager's
     * current theme.
     */
    private Theme currentTheme;

    /**
     * Every call adds a new decoration, so callers remove the old itemDecoration first; otherwise
     * the spacing would stack. A header count of 1 tells the decoration about the one header row
     * that special sets carry.
     */
    private void updateItemDecoration() {
        int hmargin;
        int vmargin;
        // Spacing must match the margins used in getViewTypeSpan. Landscape uses 16dp
        // horizontal and 8dp vertical; portrait uses 2dp each way.
        if (landscape) {
            hmargin = DensityUtil.dp2px(activity, 16.0f);
            vmargin = DensityUtil.dp2px(activity, 8.0f);
        } else {
            hmargin = DensityUtil.dp2px(activity, 2.0f);
            vmargin = DensityUtil.dp2px(activity, 2.0f);
        }
        this.recyclerView.addItemDecoration(this.itemDecoration = new SpacingItemDecoration(hmargin, vmargin).setHeaderCount(isSpecialSet() ? 1 : 0));
    }


    /**
     * Row or grid cell for one MusicSet. It opens the set on click, shows the set menu from the
     * menu button, and opens the edit screen on a long click.
     */
    private class MusicSetHolder extends SectionAdapter.SectionViewHolder implements View.OnClickListener, View.OnLongClickListener {
        MusicSet music;
        ImageView coverView, menuButton;
        TextView titleText, artistText, descText;

        public MusicSetHolder(View view) {
            super(view);
            this.coverView = (ImageView) view.findViewById(R.id.music_item_image);
            this.menuButton = (ImageView) view.findViewById(R.id.music_item_menu);
            this.titleText = (TextView) view.findViewById(R.id.music_item_title);
            this.artistText = (TextView) view.findViewById(R.id.music_item_artist);
            this.descText = (TextView) view.findViewById(R.id.music_item_des);
            TextDirectionUtil.applyRtlLayout(this.titleText, this.artistText);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.menuButton.setOnClickListener(this);
            // Only the album list (-5) cuts the second line in the middle; all other kinds cut it
            // at the end.
            this.artistText.setEllipsize(AlbumListFragment.this.setId == -5 ? TextUtils.TruncateAt.MIDDLE : TextUtils.TruncateAt.END);
        }

        public void bind(MusicSet musicSet) {
            this.music = musicSet;
            // Artwork is chosen by the set's own id, not the fragment's setId. A folder set (-6)
            // gets artwork picked from its last path segment, and every other set gets artwork
            // picked from its id.
            int defaultCover = musicSet.getId() == -6 ? ArtworkDefaults.getFolderArtwork(PathUtils.getFileName(musicSet.getName())) : ArtworkDefaults.getSetArtwork(musicSet.getId());
            CoverLoader.loadCover(this.coverView, musicSet, defaultCover);
            // Sets -14 and -16 are the entries that open the hidden-folders and music-directory
            // screens. They show only a title, with 12dp right padding in place of the hidden menu
            // button.
            boolean titleOnly = musicSet.getId() == -14 || musicSet.getId() == -16;
            this.titleText.setPadding(0, 0, titleOnly ? DensityUtil.dp2px(AlbumListFragment.this.activity, 12.0f) : 0, 0);
            ViewUtils.setGone(this.artistText, titleOnly);
            ViewUtils.setGone(this.menuButton, titleOnly);
            if (this.descText != null) {
                ViewUtils.setGone(this.descText, titleOnly);
            }
            // A folder set stores its full path as its name. For "/sdcard/Music/Rock" the title is
            // "Rock", the second line shows the whole path, and the third line shows the set
            // description.
            if (musicSet.getId() == -6) {
                this.titleText.setText(new File(musicSet.getName()).getName());
                this.artistText.setText(musicSet.getName());
                this.descText.setText(MusicSetUtil.describeSet(musicSet));
                this.descText.setVisibility(View.VISIBLE);
            } else {
                this.titleText.setText(musicSet.getName());
                this.artistText.setText(MusicSetUtil.describeSet(musicSet));
                if (this.descText != null) {
                    this.descText.setVisibility(View.GONE);
                }
            }
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // The menu button shares this listener with the row, so it must be checked first and
            // return early; otherwise it would also open the set.
            if (view == this.menuButton) {
                MusicSetMenuDialog.newInstance(this.music, false).show(AlbumListFragment.this.getActivityFragmentManager(), null);
                return;
            }
            // Saved before leaving, so that onResume can scroll back to the same row.
            AlbumListFragment.this.saveScrollPosition();
            if (this.music.getId() == -16) {
                ActivityMusicDirectory.start(AlbumListFragment.this.activity);
            } else if (this.music.getId() == -6) {
                ActivityPlaylistMusic.launch(AlbumListFragment.this.activity, this.music);
            } else if (this.music.getId() == -14) {
                ActivityHiddenFolders.start(AlbumListFragment.this.activity);
            } else {
                ActivityAlbumMusic.launch(AlbumListFragment.this.activity, this.music, false);
            }
            AdHelper.showFeatureAd(AlbumListFragment.this.activity, true);
        }

        // android.view.View.OnLongClickListener
        @Override
        public boolean onLongClick(View view) {
            // The two title-only entries are not editable. Returning true still consumes the long
            // press, so no click follows it.
            if (music.getId() == -14 || music.getId() == -16) return true;

            // Passes the whole list and the row's top offset along with the set that was pressed.
            ActivityMusicSetEdit.start(activity, setId, adapter.sets, music, view.getTop());
            return true;
        }
    }


    /**
     * Adapter positions count header, ad and footer rows as well as sets. View types are 0 for the
     * header, 5000 for an ad, 12 for the footer, 1 for a list row and 2 for a grid cell.
     */
    private class MusicSetAdapter extends SectionScrollAdapter<RecyclerView.ViewHolder> {
        private List<MusicSet> sets;
        private boolean showGrid;
        private LayoutInflater inflater;

        MusicSetAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        @Override
        protected int getViewTypeSpan(int viewType) {
            // A grid cell's height comes from the column width less the horizontal margins, plus
            // the vertical margins, plus 64dp for the text. For example, portrait at density 3 on
            // a 1080px screen with 2 columns gives 1080/2 - 12 + 12 + 192 = 732px. The margins
            // repeat the ones in updateItemDecoration.
            if (viewType == 2) {
                RecyclerView.LayoutManager layoutManager = AlbumListFragment.this.recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                    int hmargin = AlbumListFragment.this.landscape ? DensityUtil.dp2px(AlbumListFragment.this.activity, 16.0f) : DensityUtil.dp2px(AlbumListFragment.this.activity, 2.0f);
                    int vmargin = AlbumListFragment.this.landscape ? DensityUtil.dp2px(AlbumListFragment.this.activity, 8.0f) : DensityUtil.dp2px(AlbumListFragment.this.activity, 2.0f);
                    return (((ScreenUtils.getScreenWidth(AlbumListFragment.this.activity) / spanCount) - (hmargin * 2)) + (vmargin * 2)) + DensityUtil.dp2px(AlbumListFragment.this.activity, 64.0f);
                }
            }
            // List rows, and grid cells when the layout manager is not a grid, use the shared row
            // height.
            return MainUiHelper.getItemRecyclerHeight(AlbumListFragment.this.activity);
        }

        @Override
        public int getItemCount() {
            // ListUtils.getSize is used so that a null list counts as 0. sectionHelper turns that
            // raw count into the adapter count.
            return AlbumListFragment.this.sectionHelper.toAdapterPositionWithFooter(ListUtils.getSize(this.sets));
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, which is what the setHasStableIds(true) call in initViews gets.
            return (long) position;
        }

        @Override
        public int getItemViewType(int position) {
            // The order matters: header, then ad, then footer are tested before any position is
            // treated as a set.
            if (AlbumListFragment.this.sectionHelper.isHeader(position)) {
                return 0;
            }
            if (AlbumListFragment.this.sectionHelper.isAdPosition(position)) {
                return 5000;
            }
            if (AlbumListFragment.this.sectionHelper.isInFooter(position, ListUtils.getSize(this.sets))) {
                return 12;
            }
            return this.showGrid ? 2 : 1;
        }

        /**
         * Keeps the list reference itself and redraws every row.
         */
        public void setData(List<MusicSet> list) {
            this.sets = list;
            notifyDataSetChanged();
        }

        /**
         * Does not refresh the rows. updateLayoutManager calls it before installing the new layout
         * manager, so rows created afterwards pick up the grid or list layout.
         */
        void setGrid(boolean showGrid) {
            this.showGrid = showGrid;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer was fully bound when it was created.
            if (holder.getItemViewType() == 12) {
                return;
            }
            if (holder.getItemViewType() == 5000) {
                ((NativeAdPlacer.NativeAdHolder) holder).bindAd(ThemeManager.getInstance().getCurrentTheme());
                return;
            }
            // Uses the theme from the last applyTheme call, falling back to the manager's current
            // theme before the first one.
            ThemeManager.getInstance().applyTheme(holder.itemView, AlbumListFragment.this.currentTheme != null ? AlbumListFragment.this.currentTheme : ThemeManager.getInstance().getCurrentTheme(), null);
            // Any type other than the header is a set row. Its position is mapped back to a list
            // index so that header and ad rows are skipped.
            if (holder.getItemViewType() != 0) {
                ((MusicSetHolder) holder).bind(this.sets.get(AlbumListFragment.this.sectionHelper.toRawIndex(position)));
                return;
            }
            ((ShuffleHeaderHolder) holder).setTitleAndCount(ListUtils.getSize(this.sets));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == 5000) {
                // Ad and footer holders are themed once when created, using the manager's current
                // theme.
                NativeAdPlacer.NativeAdHolder nativeAdHolder = new NativeAdPlacer.NativeAdHolder(AlbumListFragment.this.sectionHelper.createAdContainer(R.layout.layout_native_banner_item));
                nativeAdHolder.bindAd(ThemeManager.getInstance().getCurrentTheme());
                return nativeAdHolder;
            } else if (viewType == 12) {
                FolderFooterHolder folderFooterHolder = new FolderFooterHolder(this.inflater.inflate(R.layout.fragment_folder_footer, viewGroup, false));
                folderFooterHolder.bind(ThemeManager.getInstance().getCurrentTheme());
                return folderFooterHolder;
            } else if (viewType == 0) {
                return new ShuffleHeaderHolder(this.inflater.inflate(R.layout.fragment_album_item_random, viewGroup, false));
            } else {
                // Grid mode always uses the grid item. In list mode the folder list (-6) uses the
                // folder item layout, which has the third description line, and every other kind
                // uses the plain list item.
                return new MusicSetHolder(this.inflater.inflate(this.showGrid ? R.layout.fragment_album_grid_item : (AlbumListFragment.this.setId == -6 ? 1 : 0) != 0 ? R.layout.fragment_album_folder_item : R.layout.fragment_album_list_item, viewGroup, false));
            }
        }
    }

    /**
     * The id travels in the arguments, so initViews can read it back after the fragment is
     * recreated.
     */
    public static AlbumListFragment newInstance(int setId) {
        AlbumListFragment dialog = new AlbumListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", setId);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so both list and grid modes are restored.
     * Nothing happens unless both the position and the offset were stored.
     */
    private void restoreScrollPosition() {
        Object savedPosition = PendingIntentFlags.get("FragmentAlbum_lastPosition", true);
        Object savedOffset = PendingIntentFlags.get("FragmentAlbum_lastOffset", true);
        if (savedPosition != null && savedOffset != null) {
            int position = ((Integer) savedPosition).intValue();
            int offset = ((Integer) savedOffset).intValue();
            RecyclerView.LayoutManager layoutManager = this.layoutManager;
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    private void saveScrollPosition() {
        View childAt = this.layoutManager.getChildAt(0);
        if (childAt != null) {
            int top = childAt.getTop();
            int position = this.layoutManager.getPosition(childAt);
            // At the very top, with position 0 and offset 0, nothing is stored.
            if (top != 0 || position != 0) {
                PendingIntentFlags.put("FragmentAlbum_lastOffset", top);
                PendingIntentFlags.put("FragmentAlbum_lastPosition", position);
            }
        }
    }

    @Override
    public void onObjectChanged(Object event) {
        super.onObjectChanged(event);
        // Only the folder list reloads on these events, and only once initViews has built the
        // adapter.
        if ((event instanceof ToggleEvent) || (event instanceof EnabledChangedEvent)) {
            if (this.adapter != null && this.setId == -6) {
                startBackgroundTask();
            }
        }
    }

    /**
     * These are the ids that get a header row. The same test drives the decoration header count
     * and the full-width span of position 0.
     */
    public boolean isSpecialSet() {
        int id = this.setId;
        return id == -5 || id == -4 || id == -8 || id == -6;
    }

    @Override
    protected ListData doInBackground(Object data) {
        ListData result = new ListData();
        List<MusicSet> sets = MusicDatabase.getInstance().getSetsByType(this.setId);
        result.sets = sets;
        if (this.setId == -6) {
            // Both preferences default to true. setTitleAndCount must read them with the same
            // defaults, or the folder count shown is off.
            if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                sets.add(MusicSetUtil.createMusicDirectorySet(this.activity));
            }
            if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                sets.add(MusicSetUtil.createHiddenFoldersSet(this.activity));
            }
        }
        result.totalCount = MusicDatabase.getInstance().getSetMusicCount(-1);
        return result;
    }


    public void updateLayoutManager() {
        if (this.recyclerView != null) {
            // The folder list is always a list. The other kinds use the stored view-as choice,
            // where 1 means grid.
            int viewAs = this.setId == -6 ? 0 : MusicPreferences.getInstance().getViewAs(this.setId);
            // Removed in both branches, so list mode has no spacing decoration and grid mode gets
            // a fresh one.
            if (this.itemDecoration != null) {
                this.recyclerView.removeItemDecoration(this.itemDecoration);
            }
            if (viewAs == 1) {
                updateItemDecoration();
                // Three columns in landscape and two in portrait, the same counts that
                // onConfigurationChanged applies.
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, landscape ? 3 : 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Ad rows always fill a whole row. In special sets, position 0, the
                        // header, does too. For example, in landscape with 3 columns, the header
                        // and ads span 3 and each set spans 1.
                        return isSpecialSet() ? (position == 0 || sectionHelper.isAdPosition(position)) ? gridLayoutManager.getSpanCount() : 1 : sectionHelper.isAdPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
                this.layoutManager = gridLayoutManager;
                this.adapter.setGrid(true);
            } else {
                // Clears any padding, so list rows run edge to edge.
                this.recyclerView.setPadding(0, 0, 0, 0);
                this.layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
                this.adapter.setGrid(false);
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            // The index bar is refreshed after the layout manager changes. It is still null during
            // the first call from initViews.
            if (this.indexBarHelper != null) {
                this.indexBarHelper.refresh();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onPlayerReady() {
        startBackgroundTask();
    }

    @Override
    public void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing bundle and a missing key both fall back to the album list (-5).
            this.setId = arguments.getInt("setId", -5);
        } else {
            this.setId = -5;
        }
        // Header and footer counts are set before the adapter exists, so the first getItemCount
        // already includes them.
        this.sectionHelper = new NativeAdPlacer(activity, true);
        if (this.setId == -6) {
            this.sectionHelper.setFooterCount(1);
        }
        if (isSpecialSet()) {
            this.sectionHelper.setHeaderCount(1);
        }
        this.recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        this.adapter = new MusicSetAdapter(inflater);
        this.adapter.setHasStableIds(true);
        // Must run after the adapter is created, because it calls adapter.setGrid.
        updateLayoutManager();
        this.recyclerView.setAdapter(this.adapter);
        this.emptyViewManager = new RecyclerEmptyModel(this.recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        this.emptyViewManager.setShowExtraText(true);
        this.emptyViewManager.setShowButton(true);
        this.emptyViewManager.setButtonText(this.activity.getString(R.string.rescan_library));
        this.emptyViewManager.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanMusicActivity.start(AlbumListFragment.this.activity, true);
            }
        });
        // The loading state lasts until onBackgroundResult clears it.
        this.emptyViewManager.setLoading(true);
        RecyclerIndexBar recyclerIndex = (RecyclerIndexBar) view.findViewById(R.id.recyclerview_index);
        this.indexBarHelper = new MusicIndexController(this.recyclerView, recyclerIndex);
        this.indexBarHelper.setIndexer(this.sectionHelper);
        // Starts the first load; onPlayerReady calls startBackgroundTask.
        onPlayerReady();
    }

    @Override
    protected void onBackgroundResult(Object data, Object result) {
        // Cleared before the adapter check, so the spinner never stays on even if there is no
        // adapter.
        this.emptyViewManager.setLoading(false);
        ListData listData = (ListData) result;
        if (this.adapter != null) {
            this.adapter.setData(listData.sets);
            // The test uses the adapter count, which includes the header, ad and footer rows, not
            // just the number of sets.
            if (this.adapter.getItemCount() == 0) {
                this.emptyViewManager.showEmptyView();
                if (this.activity instanceof MainActivity) {
                    ((MainActivity) this.activity).onLibraryEmpty();
                }
            } else {
                this.emptyViewManager.showRecyclerView();
            }
            // The index bar gets the set kind and the raw list so that it can build its section
            // letters.
            this.indexBarHelper.updateMusicSetIndex(this.setId, listData.sets);
        }
        // Runs after setData, so the saved position points into rows that already exist.
        restoreScrollPosition();
    }

    @Override
    public void hidePopup(LocationRefresher refresher, RecyclerLocationView recyclerLocationView) {
        super.hidePopup(refresher, recyclerLocationView);
        // Refreshes with null arguments once the base class has hidden the popup.
        if (refresher != null) {
            refresher.refresh(null, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only grid mode depends on orientation. It rebuilds the spacing and switches between 3
        // and 2 columns.
        if (this.adapter != null && this.adapter.showGrid) {
            if (this.itemDecoration != null) {
                this.recyclerView.removeItemDecoration(this.itemDecoration);
            }
            updateItemDecoration();
            if (this.layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) this.layoutManager).setSpanCount(ScreenUtils.isLandscape(this.activity) ? 3 : 2);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Ads are released before the base class destroys the view.
        this.sectionHelper.releaseAds();
        this.indexBarHelper.onResume();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also restores here, since the list may already be loaded when the user returns from a
        // set screen.
        restoreScrollPosition();
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        this.emptyViewManager.setModel(theme);
        // Stored for onBindViewHolder. notifyDataSetChanged then rebinds the visible rows with the
        // new theme.
        this.currentTheme = theme;
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Header row for the special sets. It shows the kind's title with a count, a sort button and,
     * for some kinds, a view-as button.
     */
    private class ShuffleHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView countText, nameText;
        private ImageView sortButton, viewAsButton;

        public ShuffleHeaderHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.music_item_shuffle_name);
            this.countText = (TextView) view.findViewById(R.id.music_item_shuffle_count);
            this.viewAsButton = (ImageView) view.findViewById(R.id.music_item_view_as);
            this.sortButton = (ImageView) view.findViewById(R.id.music_item_sort);
            // Albums, artists and genres can switch between grid and list. The folder list hides
            // the button, since updateLayoutManager always shows it as a list.
            if (AlbumListFragment.this.setId == -5 || AlbumListFragment.this.setId == -4 || AlbumListFragment.this.setId == -8) {
                ViewUtils.setGone(this.viewAsButton, false);
                this.viewAsButton.setOnClickListener(this);
            } else if (AlbumListFragment.this.setId == -6) {
                ViewUtils.setGone(this.viewAsButton, true);
            }
            this.sortButton.setOnClickListener(this);
        }

        public void setTitleAndCount(int count) {
            if (AlbumListFragment.this.setId == -5) {
                this.nameText.setText(R.string.albums);
            } else if (AlbumListFragment.this.setId == -4) {
                this.nameText.setText(R.string.artists);
            } else if (AlbumListFragment.this.setId == -8) {
                this.nameText.setText(R.string.genres);
            } else if (AlbumListFragment.this.setId == -6) {
                // Removes the directory and hidden-folder entries that doInBackground appended.
                // For example, 5 folders plus both entries gives a size of 7, which shows as
                // "(5)".
                if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                    count--;
                }
                if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                    count--;
                }
                this.nameText.setText(R.string.folders);
            }
            this.countText.setText("(" + count + ")");
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            BaseDialogFragment dialog = null;
            if (view.getId() == R.id.music_item_view_as) {
                new ViewModeMenu((BaseActivity) AlbumListFragment.this.activity, AlbumListFragment.this.setId).show(view);
            } else if (view.getId() == R.id.music_item_sort) {
                // Each kind opens its own sort dialog, and the folder list uses the song sort. Any
                // other id opens nothing.
                if (AlbumListFragment.this.setId == -5) {
                    dialog = SortDialog.newInstance();
                } else if (AlbumListFragment.this.setId == -4) {
                    dialog = ArtistSortDialog.newInstance();
                } else if (AlbumListFragment.this.setId == -8) {
                    dialog = GenreSortDialog.newInstance();
                } else if (AlbumListFragment.this.setId == -6) {
                    dialog = SongSortDialog.newInstance();
                }
                if (dialog != null) {
                    dialog.show(AlbumListFragment.this.getActivityFragmentManager(), null);
                }
            }
        }
    }

    private class ListData {
        List<MusicSet> sets;
        int totalCount;

        ListData() {
        }
    }
}
