package recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter over one section of items: subclasses give the item count, create the holders and bind
 * them by position.
 */
public abstract class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public SectionViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getCount();

    public abstract void onBindItem(SectionViewHolder holder, int position);

    public abstract SectionViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return getCount();
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        onBindItem(holder, position);
    }
}
