/*
 * Orders music sets by track count, larger counts first. Equal counts fall back to
 * NameComparator's description order, and descending reverses the result.
 */
package sort;

import com.prisario.music.entity.MusicSet;

public class CountComparator extends NameComparator {
    @Override
    public int compare(MusicSet a, MusicSet b) {
        int result = b.getMusicCount() - a.getMusicCount();
        if (result == 0) {
            return super.compare(a, b);
        }
        return this.descending ? -result : result;
    }
}
