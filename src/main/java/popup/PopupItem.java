package popup;

import android.content.Context;

/**
 * One row of a popup list: an id (a string resource, or an index with its own label), and its
 * kind: a plain row, a section title, a checkable row or a row that opens a submenu.
 */
public class PopupItem {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_CHECKABLE = 2;
    public static final int TYPE_SUBMENU = 3;

    private final int id;
    private final int type;
    protected boolean checked;
    private String label;
    private String description;

    protected PopupItem(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public static PopupItem of(int id) {
        return new PopupItem(id, TYPE_NORMAL);
    }

    public static PopupItem ofSubmenu(int id) {
        return new PopupItem(id, TYPE_SUBMENU);
    }

    public static PopupItem createTitle(int id) {
        return new PopupItem(id, TYPE_TITLE);
    }

    public static PopupItem createCheckable(int id, boolean checked) {
        PopupItem item = new PopupItem(id, TYPE_CHECKABLE);
        item.checked = checked;
        return item;
    }

    /** A label in place of the string resource, for rows whose id is an index. */
    public PopupItem withLabel(String label) {
        this.label = label;
        return this;
    }

    public PopupItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel(Context context) {
        return label != null ? label : context.getString(id);
    }
}
