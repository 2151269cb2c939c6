/*
 * Converts positions between the raw item list and the displayed list.
 */
package ui.widget;

public interface IndexAdjuster {
    int toDisplayIndex(int rawIndex);

    int toRawIndex(int displayIndex);
}
