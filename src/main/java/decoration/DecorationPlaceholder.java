/*
 * Gives each RecyclerView item a gap of size before it, and the last item one after it too, so
 * neighbours stand exactly one size apart and never twice that. For a horizontal
 * LinearLayoutManager the gaps go to the left and right, swapped in right-to-left layouts. For any
 * other layout manager they go to the top and bottom. GridLayoutManager extends
 * LinearLayoutManager, so it takes the same orientation test.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Empty space of a given size between the items of a linear list, along its orientation; the
 * space before the first item and after the last one can be switched off.
 */
public class DecorationPlaceholder extends RecyclerView.ItemDecoration {

    private final int size;
    private boolean startEdgeEnabled = true;
    private boolean endEdgeEnabled = true;

    public DecorationPlaceholder(int size) {
        this.size = size;
    }

    public void setStartEdgeEnabled(boolean enabled) {
        this.startEdgeEnabled = enabled;
    }

    public void setEndEdgeEnabled(boolean enabled) {
        this.endEdgeEnabled = enabled;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offsets set here.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Every item after the first has a gap before it, while the first has one only when the
        // start edge is on. With size 8, position 0 gets 8 or 0 and position 3 gets 8.
        int before = position == 0 ? (startEdgeEnabled ? size : 0) : size;
        // Only the last item gets a gap after it, and only when the end edge is on.
        int after = position == state.getItemCount() - 1 && endEdgeEnabled ? size : 0;
        boolean horizontal = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL;
        boolean rtl = horizontal && parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (horizontal) {
            // In right-to-left layouts the start is on the right, so before goes into right and
            // after into left.
            outRect.set(rtl ? after : before, 0, rtl ? before : after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
