/*
 * Shows a popup of actions for one video within a set's list. createItems decides which entries
 * show. onItemClick closes the popup first, then routes a tapped entry by its string resource id
 * to the matching dialog, screen or helper.
 */
package app.ui.popup;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.activity.VideoCutActivity;

import java.util.ArrayList;
import java.util.List;

import app.hide.VideoMediaUtils;
import app.player.AudioController;
import app.video.dialog.CommonDeleteDialog;
import app.video.dialog.VideoDialogs;
import app.video.dialog.VideoInfoDialog;
import audio.mediaplayer.ipod.musicplayer.R;
import media.MediaDbUtils;
import menu.ExpandablePopupMenu;
import menu.PopupMenuItem;

/**
 * Popup menu of one video in a set: play it within the set's list, share, cut, rename, hide (at
 * its list position), delete, or show its details.
 */
public class ItemPopupMenu extends ExpandablePopupMenu<BaseActivity> {

    private final MediaSet mediaSet;
    private final List<MediaItem> mediaItems;
    private final MediaItem mediaItem;
    /**
     * The item's index in the shown list, passed on when the item is hidden.
     */
    private final int position;

    public ItemPopupMenu(BaseActivity activity, MediaSet mediaSet, List<MediaItem> mediaItems, MediaItem mediaItem, int position) {
        super(activity, false);
        this.mediaSet = mediaSet;
        this.mediaItems = mediaItems;
        this.mediaItem = mediaItem;
        this.position = position;
    }

    @Override
    protected void onItemClick(PopupMenuItem item) {
        dismiss();
        // Ids are the entries' title string resources, as set in createItems.
        int id = item.getId();
        // The controller's tag is set from the set and the item before playback opens. The opener
        // gets a copy of the list, so changes on either side stay apart.
        if (id == R.string.video_play_2) {
            AudioController.getInstance().setTag(MediaDbUtils.createTag(mediaSet, mediaItem));
            VideoPlayOpener.doVideoItemClicked(activity, new ArrayList<>(mediaItems), mediaItem);
        } else if (id == R.string.share) {
            VideoMediaUtils.shareMediaItem(activity, mediaItem);
        } else if (id == R.string.video_cut) {
            VideoCutActivity.start(activity, mediaItem);
        } else if (id == R.string.video_rename) {
            VideoDialogs.showRenameVideoDialog(activity, mediaItem);
        } else if (id == R.string.video_hide_media_dialog_title) {
            VideoDialogs.confirmHideItem(activity, mediaItem, position, true);
        } else if (id == R.string.delete) {
            // Delete and info open as dialog fragments on the activity's fragment manager; info is
            // also told whether the item is hidden.
            CommonDeleteDialog.newInstanceForMusic(mediaItem, false).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.video_video_info) {
            VideoInfoDialog.newInstance(mediaItem, mediaItem.isHidden()).show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<PopupMenuItem> createItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        // Entries appear in the order they are added here.
        items.add(PopupMenuItem.of(R.string.video_play_2));
        items.add(PopupMenuItem.of(R.string.share));
        items.add(PopupMenuItem.of(R.string.video_cut));
        items.add(PopupMenuItem.of(R.string.video_rename));
        // A hidden item gets no hide entry; the other six entries always show.
        if (!mediaItem.isHidden()) {
            items.add(PopupMenuItem.of(R.string.video_hide_media_dialog_title));
        }
        items.add(PopupMenuItem.of(R.string.delete));
        items.add(PopupMenuItem.of(R.string.video_video_info));
        return items;
    }
}
