package events;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Carries the media item whose stored data changed.
 */
public class MediaItemChangedEvent {

    private final MediaItem mediaItem;

    public MediaItemChangedEvent(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
