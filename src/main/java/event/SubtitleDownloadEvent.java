package event;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

/**
 * The outcome of a subtitle download: the request, the subtitle downloaded and the path of the
 * saved file, null when the download failed.
 */
public class SubtitleDownloadEvent {
    private final SubtitleRequest request;
    private final SubtitleInfo info;
    private final String path;

    public SubtitleDownloadEvent(SubtitleRequest request, SubtitleInfo info, String path) {
        this.request = request;
        this.info = info;
        this.path = path;
    }

    public SubtitleRequest getRequest() {
        return this.request;
    }

    public SubtitleInfo getInfo() {
        return this.info;
    }

    public String getPath() {
        return this.path;
    }

    public String getResult() {
        return this.path;
    }

    /** The video that the subtitle was downloaded for. */
    public MediaItem getItem() {
        return this.request.getMediaItem();
    }
}
