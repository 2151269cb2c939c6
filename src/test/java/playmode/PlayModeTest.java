/*
 * Checks PlayMode.next and previous on a three-item queue. The first create argument stays 1 and
 * the second picks the repeat mode. The third argument of next set to true repeats in loop-one
 * mode, while false moves on, as a user skip does.
 */
package playmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Where the end of a track leads, by repeat mode (1 loop all, 0 loop one, 2 in order). */
@RunWith(RobolectricTestRunner.class)
public class PlayModeTest {
    private final List<String> queue = Arrays.asList("a", "b", "c");

    @Test
    public void loopAllMovesOnAndWrapsAround() {
        PlayMode<String> mode = PlayMode.create(1, 1);
        PlayMode.PlayStep step = mode.next(queue, 1, true);
        assertEquals(2, step.getIndex());
        // On an ordinary step the test expects isPlaying false; only the in-order wrap below gives
        // true.
        assertFalse(step.isPlaying());
        // From the last index, loop-all wraps to 0.
        assertEquals(0, mode.next(queue, 2, true).getIndex());
    }

    @Test
    public void loopOneRepeatsTheTrackUnlessTheUserSkips() {
        PlayMode<String> mode = PlayMode.create(1, 0);
        assertEquals(1, mode.next(queue, 1, true).getIndex());
        assertEquals(2, mode.next(queue, 1, false).getIndex());
    }

    @Test
    public void inOrderStopsAfterTheLastTrack() {
        PlayMode<String> mode = PlayMode.create(1, 2);
        PlayMode.PlayStep step = mode.next(queue, 0, true);
        assertEquals(1, step.getIndex());
        assertFalse(step.isPlaying());
        // In order, the step after the last track goes back to 0 with isPlaying true.
        step = mode.next(queue, 2, true);
        assertEquals(0, step.getIndex());
        assertTrue(step.isPlaying());
    }

    @Test
    public void previousWrapsToTheLastTrack() {
        // Previous from index 0 wraps to the last index, 2.
        assertEquals(2, PlayMode.<String>create(1, 1).previous(queue, 0).getIndex());
    }
}
