/*
 * Compares playlist names ignoring case and places null names after all others before descending
 * is applied.
 */
package sort.playlist;

import app.sort.MusicSetSorter;

import com.prisario.music.entity.MusicSet;

/**
 * Playlists by name, ignoring case; null names last.
 */
public class PlaylistNameSorter extends MusicSetSorter {
    @Override
    public int compare(MusicSet a, MusicSet b) {
        int result;
        if (a.getName() == null) {
            result = b.getName() == null ? 0 : 1;
        } else if (b.getName() == null) {
            result = -1;
        } else {
            result = a.getName().compareToIgnoreCase(b.getName());
        }
        // Descending flips every case, so null names then come first.
        return this.descending ? -result : result;
    }
}
