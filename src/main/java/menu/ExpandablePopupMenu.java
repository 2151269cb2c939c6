package menu;

import android.app.Activity;

import java.util.List;

import popup.BasePopupMenu;
import popup.PopupItem;

/**
 * The video popup menus: a {@link BasePopupMenu} whose rows are {@link PopupMenuItem}s; a submenu
 * row opens its menu at the same anchor.
 */
public abstract class ExpandablePopupMenu<T extends Activity> extends BasePopupMenu<T> {

    public ExpandablePopupMenu(T activity, boolean canRotate) {
        super(activity, canRotate);
    }

    @Override
    protected abstract List<PopupMenuItem> createItems();

    protected abstract void onItemClick(PopupMenuItem item);

    @Override
    protected final void onItemClick(PopupItem item) {
        onItemClick((PopupMenuItem) item);
    }
}
