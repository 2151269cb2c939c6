/*
 * Turns item inserts and removals into onChanged, so subclasses handle them and full changes in
 * one place; range changes and moves are not redirected.
 */
package adapter;

import androidx.recyclerview.widget.RecyclerView;

public class ChangeNotifyObserver extends RecyclerView.AdapterDataObserver {
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
