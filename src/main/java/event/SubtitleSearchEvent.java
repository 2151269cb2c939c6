package event;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import java.util.ArrayList;

/**
 * The result of a subtitle search: the request and the subtitles found for it (empty on failure).
 */
public class SubtitleSearchEvent {
    private final SubtitleRequest request;
    private final ArrayList<SubtitleInfo> results;

    public SubtitleSearchEvent(SubtitleRequest request, ArrayList<SubtitleInfo> results) {
        this.request = request;
        this.results = results;
    }

    public SubtitleRequest getRequest() {
        return this.request;
    }

    public ArrayList<SubtitleInfo> getResults() {
        return this.results;
    }
}
