/*
 * Turns LRC-style lyric text into a time-sorted list of lyric lines. load opens the source and
 * passes the reader to parse, which reads one line at a time. An offset tag sets a global shift,
 * and lines starting with time tags go through parseLines. Any other line is appended to the last
 * timed line, or kept as plain text if no timed line has come yet. After reading, parse applies
 * the shift, sorts the lines, merges lines that share a time and wraps the list in a LyricsResult
 * with a status code.
 */
package app.lyrics;

import android.text.TextUtils;

import util.Logger;
import util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lyric.LyricLoader;

import io.text.LyricsSource;

import lyrics.LyricLine;

public class LrcParser implements LyricsLoader {

    /**
     * Scans for c from start up to the smaller of end and the string length. An end of -1, as
     * passed when no ']' was found, makes the range empty, so -1 comes back.
     */
    private int indexOf(char c, String s, int start, int end) {
        int len = Math.min(end, s.length());
        for (; start < len; start++) {
            if (c == s.charAt(start)) return start;
        }
        return -1;
    }

    /**
     * A line needs at least ten characters, a '[' and a digit right after it. A short tagged line
     * such as "[00:12]Hi" (nine characters) is therefore handled as untagged text.
     */
    private boolean isLrcLine(String line) {
        return line.length() >= 10 && line.charAt(0) == '[' &&
                LyricLoader.digitValue(line.charAt(1)) != -1;
    }

    private boolean isOffsetTag(String line) {
        return line.startsWith("[offset:");
    }

    // Reads the leading [mm:ss] or [mm:ss.xx] tags of a line; the rest of the line becomes their text.
    private boolean parseLines(List<LyricLine> lines, String line) {
        // The caller reuses this list, so it is emptied first. Each tag adds one LyricLine, so
        // "[00:10][00:20]Chorus" yields two lines that both hold "Chorus".
        lines.clear();
        int len = line.length();
        int i = 0;
        try {
            while (i < len && '[' == line.charAt(i)) {
                int closeIndex = indexOf(']', line, i, len);
                int colonIndex = indexOf(':', line, i, closeIndex);
                int dotIndex = indexOf('.', line, i, closeIndex);
                // A tag with no ':' inside its brackets adds nothing, and a negative parseNumber
                // result for any part also drops the tag.
                if (colonIndex != -1) {
                    if (dotIndex == -1) {
                        final int minutes = LyricLoader.parseNumber(line.substring(i + 1, colonIndex));

                        final int seconds = LyricLoader.parseNumber(line.substring(colonIndex + 1, closeIndex));

                        if (minutes >= 0 && seconds >= 0)
                            lines.add(new LyricLine(minutes * 60000L + seconds * 1000L));
                    } else {
                        final int minutes = LyricLoader.parseNumber(line.substring(i + 1, colonIndex));
                        final int seconds = LyricLoader.parseNumber(line.substring(colonIndex + 1, dotIndex));
                        final String fraction = line.substring(dotIndex + 1, closeIndex);
                        final int ms = LyricLoader.parseNumber(fraction);
                        if (minutes >= 0 && seconds >= 0 && ms >= 0) {
                            long time = minutes * 60000L + seconds * 1000L;
                            // The fraction is scaled by its digit count: "[01:02.5]", "[01:02.50]"
                            // and "[01:02.500]" all give 60000 + 2000 + 500 = 62500 ms. Four or
                            // more digits add nothing.
                            if (fraction.length() == 1) {
                                time += ms * 100L;
                            } else if (fraction.length() == 2) {
                                time += ms * 10L;
                            } else if (fraction.length() == 3) {
                                time += ms;
                            }
                            lines.add(new LyricLine(time));
                        }
                    }
                }
                // Moves past the closing bracket. When no bracket was found, closeIndex is -1 and
                // the scan advances one character, so the loop always ends.
                i = Math.max(i + 1, closeIndex + 1);
            }
        } catch (Exception e) {
            // The failure is logged, and tags read before it still get the text from the current
            // position.
            Logger.logError(getClass().getSimpleName(), e);
        }
        if (!lines.isEmpty()) {
            // The text is whatever follows the last tag, and it may be empty.
            String text = i < len ? line.substring(i) : "";
            for (LyricLine lyricLine : lines) {
                lyricLine.setText(text);
            }
            return true;
        }
        return false;
    }

