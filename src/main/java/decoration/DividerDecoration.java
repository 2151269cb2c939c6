/*
 * Draws a line size pixels high under list rows. getItemOffsets reserves that height below each
 * row, and onDraw paints into the reserved space. Both use hasDivider, so space and line always
 * match. The setters and the Builder change a single shared instance: setOffset and setInset chain
 * on the decoration, while margin, colour and size are set only through the Builder. Call them
 * before the list lays out, since offsets are only read again on the next layout.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin line under each row but the last, inset from the start (e.g. past the cover) and from
 * both sides by a margin. The first offset rows (headers) get none.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private int size = 1;
    private int offset;
    private int inset;
    private int margin;

    public DividerDecoration() {
        paint.setColor(0x1A808080);
    }

    public DividerDecoration setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public DividerDecoration setInset(int inset) {
        this.inset = inset;
        return this;
    }

    /**
     * With offset 1 and 10 items, rows 1 to 8 get a line. Header row 0, the last row 9 and any row
     * with no adapter position get none.
     */
    private boolean hasDivider(int position, int count) {
        return position != RecyclerView.NO_POSITION && position >= offset && position < count - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(parent.getChildAdapterPosition(view), state.getItemCount()) ? size : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The inset applies on the start side only: the left in LTR, the right in RTL. The margin
        // trims both ends inside the padding.
        int left = parent.getPaddingLeft() + margin + (rtl ? 0 : inset);
        int right = parent.getWidth() - parent.getPaddingRight() - margin - (rtl ? inset : 0);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent.getChildAdapterPosition(child), state.getItemCount())) {
                // Adding translationY lets the line follow a row while it animates.
                int top = child.getBottom() + (int) child.getTranslationY();
                canvas.drawRect(left, top, right, top + size, paint);
            }
        }
    }

    public static class Builder {
        /**
         * The Builder writes straight into this one instance, so build returns the same object
         * each time.
         */
        private final DividerDecoration decoration = new DividerDecoration();

        public Builder(Context context) {
        }

        public Builder setMargin(int margin) {
            decoration.margin = margin;
            return this;
        }

        public Builder setColor(int color) {
            decoration.paint.setColor(color);
            return this;
        }

        public Builder setSize(int size) {
            decoration.size = size;
            return this;
        }

        public DividerDecoration build() {
            return decoration;
        }
    }
}
