package sort.playlist;

import com.prisario.music.entity.MusicSet;

/**
 * Playlists with more songs first; equal counts by name.
 */
public class PlaylistCountSorter extends PlaylistNameSorter {
    @Override
    public int compare(MusicSet a, MusicSet b) {
        int result = b.getMusicCount() - a.getMusicCount();
        if (result == 0) {
            return super.compare(a, b);
        }
        return this.descending ? -result : result;
    }
}
