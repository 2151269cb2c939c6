package app.dialog;

import android.view.View;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;

import app.ui.popup.ItemPopupMenu;
import app.ui.popup.MediaSetPopupMenu;

import java.util.List;

/**
 * Static helpers that open the popup menu for a media set or for a single media item, anchored to
 * the tapped view.
 */
public class MenuActionHelper {

    public static void showSetPopupMenu(BaseActivity activity, MediaSet set, View anchor) {
        new MediaSetPopupMenu(activity, set).show(anchor);
    }

    public static void showItemPopupMenu(BaseActivity activity, MediaSet set, List<MediaItem> items, MediaItem item, int position, View anchor) {
        new ItemPopupMenu(activity, set, items, item, position).show(anchor);
    }
}
