/*
 * Shows a folder tree of lyric files for one media item and lets the user pick a file from it. The
 * item arrives as the "KEY_MUSIC" extra and is read in interceptCreate. initViews then builds a
 * LyricFileBrowser for the item's media type and fills the list from it. Tapping a folder descends
 * one level and saves the scroll offset under the parent's depth in positions. Back climbs one
 * level and restores the saved offset. Choosing a file assigns it to the item through
 * MediaItemRenamer, posts LyricFinishedEvent and finishes. A long press opens LyricFileDialog, and
 * its KeyValue event refreshes the listing.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import app.video.dialog.LyricFileDialog;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.prisario.video.activity.base.VideoBaseActivity;

import lyric.LyricFileBrowser;
import lyric.MediaItemRenamer;

import image.ImageLoader;

import app.theme.ThemeManager;

import util.ListUtils;
import util.Logger;
import util.StatusBarUtil;

import bus.EventBus;

import app.hide.VideoThemeIcons;

import java.util.List;

import bus.Subscribe;

/**
 * 歌词浏览器
 */
public class VideoActivityLyricBrowser extends VideoBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private LyricFileBrowser browser;
    private TextView pathView;
    private ListView listView;
    private LyricBrowserAdapter adapter;
    /**
     * Keyed by folder depth: the entry for depth d is the scroll state of the depth-d listing,
     * saved just before the user went deeper. Each entry is removed as soon as it is restored.
     */
    private SparseArray<ScrollPosition> positions = new SparseArray<>();
    private MediaItem mediaItem;

    /**
     * Both the path label and the rows are read from the browser's current state, so this must
     * follow every navigateUp, enterFolder or refresh call.
     */
    private void reloadList() {
        pathView.setText(browser.getCurrentFile().getPath());
        adapter.setItems(browser.getDisplayList());
    }

    public static void start(Context context, MediaItem mediaItem) {
        Intent intent = new Intent(context, VideoActivityLyricBrowser.class);
        intent.putExtra("KEY_MUSIC", mediaItem);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // When navigateUp returns false, the default back handling runs instead.
        if (browser.navigateUp(browser.getCurrentFile())) {
            reloadList();
            int depth = browser.getCurrentFile().getDepth();
            if (Logger.enabled) {
                Log.e("ActivityBrowser", "back depth : " + depth);
            }
            // Deleting the entry stops it from being applied later, when a different folder at the
            // same depth is left.
            ScrollPosition scrollPosition = positions.get(depth, null);
            positions.delete(depth);
            if (scrollPosition != null) {
                listView.setSelectionFromTop(scrollPosition.position, scrollPosition.top);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoLyricFile fileInfo = adapter.getItem(position);
        if (fileInfo.isFolder()) {
            // Scroll state is saved only when entering the folder succeeds; a failed enter leaves
            // the listing and positions unchanged.
            if (browser.enterFolder(fileInfo)) {
                if (Logger.enabled) {
                    Log.e("ActivityBrowser", "forward depth : " + fileInfo.getDepth());
                }
                // The scroll state is captured before reloadList, because reloadList swaps the
                // list contents.
                ScrollPosition scrollPosition = new ScrollPosition();
                scrollPosition.position = listView.getFirstVisiblePosition();
                View firstVisibleItem = listView.getChildAt(0);
                // getChildAt(0) can be null, and the fallback offset is then 0. getTop is negative
                // when the first row is partly scrolled off, which is what setSelectionFromTop
                // needs to restore the exact offset.
                scrollPosition.top = firstVisibleItem != null ? firstVisibleItem.getTop() : 0;
                // Stored under the parent's depth. Example: a folder of depth 3 stores at key 2;
                // after navigateUp the current depth is 2, so onBackPressed reads key 2.
                positions.put(fileInfo.getDepth() - 1, scrollPosition);
                reloadList();
            }
        } else {
            // VideoActivityLyricList subscribes to LyricFinishedEvent and finishes as well, so
            // picking a file here closes both screens.
            MediaItemRenamer.rename(mediaItem, fileInfo.getPath());
            EventBus.getDefault().post(new LyricFinishedEvent());
            finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        VideoLyricFile lyricFile = adapter.getItem(position);
        // Only files get the dialog. A long press on a folder returns false, so the press is not
        // consumed.
        if (!lyricFile.isFolder()) {
            LyricFileDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            return true;
        } else {
            return false;
        }
    }

    @Subscribe
    public void onLyricFileChanged(LyricFileDialog.KeyValue keyValue) {
        // The listing is re-read so that a rename or deletion made in the dialog shows up.
        browser.refresh();
        reloadList();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Depends on mediaItem, which interceptCreate sets before initViews runs.
        browser = new LyricFileBrowser(getApplicationContext(), mediaItem.getMediaType());
        pathView = findViewById(R.id.lrc_browser_dir);
        listView = findViewById(R.id.lrc_browser_list);
        listView.setAdapter(adapter = new LyricBrowserAdapter());
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        reloadList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lrc_browser;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaItem = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        if (mediaItem == null) {
            return true;
        }
        return super.interceptCreate(savedInstanceState);
    }

    /**
     * Holds the adapter position of the first visible row and its top pixel offset, the two
     * arguments of setSelectionFromTop.
     */
    private static final class ScrollPosition {
        int position;
        int top;
    }

    private class LyricBrowserAdapter extends BaseAdapter {
        /**
         * Null until the first setItems call.
         */
        private List<VideoLyricFile> items;

        public void setItems(List<VideoLyricFile> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ListUtils.size(items);
        }

        @Override
        public VideoLyricFile getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.video_lrc_browser_list_item, parent, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.lrc_browser_item_image);
                holder.title = convertView.findViewById(R.id.lrc_browser_item_title);
                convertView.setTag(holder);
                ThemeManager.getInstance().applyTheme(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VideoLyricFile info = getItem(position);
            // Folders get a fixed folder icon; files get an icon chosen by their type.
            ImageLoader.display(holder.icon, info.isFolder() ? VideoThemeIcons.getPlaylistOrFolderIcon(-6) :
                    VideoThemeIcons.getLrcOrSubtitleIcon(info.getType()));
            holder.title.setText(info.getName());
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }

    /**
     * Event with no fields; only its type carries meaning to subscribers.
     */
    public static class LyricFinishedEvent {
    }
}
