/*
 * load clears the view, then a pool thread runs findFile and then parse. The result reaches
 * listeners only through the event bus, never through the view directly.
 */
package loader;

import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bus.EventBus;
import event.SubtitleLoadEvent;
import executor.BackgroundExecutor;
import io.text.FileTextSource;
import lyrics.LyricLine;
import lyrics.LyricText;
import playback.LyricResults;
import util.IoUtils;
import util.Logger;
import util.PathUtils;

/**
 * Loads a video's subtitle off the main thread and posts a SubtitleLoadEvent: the item's chosen
 * subtitle file, else an .srt or .lrc beside the video with its name. SRT cues become a timed
 * line at their start and an empty line at their end; LRC goes through the lyric parser.
 */
public class SubtitleLoader {
    /**
     * Matches a timing line such as 00:01:02,500 --> 00:01:04,25; groups 1 to 4 hold the start's
     * hours, minutes, seconds and fraction, and groups 5 to 8 the end's.
     */
    private static final Pattern SRT_TIME = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})");

    private SubtitleLoader() {
    }

    public static void load(MediaItem item, SubtitleView view) {
        // Clears the old subtitle at once, so the previous video's lines are not shown while
        // loading.
        view.setSubtitle(null, null);
        BackgroundExecutor.getInstance().execute(() -> {
            File file = findFile(item);
            LyricText subtitle = file == null ? null : parse(file);
            // The file is sent only when parsing gave a subtitle, so a file with no usable cues
            // reports null for both.
            EventBus.getInstance().post(new SubtitleLoadEvent(item, subtitle == null ? null : file, subtitle));
        });
    }

    private static File findFile(MediaItem item) {
        String path = item.getSubtitlePath();
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return new File(path);
        }
        if (TextUtils.isEmpty(item.getPath())) {
            return null;
        }
        String base = new File(item.getPath()).getParent() + "/" + PathUtils.getNameWithoutExtension(item.getPath());
        // The .srt is tried before the .lrc, so when both exist the .srt wins.
        for (String ext : new String[]{".srt", ".lrc"}) {
            File file = new File(base + ext);
            if (file.isFile()) return file;
        }
        return null;
    }

    private static LyricText parse(File file) {
        // Any name not ending in .srt, including a chosen file of another type, goes to the lyric
        // parser, and an empty result counts as no subtitle.
        if (!file.getName().toLowerCase().endsWith(".srt")) {
            LyricText text = LyricResults.fromPath(file.getPath());
            return text.isEmpty() ? null : text;
        }
        FileTextSource source = new FileTextSource(file.getPath());
        List<LyricLine> lines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = source.open();
            String line;
            LyricLine cue = null;
            long end = 0;
            while ((line = reader.readLine()) != null) {
                Matcher m = SRT_TIME.matcher(line);
                // A timing line opens a new cue; a cue still open at that point is replaced
                // without being added.
                if (m.find()) {
                    cue = new LyricLine(time(m, 1));
                    end = time(m, 5);
                } else if (cue != null && !line.trim().isEmpty()) {
                    // Text lines are joined with newlines, while lines seen before any timing
                    // line, such as cue numbers, are skipped because cue is null.
                    cue.setText(cue.isEmpty() ? line.trim() : cue.getText() + "\n" + line.trim());
                } else if (cue != null) {
                    addCue(lines, cue, end);
                    cue = null;
                }
            }
            // Keeps the last cue when the file ends without a trailing blank line.
            if (cue != null) addCue(lines, cue, end);
        } catch (Exception e) {
            Logger.error("SubtitleLoader", e);
        } finally {
            IoUtils.close(reader);
        }
        if (lines.isEmpty()) return null;
        LyricText text = new LyricText(source);
        text.addLines(0, lines);
        return text;
    }

    private static void addCue(List<LyricLine> lines, LyricLine cue, long end) {
        // A cue with no text adds nothing; otherwise, for times 1000 to 2500, a text line is added
        // at 1000 and an empty line at 2500 that clears it.
        if (cue.isEmpty()) return;
        lines.add(cue);
        lines.add(new LyricLine(end, ""));
    }

    private static long time(Matcher m, int group) {
        // Right-pads the fraction to milliseconds (,5 becomes 500), so 01:02:03,5 gives 3600000 +
        // 120000 + 3000 + 500 = 3723500.
        String ms = m.group(group + 3);
        while (ms.length() < 3) ms += "0";
        return Long.parseLong(m.group(group)) * 3600000L + Long.parseLong(m.group(group + 1)) * 60000L
                + Long.parseLong(m.group(group + 2)) * 1000L + Long.parseLong(ms);
    }
}
