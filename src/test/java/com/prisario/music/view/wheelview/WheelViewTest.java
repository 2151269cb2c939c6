package com.prisario.music.view.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Slow moves, so the wheel settles without a fling.
            MotionEvent event = MotionEvent.obtain(down, down + i * 1000L, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void dragTurnsByWholeItemsAndACyclicWheelWraps() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
        new FrameLayout(wheel.getContext()).addView(wheel);
        wheel.setVisibleItemCount(3);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 100, 150);
        wheel.setData(Arrays.asList("00", "01", "02", "03"));
        wheel.setDefaultPosition(1);

        // Items are 50px tall: pulling up 110px brings the item two below into the middle.
        drag(wheel, 140, 30);
        assertEquals("03", wheel.getCurrentItem());
        // Without wrapping the wheel stops at its last item; a cyclic one goes on to the first.
        drag(wheel, 140, 90);
        assertEquals("03", wheel.getCurrentItem());
        wheel.setCyclicEnabled(true);
        drag(wheel, 140, 90);
        assertEquals("00", wheel.getCurrentItem());
    }
}
