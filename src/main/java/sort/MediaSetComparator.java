package sort;

import com.prisario.mediaplayer.entity.MediaSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders media sets; getOrderBy names the same order for a database query.
 */
public abstract class MediaSetComparator implements Comparator<MediaSet> {
    private boolean reverse;

    public abstract String getOrderBy();

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /** Sorts in place, last first when reversed. */
    public void sort(List<MediaSet> sets) {
        Collections.sort(sets, reverse ? Collections.reverseOrder(this) : this);
    }
}
