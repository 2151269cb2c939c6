/*
 * Plain JUnit tests of PlayQueue over the items a, b and c, where the PlaySource type number
 * chooses the mode these tests expect. Type 1 stops at the end only on a natural advance, type 3
 * replays the current item when it ends by itself, and type 0 wraps round. removeAll moves the
 * current position to the next remaining item.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import source.PlaySource;

public class PlayQueueTest {

    private static PlayQueue<String> queue(int sourceType, int position) {
        PlayQueue<String> queue = new PlayQueue<>(new PlaySource(sourceType));
        queue.setItems(Arrays.asList("a", "b", "c"), position);
        return queue;
    }

    @Test
    public void inOrderStopsAfterTheLastItemOnlyWhenItEndsByItself() {
        // next(true) is the item ending by itself and fails at c. next(false) is a user skip,
        // which wraps from c to a even in this mode.
        PlayQueue<String> queue = queue(1, 2);
        assertFalse(queue.next(true).isSuccess());
        assertEquals("c", queue.getCurrent());
        assertTrue(queue.next(false).isCurrentChanged());
        assertEquals("a", queue.getCurrent());
        queue.previous();
        assertEquals("c", queue.getCurrent());
    }

    @Test
    public void repeatOneReplaysAtTheEndAndRepeatAllGoesRound() {
        PlayQueue<String> one = queue(3, 1);
        assertTrue(one.next(true).isSuccess());
        assertEquals("b", one.getCurrent());
        one.next(false);
        assertEquals("c", one.getCurrent());

        PlayQueue<String> all = queue(0, 2);
        assertTrue(all.next(true).isCurrentChanged());
        assertEquals("a", all.getCurrent());
    }

    @Test
    public void removingTheCurrentItemMakesTheFollowingOneCurrent() {
        PlayQueue<String> queue = queue(1, 1);
        // Removing a and b while b is current leaves c current at index 0. Removing x, which is
        // not queued, reports failure.
        PlayQueue.QueueResult result = queue.removeAll(Arrays.asList("a", "b"));
        assertTrue(result.isCurrentChanged() && result.isListChanged());
        assertEquals("c", queue.getCurrent());
        assertEquals(0, queue.getIndex());
        assertFalse(queue.removeAll(Arrays.asList("x")).isSuccess());
    }
}
