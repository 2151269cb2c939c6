/*
 * Robolectric tests drive the two lock views with touches and clicks and record each listener
 * callback as a string in Recorder. Each test then compares the whole sequence of callbacks with
 * one expected list. The pattern test lays the view out at 300 by 300, giving 100 px cells. The
 * keypad test links a NumberPwdView to the keypad so that clearing it resets the entry.
 */
package com.prisario.video.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockViewsTest {

    /**
     * Records a too-short result as "short n", each progress step as the bare number, and a
     * completed entry as "done s"; dismissals are not recorded.
     */
    static class Recorder implements NumberLockView.OnCompleteListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onIndexChanged(int index) {
            calls.add("short " + index);
        }

        @Override
        public void onProgressChanged(int progress) {
            calls.add(String.valueOf(progress));
        }

        @Override
        public void onTitleChanged(String s) {
            calls.add("done " + s);
        }

        @Override
        public void onDismiss() {
        }
    }

    /**
     * Uses the same time for the down time and the event time. The event is recycled after
     * dispatch because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void patternReportsTheCellsTouchedInOrder() {
        PatternLockView lock = new PatternLockView(RuntimeEnvironment.getApplication(), null);
        // The lock is given a parent before it is measured and laid out, so it is a child within a
        // view tree.
        new FrameLayout(lock.getContext()).addView(lock);
        lock.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 300, 300);
        Recorder recorder = new Recorder();
        lock.setOnCompleteListener(recorder);
        // Cells are 100px; 0 to 2 along the top row passes over 1, then down to the centre, 4.
        touch(lock, MotionEvent.ACTION_DOWN, 50, 50);
        touch(lock, MotionEvent.ACTION_MOVE, 250, 50);
        touch(lock, MotionEvent.ACTION_MOVE, 150, 150);
        touch(lock, MotionEvent.ACTION_MOVE, 150, 250);
        touch(lock, MotionEvent.ACTION_UP, 150, 250);
        // Too short a pattern is reported by its length.
        touch(lock, MotionEvent.ACTION_DOWN, 250, 250);
        touch(lock, MotionEvent.ACTION_MOVE, 150, 150);
        touch(lock, MotionEvent.ACTION_UP, 150, 150);
        // The first stroke crosses cells 0, 1, 2, then 4 and 7, and is reported as "done 01247".
        // The second stroke touches only 8 and 4, so its length of 2 is reported as "short 2".
        assertEquals("[done 01247, short 2]", recorder.calls.toString());
    }

    /**
     * Searches every row of the keypad and clicks each child whose tag equals the key; a key with
     * no matching tag does nothing.
     */
    private static void press(NumberLockView keypad, String key) {
        for (int row = 0; row < keypad.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) keypad.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                if (key.equals(line.getChildAt(i).getTag())) {
                    line.getChildAt(i).performClick();
                }
            }
        }
    }

    @Test
    public void keypadReportsDigitsUntilFourThenWaitsForAClear() {
        NumberLockView keypad = new NumberLockView(RuntimeEnvironment.getApplication(), null);
        NumberPwdView dots = new NumberPwdView(RuntimeEnvironment.getApplication(), null);
        // Linking the dots view to the keypad lets dots.clear() below reset the keypad's entry.
        dots.setLockView(keypad);
        Recorder recorder = new Recorder();
        keypad.setOnCompleteListener(recorder);
        for (String key : new String[]{"1", "2", "\u232B", "3", "4", "5", "6"}) {
            press(keypad, key);
        }
        // Trace: 1 and 2 report 1 and 2, and the third key takes it back to 1. Then 3, 4 and 5
        // report 2, 3 and 4, and the fourth digit completes "1345". The final 6 adds nothing.
        assertEquals("[1, 2, 1, 2, 3, 4, done 1345]", recorder.calls.toString());
        dots.clear();
        press(keypad, "9");
        // After clear, a new digit starts the count again at 1.
        assertEquals("1", recorder.calls.get(recorder.calls.size() - 1));
    }
}
