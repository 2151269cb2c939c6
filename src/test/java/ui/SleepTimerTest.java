/*
 * Drives the shared SleepTimer through Robolectric's main looper while a listener records each
 * onTick value and counts onFinish calls, checking the countdown timing, a restart while counting
 * and a listener added partway through.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    private final List<Long> ticks = new ArrayList<>();
    private int finished;

    private final SleepTimer.TimerListener listener = new SleepTimer.TimerListener() {
        @Override
        public void onTick(long seconds) {
            ticks.add(seconds);
        }

        @Override
        public void onFinish() {
            finished++;
        }
    };

    @After
    public void tearDown() {
        // SleepTimer is a singleton, so without the reset a still-running count and its listener
        // would carry over into the next test.
        SleepTimer.getInstance().reset();
    }

    @Test
    public void countsDownOnTheLooperThenFinishesIdle() {
        SleepTimer timer = SleepTimer.getInstance();
        timer.addListener(listener);
        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        // idle() runs only what is due now, so the first tick, 29, comes at once on start.
        assertEquals(List.of(29L), ticks);
        assertTrue(timer.isRunning());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // After 29 more seconds the ticks run from 29 down to 0, one a second, 30 in all, and
        // onFinish is still a second away.
        assertEquals(30, ticks.size());
        assertEquals(0L, (long) ticks.get(29));
        assertEquals(0, finished);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, finished);
        assertFalse(timer.isRunning());
    }

    @Test
    public void startingAgainWhileCountingKeepsOneTickASecond() {
        SleepTimer timer = SleepTimer.getInstance();
        timer.addListener(listener);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The second start at 5 s begins again from 29, giving 29 at 5 s, then 28, 27 and 26 at 8
        // s; continuing the first count would give 21.
        assertEquals(26L, (long) ticks.get(ticks.size() - 1));
    }

    @Test
    public void lateListenerGetsTheCountAtOnce() {
        SleepTimer timer = SleepTimer.getInstance();
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        timer.addListener(listener);
        // After 5 s the count is 29 - 5 = 24, and addListener hands it over at once without
        // waiting for the next tick.
        assertEquals(List.of(24L), ticks);
    }
}
