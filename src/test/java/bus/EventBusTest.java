/*
 * Checks event bus delivery. A ToggleEvent posted from a worker thread must reach, on the main
 * thread, only the subscribers whose @Subscribe method takes that type, and an unregistered
 * subscriber must get nothing. Each subscriber keeps a record of what it received. The first test
 * unregisters in finally, so a failed run leaves no subscribers on the shared bus.
 */
package bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import events.ModeEvent;
import events.ToggleEvent;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    static class ToggleSubscriber {
        final List<ToggleEvent> events = new ArrayList<>();
        /**
         * Holds the thread that ran the handler, which the test compares with the main looper's
         * thread.
         */
        Thread thread;

        @Subscribe
        public void onToggle(ToggleEvent event) {
            events.add(event);
            thread = Thread.currentThread();
        }
    }

    static class ModeSubscriber {
        final List<ModeEvent> events = new ArrayList<>();

        @Subscribe
        public void onMode(ModeEvent event) {
            events.add(event);
        }
    }

    @Test
    public void postFromBackgroundReachesSubscriberOfThatTypeOnMainThread() throws Exception {
        EventBus bus = EventBus.getDefault();
        ToggleSubscriber toggle = new ToggleSubscriber();
        ModeSubscriber mode = new ModeSubscriber();
        bus.register(toggle);
        // This subscriber is registered through getInstance but unregistered below through
        // getDefault's bus, so the test expects both calls to return the same bus.
        EventBus.getInstance().register(mode);
        try {
            final ToggleEvent event = new ToggleEvent(true);
            Thread poster = new Thread(() -> bus.post(event));
            poster.start();
            // join makes post return before the main looper is idled, so the delivery checked next
            // has run during that idle.
            poster.join();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, toggle.events.size());
            assertSame(event, toggle.events.get(0));
            assertSame(Looper.getMainLooper().getThread(), toggle.thread);
            // ModeSubscriber only takes ModeEvent, so a ToggleEvent must not reach it.
            assertTrue(mode.events.isEmpty());
        } finally {
            bus.unregister(toggle);
            bus.unregister(mode);
        }
    }

    @Test
    public void unregisteredSubscriberGetsNothing() {
        EventBus bus = EventBus.getInstance();
        ToggleSubscriber toggle = new ToggleSubscriber();
        bus.register(toggle);
        bus.unregister(toggle);
        bus.post(new ToggleEvent(false));
        // Idling runs anything the post queued on the main thread before the list is checked for
        // emptiness.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toggle.events.isEmpty());
    }
}
