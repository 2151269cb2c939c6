/*
 * A scrolling-view behavior that, while dragging is off, refuses to intercept move events and
 * leaves every other action to the superclass.
 */
package com.prisario.music.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

@Keep
public class DragViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public DragViewBehavior() {
    }

    public DragViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts false, so move events are not intercepted until setDragEnable(true) is called.
     */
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
