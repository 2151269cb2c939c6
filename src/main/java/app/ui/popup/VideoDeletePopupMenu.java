/*
 * Offers delete and info actions for one playback entry.
 */
package app.ui.popup;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.base.activity.BActivity;

import app.video.dialog.VideoDialogs;
import app.video.dialog.VideoInfoDialog;
import menu.PopupMenuItem;
import menu.ExpandablePopupMenu;
import playlist2.MediaPlaybackInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoDeletePopupMenu extends ExpandablePopupMenu<BActivity> {
    private MediaPlaybackInfo dataItem;

    public VideoDeletePopupMenu(BActivity activity, MediaPlaybackInfo dataItem) {
        super(activity, true);
        this.dataItem = dataItem;
    }

    @Override
    protected void onItemClick(PopupMenuItem item) {
        dismiss();
        int id = item.getId();
        // Any id other than delete or info does nothing after the menu closes.
        if (id != R.string.video_delete) {
            if (id == R.string.video_video_info) {
                // Shows info for the wrapped item with the hidden flag fixed to false.
                VideoInfoDialog.newInstance(dataItem.getItem(), false).show(activity.getSupportFragmentManager(), null);
            }
        } else {
            // Delete goes through the confirmation dialog for a single duplicate entry.
            VideoDialogs.confirmDeleteDuplicateSingle(activity,dataItem);
        }
    }

    @Override
    protected List<PopupMenuItem> createItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.of(R.string.video_delete));
        items.add(PopupMenuItem.of(R.string.video_video_info));
        return items;
    }

}
