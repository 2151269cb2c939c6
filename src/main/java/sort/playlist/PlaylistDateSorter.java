/*
 * Orders playlists with larger getDate values first, falling back to the name order when dates
 * tie.
 */
package sort.playlist;

import com.prisario.music.entity.MusicSet;

/**
 * Newest playlists first; equal dates by name.
 */
public class PlaylistDateSorter extends PlaylistNameSorter {
    @Override
    public int compare(MusicSet a, MusicSet b) {
        int result = compareValues(b.getDate(), a.getDate());
        if (result == 0) {
            return super.compare(a, b);
        }
        // Only the date result is flipped here; the name fallback applies descending itself in
        // super.
        return this.descending ? -result : result;
    }
}
