package sort.playlist;

import app.sort.MusicSetSorter;

import com.prisario.music.entity.MusicSet;

/**
 * Playlists in the order the user arranged and the database returns (by getSort, then id).
 */
public class PlaylistDefaultSorter extends MusicSetSorter {
    @Override
    public int compare(MusicSet a, MusicSet b) {
        int result = a.getSort() != b.getSort() ? compareValues(a.getSort(), b.getSort()) : compareValues(a.getId(), b.getId());
        return this.descending ? -result : result;
    }
}
