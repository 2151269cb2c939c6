package app.listener;

import android.view.View;

/**
 * Told when a list item is clicked, with the item, its view and its adapter position.
 */
public interface ItemClickListener<T> {
    void onItemClick(T item, View view, int position);
}
