/*
 * Offers share and info actions for a list of media items. The info action picks a single-item
 * dialog or a multi-item details dialog based on the list size.
 */
package app.ui.popup;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.video.dialog.VideoInfoDialog;
import app.video.dialog.VideosDetailsDialog;
import app.hide.VideoMediaUtils;
import menu.ExpandablePopupMenu;
import menu.PopupMenuItem;

public class MediaItemPopupMenu extends ExpandablePopupMenu<BaseActivity> {
    private List<MediaItem> mediaItems;

    public MediaItemPopupMenu(BaseActivity activity, List<MediaItem> mediaItems) {
        super(activity, true);
        this.mediaItems = mediaItems;
    }

    @Override
    protected void onItemClick(PopupMenuItem item) {
        // Closes the menu before acting, so the dialogs open over the activity and not over the
        // popup.
        dismiss();
        int id = item.getId();
        if (id == R.string.share) {
            VideoMediaUtils.shareMediaItems(activity, mediaItems);
        } else if (id == R.string.video_video_info) {
            BaseDialogFragment dialog;
            // Exactly one item shows its own info with its hidden flag; zero or several items go
            // to the details dialog.
            if (mediaItems.size() == 1) {
                MediaItem mediaItem = mediaItems.get(0);
                dialog = VideoInfoDialog.newInstance(mediaItem, mediaItem.isHidden());
            } else {
                // Passes a fresh ArrayList copy of the held list to the dialog factory.
                dialog = VideosDetailsDialog.newInstance(new ArrayList<>(mediaItems));
            }
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<PopupMenuItem> createItems() {
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.of(R.string.share));
        items.add(PopupMenuItem.of(R.string.video_video_info));
        return items;
    }

}
