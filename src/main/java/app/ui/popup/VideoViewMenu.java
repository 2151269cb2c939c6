package app.ui.popup;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.List;

import audio.mediaplayer.ipod.musicplayer.R;
import bus.EventBus;
import settings.AppSettings;
import menu.ExpandablePopupMenu;
import menu.PopupMenuItem;
import videoevent.LayoutChangeEvent;

/**
 * "View as" submenu of the video list: grid (view type 0) or list (1). A change is stored and
 * the video list is told to lay itself out again.
 */
public class VideoViewMenu extends ExpandablePopupMenu<BActivity> {

    public VideoViewMenu(BActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(PopupMenuItem item) {
        dismiss();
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
        return items;
    }
}
