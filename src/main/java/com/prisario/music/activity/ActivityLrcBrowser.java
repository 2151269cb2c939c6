/*
 * Lets the user browse storage for .lrc lyric files and attach one to the Music passed in the
 * launch intent. A FileLoader, built with a factory that keeps only visible folders and .lrc
 * files, loads folders and reports each change to onFolderChanged, which refreshes the toolbar,
 * the adapter and the empty view. Tapping a folder saves the scroll position and opens it, and
 * back moves up through parents before closing the screen. Tapping a lyric file records its path
 * for the music and finishes the browser and lyric-list screens among the playback controller's
 * listeners, while a long press opens an edit dialog for that file.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.filebrowser.FileItem;
import app.filebrowser.FileLoadListener;
import app.filebrowser.FileLoader;
import app.filebrowser.FolderItem;
import app.filebrowser.NonDirectoryFolder;
import app.filebrowser.StorageFileFactory;
import app.image.ArtworkDefaults;
import app.image.CoverLoader;
import lyric.LyricPlayer;
import app.theme.TagThemeApplier;
import theme.Theme;
import app.theme.ThemeManager;
import app.ui2.RecyclerEmptyModel;

import dialog.MusicListener;
import dialog2.LyricEditDialog;

import util.StatusBarUtil;

import java.io.File;
import java.util.List;

public class ActivityLrcBrowser extends BaseActivity implements FileLoadListener {


    /**
     * The "KEY_MUSIC" extra must match the key read in interceptCreate.
     */
    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLrcBrowser.class);
        intent.putExtra("KEY_MUSIC", music);
        context.startActivity(intent);
    }


    /**
     * Created in initViews and unregistered in onDestroy; it stays null until initViews runs,
     * which is why onDestroy checks it.
     */
    private FileLoader fileBrowser;
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private RecyclerEmptyModel emptyView;
    private LrcBrowserAdapter lrcAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Read from the intent in interceptCreate; a tapped lyric file is bound to this music.
     */
    private Music music;

    /**
     * Reload current folder without restoring scroll.
     */
    public void reload() {
        // Passing false means onFolderChanged does not restore a saved scroll position after the
        // reload.
        fileBrowser.loadFolder(fileBrowser.getCurrentFolder(), false);
    }

    @Override
    public void onFolderChanged(FolderItem folder, boolean restoreScroll) {
        // The root gets a fixed title and no subtitle; any other folder shows its name with its
        // full path as the subtitle.
        if (folder.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(folder.getName());
            toolbar.setSubtitle(folder.getPath());
        }
        // The items must be set before the count check below, because setItems is what changes
        // getItemCount.
        lrcAdapter.setItems(folder.getChildren());
        if (lrcAdapter.getItemCount() > 0) {
            emptyView.showRecyclerView();
        } else {
            emptyView.showEmptyView();
        }
        // Scroll is restored only after the new children are in the adapter, so the saved position
        // applies to the new list.
        if (restoreScroll) {
            fileBrowser.restoreScrollPosition(layoutManager);
        }
    }

    @Override
    public void onBackPressed() {
        // When navigateToParent returns false, the default back handling runs and closes the
        // screen.
        if (fileBrowser.navigateToParent()) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (fileBrowser != null) {
            fileBrowser.unregister();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.file_choose);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        lrcAdapter = new LrcBrowserAdapter(getLayoutInflater());
        recyclerView.setAdapter(lrcAdapter);

        emptyView = new RecyclerEmptyModel(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyView.setText2(getString(R.string.no_lrc_1));

        // The listener is set before loadRoot so the first folder result reaches onFolderChanged;
        // register pairs with unregister in onDestroy.
        fileBrowser = new FileLoader(new LrcFileItemFactory());
        fileBrowser.setListener(this);
        fileBrowser.loadRoot(this);
        fileBrowser.register();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }


    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        // Without a Music in the intent this returns true instead of deferring to the base class,
        // since a chosen lyric path needs a music to bind to.
        if (music == null) {
            return true;
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSubtitleColor());
        }
    }

    /**
     * Returning null keeps a file out of the listing. Example: a hidden file gives null,
     * "Song.LRC" lowercases to end with ".lrc" and becomes a NonDirectoryFolder, and "song.mp3"
     * gives null.
     */
    private static final class LrcFileItemFactory extends StorageFileFactory {
        @Override
        public FileItem createItem(FolderItem parent, File file) {
            if (file.isHidden()) return null;
            FileItem fileItem;
            if (file.isDirectory()) {
                fileItem = new FolderItem(parent);
            } else if (file.getName().toLowerCase().endsWith(".lrc")) {
                fileItem = new NonDirectoryFolder(parent);
            } else {
                return null;
            }
            fileItem.setName(file.getName());
            fileItem.setPath(file.getAbsolutePath());
            return fileItem;
        }
    }

    private class LrcBrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<FileItem> items;

        LrcBrowserAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @NonNull
        @Override
        public LrcItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LrcItemHolder(inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
        }

        /**
         * Keeps the given list by reference and redraws every row.
         */
        public void setItems(List<FileItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Before the first folder load the list is null, so the adapter reports zero rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Theme is applied on every bind because holders are reused across rows.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((LrcItemHolder) holder).bind(items.get(position));
        }
    }

    private class LrcItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        FileItem item;
        ImageView icon;
        TextView title;

        LrcItemHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.lrc_browser_item_image);
            this.title = itemView.findViewById(R.id.lrc_browser_item_title);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(FileItem item) {
            this.item = item;
            // Only folders may supply their own icon; a result of 0 falls back to the default icon
            // for the item kind, so a file always gets getDefaultIcon(false).
            int iconRes = item.isDirectory() ? ((FolderItem) item).getIconResId() : 0;
            if (iconRes == 0) iconRes = ArtworkDefaults.getDefaultIcon(item.isDirectory());
            CoverLoader.loadIcon(icon, iconRes);

            title.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            if (item.isDirectory()) {
                // Saving the scroll position before opening the child lets a later load with
                // restoreScroll true return to it.
                fileBrowser.saveScrollPosition(layoutManager);
                fileBrowser.loadFolder((FolderItem) item, false);
            } else {
                // After binding the path, each ActivityLrcBrowser or ActivityLyricList among the
                // controller's listeners is finished, closing the lyric-picking screens.
                LyricPlayer.setLyricPath(music, item.getPath());
                for (MusicListener listener : AudioController.getInstance().getListeners()) {
                    if (listener instanceof ActivityLrcBrowser) {
                        ((ActivityLrcBrowser) listener).finish();
                    } else if (listener instanceof ActivityLyricList) {
                        ((ActivityLyricList) listener).finish();
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press on a file opens the edit dialog and consumes the event; on a folder it
            // returns false so the press is not consumed.
            if (!item.isDirectory()) {
                LyricFile lyricFile = new LyricFile();
                lyricFile.setName(item.getName());
                lyricFile.setPath(item.getPath());
                LyricEditDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }

}
