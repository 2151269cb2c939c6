/*
 * Base for list adapters whose rows bind one item of type E and can also redraw just their state.
 * A full bind calls onBindItem and then onStateChanged. A bind that carries the "state" payload
 * calls onStateChanged alone, and refresh and notifyItemStateChanged send that payload. Each
 * holder passes its clicks to the adapter's onItemClick, which subclasses may override before the
 * listener is called.
 */
package adapter;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import util.ListUtils;

import java.util.List;

public abstract class BaseListAdapter<E, T extends BaseListAdapter.BaseViewHolder<E>>
        extends RecyclerView.Adapter<T> {

    protected final LayoutInflater inflater;
    /**
     * Set by subclasses; getItemCount reads it through ListUtils.size.
     */
    protected List<E> items;
    protected ItemClickListener<E> listener;
    private final Point lastSize;

    public BaseListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        lastSize = new Point(-1, -1);
    }

    public void notifyPayloadChanged(Object payload) {
        int count = getItemCount();
        // When there are no items nothing is notified, so an empty list makes this a no-op.
        if (count > 0) {
            if (payload == null) {
                this.notifyItemRangeChanged(0, count);
            } else {
                this.notifyItemRangeChanged(0, count, payload);
            }
        }
    }

    public void refresh() {
        notifyPayloadChanged("state");
    }


    public void notifyItemStateChanged(int position) {
        notifyItemChanged(position, "state");
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        final E item = items.get(position);
        holder.bindItem(item);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
        // A "state" payload skips the full rebind. Any other payload list, including an empty one,
        // falls through to super, which calls the two-argument bind and so bindItem.
        if (payloads.contains("state")) {
            holder.onStateChanged();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    protected void onItemClick(E e, View v, int position) {
        if (listener != null) {
            listener.onItemClick(e, v, position);
        }
    }

    /**
     * Empty hook that subclasses run after their item list changes.
     */
    protected void onDataChanged() {
    }

    public void setOnItemClickListener(ItemClickListener<E> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }


    public static abstract class BaseViewHolder<E> extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final BaseListAdapter<E, ? extends BaseViewHolder<E>> adapter;
        // 条目
        public E item;

        public BaseViewHolder(BaseListAdapter<E, ? extends BaseViewHolder<E>> adapter, @NonNull View itemView) {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        public final void bindItem(E e) {
            this.item = e;
            onBindItem(e);
            // onStateChanged runs after onBindItem, so state drawing can rely on the newly stored
            // item.
            onStateChanged();
        }

        public abstract void onBindItem(E e);

        public abstract void onStateChanged();

        @SuppressWarnings("unchecked")
        public <M extends BaseListAdapter<E, ? extends BaseViewHolder<E>>> M getAdapter() {
            return (M) adapter;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
            // removed, and that value is passed on unchanged.
            adapter.onItemClick(item, v, getAdapterPosition());
        }
    }


}
