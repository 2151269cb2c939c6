package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid that may open with full-width rows: cells get equal gaps between them, an
 * outer margin at the left and right edges and above each row; full-width rows are left as they
 * are.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final GridLayoutManager manager;
    private final int spacing;
    private final int edge;
    private final int top;

    public GridDividerDecoration(GridLayoutManager manager, int spacing, int edge, int top) {
        this.manager = manager;
        this.spacing = spacing;
        this.edge = edge;
        this.top = top;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = manager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        if (position == RecyclerView.NO_POSITION || lookup.getSpanSize(position) >= spanCount) {
            return;
        }
        int column = lookup.getSpanIndex(position, spanCount);
        // The row's width less both edges and the gaps is shared evenly by its cells.
        int total = edge * 2 + spacing * (spanCount - 1);
        outRect.left = edge + column * (spacing - total / spanCount);
        outRect.right = total / spanCount - outRect.left;
        outRect.top = top;
    }
}
