package event;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;

import lyrics.LyricText;

/**
 * The outcome of loading a video's subtitle: the item, the subtitle file and its parsed lines,
 * both null when none was loaded.
 */
public class SubtitleLoadEvent {
    private final MediaItem mediaItem;
    private final File result;
    private final LyricText subtitle;

    public SubtitleLoadEvent(MediaItem mediaItem, File result, LyricText subtitle) {
        this.mediaItem = mediaItem;
        this.result = result;
        this.subtitle = subtitle;
    }

    public MediaItem getMediaItem() {
        return this.mediaItem;
    }

    public File getResult() {
        return this.result;
    }

    public String getPath() {
        return this.result == null ? null : this.result.getPath();
    }

    public LyricText getSubtitle() {
        return this.subtitle;
    }
}
