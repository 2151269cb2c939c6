package app.model;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Tracks that hold the same file content, found by the duplicate finder; one section of its list,
 * which can be folded.
 */
public class DuplicateGroup {
    private List<Music> musics = new ArrayList<>();
    private String key;
    private boolean expanded = true;

    public DuplicateGroup(Music first) {
        musics.add(first);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void add(Music music) {
        musics.add(music);
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }

    public int size() {
        return musics.size();
    }

    public Music get(int index) {
        return musics.get(index);
    }

    public Music getFirst() {
        return musics.get(0);
    }

    /** The track that stands for the group in its header. */
    public Music getMusic() {
        return getFirst();
    }

    public int getChildCount() {
        return musics.size();
    }

    public Music getChild(int index) {
        return musics.get(index);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Orders the tracks by path, so that the copies of one folder stand together. */
    public void sortMusics() {
        Collections.sort(musics, new Comparator<Music>() {
            @Override
            public int compare(Music a, Music b) {
                return String.valueOf(a.getPath()).compareTo(String.valueOf(b.getPath()));
            }
        });
    }
}
