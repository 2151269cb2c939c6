/*
 * Builds a Comparator for MusicSet lists from stored sort preferences and sorts with it. create
 * chooses a concrete subclass from a preference string and sets its descending flag before
 * returning it. Subclasses read descending and can use compareValues for numeric keys. sort
 * applies the comparator in place.
 */
package app.sort;

import com.prisario.music.entity.MusicSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ui.util.MusicPreferences;

import sort.playlist.PlaylistCountSorter;
import sort.playlist.PlaylistDateSorter;
import sort.playlist.PlaylistDefaultSorter;
import sort.playlist.PlaylistNameSorter;

import sort.CountComparator;
import sort.ModifiedTimeComparator;
import sort.NameComparator;

public abstract class MusicSetSorter implements Comparator<MusicSet> {
    protected boolean descending;

    /**
     * Type -6 reads the folder sort settings and any positive type reads the playlist settings.
     * Zero and every other negative type return null, so callers must handle having no sorter.
     */
    public static MusicSetSorter create(int type) {
        MusicSetSorter sorter;
        boolean descending;
        if (type == -6) {
            String value = MusicPreferences.getInstance().getFolderSortStyle();
            descending = MusicPreferences.getInstance().isFolderSortReverse();
            // Any folder style other than "amount" or "date", including a missing one, falls back
            // to name order.
            if ("amount".equals(value)) {
                sorter = new CountComparator();
            } else if ("date".equals(value)) {
                sorter = new ModifiedTimeComparator();
            } else {
                sorter = new NameComparator();
            }
        } else if (type > 0) {
            // When the keys are unset, the style defaults to "default" and the order defaults to
            // ascending.
            String value = MusicPreferences.getInstance().getString("playlist_sort", "default");
            descending = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
            if ("name".equals(value)) {
                sorter = new PlaylistNameSorter();
            } else if ("amount".equals(value)) {
                sorter = new PlaylistCountSorter();
            } else if ("date".equals(value)) {
                sorter = new PlaylistDateSorter();
            } else {
                sorter = new PlaylistDefaultSorter();
            }
        } else {
            return null;
        }
        // Set after the branches so that both the folder and playlist families get the stored
        // direction.
        sorter.setDescending(descending);
        return sorter;
    }

    /**
     * Returns only the sign of the comparison instead of subtracting, so large long values cannot
     * overflow when narrowed to int. For example, v1 = 5 and v2 = 9 give -1.
     */
    protected int compareValues(long v1, long v2) {
        if (v1 > v2) return 1;
        if (v1 < v2) return -1;
        return 0;
    }

    public void sort(List<MusicSet> data) {
        // Sorts the caller's list in place. Collections.sort is stable, so sets that compare equal
        // keep their existing order.
        Collections.sort(data, this);
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }
}
