/*
 * Lays out two children side by side in one row, each centered vertically. The second child keeps
 * its natural width, and the first is squeezed into the remaining space when both do not fit. The
 * dualChild flag is fixed after inflation; with any other child count, onMeasure falls back to the
 * default measuring and onLayout places nothing. In right-to-left layouts the first child sits at
 * the right edge and the second to its left.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import util.LayoutDirectionUtil;

public class FitHorizontalLayout extends ViewGroup {

    private boolean dualChild;

    public FitHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Checked once, so children added or removed later do not change the mode.
        dualChild = getChildCount() == 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (dualChild) {
            View child1 = getChildAt(0);
            View child2 = getChildAt(1);
            int parentHeight = b - t;
            int parentWidth = r - l;
            int child1Width = child1.getMeasuredWidth();
            int child1Height = child1.getMeasuredHeight();
            int child2Width = child2.getMeasuredWidth();
            int child2Height = child2.getMeasuredHeight();
            // Centering uses the measured heights, so a child taller than the parent overhangs
            // equally above and below.
            int child1Top = (parentHeight - child1Height) / 2;
            int child1Bottom = child1Top + child1Height;
            int child2Top = (parentHeight - child2Height) / 2;
            int child2Bottom = child2Top + child2Height;
            if (LayoutDirectionUtil.isRtl(getContext())) {
                // Example with a width of 300 and child widths 200 and 80: right to left, the
                // first child spans 100 to 300 and the second 20 to 100; left to right, they span
                // 0 to 200 and 200 to 280.
                int child1Left = parentWidth - child1Width;
                child1.layout(child1Left, child1Top, parentWidth, child1Bottom);
                child2.layout(child1Left - child2Width, child2Top, child1Left, child2Bottom);
            } else {
                int left = 0;
                child1.layout(left, child1Top, left + child1Width, child1Bottom);
                left += child1Width;
                child2.layout(left, child2Top, left + child2Width, child2Bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dualChild) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            View child1 = getChildAt(0);
            View child2 = getChildAt(1);
            // MeasureSpec.UNSPECIFIED used directly equals makeMeasureSpec(0, UNSPECIFIED), so
            // each child reports its natural size without a limit.
            child1.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            child2.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

            int child1Width = child1.getMeasuredWidth();
            int child2Width = child2.getMeasuredWidth();

            int height;
            // Without an exact height, the row is as tall as the taller child.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = Math.max(child1.getMeasuredHeight(), child2.getMeasuredHeight());
            } else {
                height = MeasureSpec.getSize(heightMeasureSpec);
            }

            // Shrink the first child so that the second one keeps its full width
            if (child1Width + child2Width> width) {
               // For example, a width of 300 with natural widths 250 and 80 remeasures the first
               // child at exactly 220, using the parent's height spec rather than its own.
               child1.measure(MeasureSpec.makeMeasureSpec(width - child2Width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
            // The width is always the spec's size, even for AT_MOST or UNSPECIFIED.
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
