/*
 * Builds a SlidingBannerLayout with two plain children, lays it out at 500 x 1000 and sends
 * vertical touches at x 250. Each touch's event time is an offset from one shared down time. A
 * drag from y 960 up to 820 leaves the banner expanded, so collapse returns true exactly once. A
 * press and release at the same y leaves the banner collapsed, with a negative bottom margin on
 * the second child.
 */
package com.prisario.music.view.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidingBannerLayoutTest {
    private SlidingBannerLayout layout;
    private long downTime;

    @Before
    public void setUp() {
        layout = new SlidingBannerLayout(RuntimeEnvironment.getApplication(), null);
        layout.addView(new View(layout.getContext()));
        layout.addView(new View(layout.getContext()));
        // Called by hand because the layout is built in code, not inflated.
        layout.onFinishInflate();
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 500, 1000);
        // One down time is shared by every event of a gesture, and touch adds its offset to it for
        // the event time.
        downTime = SystemClock.uptimeMillis();
    }

    private void touch(int action, float y, long at) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, 250, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheBannerPastItsMiddleExpandsItAndCollapseSlidesItBack() {
        // The collapsed banner shows its top 64 px at the bottom of the 1000 px layout.
        touch(MotionEvent.ACTION_DOWN, 960, 0);
        touch(MotionEvent.ACTION_MOVE, 900, 50);
        touch(MotionEvent.ACTION_MOVE, 820, 100);
        // The drag covers 140 px over 150 ms before release.
        touch(MotionEvent.ACTION_UP, 820, 150);
        assertTrue(layout.collapse());
        // Collapsing once leaves nothing to collapse.
        assertFalse(layout.collapse());
    }

    @Test
    public void aTapOnTheBannerLeavesItCollapsed() {
        touch(MotionEvent.ACTION_DOWN, 960, 0);
        touch(MotionEvent.ACTION_UP, 960, 80);
        assertFalse(layout.collapse());
        // The banner child keeps a negative bottom margin, the offset that holds all but its top
        // part below the layout's bottom edge.
        assertTrue(((ViewGroup.MarginLayoutParams) layout.getChildAt(1).getLayoutParams()).bottomMargin < 0);
    }
}
