/*
 * Lets the user walk device storage folder by folder and tick folders to scan, returning the
 * ticked absolute paths under "selectPaths" with RESULT_OK. The launcher's paths seed the
 * selection in interceptCreate, and initViews then builds the toolbar, the list, and a FileLoader
 * whose factory yields only visible directories. The loader reports each folder change to
 * onFolderChanged, which refills the adapter; row clicks descend, and Back ascends until the root
 * and then finishes. Folder sets are read from MusicDatabase on a background thread and swapped in
 * on the UI thread, so each row can show how many songs lie under its path.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SelectBox;

import app.database.BackgroundTask;
import app.database.MusicDatabase;

import app.filebrowser.FileItem;
import app.filebrowser.FileLoadListener;
import app.filebrowser.FileLoader;
import app.filebrowser.FolderItem;
import app.filebrowser.StorageFileFactory;

import app.image.ArtworkDefaults;
import app.image.CoverLoader;

import app.theme.TagThemeApplier;

import app.ui.util.MusicSetUtil;

import util.DensityUtil;
import util.ListUtils;
import util.StatusBarUtil;
import util.ToastUtils;
import util.ViewUtils;
import util.DrawableUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import theme.Theme;
import app.theme.ThemeManager;

public class ScanSettingActivity extends BaseActivity implements FileLoadListener {

    private Toolbar toolbar;
    private FileLoader folderBrowser;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FolderAdapter adapter;
    /**
     * Filled only on the UI thread in reloadData and read by countSongs while rows bind.
     */
    private final List<MusicSet> musicSets = new ArrayList<>();
    /**
     * Insertion order is kept and duplicates are dropped, so the result list follows the order of
     * selection with each path once.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();

    // Blocks opening a folder that has no subfolders
    private boolean rejectEmptyFolder(FolderItem target, FolderItem source) {
        // Only the child count of source is checked; zero children shows the toast and returns
        // true to the load guard set in initViews.
        if (source.getChildCount() == 0) {
            ToastUtils.showToast(this, R.string.no_subfolders);
            return true;
        }
        return false;
    }

    public static void launchForResult(Activity activity, ArrayList<String> selectedPaths, int requestCode) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        // The "selectPaths" key is shared with interceptCreate and the result intent built in
        // initViews.
        intent.putExtra("selectPaths", selectedPaths);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean applyTheme(final Theme theme, Object tag, View view) {
        // Only the view tagged "scanButton" gets a stroke background built from 4 dp and 1.5 dp
        // sizes converted to pixels plus the primary and accent colors; returning true skips the
        // base handling.
        if ("scanButton".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createStrokeDrawable(
                    DensityUtil.dpToPx(view.getContext(), 4.0F),
                    DensityUtil.dpToPx(view.getContext(), 1.5F),
                    theme.getPrimaryColor(),
                    theme.getAccentColor()));
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void reloadData() {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread; the set list is fetched by type -6 and normalized
                // before the UI thread sees it.
                ArrayList<MusicSet> sets = MusicDatabase.getInstance().getSetsByType(-6);
                for (MusicSet musicSet : sets) {
                    // Names are made to end in "/", so "/sdcard/Music" becomes "/sdcard/Music/",
                    // which still starts with a row path of "/sdcard/Music".
                    if (musicSet.getName() != null && !musicSet.getName().endsWith("/")) {
                        musicSet.setName(musicSet.getName() + "/");
                    }
                }
                // The list is replaced on the UI thread so countSongs never reads it while it
                // changes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sets != null) {
                            musicSets.clear();
                            musicSets.addAll(sets);
                            // A full refresh is needed because every row's song count depends on
                            // the new sets.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onFolderChanged(FolderItem folder, boolean restoreScroll) {
        // The root shows the fixed title with no subtitle; any other folder shows its name with
        // its full path beneath.
        if (folder.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(folder.getName());
            toolbar.setSubtitle(folder.getPath());
        }

        adapter.setItems(folder.getChildren());
        // True only when the loader asks for it, so the offset saved before descending is reused
        // on the way back.
        if (restoreScroll) {
            folderBrowser.restoreScrollPosition(layoutManager);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to the parent while one exists and restores the offset saved when the child was
        // opened; at the root Back finishes without a result, which the caller receives as
        // RESULT_CANCELED.
        if (folderBrowser.navigateToParent()) {
            folderBrowser.restoreScrollPosition(layoutManager);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // This pairs with register() in initViews. The null check covers an activity destroyed
        // before the browser was created.
        if (folderBrowser != null) {
            folderBrowser.unregister();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FolderAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        findViewById(R.id.scan_setting_path_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A copy of the set is sent, in selection order, under the same "selectPaths" key
                // used by the launcher.
                intent.putExtra("selectPaths", new ArrayList<>(selectedPaths));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        
        folderBrowser = new FileLoader(new ScanFolderFactory());
        // The guard and listener are set before loadRoot so that the first load is already guarded
        // and reported to onFolderChanged.
        folderBrowser.setLoadGuard((target, source) -> ScanSettingActivity.this.rejectEmptyFolder(target, source));
        folderBrowser.setListener(this);
        folderBrowser.loadRoot(this);
        folderBrowser.register();

        reloadData();
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves the selection empty.
            ArrayList<String> selectedPaths = intent.getStringArrayListExtra("selectPaths");
            if (selectedPaths != null) {
                this.selectedPaths.addAll(selectedPaths);
            }
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // Reapplies the divider styling to the list, which this activity's theming does not reach
        // through the base call.
        ThemeManager.getInstance().applyTheme(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSubtitleColor());
        }
    }

    private static final class ScanFolderFactory extends StorageFileFactory {
        @Override
        public FileItem createItem(FolderItem parent, File file) {
            // Plain files and hidden entries yield null; each visible directory becomes a
            // FolderItem with its name and absolute path.
            if (!file.isDirectory() || file.isHidden()) {
                return null;
            }
            FolderItem folder = new FolderItem(parent);
            folder.setName(file.getName());
            folder.setPath(file.getAbsolutePath());
            return folder;
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<FileItem> items;

        FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setItems(List<FileItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows are recycled, so the current theme is applied on every bind rather than once at
            // creation.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((FolderViewHolder) holder).bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {

        private SelectBox checkBox;
        private ImageView iconView;
        private TextView titleView;
        private TextView extraView;
        private FileItem currentItem;

        FolderViewHolder(View itemView) {
            super(itemView);
            checkBox = (SelectBox) itemView.findViewById(R.id.scan_setting_item_checkbox);
            iconView = (ImageView) itemView.findViewById(R.id.scan_setting_item_image);
            titleView = (TextView) itemView.findViewById(R.id.scan_setting_item_title);
            extraView = (TextView) itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            this.itemView.setOnClickListener(this);
        }

        // Sums the songs of all folder sets under the given path
        private int countSongs(String path) {
            // Counts by prefix: with sets "/sdcard/Music/" of 10 songs and "/sdcard/Music/Rock/"
            // of 5, the row "/sdcard/Music" shows 15.
            int count = 0;
            for (MusicSet musicSet : musicSets) {
                if (musicSet.getName() != null && musicSet.getName().startsWith(path)) {
                    count += musicSet.getMusicCount();
                }
            }
            return count;
        }

        public void bind(FileItem item) {
            currentItem = item;
            // An icon is loaded only for directories; a folder without an icon resource (0) gets
            // the default artwork.
            if (item.isDirectory()) {
                FolderItem folderItem = (FolderItem) item;
                if (folderItem.getIconResId() != 0) {
                    CoverLoader.load(iconView, folderItem.getIconResId());
                } else {
                    CoverLoader.load(iconView, ArtworkDefaults.getDefaultResId());
                }
            }
            // The box mirrors selectedPaths on each bind; only changes flagged fromUser are
            // written back to the set.
            checkBox.setSelected(selectedPaths.contains(item.getPath()));
            titleView.setText(item.getName());
            extraView.setText(MusicSetUtil.formatSongCount(countSongs(item.getPath())));
        }

        @Override
        public void onSelectionChanged(SelectBox box, boolean fromUser, boolean selected) {
            // Programmatic changes such as the one made in bind are ignored, so rebinding never
            // alters the selection.
            if (fromUser) {
                String path = currentItem.getPath();
                if (selected) {
                    selectedPaths.add(path);
                } else {
                    selectedPaths.remove(path);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (currentItem.isDirectory()) {
                // The current offset is saved before descending so that Back can return to the
                // same spot in this list.
                folderBrowser.saveScrollPosition(layoutManager);
                folderBrowser.loadFolder((FolderItem) currentItem, false);
            }
        }
    }
}
