package app.ui.popup;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.List;

import audio.mediaplayer.ipod.musicplayer.R;
import app.hide.VideoPreferences;
import bus.EventBus;
import event.VideoStyleEvent;
import settings.AppSettings;
import menu.ExpandablePopupMenu;
import menu.PopupMenuItem;
import videoevent.LayoutChangeEvent;

/**
 * "View as" submenu of the video list: grid (view type 0) or list (1). A change is stored and
 * the video list is told to lay itself out again. Folders (style 7) or all videos (4) is stored
 * as the home's style, and the home is told to show its fragment.
 */
public class VideoViewMenu extends ExpandablePopupMenu<BActivity> {

    public VideoViewMenu(BActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(PopupMenuItem item) {
        dismiss();
        if (item.getId() == R.string.folders || item.getId() == R.string.video_player_queue_all_videos) {
            int style = item.getId() == R.string.folders ? 7 : 4;
            if (style != VideoPreferences.getInstance().getVideoViewType()) {
                VideoPreferences.getInstance().setVideoViewType(style);
                EventBus.getInstance().post(new VideoStyleEvent(style));
            }
            return;
        }
        int viewType = item.getId() == R.string.view_as_grid ? 0 : 1;
        if (viewType != AppSettings.getInstance().getViewType()) {
            AppSettings.getInstance().setViewType(viewType);
            EventBus.getInstance().post(new LayoutChangeEvent(1, viewType));
        }
    }

    @Override
    protected List<PopupMenuItem> createItems() {
        int viewType = AppSettings.getInstance().getViewType();
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(PopupMenuItem.header(R.string.video_view_as));
        items.add(PopupMenuItem.checkable(R.string.view_as_grid, viewType == 0));
        items.add(PopupMenuItem.checkable(R.string.view_as_list, viewType == 1));
        int style = VideoPreferences.getInstance().getVideoViewType();
        items.add(PopupMenuItem.checkable(R.string.folders, style == 7));
        items.add(PopupMenuItem.checkable(R.string.video_player_queue_all_videos, style == 4));
        return items;
    }
}
