package ui.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The letter index bar of the song lists: sections built from the items' keys, and lookup. */
@RunWith(RobolectricTestRunner.class)
public class SectionIndexUtilTest {

    private static String describe(List<IndexLetter> sections) {
        StringBuilder sb = new StringBuilder();
        for (IndexLetter s : sections) sb.append(s.text).append('@').append(s.position).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void buildSections_foldsCaseSkipsNullsAndPutsHashAtLastNonLetterRun() {
        List<String> keys = Arrays.asList("1", "A", null, "2", "b", "3", "a", "4");
        // "#" starts at the final run of non-letters (position 7), not at the earlier "1"/"2"/"3".
        assertEquals("A@1 B@4 #@7", describe(SectionIndexUtil.buildSections(keys, key -> key, false)));
        // With hashFirst, "#" stays only when it comes before every letter.
        assertEquals("#@0 A@1", describe(SectionIndexUtil.buildSections(Arrays.asList("1", "a", "2"), key -> key, true)));
        assertEquals("A@0", describe(SectionIndexUtil.buildSections(Arrays.asList("a", "1"), key -> key, true)));
    }

    @Test
    public void findSection_returnsLastSectionAtOrBeforePosition() {
        List<IndexLetter> sections = new ArrayList<>(Arrays.asList(
                new IndexLetter("A", 0), new IndexLetter("B", 5), new IndexLetter("C", 9)));
        assertEquals("B", SectionIndexUtil.findSection(sections, null, 7).text);
        assertEquals("C", SectionIndexUtil.findSection(sections, null, 9).text);
        sections.get(0).position = 2;
        assertEquals("A", SectionIndexUtil.findSection(sections, null, 0).text);
    }
}
