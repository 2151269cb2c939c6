/*
 * Adds click-to-toggle selection to a filtered list. Each click flips the item in selectedSet,
 * redraws that row's state and reports the new count, then passes the click on to the item
 * listener. Selection is matched by equality and survives filtering and setItems, so items that
 * are filtered out stay selected.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SelectableListAdapter<E, T extends BaseListAdapter.BaseViewHolder<E>>
        extends FilterableListAdapter<E, T> {

    /**
     * Keeps insertion order, so getSelectedItems iterates in the order the items were picked.
     */
    protected final Set<E> selectedSet = new LinkedHashSet<>();
    protected SelectionListener selectionListener;

    public SelectableListAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(getSelectedCount());
        }
    }


    @Override
    public void notifyItemStateChanged(int position) {
        super.notifyItemStateChanged(position);
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(getSelectedCount());
        }
    }

    @Override
    protected void onItemClick(E e, View v, int position) {
        // remove returns false when the item was not in the set, and it is then added, so each
        // click toggles.
        if (!selectedSet.remove(e)) {
            selectedSet.add(e);
        }
        notifyItemStateChanged(position);
        super.onItemClick(e, v, position);
    }

    public Set<E> getSelectedItems() {
        // The live set is returned, so changes made through it alter the selection without
        // redrawing any row.
        return selectedSet;
    }

    public int getSelectedCount() {
        return selectedSet.size();
    }

    public boolean isSelected(E e) {
        return selectedSet.contains(e);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }
}
