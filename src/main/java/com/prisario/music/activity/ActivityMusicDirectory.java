/*
 * Browses the music library as a folder tree. buildMusicMap groups tracks from one database set by
 * parent folder and caches that map. A folder click sets pendingDirectory and starts a background
 * load; loadData fills that folder from the map, and onDataLoaded shows it only if it is still the
 * pending one, swapping scroll positions, then starts a second load that fills its subfolders and
 * refreshes row descriptions on the UI thread. A track click plays or queues the visible tracks of
 * its folder, while hidden or other-type tracks open an action dialog instead. Back climbs to the
 * parent without a load and leaves the screen only at the root, after collapsing the sliding
 * panel.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.MusicDatabase;

import app.playback.AudioController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.BannerPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import util.ListUtils;
import util.PathUtils;
import util.StatusBarUtil;

import app.ui2.RecyclerEmptyModel;
import adapter.DirectoryAdapter;
import app.ui.util.MusicPreferences;
import app.dialog.MainUiHelper;
import dialog2.DirectoryActionDialog;
import app.theme.TagThemeApplier;

import playlist.FileNode;
import playlist.FileTreeBuilder;
import playlist.FolderNode;
import playlist.NodeClickListener;
import playlist.TrackNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import theme.Theme;
import app.theme.ThemeManager;

/**
 * Directory browser activity.
 */
public class ActivityMusicDirectory extends BaseActivity implements NodeClickListener {

    /**
     * Used both to read the scroll position before a folder switch and to restore it afterwards.
     */
    private LinearLayoutManager layoutManager;
    private DirectoryAdapter adapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private RecyclerEmptyModel emptyView;
    /**
     * currentDirectory is the folder on screen; pendingDirectory is the folder last asked for.
     * They differ while a load runs, and onDataLoaded applies a result only if it still matches
     * pendingDirectory.
     */
    private FolderNode currentDirectory;
    /**
     * Guarded by pendingLock because clicks set it while loadData reads it.
     */
    private FolderNode pendingDirectory;
    /**
     * Maps a folder path to the tracks directly inside it; volatile so the unlocked fast path in
     * buildMusicMap sees a fully built map, while writes happen only under cacheLock.
     */
    private volatile Map<String, List<Music>> directoryMusicCache;

    private final Object pendingLock = new Object();
    private final Object cacheLock = new Object();
    private SlidingUpPanelLayout slidingPanel;

    // ==================== Directory Data Loading ====================

    private Map<String, List<Music>> buildMusicMap(boolean forceReload) {
        // Fast path without the lock when a map exists and no rebuild is asked for.
        if (directoryMusicCache != null && !forceReload) {
            return directoryMusicCache;
        }
        synchronized (cacheLock) {
            // Checked again under the lock: a caller that waited while another thread built the
            // map reuses it instead of building a second one.
            if (directoryMusicCache == null || forceReload) {
                List<Music> sdcardMusic = MusicDatabase.getInstance().getMusicsBySet(-16);
                Set<String> hiddenSet = new HashSet<>(MusicDatabase.getInstance().getHiddenFolders());
                Map<String, List<Music>> result = new HashMap<>();

                for (Music music : sdcardMusic) {
                    String parentPath = PathUtils.getParentPath(music.getPath());
                    // The hidden flag is recomputed on every rebuild from the current
                    // hidden-folder list and written into the Music objects themselves.
                    music.setHidden(hiddenSet.contains(parentPath));

                    // && binds tighter than ||, so a track enters the map when it is visible with
                    // type 1, or when its path is included; a hidden track on an included path
                    // still gets in.
                    if (!music.isHidden() && music.getType() == 1
                            || PathUtils.isIncludedPath(music.getPath())) {
                        // Example: two tracks in one folder both land in the list under that
                        // folder's parent path, created on the first of them.
                        List<Music> musicList = result.get(parentPath);
                        if (musicList == null) {
                            musicList = new ArrayList<>();
                            result.put(parentPath, musicList);
                        }
                        musicList.add(music);
                    }
                }
                directoryMusicCache = result;
            }
        }
        return directoryMusicCache;
    }

