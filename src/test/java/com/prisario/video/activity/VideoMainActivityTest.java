package com.prisario.video.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.AppContext;

/** The video main screen, with its video-to-audio bar, opens before anything has been played. */
@RunWith(RobolectricTestRunner.class)
public class VideoMainActivityTest {

    @Test
    public void opensWithAnEmptyQueue() {
        AppContext.getAppState().setReady(true);
        VideoMainActivity activity = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
