/*
 * Lays the custom SeekBar out at fixed sizes and feeds it synthetic touch events and code calls,
 * recording every listener callback in order. One test checks that a horizontal bar maps x across
 * its inset track, reports start, each user change and stop, and stops at the end of its range. It
 * also checks that a vertical bar counts from the bottom. The other test checks changes made from
 * code.
 */
package com.prisario.music.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeekBarTest {

    /**
     * Turns each listener call into a string so a whole sequence compares in one assert; user
     * changes and code changes get different tags.
     */
    static class Recorder implements SeekBar.OnSeekBarChangeListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            calls.add(progress + (fromUser ? " user" : " code"));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            calls.add("start");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            calls.add("stop");
        }
    }

    /**
     * Gives the bar a FrameLayout parent, then an exact measure and layout, so touch positions map
     * onto a real width and height.
     */
    private static SeekBar laidOut(int width, int height) {
        SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication(), null);
        new FrameLayout(bar.getContext()).addView(bar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, height);
        return bar;
    }

    /**
     * Builds a one-off MotionEvent at the current uptime, dispatches it to the view and recycles
     * it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchSetsProgressFromItsShareOfTheTrack() {
        SeekBar bar = laidOut(216, 16);
        Recorder recorder = new Recorder();
        bar.setOnSeekBarChangeListener(recorder);
        // The 16px thumb insets the track by 8px at each end: x = 8 + 200 * 0.25.
        touch(bar, MotionEvent.ACTION_DOWN, 58, 8);
        touch(bar, MotionEvent.ACTION_MOVE, 158, 8);
        // x 400 lies past the 216 px bar, so progress stops at 100, the top of the range that 58
        // -> 25 implies.
        touch(bar, MotionEvent.ACTION_MOVE, 400, 8);
        touch(bar, MotionEvent.ACTION_UP, 400, 8);
        assertEquals(100, bar.getProgress());
        assertEquals("[start, 25 user, 75 user, 100 user, stop]", recorder.calls.toString());

        // Taller than wide, it fills from the bottom.
        SeekBar vertical = laidOut(16, 216);
        vertical.setMax(10);
        // y 148 is 60 px above the track's lower end at 208; 60 of 200 is 0.3, which with a max of
        // 10 gives 3.
        touch(vertical, MotionEvent.ACTION_DOWN, 8, 208 - 60);
        assertEquals(3, vertical.getProgress());
    }

    @Test
    public void codeChangesNotifyUnlessToldNotToAndStayWithinMax() {
        SeekBar bar = laidOut(216, 16);
        Recorder recorder = new Recorder();
        bar.setOnSeekBarChangeListener(recorder);
        bar.setMax(20);
        // 50 is above the max of 20, so it is clamped to 20 and reported as a code change;
        // setProgress(5, false) then changes the value without any callback.
        bar.setProgress(50);
        bar.setProgress(5, false);
        assertEquals(5, bar.getProgress());
        assertEquals("[20 code]", recorder.calls.toString());
    }
}
