/*
 * Right-aligns the children of a horizontal LinearLayout during measurement. After the normal
 * pass, it measures the children again from last to first, each limited to the width left of the
 * ones already placed, and shrinks its own width to the sum of child widths when that fits in the
 * given size.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class XLinearlayout extends LinearLayout {

    private int availableWidth;
    int childLeft, childTop, childRight, childBottom;

    public XLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isHorizontal() {
        return getOrientation() == 0;
    }

    /**
     * Right edge of the child at index is r minus the right padding minus the widths of all later
     * children; for example, r 300, padding 10 and a later width 80 give 210. Recurses once per
     * later child.
     */
    public int computeChildRight(int index, int count, int r) {
        if (index < count - 1) {
            return computeChildRight(index + 1, count, r) - getChildAt(index + 1).getMeasuredWidth();
        } else {
            return r - getPaddingRight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isHorizontal()) return;
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();
        int count = getChildCount();

        childLeft = childTop = childRight = childBottom = 0;
        this.availableWidth = size;
        int width = 0;
        for (int i = count - 1; i >= 0; i--) {
            View childView = getChildAt(i);
            int childMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
            // A height spec of 0 is UNSPECIFIED.
            childView.measure(childMeasureSpec, 0);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            width = width + childWidth;
            childRight = computeChildRight(i, count, size);
            childLeft = childRight - childWidth;
            childBottom = childTop + childHeight;
            // The next child to the left may use width only up to this child's left edge.
            availableWidth = childLeft;
        }
        if (width <= size) {
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(size, height);
        }
    }
}
