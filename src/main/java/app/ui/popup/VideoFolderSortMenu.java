/*
 * Lets the user pick the folder sort key or flip folder sort direction. Each choice saves to
 * AppSettings and posts an event to the bus.
 */
package app.ui.popup;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.List;

import settings.AppSettings;
import menu.ExpandablePopupMenu;
import menu.PopupMenuItem;
import app.event.RepeatState;
import bus.EventBus;

public class VideoFolderSortMenu extends ExpandablePopupMenu<BActivity> {

    public VideoFolderSortMenu(BActivity activity) {
        super(activity, true);
    }

    /**
     * A null name keeps the stored key and only writes the reverse flag. Every call posts
     * RepeatState.of(1, -1) on the bus.
     */
    private static void saveFolderSortOrder(String folderOrderName, boolean isReverse) {
        if (folderOrderName != null) {
            AppSettings.getInstance().setVideoFolderSortOrder(folderOrderName);
        }
        AppSettings.getInstance().setVideoFolderReverse(isReverse);
        EventBus.getInstance().post(RepeatState.of(1,-1));
    }

    @Override
    protected void onItemClick(PopupMenuItem item) {
        dismiss();
        String sortKey = null;
        if (item.getId() == R.string.video_sort_name) {
            sortKey = "video_folder_name";
        } else if (item.getId() == R.string.video_sort_date) {
            sortKey = "video_folder_date";
        } else if (item.getId() == R.string.video_sort_amount) {
            sortKey = "video_folder_amount";
        }else if (item.getId() == R.string.video_sort_reverse_all) {
            // Toggles the stored reverse flag and leaves the key unchanged.
            saveFolderSortOrder(null, !AppSettings.getInstance().isVideoFolderReverse());
            return;
        } else {
            return;
        }
        // Choosing a key always resets reverse to false; for example, picking name while sorted by
        // date in reverse stores "video_folder_name" ascending.
        saveFolderSortOrder(sortKey,false);
    }

    @Override
    protected List<PopupMenuItem> createItems() {
        String currentFolderOrder = AppSettings.getInstance().getVideoFolderSortOrder();
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.header(R.string.video_sort_by));
        // Each key item is checked only when it equals the stored order; the reverse item is a
        // plain, non-checkable entry.
        items.add(PopupMenuItem.checkable(R.string.video_sort_name,"video_folder_name".equals(currentFolderOrder)));
        items.add(PopupMenuItem.checkable(R.string.video_sort_date, "video_folder_date".equals(currentFolderOrder)));
        items.add(PopupMenuItem.checkable(R.string.video_sort_amount, "video_folder_amount".equals(currentFolderOrder)));
        items.add(PopupMenuItem.of(R.string.video_sort_reverse_all));
        return items;
    }

}
