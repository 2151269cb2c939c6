package decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider line of a given size and colour under each row of the video lists. The line above the
 * first row and the one under the last are optional. When the last-played row heads the list it
 * gets no divider of its own.
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {

    private final int size;
    private final Paint paint = new Paint();
    private boolean topVisible;
    private boolean bottomVisible;
    private boolean lastPlayedVisible;

    public ItemDecoration(int size, int color) {
        this.size = size;
        paint.setColor(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Dark lists use a faint white line, light lists an opaque light grey one.
     */
    public void setDark(boolean dark) {
        paint.setColor(dark ? 0x0DF4F4F4 : 0xFFF4F4F4);
    }

    public void setTopVisible(boolean visible) {
        this.topVisible = visible;
    }

    public void setBottomVisible(boolean visible) {
        this.bottomVisible = visible;
    }

    public void setLastPlayedVisible(boolean visible) {
        this.lastPlayedVisible = visible;
    }

    /**
     * A list shown as a sub page of the main screen opens with a line under its tabs.
     */
    public void setSubPage(boolean subPage) {
        this.topVisible = subPage;
    }

    private boolean hasDividerBelow(int position, int count) {
        if (position == 0 && lastPlayedVisible) {
            return false;
        }
        return position < count - 1 || bottomVisible;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.top = position == 0 && topVisible ? size : 0;
        outRect.bottom = hasDividerBelow(position, state.getItemCount()) ? size : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (position == 0 && topVisible) {
                canvas.drawRect(left, child.getTop() - size, right, child.getTop(), paint);
            }
            if (hasDividerBelow(position, state.getItemCount())) {
                canvas.drawRect(left, child.getBottom(), right, child.getBottom() + size, paint);
            }
        }
    }
}
