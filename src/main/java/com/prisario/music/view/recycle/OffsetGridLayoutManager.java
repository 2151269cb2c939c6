package com.prisario.music.view.recycle;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager whose vertical scroll offset is the real distance scrolled, from the top of
 * the first row to the top of the list, so that rows of different heights (a full-width header
 * over grid cells) give a steady scroll bar and offset.
 */
public class OffsetGridLayoutManager extends GridLayoutManager {

    /** Decorated height of the header row (position 0), noted each time an offset is computed with it shown. */
    private int headerHeight;

    public OffsetGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int first = findFirstVisibleItemPosition();
        View firstView = findViewByPosition(first);
        if (firstView == null) {
            return super.computeVerticalScrollOffset(state);
        }
        View header = findViewByPosition(0);
        if (header != null) {
            headerHeight = getDecoratedMeasuredHeight(header);
        }
        int rows = getSpanSizeLookup().getSpanGroupIndex(first, getSpanCount());
        // While the header is the first row this is -top, as headerHeight is then firstView's.
        return headerHeight + (rows - 1) * getDecoratedMeasuredHeight(firstView) - getDecoratedTop(firstView);
    }
}
