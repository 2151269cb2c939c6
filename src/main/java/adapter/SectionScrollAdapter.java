/*
 * Gives a RecyclerView adapter a scroll model, so a scrollbar can read and set scroll progress as
 * a fraction of the content height. On attach, and on every full change, insert or removal, it
 * builds a grid or linear ScrollHelper for the current layout manager. The helper precomputes each
 * item's top offset from the heights that getViewTypeSpan gives per view type and is then handed
 * to the listener. Other layout managers get no helper, so getScrollPercent returns 0 and
 * scrollToPercent does nothing. Detaching drops the RecyclerView and stops watching data changes.
 */
package adapter;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionScrollAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private ScrollHelper scrollHelper;
    private RecyclerView recyclerView;
    /**
     * Registered in onAttachedToRecyclerView; through ChangeNotifyObserver, inserts and removals
     * also arrive here.
     */
    private final RecyclerView.AdapterDataObserver observer = new ChangeNotifyObserver() {
        @Override
        public void onChanged() {
            updateScrollHelper();
        }
    };
    private SectionScrollAdapter.ScrollHelperListener listener;

    private void updateScrollHelper() {
        if (scrollHelper != null) {
            // The old helper is dropped first, so a layout manager that matches neither case
            // leaves no stale helper.
            scrollHelper = null;
        }
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager is tested first because it extends LinearLayoutManager and would
        // otherwise take the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            scrollHelper = new GridScrollHelper(recyclerView, (GridLayoutManager) layoutManager, this);
        } else if (layoutManager instanceof LinearLayoutManager) {
            scrollHelper = new LinearScrollHelper(recyclerView, (LinearLayoutManager) layoutManager, this);
        } else {
            return;
        }
        scrollHelper.computeOffsets();
        if (listener != null) {
            this.listener.onScrollHelperReady(scrollHelper);
        }
    }

    /**
     * Returns the pixel height the scroll model uses for items of the given view type; each
     * rebuild asks once per type.
     */
    protected abstract int getViewTypeSpan(int viewType);

    public float getScrollPercent() {
        if (scrollHelper == null) {
            return 0;
        }
        return scrollHelper.getScrollPercent();
    }

    public void refresh() {
        if (recyclerView == null) {
            return;
        }
        // Rebuilds only when a helper already exists.
        if (scrollHelper != null) {
            updateScrollHelper();
        }
    }

    public void scrollToPercent(float percent) {
        if (scrollHelper == null) {
            return;
        }
        scrollHelper.scrollToPercent(percent);
    }

    public void setHelperListener(ScrollHelperListener listener) {
        this.listener = listener;
        // A listener set after the helper was built is told at once, so it does not matter whether
        // the listener or the attach comes first.
        if (this.listener != null && scrollHelper != null) {
            this.listener.onScrollHelperReady(scrollHelper);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        registerAdapterDataObserver(observer);
        this.recyclerView = recyclerView;
        updateScrollHelper();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(observer);
        this.recyclerView = null;
    }

    public interface ScrollHelperListener {
        void onScrollHelperReady(ScrollHelper scrollHelper);
    }

    private static class GridScrollHelper extends ScrollHelper {
        private final int spanCount;
        private final GridLayoutManager.SpanSizeLookup spanSizeLookup;
        private int rowWidth;
        private int rowHeight;

        public GridScrollHelper(RecyclerView recyclerView, GridLayoutManager manager, SectionScrollAdapter<?> adapter) {
            super(recyclerView, manager, adapter);
            spanCount = manager.getSpanCount();
            spanSizeLookup = manager.getSpanSizeLookup();
        }

        @Override
        public void assignOffset(int position, int viewType, int itemCount, int itemHeight) {
            // Rows fill left to right, and an item that would go past spanCount starts a new row.
            // Example with spanCount 3, spans 1, 1, 2 and heights 100: items 0 and 1 share offset
            // 0, item 2 starts a new row at offset 100, and as the last item it closes its row for
            // a totalHeight of 200.
            int spanSize = spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position);
            if (rowWidth + spanSize > spanCount) {
                rowWidth = spanSize;
                totalHeight += rowHeight;
                rowHeight = itemHeight;
                offsets[position] = totalHeight;
            } else {
                rowWidth += spanSize;
                rowHeight = Math.max(rowHeight, itemHeight);
                offsets[position] = totalHeight;
            }
            // No later item closes the last row, so its height is added here.
            if (position == itemCount - 1) {
                if (rowWidth > 0) {
                    totalHeight += rowHeight;
                }
            }
        }
    }

    private static class LinearScrollHelper extends ScrollHelper {

        public LinearScrollHelper(RecyclerView recyclerView, LinearLayoutManager manager, SectionScrollAdapter<?> adapter) {
            super(recyclerView, manager, adapter);
        }

        @Override
        protected void assignOffset(int position, int viewType, int itemCount, int itemHeight) {
            // Each item starts where the previous one ended; heights 50 and 80 give offsets 0 and
            // 50 and a totalHeight of 130.
            offsets[position] = totalHeight;
            totalHeight += itemHeight;
        }
    }

    public static abstract class ScrollHelper {

        protected final RecyclerView recyclerView;
        protected final LinearLayoutManager layoutManager;
        protected final SectionScrollAdapter<?> adapter;
        protected int totalHeight;
        /**
         * Top of each item in the scroll model, indexed by adapter position; null until
         * computeOffsets runs.
         */
        protected int[] offsets;

        public ScrollHelper(RecyclerView recyclerView, LinearLayoutManager manager, SectionScrollAdapter<?> adapter) {
            this.recyclerView = recyclerView;
            this.layoutManager = manager;
            this.adapter = adapter;
        }

        protected abstract void assignOffset(int position, int viewType, int itemCount, int itemHeight);

        /**
         * 滑动进度
         */
        public float getScrollPercent() {
            if (offsets == null) {
                return 0;
            }
            this.recyclerView.setPadding(0, 0, 0, 0);
            int viewHeight = this.recyclerView.getHeight();
            // There is no scroll range when the view has not been laid out or the content fits on
            // screen.
            if (viewHeight == 0 || totalHeight <= viewHeight) {
                return 0f;
            }
            int pos = layoutManager.findFirstVisibleItemPosition();
            if (pos < 0 || pos >= offsets.length) {
                return 0f;
            }
            int scrolledY = offsets[pos];
            View firstChild = layoutManager.getChildAt(0);
            if (firstChild != null) {
                // getTop is zero or negative for a child scrolled partly off screen, so
                // subtracting it adds the hidden part. Example: offset 300, top -40, totalHeight
                // 2000 and viewHeight 1000 give 340 / 1000 = 0.34.
                scrolledY -= firstChild.getTop();
            }
            return scrolledY / (float) (totalHeight - viewHeight);
        }

        public int getTotalHeight() {
            return totalHeight;
        }

        final void computeOffsets() {
            final int itemCount = adapter.getItemCount();
            offsets = new int[itemCount];
            totalHeight = 0;
            // getViewTypeSpan is asked once per view type, and later items of that type reuse the
            // cached value.
            SparseIntArray viewTypeSpanCache = new SparseIntArray();
            for (int i = 0; i < itemCount; i++) {
                int viewType = adapter.getItemViewType(i);
                int spanIndex = viewTypeSpanCache.indexOfKey(viewType);
                int span;
                if (spanIndex >= 0) {
                    span = viewTypeSpanCache.valueAt(spanIndex);
                } else {
                    span = adapter.getViewTypeSpan(viewType);
                    viewTypeSpanCache.put(viewType, span);
                }
                // The cached value is passed as the item height.
                assignOffset(i, viewType, itemCount, span);
            }
        }

        /**
         * 滑动到指定的进度
         *
         * @param percent 进度
         */
        public void scrollToPercent(float percent) {
            if (offsets == null) {
                return;
            }
            int viewHeight = recyclerView.getHeight();
            if (viewHeight == 0 || totalHeight <= viewHeight) {
                return;
            }
            // Turns the fraction back into a content y; with totalHeight 2000, viewHeight 1000 and
            // percent 0.5, newY is 500.
            int newY = (int) (percent * (totalHeight - viewHeight));
            int pos = -1;
            for (int i = 0; i < offsets.length; i++) {
                // Picks the first item whose top is at or below newY; if there is none, the last
                // item is used.
                if (offsets[i] >= newY) {
                    pos = i;
                    break;
                }
            }
            if (pos == -1) {
                pos = offsets.length - 1;
            }
            // The offset is the gap between that item's top and newY; a top of 520 against a newY
            // of 500 gives 20.
            layoutManager.scrollToPositionWithOffset(pos, Math.abs(offsets[pos] - newY));
        }
    }

}
