/*
 * Lets the user pick the video sort key or flip video sort direction. Each choice saves to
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

public class VideoSortMenu extends ExpandablePopupMenu<BActivity> {
    public VideoSortMenu(BActivity activity) {
        super(activity, true);
    }

    /**
     * A null name keeps the stored key and only writes the reverse flag. Every call posts
     * RepeatState.of(1, -1) on the bus.
     */
    private static void saveVideoSortOrder(String videoOrderName, boolean isReverse) {
        if (videoOrderName != null) {
            AppSettings.getInstance().setVideoSortOrder(videoOrderName);
        }
        AppSettings.getInstance().setVideoReverse(isReverse);
        EventBus.getInstance().post(RepeatState.of(1, -1));
    }

    @Override
    protected void onItemClick(PopupMenuItem item) {
        dismiss();
        String sortKey = null;
        if (item.getId() == R.string.video_sort_size) {
            sortKey = "video_size";
        } else if (item.getId() == R.string.video_sort_duration) {
            sortKey = "video_duration";
        } else if (item.getId() == R.string.video_sort_name) {
            sortKey = "video_name";
        } else if (item.getId() == R.string.video_sort_date) {
            sortKey = "video_date";
        } else if (item.getId() == R.string.video_sort_reverse_all) {
            // Toggles the stored reverse flag and leaves the key unchanged.
            saveVideoSortOrder(null, !AppSettings.getInstance().isVideoReverse());
            return;
        } else {
            // Ids outside the listed ones, such as the header, change nothing.
            return;
        }
        // Picking any key resets reverse to false; for example, choosing duration while reversed
        // stores "video_duration" ascending.
        saveVideoSortOrder(sortKey, false);
    }

    @Override
    protected List<PopupMenuItem> createItems() {
        String currentVideoOrder = AppSettings.getInstance().getVideoSortOrder();
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.header(R.string.video_sort_by));
        // Each key item is checked only when it equals the stored order, so at most one of the
        // four shows checked.
        items.add(PopupMenuItem.checkable(R.string.video_sort_size, "video_size".equals(currentVideoOrder)));
        items.add(PopupMenuItem.checkable(R.string.video_sort_duration, "video_duration".equals(currentVideoOrder)));
        items.add(PopupMenuItem.checkable(R.string.video_sort_name, "video_name".equals(currentVideoOrder)));
        items.add(PopupMenuItem.checkable(R.string.video_sort_date, "video_date".equals(currentVideoOrder)));
        items.add(PopupMenuItem.of(R.string.video_sort_reverse_all));
        return items;
    }

}
