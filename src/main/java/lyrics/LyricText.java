/*
 * Keeps a lyric document's lines together with a numeric mode set by the loaders, finds the line
 * that belongs to a playback time, and wraps every line for drawing. addLines appends lines and
 * replaces the mode. measureLines rewraps all lines only when text size, width or clip differ from
 * its last call, and clearMeasureTag forces the next call to rewrap. Lines added after a measure
 * get no rows until the tag changes or is cleared.
 */
package lyrics;

import android.graphics.Paint;

import util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import io.text.LyricsSource;

public class LyricText {
    private final LyricsSource source;
    private int mode;
    private int currentIndex = -1;
    private String measureTag;
    private final List<LyricLine> lines;

    public LyricText(LyricsSource source) {
        this.source = source;
        this.mode = 3;
        this.lines = new ArrayList<>();
    }

    public void clearMeasureTag() {
        this.measureTag = null;
    }

    /**
     * Returns -1 unless mode is 0. Otherwise it walks the lines in list order, stops at the first
     * one starting after currentTime, and returns the last non-empty line before it, or 0 if there
     * is none. Example: lines at 0 "a", 1000 "" and 2000 "b" with time 1500 give 0. Time 2500
     * passes every line and gives 2, which is size - 1 even if that line is empty.
     */
    public int findLineIndex(long currentTime) {
        if (isActive()) {
            return -1;
        }
        int size = lines.size();
        int lastIndex = 0;
        for (int i = 0; i < size; i++) {
            LyricLine line = lines.get(i);
            if (line.getBeginTime() > currentTime) {
                return lastIndex;
            }
            if (!line.isEmpty()) {
                lastIndex = i;
            }
        }
        return lines.size() - 1;
    }

    public int getMode() {
        return this.mode;
    }

    /** The loaders' status: 0 and 5 are found lyrics, others why none were found. */
    public int getStatus() {
        return this.mode;
    }

    public boolean isEmpty() {
        return getLineCount() == 0;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public LyricLine getLine(int index) {
        return lines.get(index);
    }

    public LyricsSource getSource() {
        return source;
    }

    public boolean isActive() {
        return mode != 0;
    }

    public int getLineCount() {
        return ListUtils.size(lines);
    }

    public void measureLines(Paint paint, int width, boolean clip) {
        // The tag truncates text size to an int and writes 1 for no clip, so size 36.5, width 720
        // and clip true give "36-720-0".
        String tag = ((int) paint.getTextSize()) + "-" + width + "-" + (!clip ? 1 : 0);
        if (tag.equals(this.measureTag)) {
            return;
        }
        this.measureTag = tag;
        for (LyricLine line : lines) {
            line.wrapText(paint, width, clip);
        }
    }

    public void addLines(int mode, List<LyricLine> newLines) {
        this.mode = mode;
        if (ListUtils.size(newLines) > 0) {
            lines.addAll(newLines);
        }
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public String toString() {
        return "LyricText{mLyricLines=" + lines + ", measureTag='" + measureTag + '\'' + '}';
    }
}