    /**
     * Always returns true; the refresh itself is posted to the UI thread.
     */
    private boolean refreshLater(FolderNode folder) {
        // May be called off the UI thread during loadData, so the refresh is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                refreshDirectory(folder);
            }
        });
        return true;
    }

    private void refreshDirectory(FolderNode folder) {
        // A refresh for a folder the user has already left is dropped.
        if (folder == currentDirectory) {
            adapter.refreshDescriptions();
        }
    }

    // ==================== UI Callbacks ====================

    private void onBackClick(View v) {
        onBackPressed();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMusicDirectory.class));
    }

    // ==================== Scroll Management ====================

    private void restoreScrollPosition() {
        layoutManager.scrollToPositionWithOffset(
                currentDirectory.getFirstVisible(),
                currentDirectory.getTopOffset());
    }

    private void saveScrollPosition() {
        // Example: if item 5 is the top child and sits 30px above the list's top, 5 and -30 are
        // stored; an empty list stores 0 and 0.
        View firstChild = layoutManager.getChildAt(0);
        int firstVisible = 0;
        int topOffset = 0;
        if (firstChild != null) {
            firstVisible = layoutManager.getPosition(firstChild);
            topOffset = firstChild.getTop();
        }
        currentDirectory.setFirstVisible(firstVisible);
        currentDirectory.setTopOffset(topOffset);
    }

    // ==================== Lifecycle & Data Loading ====================

    @Override
    protected void loadDataAsync(Object value) {
        // These two loads show the list, hiding the empty view, before the load starts.
        if ("PARAMS_RELOAD_LOCAL".equals(value)
                || "PARAMS_LOCAL_MULTIPLEX".equals(value)) {
            emptyView.showRecyclerView();
        }
        super.loadDataAsync(value);
    }

    @Override
    protected Object loadData(Object value) {
        // A FolderNode value marks the subfolder pass; it returns null and onDataLoaded ignores
        // it.
        if (value instanceof FolderNode) {
            // Refresh the subfolders of a single directory
            final FolderNode dir = (FolderNode) value;
            FileTreeBuilder.loadSubFolders(dir, buildMusicMap(false),
                    folder -> refreshLater(folder));
            return null;
        }
        // Loads the pending folder, not the current one; the map is rebuilt only for
        // "PARAMS_RELOAD_LOCAL".
        FolderNode directory = getPendingDirectory();
        FileTreeBuilder.loadFolder(directory,
                buildMusicMap("PARAMS_RELOAD_LOCAL".equals(value)));
        return directory;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (param instanceof FolderNode) return;
        FolderNode loadedDir = (FolderNode) result;
        // Example: tap folder A, then B before A finishes; A's result no longer equals pending B
        // and is discarded.
        if (getPendingDirectory() != loadedDir) return;

        // Saving runs before currentDirectory is replaced, so the position is stored on the folder
        // being left.
        saveScrollPosition();
        currentDirectory = loadedDir;
        adapter.setItems(currentDirectory.getEntries());
        restoreScrollPosition();
        toolbar.setTitle(currentDirectory.getName());
        // The root, which has no parent, gets no path subtitle.
        toolbar.setSubtitle(currentDirectory.getParent() != null
                ? currentDirectory.getPath() : null);
        if (adapter.getItemCount() > 0) {
            emptyView.showRecyclerView();
        } else {
            emptyView.showEmptyView();
        }
        // Triggers loadData with the folder itself, which refreshes its subfolders.
        loadDataAsync(loadedDir);
    }

    // ==================== Configuration ====================

    @Override
    protected int getBottomPadding(Theme theme) {
        return MainUiHelper.getBottomPadding(this, theme);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // The adapter is null until initViews runs.
        if (adapter != null) adapter.setPlayingMusic(music);
        // A full reload rebuilds the map so hidden flags and folder contents are current.
        loadDataAsync("PARAMS_RELOAD_LOCAL");
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        loadDataAsync("PARAMS_RELOAD_LOCAL");
    }

    // ==================== NodeClickListener ====================

    public FolderNode getPendingDirectory() {
        synchronized (pendingLock) {
            return pendingDirectory;
        }
    }

    public void setPendingDirectory(FolderNode dir) {
        synchronized (pendingLock) {
            pendingDirectory = dir;
        }
    }

    @Override
    public void onNodeClick(FileNode node, View view) {
        if (node.isFolder()) {
            // Taps on the shown or already pending folder are ignored, so repeated taps start no
            // extra loads.
            if (node != currentDirectory && node != getPendingDirectory()) {
                setPendingDirectory((FolderNode) node);
                loadDataAsync("PARAMS_LOCAL_MULTIPLEX");
            }
        } else {
            TrackNode track = (TrackNode) node;
            final Music clicked = track.getMusic();
            if (clicked.isHidden() || clicked.getType() != 1) {
                DirectoryActionDialog.newInstance(clicked).show(
                        getSupportFragmentManager(), null);
                return;
            }

            // The folder's tracks are collected around the clicked one, then hidden and non-type-1
            // tracks are removed so only playable ones reach the queue.
            List<Music> folderTracks = node.getParent().collectMusic(clicked);
            ListUtils.removeIf(folderTracks, new ListUtils.Filter<Music>() {
                @Override
                public boolean accept(Music m) {
                    return m.isHidden() || m.getType() != 1;
                }
            });

            // A tap on the row's menu button opens the track menu over the filtered folder list
            // instead of playing.
            if (view.getId() == R.id.music_item_menu) {
                MainUiHelper.showMusicMenuDialog(this, folderTracks,
                        clicked, view);
                return;
            }
            // In add-to-queue mode only the clicked track is appended; otherwise the queue is
            // replaced by the folder's tracks in a set with id -1, using mode 1 or 2 from the
            // track-click preference.
            if (MusicPreferences.getInstance().isClickAddQueue()) {
                AudioController.getInstance().appendMusicWithMode(clicked, 1);
            } else {
                int mode = MusicPreferences.getInstance().isTrackClickOperation()
                        ? 1 : 2;
                AudioController.getInstance().setMusicAndSet(
                        new MusicSet(-1),
                        folderTracks, clicked, mode);
            }
            // The same preference also opens the main screen after the track is handled.
            if (MusicPreferences.getInstance().isTrackClickOperation()) {
                AndroidUtil.start(this, MainTestActivity.class);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Going up reuses the parent's built entries without a background load. Setting pending
        // first lets the check in onDataLoaded pass.
        if (currentDirectory.getParent() != null) {
            setPendingDirectory(currentDirectory.getParent());
            onDataLoaded(null, currentDirectory.getParent());
        } else {
            // At the root an expanded panel is collapsed first, and the activity closes only when
            // collapsePanel returns false.
            if (slidingPanel.collapsePanel()) return;
            super.onBackPressed();
        }
    }

    // ==================== Initialization ====================

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Views here are looked up on the activity rather than on rootView.
        StatusBarUtil.fitStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new BannerPanelListener(slidingPanel));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DirectoryAdapter(this, getLayoutInflater());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        emptyView = new RecyclerEmptyModel(recyclerView,
                (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setText2(getString(R.string.music_empty));

        // The root is built and shown at once. Pending is set equal to current so the first load
        // result passes the check in onDataLoaded.
        currentDirectory = FileTreeBuilder.createRoot(this);
        adapter.setItems(currentDirectory.getEntries());
        setPendingDirectory(currentDirectory);

        // The first load rebuilds the map from the database.
        loadDataAsync("PARAMS_RELOAD_LOCAL");
        // Banner fragments are added only on a fresh start; after recreation the fragment manager
        // restores them.
        if (savedInstanceState == null) {
            MainUiHelper.showMainFragments(this,
                    R.id.main_fragment_banner, R.id.main_fragment_banner_2);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_directory;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The empty view is themed along with the rest of the screen.
        emptyView.setModel(theme);
        ThemeManager.getInstance().applyTheme(recyclerView,
                TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
    }

}
