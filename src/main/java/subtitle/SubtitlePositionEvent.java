package subtitle;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * The subtitle of an item was moved on screen; lists copy the item's subtitle data onto their own
 * copies of it.
 */
public class SubtitlePositionEvent {
    private final MediaItem item;

    public SubtitlePositionEvent(MediaItem item) {
        this.item = item;
    }

    public MediaItem getItem() {
        return item;
    }
}
