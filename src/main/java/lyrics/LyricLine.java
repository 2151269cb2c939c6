/*
 * Holds one timed lyric line: its start time, its text, and that text broken into display rows for
 * a given paint and width. The empty flag is recomputed whenever text is set, and wrapText must be
 * called again after setText or a size change to refresh the rows.
 */
package lyrics;

import android.graphics.Paint;
import android.text.TextUtils;

import util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import lyric.LyricLoader;

public class LyricLine {

    private long beginTime;
    private String text;
    /**
     * Live list returned by getWrappedLines; wrapText clears and refills it in place, so a caller
     * holding it sees the new rows without fetching it again.
     */
    private final List<String> wrappedLines;
    private boolean empty;

    public LyricLine(long beginTime) {
        this(beginTime, null);
    }

    public LyricLine(long beginTime, String lyricText) {
        this.beginTime = beginTime;
        this.text = lyricText;
        // TextUtils.isEmpty treats both null and "" as empty, so the one-argument constructor
        // always makes an empty line.
        this.empty = TextUtils.isEmpty(lyricText);
        this.wrappedLines = new ArrayList<>(1);
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getWrappedCount() {
        return ListUtils.size(wrappedLines);
    }

    public List<String> getWrappedLines() {
        return wrappedLines;
    }

    public String getText() {
        return text;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void wrapText(Paint paint, int width, boolean clip) {
        wrappedLines.clear();
        if (!empty) {
            LyricLoader.splitLines(paint, this.text, width, wrappedLines, clip);
            return;
        }
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setText(String text) {
        this.text = text;
        this.empty = TextUtils.isEmpty(text);
    }

    @Override
    public String toString() {
        return "LyricLine{" +
                "beginTime=" + beginTime +
                ", lyricText='" + text + '\'' +
                '}';
    }
}
