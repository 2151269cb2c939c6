/*
 * Builds the video screen's overflow menu, whose entries depend on menuType. The type values 4, 5,
 * 6 and 7 each select a fixed item list in createItems, and onItemClick checks the same type again
 * before opening type-specific screens. Sort and view choices open nested menus anchored to the
 * same view.
 */
package app.ui.popup;

import android.util.Log;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.video.activity.HideVideoActivity;
import com.prisario.video.activity.VideoActivitySetting;
import com.prisario.video.activity.VideoEditActivity;
import com.prisario.video.activity.VideoSettingsActivity;
import com.lb.library.AndroidUtil;

import menu.ExpandablePopupMenu;
import menu.PopupMenuItem;

import executor.BackgroundExecutor;
import util.Logger;
import util.MainHandler;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import media.MediaDbUtils;
import data.MediaRepository;

public class VideoMainPopupMenu extends ExpandablePopupMenu<BActivity> {
    /**
     * Only 4, 5, 6 and 7 produce items; any other value yields an empty menu.
     */
    private int menuType;
    /**
     * Set only by the MediaSet constructor; the select action passes it to the edit screen.
     */
    private MediaSet mediaSet;

    /**
     * menuType must be assigned before init, since createItems reads it. This constructor
     * leaves mediaSet null.
     */
    public VideoMainPopupMenu(BActivity activity, int menuType) {
        super(activity, false);
        this.menuType = menuType;
        init();
    }

    public VideoMainPopupMenu(BActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        // A set with id -1 gets type 4 and any other set gets type 5; a null set throws here.
        this.menuType = mediaSet.getId() == -1 ? 4 : 5;
        init();
    }

    @Override
    protected void onItemClick(PopupMenuItem item) {
        dismiss();
        int id = item.getId();
        if (id == R.string.video_last_play) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Loads from the set with id -2 on the background executor, and takes the
                    // first result as the item to resume.
                    final List<MediaItem> playlist = MediaRepository.queryMediaItems(1, new MediaSet(-2), true);
                    if (playlist.isEmpty()) {
                        ToastUtils.show(activity, R.string.video_none_last_play_video);
                    } else {
                        final MediaItem mediaItem = playlist.get(0);
                        // The playlist is built off the UI thread; only the player launch is
                        // posted to the main thread.
                        final List list = MediaDbUtils.createPlayList(mediaItem);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                VideoPlayOpener.doLastPlayClicked(activity, list, mediaItem);
                            }
                        });
                    }
                }
            });
        } else if (id == R.string.video_select) {
            // Select opens the edit screen only for types 4 and 5.
            if (menuType == 4 || menuType == 5) {
                VideoEditActivity.start(activity, mediaSet, -1);
            }
        } else if (id == R.string.video_view_as) {
            // View-as exists only in the type 4 and 7 lists, so the same types are checked here.
            if (menuType == 4 || menuType == 7) {
                new VideoViewMenu(activity).show(anchorView);
            }
        } else if (id == R.string.video_private_video) {
            HideVideoActivity.start(activity);
        } else if (id == R.string.video_sort_by) {
            // Types 4 and 5 sort individual videos; type 7 opens the folder sort menu instead.
            if (menuType == 4 || menuType == 5) {
                new VideoSortMenu(activity).show(anchorView);
            } else if (menuType == 7) {
                new VideoFolderSortMenu(activity).show(anchorView);
            }
        } else if (id == R.string.video_security_settings) {
            // Opens the security settings screen with request value 3002.
            VideoActivitySetting.start(activity, 3002);
        } else if (id == R.string.settings) {
            AndroidUtil.start(activity, VideoSettingsActivity.class);
        }
    }

    @Override
    protected List<PopupMenuItem> createItems() {
        // Debug builds log the current locale language each time the list is built.
        if (Logger.DEBUG) {
            Log.e("PopupMainMenu", "getPopupItems:" + activity.getResources().getConfiguration().locale.getLanguage());
        }
        List<PopupMenuItem> items = new ArrayList<>();
        if (menuType == 4) {
            items.add(PopupMenuItem.of(R.string.video_last_play));
            items.add(PopupMenuItem.of(R.string.video_select));
            items.add(PopupMenuItem.withSubmenu(R.string.video_view_as));
            items.add(PopupMenuItem.withSubmenu(R.string.video_sort_by));
            // The private-video entry appears only when the feature is enabled at build time.
            if (MediaDbUtils.isPrivateVideoEnabled()) {
                items.add(PopupMenuItem.of(R.string.video_private_video));
            }
            items.add(PopupMenuItem.of(R.string.settings));
        } else if (menuType == 5) {
            items.add(PopupMenuItem.of(R.string.video_last_play));
            items.add(PopupMenuItem.of(R.string.video_select));
            items.add(PopupMenuItem.withSubmenu(R.string.video_sort_by));
            if (MediaDbUtils.isPrivateVideoEnabled()) {
                items.add(PopupMenuItem.of(R.string.video_private_video));
            }
            items.add(PopupMenuItem.of(R.string.settings));
        } else if (menuType == 6) {
            items.add(PopupMenuItem.of(R.string.video_security_settings));
        } else if (menuType == 7) {
            items.add(PopupMenuItem.of(R.string.video_last_play));
            items.add(PopupMenuItem.withSubmenu(R.string.video_view_as));
            items.add(PopupMenuItem.withSubmenu(R.string.video_sort_by));
            if (MediaDbUtils.isPrivateVideoEnabled()) {
                items.add(PopupMenuItem.of(R.string.video_private_video));
            }
            items.add(PopupMenuItem.of(R.string.settings));
        }
        return items;
    }

}
