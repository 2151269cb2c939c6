/*
 * Orders sets by description, ignoring case, with null descriptions last. The inherited descending
 * flag reverses the whole result, null placement included.
 */
package sort;

import app.sort.MusicSetSorter;

import com.prisario.music.entity.MusicSet;

public class NameComparator extends MusicSetSorter {
    @Override
    public int compare(MusicSet a, MusicSet b) {
        int result;
        if (a.getDescription() == null) {
            result = b.getDescription() == null ? 0 : 1;
        } else if (b.getDescription() == null) {
            result = -1;
        } else {
            result = a.getDescription().compareToIgnoreCase(b.getDescription());
        }
        return this.descending ? -result : result;
    }
}
