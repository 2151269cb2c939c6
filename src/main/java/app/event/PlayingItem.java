/*
 * Immutable holder for one MediaItem, built only through the static of factory, which accepts
 * null.
 */
package app.event;

import com.prisario.mediaplayer.entity.MediaItem;

public class PlayingItem {
  private final MediaItem item;

  private PlayingItem(MediaItem item) {
    this.item = item;
  }

  public static PlayingItem of(MediaItem item) {
    return new PlayingItem(item);
  }

  public MediaItem getItem() {
    return item;
  }
}
