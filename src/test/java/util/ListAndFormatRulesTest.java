/*
 * Pins down small helper rules: ListUtils filters that move out or drop matching items, its bounds
 * check, ColorUtils' state colours and alpha, and DateFormatter's playback-time text.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.util.ColorUtils;

@RunWith(RobolectricTestRunner.class)
public class ListAndFormatRulesTest {

    /** The play queue and the scanner rely on filters taking out exactly the items they match. */
    @Test
    public void filtersTakeOutTheMatchingItemsInOrder() {
        List<String> queue = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        List<String> removed = new ArrayList<>();
        // filterInto returns the count it moved, 2, and appends b and d to removed in their
        // original order.
        assertEquals(2, ListUtils.filterInto(queue, removed, s -> s.equals("b") || s.equals("d")));
        assertEquals(Arrays.asList("a", "c"), queue);
        assertEquals(Arrays.asList("b", "d"), removed);

        Map<String, String> byPath = new HashMap<>();
        byPath.put("/music/a.mp3", "a");
        byPath.put("/excluded/b.mp3", "b");
        // filterEntries removes the entries the predicate matches, leaving only the /music/ path.
        ListUtils.filterEntries(byPath, e -> e.getKey().startsWith("/excluded/"));
        assertEquals(1, byPath.size());
        assertTrue(byPath.containsKey("/music/a.mp3"));

        // queue now has size 2, so index 2 is out of bounds and 1 is not, and a null list counts
        // as out of bounds even at index 0.
        assertTrue(ListUtils.isOutOfBounds(queue, 2));
        assertTrue(ListUtils.isOutOfBounds(null, 0));
        assertFalse(ListUtils.isOutOfBounds(queue, 1));
    }

    /** A disabled view shows the disabled colour even when it is also selected. */
    @Test
    public void disabledColourWinsOverHighlight() {
        // The arguments are the normal, selected and disabled colours, as the assertions below
        // pair them with states.
        ColorStateList colors = ColorUtils.createColorStateList(0xFFFFFFFF, 0xFFFF0000, 0xFF808080);
        int enabled = android.R.attr.state_enabled, selected = android.R.attr.state_selected;
        assertEquals(0xFFFFFFFF, colors.getColorForState(new int[]{enabled}, 0));
        assertEquals(0xFFFF0000, colors.getColorForState(new int[]{enabled, selected}, 0));
        // A state set without state_enabled is disabled, so the grey is returned although
        // state_selected is present.
        assertEquals(0xFF808080, colors.getColorForState(new int[]{selected}, 0));
        // withAlpha replaces the top byte, so 0xFF123456 with 0x80 gives 0x80123456.
        assertEquals(0x80123456, ColorUtils.withAlpha(0xFF123456, 0x80));
    }

    /** The lyric drag indicator and the cutter show playback times as mm:ss, and h:mm:ss from an hour. */
    @Test
    public void playbackTimesAreFormattedInMinutesAndHours() {
        assertEquals("00:00", DateFormatter.formatTime(0));
        // 65 999 ms gives 65 whole seconds once the leftover milliseconds are dropped, shown as
        // 01:05.
        assertEquals("01:05", DateFormatter.formatTime(65_999));
        // From an hour an hours field is added, not zero-padded: 3 601 000 ms is 1 h 0 min 1 s.
        assertEquals("1:00:01", DateFormatter.formatTime(3_601_000));
    }
}
