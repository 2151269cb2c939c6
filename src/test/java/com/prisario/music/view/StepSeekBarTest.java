/*
 * Inflates the subtitle setting dialog layout, lays its step bar out at 216 x 32 and drags across
 * it. The listener's record shows tracking start, each distinct snapped step and tracking end in
 * order.
 */
package com.prisario.music.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepSeekBarTest {

    /**
     * Every event uses y 16, the vertical middle of the 32 px bar, so only x varies.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 16, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The subtitle size bar has four steps (14, 16, 18, 22 sp); a drag reports each new step once. */
    @Test
    public void subtitleSizeBarReportsTheSnappedStepOfADrag() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.video_dialog_layout_video_subtitle_setting, null);
        StepSeekBar bar = root.findViewById(R.id.subtitle_size_select);
        final List<String> calls = new ArrayList<>();
        bar.setOnStepChangedListener(new StepSeekBar.OnStepChangedListener() {
            @Override
            public void onStepChanged(StepSeekBar stepSeekBar, int progress) {
                calls.add(String.valueOf(progress));
            }

            @Override
            public void onTrackingChanged(StepSeekBar stepSeekBar, boolean tracking) {
                calls.add(tracking ? "down" : "up");
            }
        });
        bar.measure(View.MeasureSpec.makeMeasureSpec(216, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 216, 32);
        // The 48px default thumb insets the 168px track by 24px: x 136 is 2/3 of the way, step 2.
        touch(bar, MotionEvent.ACTION_DOWN, 136);
        // A move that stays at x 136 remains on step 2 and adds no callback.
        touch(bar, MotionEvent.ACTION_MOVE, 136);
        // x 140 is 116 of 168 px, about 2.07 steps, so it still snaps to 2. The 3 in the record
        // comes from the release at x 500, past the track's end.
        touch(bar, MotionEvent.ACTION_MOVE, 140);
        touch(bar, MotionEvent.ACTION_UP, 500);
        assertEquals("[down, 2, 3, up]", calls.toString());
    }
}
