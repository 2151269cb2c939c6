package subtitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file extensions that hold subtitles, lowercase with the dot.
 */
public class SubtitleFormats {
    private static final List<String> SUBTITLE_EXTENSIONS = Arrays.asList(".srt", ".ass", ".ssa", ".vtt", ".smi");

    /**
     * A new list each call; with includeLyric, ".lrc" (timed lyrics, also shown as subtitles) is
     * added at the end.
     */
    public static List<String> getExtensions(boolean includeLyric) {
        List<String> extensions = new ArrayList<>(SUBTITLE_EXTENSIONS);
        if (includeLyric) {
            extensions.add(".lrc");
        }
        return extensions;
    }
}
