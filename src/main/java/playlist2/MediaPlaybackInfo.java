/*
 * Holds a title, a position, one item and a list of items, all set once in the constructor and
 * exposed through getters, except the title.
 */
package playlist2;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

public class MediaPlaybackInfo {

    private String title;
    private int position;
    private MediaItem item;
    private List<MediaItem> items;

    public MediaPlaybackInfo(String folder, int position, MediaItem item, List<MediaItem> items) {
        // The folder argument is stored as the title.
        this.title = folder;
        this.position = position;
        this.item = item;
        this.items = items;
    }

    public MediaItem getItem() {
        return item;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public int getPosition() {
        return position;
    }

}
