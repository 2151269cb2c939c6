/*
 * Sets offsets on the cells of a GridLayoutManager list so neighbouring cells are spacing apart
 * while the grid's outer edges get no gap. The column from the span lookup decides how the spacing
 * is split between a cell's left and right, so every column loses the same width; rows after the
 * first get spacing above.
 */
package com.prisario.music.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid, none at its outer edges (the list's padding gives
 * those): each column keeps the same width.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child being removed has no adapter position, and lists that are not grids get no
        // offsets.
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = manager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        int column = lookup.getSpanIndex(position, spanCount);
        // Spacing 12 and 3 columns give left/right of 0/8, 4/4 and 8/0: each cell loses 8 px and
        // every inner gap is 8+4 = 12.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Span group 0 is the first row, which gets no gap at the top.
        outRect.top = lookup.getSpanGroupIndex(position, spanCount) > 0 ? spacing : 0;
    }
}
