/*
 * Holds one search category: the full item list, the subset that matched the last query, and an
 * expanded flag. The setters replace the items and empty the subset, so filter must run again
 * before the counts reflect the new data. The getters return the live lists, so changes made
 * through them affect the section directly.
 */
package app.list;

import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

public class Section {
    private final List<ListItem> items;
    private final List<ListItem> filteredItems;
    /**
     * The adapter passes this to TextView.setText as a string resource id.
     */
    private final int type;
    private boolean expanded;

    public Section(int type) {
        this.type = type;
        items = new ArrayList<>();
        filteredItems = new ArrayList<>();
    }

    public void filter(String query) {
        filteredItems.clear();
        // A null or empty query keeps every item; otherwise each item's own matches method
        // decides.
        if (TextUtils.isEmpty(query)) {
            filteredItems.addAll(items);
        } else {
            for (ListItem item : items) {
                if (item.matches(query)) {
                    filteredItems.add(item);
                }
            }
        }
    }

    public ListItem getFilteredItem(int position) {
        return filteredItems.get(position);
    }

    public int getFilteredCount() {
        return filteredItems.size();
    }

    public List<ListItem> getFilteredItems() {
        return filteredItems;
    }

    public List<ListItem> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setMusicItems(List<Music> musicList) {
        items.clear();
        filteredItems.clear();
        // A null list leaves the section empty.
        if (musicList != null) {
            for (Music music : musicList) {
                items.add(new MusicItem(music));
            }
        }
    }

    public void setMusicSetItems(List<MusicSet> musicSetList) {
        items.clear();
        filteredItems.clear();
        if (musicSetList != null) {
            for (MusicSet musicSet : musicSetList) {
                items.add(new SetSearchItem(musicSet));
            }
        }
    }
}
