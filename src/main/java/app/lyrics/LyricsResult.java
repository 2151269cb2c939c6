/*
 * Carries a status code from a lyrics load, plus the lyric lines when a list is given. The
 * code-only constructor leaves getLines returning null.
 */
package app.lyrics;

import java.util.List;

import lyrics.LyricLine;

public class LyricsResult {

    private final int code;
    private final List<LyricLine> lines;

    public LyricsResult(int code) {
        this.code = code;
        this.lines = null;
    }

    public LyricsResult(int code, List<LyricLine> lines) {
        this.code = code;
        this.lines = lines;
    }

    public int getCode() {
        return code;
    }

    public List<LyricLine> getLines() {
        return lines;
    }

}
