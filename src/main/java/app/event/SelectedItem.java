/*
 * Immutable holder for one MediaItem, created only through of; PlayingItem has the same shape but
 * is a separate type.
 */
package app.event;

import com.prisario.mediaplayer.entity.MediaItem;

public class SelectedItem {
  private final MediaItem item;

  private SelectedItem(MediaItem item) {
    this.item = item;
  }

  public static SelectedItem of(MediaItem item) {
    return new SelectedItem(item);
  }

  public MediaItem getItem() {
    return item;
  }
}
