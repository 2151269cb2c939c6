package sorter;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import settings.AppSettings;

/**
 * Sorts video items by the order chosen in the video sort menu (size, duration, name or date),
 * and folders by the folder sort menu (name, date or amount); reverse turns the order round.
 */
public class MediaSorter implements Comparator<MediaItem> {
    private final String order;
    private final boolean reverse;

    public MediaSorter(String order, boolean reverse) {
        this.order = order;
        this.reverse = reverse;
    }

    /** The sorter of the saved video order, for items of the type in the set. */
    public static MediaSorter create(int type, int setId) {
        AppSettings settings = AppSettings.getInstance();
        return new MediaSorter(settings.getVideoSortOrder(), settings.isVideoReverse());
    }

    public void sort(List<MediaItem> items) {
        Collections.sort(items, this);
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        int result;
        if ("video_size".equals(order)) {
            result = Long.compare(a.getSize(), b.getSize());
        } else if ("video_duration".equals(order)) {
            result = Integer.compare(a.getDuration(), b.getDuration());
        } else if ("video_date".equals(order)) {
            result = Long.compare(a.getDate(), b.getDate());
        } else {
            result = 0;
        }
        if (result == 0) {
            result = compareNames(a.getTitle(), b.getTitle());
        }
        return reverse ? -result : result;
    }

    /** Sorts folders by the saved folder order. */
    public static void sortSets(List<MediaSet> sets) {
        final String order = AppSettings.getInstance().getVideoFolderSortOrder();
        final boolean reverse = AppSettings.getInstance().isVideoFolderReverse();
        Collections.sort(sets, new Comparator<MediaSet>() {
            @Override
            public int compare(MediaSet a, MediaSet b) {
                int result;
                if ("video_folder_date".equals(order)) {
                    result = Long.compare(a.getDate(), b.getDate());
                } else if ("video_folder_amount".equals(order)) {
                    result = Integer.compare(a.getCount(), b.getCount());
                } else {
                    result = 0;
                }
                if (result == 0) {
                    result = compareNames(a.getName(), b.getName());
                }
                return reverse ? -result : result;
            }
        });
    }

    private static int compareNames(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareToIgnoreCase(b);
    }
}
