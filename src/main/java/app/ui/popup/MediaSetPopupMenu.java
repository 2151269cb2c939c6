/*
 * Offers play, rename and delete actions for one media set. Playback loads the set's items on a
 * background executor, then hands them to the player on the main thread. Rename and delete open
 * dialogs directly.
 */
package app.ui.popup;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BaseActivity;

import executor.BackgroundExecutor;
import util.MainHandler;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import media.MediaDbUtils;
import app.video.dialog.VideoDialogs;
import app.video.dialog.CommonDeleteDialog;
import app.player.AudioController;
import menu.ExpandablePopupMenu;
import menu.PopupMenuItem;
import data.MediaRepository;

public class MediaSetPopupMenu extends ExpandablePopupMenu<BaseActivity> {
    private MediaSet mediaSet;

    public MediaSetPopupMenu(BaseActivity activity, MediaSet mediaSet) {
        super(activity, false);
        this.mediaSet = mediaSet;
        // Runs only after mediaSet is assigned, so the set is in place when the menu is built.
        init();
    }

    @Override
    protected void onItemClick(PopupMenuItem item) {
        dismiss();
        int id = item.getId();
        if (id == R.string.video_play_2) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The query runs off the UI thread; its result is posted back because the
                    // toast, tag and player launch all touch the UI.
                    final List<MediaItem> playlist = MediaRepository.queryMediaItems(1, mediaSet, true);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty set shows a toast instead of starting playback.
                            if (playlist.isEmpty()) {
                                ToastUtils.show(activity, R.string.list_is_empty);
                            } else {
                                MediaItem firstItem = playlist.get(0);
                                // Tags the controller with the set and its first item before
                                // opening playback at index 0.
                                AudioController.getInstance().setTag(MediaDbUtils.createTag(mediaSet, firstItem));
                                VideoPlayOpener.doVideoItemClicked(activity, playlist, 0);
                            }
                        }
                    });
                }
            });
            // Returning keeps the later id checks from running after the play branch.
            return;
        }
        if (id == R.string.video_rename) {
            VideoDialogs.showRenameFolderDialog(activity, mediaSet);
            return;
        }
        if (id == R.string.delete) {
            CommonDeleteDialog.newInstanceForSet(mediaSet).show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<PopupMenuItem> createItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.of(R.string.video_play_2));
        items.add(PopupMenuItem.of(R.string.video_rename));
        items.add(PopupMenuItem.of(R.string.delete));
        return items;
    }

}
