/*
 * Pairs a MediaItem with a selected flag. The item reference is final, and both values are fixed
 * at creation through of.
 */
package app.model;

import com.prisario.mediaplayer.entity.MediaItem;

// 媒体项选中状态持有者，封装 MediaItem 与其选中状态
public class MediaItemState {
    private final MediaItem item;
    private boolean selected;
    private MediaItemState(MediaItem item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }
    public static MediaItemState of(MediaItem item, boolean selected) {
        return new MediaItemState(item, selected);
    }
    public MediaItem getItem() { return item; }
    public boolean isSelected() { return selected; }
}
