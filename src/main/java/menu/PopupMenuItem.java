package menu;

import popup.PopupItem;

/** A row of the video popup menus: a {@link PopupItem} under the names those menus use. */
public class PopupMenuItem extends PopupItem {

    private PopupMenuItem(int id, int type) {
        super(id, type);
    }

    public static PopupMenuItem of(int id) {
        return new PopupMenuItem(id, TYPE_NORMAL);
    }

    public static PopupMenuItem header(int id) {
        return new PopupMenuItem(id, TYPE_TITLE);
    }

    public static PopupMenuItem checkable(int id, boolean checked) {
        PopupMenuItem item = new PopupMenuItem(id, TYPE_CHECKABLE);
        item.checked = checked;
        return item;
    }

    public static PopupMenuItem withSubmenu(int id) {
        return new PopupMenuItem(id, TYPE_SUBMENU);
    }
}
