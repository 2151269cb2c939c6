/*
 * A scrolling-view behavior that also sets the child's bottom padding to the distance the app bar
 * can still collapse, so it shrinks as the bar scrolls away. Positioning comes from the
 * superclass. Like the drag behavior, move events are not intercepted while dragging is off.
 */
package com.prisario.music.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import util.Logger;

@Keep
public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixScrollingFooterBehavior() {
    }

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int calculateBottomPadding(AppBarLayout header) {
        // The app bar's top goes negative as it scrolls up; e.g. a range of 200 with top -50 gives
        // 150, and full collapse gives 0.
        return header.getTotalScrollRange() + header.getTop();
    }


    private AppBarLayout appBarLayout;
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean changed = false;
        // The first dependency is cached and used on every later call, whatever dependency is
        // passed then.
        if(appBarLayout==null)
            appBarLayout = (AppBarLayout) dependency;
        if (super.onDependentViewChanged(parent, child, dependency)) {
            changed = true;
        }
        final int bottomPadding = calculateBottomPadding(appBarLayout);
        if (Logger.debug)
            Log.d("TAG", "onDependentViewChanged: " + bottomPadding);
        // Padding is set and layout requested only on a real change, not on every callback.
        boolean paddingChanged = bottomPadding != child.getPaddingBottom();
        if (paddingChanged) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(),
                    child.getPaddingRight(), bottomPadding);
            child.requestLayout();
        }
        // Reports a change if either the superclass moved the child or the padding was updated.
        return paddingChanged || changed;
    }

    private boolean mDragEnable;

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        if (!mDragEnable) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    public void setDragEnable(boolean dragEnable) {
        mDragEnable = dragEnable;
    }
}
