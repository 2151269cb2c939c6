/*
 * Search-list entry for one Music track. The title and artist are lowercased once at construction,
 * so matches can test them with a plain substring check. Equality and the hash code follow the
 * wrapped Music.
 */
package app.list;

import com.prisario.music.entity.Music;

public class MusicItem implements ListItem {
    private final Music music;
    private final String lowerTitle;
    private final String lowerDescription;

    public MusicItem(Music music) {
        this.music = music;
        lowerTitle = music.getTitle().toLowerCase();
        lowerDescription = music.getArtist().toLowerCase();
    }

    @Override
    public boolean matches(String query) {
        // The query is not lowercased here, so it matches case-insensitively only if it is already
        // lowercase. "beat" finds the title "Beat It", but "Beat" does not.
        return lowerTitle.contains(query) || lowerDescription.contains(query);
    }

    @Override
    public boolean isMusic() {
        return true;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            MusicItem other = (MusicItem) obj;
            return music != null ? music.equals(other.music) : other.music == null;
        }
        return false;
    }

    @Override
    public String getDescription() {
        return music.getArtist();
    }

    @Override
    public String getName() {
        return music.getTitle();
    }

    @Override
    public int hashCode() {
        return music != null ? music.hashCode() : 0;
    }
}
