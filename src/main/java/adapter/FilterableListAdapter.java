/*
 * Keeps the full list in allItems and shows in items only the entries that matches accepts for the
 * current keyword. setItems and setKeyword both rebuild items from allItems, redraw all rows and
 * then run onDataChanged.
 */
package adapter;

import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableListAdapter<E, T extends BaseListAdapter.BaseViewHolder<E>> extends BaseListAdapter<E, T> {

    protected List<E> allItems;
    /**
     * Never null, because setKeyword maps null to "".
     */
    protected String keyword = "";

    public FilterableListAdapter(LayoutInflater inflater) {
        super(inflater);
        items = new ArrayList<>();
    }

    public String getKeyword() {
        return keyword;
    }

    public abstract boolean matches(E e, String lowerKeyword);

    public void setKeyword(String keyword) {
        this.keyword = (keyword != null) ? keyword : "";
        // If setItems has not been called yet, the keyword is only stored; the later setItems
        // applies it.
        if (allItems != null) {
            items.clear();
            for (E e : allItems) {
                if (matches(e, this.keyword)) {
                    items.add(e);
                }
            }
            notifyDataSetChanged();
            onDataChanged();
        }
    }

    public void setItems(List<E> items) {
        // The list is kept by reference. A null list leaves items empty.
        this.allItems = items;
        this.items.clear();
        if (allItems != null) {
            for (E e : allItems) {
                if (matches(e, this.keyword)) {
                    this.items.add(e);
                }
            }
        }
        notifyDataSetChanged();
        onDataChanged();
    }
}
