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
        int rows = getSpanSizeLookup().getSpanGroupIndex(first, getSpanCount());
        return rows * getDecoratedMeasuredHeight(firstView) - getDecoratedTop(firstView);
    }
}
