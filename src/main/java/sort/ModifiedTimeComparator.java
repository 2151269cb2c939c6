/*
 * Orders sets by the modification time of the file named by getName(), newest first, with null
 * names placed first. Equal times use the reversed description order.
 */
package sort;

import com.prisario.music.entity.MusicSet;

import java.io.File;

public class ModifiedTimeComparator extends NameComparator {
    @Override
    public int compare(MusicSet a, MusicSet b) {
        int result;
        if (a.getName() == null) {
            result = b.getName() == null ? 0 : -1;
        } else if (b.getName() == null) {
            result = 1;
        } else {
            // A date of 0 is filled in from the file and stored on the set. A missing file also
            // reports 0, so it is read again on every comparison.
            if (a.getDate() == 0) {
                a.setDate(new File(a.getName()).lastModified());
            }
            if (b.getDate() == 0) {
                b.setDate(new File(b.getName()).lastModified());
            }
            result = compareValues(b.getDate(), a.getDate());
            if (result == 0) {
                return -super.compare(a, b);
            }
        }
        return this.descending ? -result : result;
    }
}
