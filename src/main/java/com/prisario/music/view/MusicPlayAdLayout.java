/*
 * Measures how long this corner-clipped container stays visible, using the elapsed-realtime clock.
 * Each visibility change opens or closes a timing span, and each closed span is added to a running
 * total. Adding or removing a child clears the total and, if a span is open, restarts that span
 * from now.
 */
package com.prisario.music.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.view.square.SquareCornerFrameLayout;

public class MusicPlayAdLayout extends SquareCornerFrameLayout implements ViewGroup.OnHierarchyChangeListener {

    /**
     * A start time of zero means no span is open. The visible branch checks this, so repeated
     * VISIBLE calls do not restart a span that is already running.
     */
    private long visibleDuration, visibleStartTime;

    public MusicPlayAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(this);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        visibleDuration = 0;
        if (visibleStartTime > 0) {
            visibleStartTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        visibleDuration = 0;
        if (visibleStartTime > 0) {
            visibleStartTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            if (visibleStartTime == 0) {
                visibleStartTime = SystemClock.elapsedRealtime();
            }
        } else {
            if (visibleStartTime > 0) {
                visibleDuration += SystemClock.elapsedRealtime() - visibleStartTime;
                visibleStartTime = 0;
            }
        }
    }
}
