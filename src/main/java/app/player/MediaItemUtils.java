package app.player;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List helpers for media items.
 */
public class MediaItemUtils {

    /** A new list holding the one value; callers add to it. */
    public static <T> ArrayList<T> toList(T value) {
        ArrayList<T> list = new ArrayList<>(1);
        list.add(value);
        return list;
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /** The items that stand for the same file as the item: a new list that starts with it. */
    public static List<MediaItem> findMatchingItems(MediaItem item) {
        return toList(item);
    }

    /** The item as it is stored: a copy that later changes to the item don't reach. */
    public static MediaItem toRecord(MediaItem item) {
        return new MediaItem(item);
    }

    public static int indexOf(List<MediaItem> items, MediaItem item) {
        return items == null || item == null ? -1 : items.indexOf(item);
    }

    public static int indexOfOrDefault(List<MediaItem> items, MediaItem item, int defaultIndex) {
        int index = indexOf(items, item);
        return index < 0 ? defaultIndex : index;
    }
}
