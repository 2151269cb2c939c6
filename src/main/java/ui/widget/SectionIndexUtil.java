/*
 * Builds alphabet section markers for a list and maps list positions to and from them.
 * buildSections gives each initial letter one marker at its first item and places a "#" marker by
 * the hashFirst rule. findSection and getSectionPosition then look sections up, going through an
 * optional IndexAdjuster for display positions.
 */
package ui.widget;

import util.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SectionIndexUtil {
    /**
     * Returns the last section whose position is not past the given raw position, or the first
     * section if none is; sections must be ascending by position. Example: A at 0, B at 5, C at 9
     * and position 7 counts A and B, stops at C, steps back and returns B.
     */
    public static IndexLetter findSection(List<IndexLetter> sections, IndexAdjuster adjuster, int position) {
        if (sections.size() == 0) {
            return null;
        }

        if (adjuster != null) {
            position = adjuster.toRawIndex(position);
        }

        int result = 0;
        for (IndexLetter section : sections) {
            if (section.position > position) {
                break;
            }

            result++;
        }

        if (result > 0) {
            result--;
        }

        return sections.get(result);
    }

    public static int getSectionPosition(IndexAdjuster adjuster, IndexLetter indexLetter) {
        int position = indexLetter.position;
        return adjuster != null ? adjuster.toDisplayIndex(position) : position;
    }

    /**
     * ASCII A to Z is kept, a to z is upper-cased by subtracting 32 ('b' 98 becomes 'B' 66), and
     * anything else, including an empty string, maps to "#".
     */
    private static String firstLetterOf(String text) {
        if (text.length() > 0) {
            int first = text.charAt(0);
            if (first >= 65 && first <= 90) {
                return String.valueOf((char) first);
            }

            if (first >= 97 && first <= 122) {
                return String.valueOf((char) (first - 32));
            }
        }

        return "#";
    }

    /**
     * Items with a null key are skipped. Output is ascending by position. Example with hashFirst
     * false: apple, 1x, banana, 2y, 3z gives A at 0, B at 2 and # at 3.
     */
    public static <E> List<IndexLetter> buildSections(List<E> items, ListUtils.SectionKeyProvider<E, String> keyProvider, boolean hashFirst) {
        List<IndexLetter> sections = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        IndexLetter hashSection = new IndexLetter("#", -1);

        for (int position = 0; position < items.size(); ++position) {
            E item = items.get(position);
            String key = keyProvider.provide(item);
            if (key != null) {
                String letter = firstLetterOf(key);
                // With hashFirst a "#" section appears only if a non-letter key comes before any
                // letter: 1x, apple, 2y gives # at 0 and A at 1.
                if (hashFirst) {
                    if (!"#".equals(letter)) {
                        if (seen.add(letter)) {
                            sections.add(new IndexLetter(letter, position));
                        }
                    } else if (seen.isEmpty()) {
                        sections.add(new IndexLetter(letter, position));
                        seen.add(letter);
                    }
                } else if ("#".equals(letter)) {
                    // Without hashFirst, the "#" position tracks the start of the latest run of
                    // non-letter keys, and any letter resets it to -1. A "#" section is added only
                    // when the list ends with such a run.
                    if (hashSection.position == -1) {
                        hashSection.position = position;
                    }
                } else {
                    hashSection.position = -1;
                    if (seen.add(letter)) {
                        sections.add(new IndexLetter(letter, position));
                    }
                }
            }
        }

        if (hashSection.position != -1 && seen.add(hashSection.text)) {
            sections.add(hashSection);
        }

        return sections;
    }
}
