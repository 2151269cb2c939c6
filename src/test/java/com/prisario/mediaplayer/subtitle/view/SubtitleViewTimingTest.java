/*
 * Checks how SubtitleView chooses the line to show. findLine gives the index of the last line
 * whose start time has passed. It gives -1 before the first line, when that last line is an empty
 * end marker, or when there is no subtitle. The second test checks that on pause the view keeps
 * the text it reached by advancing time itself after the last setCurrentTime.
 */
package com.prisario.mediaplayer.subtitle.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import lyrics.LyricLine;
import lyrics.LyricText;

@RunWith(RobolectricTestRunner.class)
public class SubtitleViewTimingTest {

    @Test
    public void aCueShowsFromItsStartUntilTheEmptyLineThatEndsIt() {
        // As the subtitle loader turns SRT cues: a line at each start, an empty line at each end.
        LyricText subtitle = new LyricText(null);
        subtitle.addLines(0, Arrays.asList(new LyricLine(1000, "first"), new LyricLine(2500, ""),
                new LyricLine(4000, "second"), new LyricLine(5000, "")));

        assertEquals(-1, SubtitleView.findLine(subtitle, 999));
        // A start time counts inclusively: at exactly 1000 the first cue is shown.
        assertEquals(0, SubtitleView.findLine(subtitle, 1000));
        assertEquals(0, SubtitleView.findLine(subtitle, 2499));
        // 3000 is past the empty line at index 1 (2500), so the test expects -1 and not the
        // marker's index 1.
        assertEquals(-1, SubtitleView.findLine(subtitle, 3000));
        // 4500 lies between 4000 and the end marker at 5000, so the index of "second" (2) is
        // expected.
        assertEquals(2, SubtitleView.findLine(subtitle, 4500));
        assertEquals(-1, SubtitleView.findLine(subtitle, 6000));
        // A null subtitle is expected to give -1 and not throw.
        assertEquals(-1, SubtitleView.findLine(null, 1500));
    }

    /** Paused a second after the last position update, the line due at the paused time stays. */
    @Test
    public void pausingKeepsTheLineReachedSinceTheLastPositionUpdate() {
        LyricText subtitle = new LyricText(null);
        subtitle.addLines(0, Arrays.asList(new LyricLine(2000, "first"), new LyricLine(4000, "")));
        SubtitleView view = new SubtitleView(RuntimeEnvironment.getApplication());
        view.setSubtitle(null, subtitle);
        view.setPlaying(true);
        view.setCurrentTime(1500);
        // Advancing the main clock by 1000 ms while playing moves the view from 1500 to about
        // 2500. That is past "first" at 2000 and before its end at 4000, so pausing must leave
        // "first" shown.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        view.setPlaying(false);
        assertEquals("first", String.valueOf(view.getText()));
    }
}
