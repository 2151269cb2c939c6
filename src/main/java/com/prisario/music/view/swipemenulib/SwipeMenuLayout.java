/*
 * Lays its children out in one row. The first child fills the row's width, and the menu buttons
 * follow past its right edge. Opening the menu is just scrollX moving between 0 and menuWidth.
 * onInterceptTouchEvent takes the gesture once a mostly horizontal move passes the touch slop, and
 * onTouchEvent makes the scroll follow the finger. On release, smoothScrollTo animates to fully
 * open or closed over 200 ms.
 */
package com.prisario.music.view.swipemenulib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the row itself and whose other children are menu buttons
 * waiting past its end. Swiping the row toward the start reveals the buttons; let go past half
 * their width it stays open, otherwise it closes.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final int touchSlop;
    /**
     * Sum of the menu buttons' measured widths, recomputed on each measure; the largest scroll
     * allowed.
     */
    private int menuWidth;
    /**
     * Finger position and scrollX at gesture start, so a swipe that begins on an open row
     * continues from where it is.
     */
    private float downX, downY, downScroll;
    private boolean swiping;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The row gets exactly the full width; the buttons take the width their LayoutParams
            // ask for.
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
            if (i > 0) {
                menuWidth += child.getMeasuredWidth();
            }
        }
        // Height is that of the tallest child, resolved against the parent's spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        // Menu buttons take the row's full height.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A second pass, run once the final height is known, stretches each button to it.
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // x positions accumulate, so the buttons start at the row's right edge and show only
            // when scrolled.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    public void closeMenu() {
        smoothScrollTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downScroll = getScrollX();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                // A row with no menu never swipes. Otherwise the horizontal move must pass the
                // slop and exceed the vertical one, leaving vertical moves to the parent list.
                if (menuWidth > 0 && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    // Keeps the parent from taking the gesture back for its own scrolling.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downScroll = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: with menuWidth 200 and downScroll 0, moving the finger left 120 px
                // scrolls to 120. The result is clamped to 0..200.
                scrollTo((int) Math.max(0, Math.min(menuWidth, downScroll + downX - event.getX())), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // Opens only past half the menu width. With menuWidth 200, a scroll of 120 opens
                // to 200, while exactly 100 closes.
                smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                return true;
            default:
                return true;
        }
    }

    private void smoothScrollTo(int x) {
        if (animator != null) {
            // Cancelling the running animation first keeps two animations from fighting over
            // scrollX.
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> scrollTo((int) animation.getAnimatedValue(), 0));
        animator.start();
    }
}