    private int parseOffset(String line) {
        final int end = line.length();
        // Parsing starts after the eight characters of "[offset:", so "[offset:500]" gives 500. A
        // line without ']' gives -1, which parse treats as no offset.
        final int i = indexOf(']', line, 8, end);
        if (i >= 0) {
            return LyricLoader.parseNumber(line.substring(8, i));
        }
        return -1;
    }

    @Override
    public LyricsResult load(LyricsSource r) {
        // Any exception from opening or parsing is logged and turned into code 3. The reader is
        // closed in finally either way.
        BufferedReader reader = null;
        try {
            reader = r.open();
            return parse(reader);
        } catch (Exception e) {
            Logger.logError(getClass().getSimpleName(), e);
            return new LyricsResult(3);
        } finally {
            IoUtils.close(reader);
        }
    }

    public LyricsResult parse(BufferedReader reader) throws IOException {
        // oldLines collects every timed line in file order. newLines is scratch space for
        // parseLines and is later reused for the merged output.
        List<LyricLine> oldLines = new ArrayList<>();
        List<LyricLine> newLines = new ArrayList<>();
        int offset = 0;
        StringBuilder plainTextBuilder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            // Lines over 512 characters are cut to 512 and marked with " ...", before any tag
            // check.
            if (line.length() > 512) {
                line = line.substring(0, 512) + " ...";
            }
            if (isOffsetTag(line)) {
                // A later offset tag replaces an earlier one. The shift is applied only after all
                // lines are read, so the tag's position in the file does not matter.
                offset = parseOffset(line);
            } else if (isLrcLine(line) && parseLines(newLines, line)) {
                oldLines.addAll(newLines);
            } else {
                // Untagged lines continue the previous timed line, or form plain text if none came yet.
                if (!oldLines.isEmpty()) {
                    // This is the last line in file order, since sorting happens only afterwards.
                    LyricLine lastLine = oldLines.get(oldLines.size() - 1);
                    lastLine.setText(lastLine.getText() + "\n" + line);
                } else {
                    plainTextBuilder.append(line);
                    plainTextBuilder.append("\n");
                }
            }
        }
        // Plain text is used only when no timed line was found, so untagged text before the first
        // timed line is dropped. Input with no usable text gives code 4.
        if (oldLines.isEmpty()) {
            String text = plainTextBuilder.toString();
            if (TextUtils.isEmpty(text)) return new LyricsResult(4);
            oldLines.add(new LyricLine(0L, text));
        }
        // The offset is subtracted: with offset 500, a line at 10000 ms begins at 9500 ms. Zero,
        // and the -1 from a malformed offset tag, leave times unchanged.
        if (offset != 0 && offset != -1) {
            for (LyricLine v : oldLines)
                v.setBeginTime(v.getBeginTime() - offset);
        }
        // Collections.sort is stable, so lines with equal times keep file order, which decides the
        // order of their merged text.
        Collections.sort(oldLines, new Comparator<LyricLine>() {
            @Override
            public int compare(LyricLine lhs, LyricLine rhs) {
                return (int) (lhs.getBeginTime() - rhs.getBeginTime());
            }
        });
        newLines.clear();
        // range ends up as the largest begin time seen.
        long range = 0;
        LyricLine lastLine = null;
        for (LyricLine v : oldLines) {
            if (range < v.getBeginTime()) range = v.getBeginTime();
            // Lines sharing a begin time collapse into the first one, with their texts joined by
            // newlines.
            if (lastLine != null && lastLine.getBeginTime() == v.getBeginTime()) {
                lastLine.setText(lastLine.getText() + "\n" + v.getText());
            } else {
                newLines.add(v);
                lastLine = v;
            }
        }
        int code = 0;
        // Code 5 is set when the latest time is not above zero, as with plain text alone at 0 or
        // with every tag at 00:00. The lines are still returned.
        if (range <= 0) {
            code = 5;
        }
        return new LyricsResult(code, newLines);
    }

}
