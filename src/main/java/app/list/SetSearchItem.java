package app.list;

import app.ui.util.MusicSetUtil;

import com.prisario.music.entity.MusicSet;

/**
 * A set (artist, album, folder or genre) in a search or pick list. A folder shows its last path
 * segment as name; the description is the set's track count line.
 */
public class SetSearchItem implements ListItem {
    private final MusicSet musicSet;

    public SetSearchItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean matches(String query) {
        return getName().toLowerCase().contains(query);
    }

    @Override
    public boolean isMusic() {
        return false;
    }

    @Override
    public String getName() {
        return MusicSetUtil.getDisplayPath(musicSet);
    }

    @Override
    public String getDescription() {
        return MusicSetUtil.describeSet(musicSet);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SetSearchItem && musicSet.equals(((SetSearchItem) obj).musicSet);
    }

    @Override
    public int hashCode() {
        return musicSet.hashCode();
    }
}
