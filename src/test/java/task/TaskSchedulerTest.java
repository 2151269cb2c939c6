/*
 * Checks on Robolectric's main looper that a second task scheduled under a pending tag replaces
 * the first, and that cancel drops a tag's pending task before it runs.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    @Test
    public void sameTagRunsOnlyLastAndCancelDropsWork() {
        List<String> ran = new ArrayList<>();
        TaskScheduler.schedule("save", () -> ran.add("first"), 1000);
        TaskScheduler.schedule("save", () -> ran.add("second"), 1000);
        TaskScheduler.schedule("other", () -> ran.add("other"), 500);
        TaskScheduler.cancel("other");

        // 999 ms is one short of the 1000 ms delay, so nothing may have run yet, although the
        // cancelled 500 ms task would already be due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, ran.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("second"), ran);
    }
}
