package lyric;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ui.util.AudioFileUtil;
import util.IoUtils;
import util.Logger;
import util.PathUtils;

/**
 * Lyric text helpers: number parsing for the LRC parser, line wrapping for the lyric styles, and
 * the .lrc files kept in the lyric folder.
 */
public class LyricLoader {

    private LyricLoader() {
    }

    /** 0-9 for a decimal digit, else -1. */
    public static int digitValue(char c) {
        return c >= '0' && c <= '9' ? c - '0' : -1;
    }

    /** The decimal value of a string of digits (spaces around allowed), or -1. */
    public static int parseNumber(String s) {
        s = s.trim();
        if (s.isEmpty()) return -1;
        int value = 0;
        for (int i = 0; i < s.length(); i++) {
            int digit = digitValue(s.charAt(i));
            if (digit < 0) return -1;
            value = value * 10 + digit;
        }
        return value;
    }

    /**
     * Splits text at its newlines and wraps each part into rows no wider than width, breaking at
     * the last space that fits when there is one. With clip, parts are trimmed and blank parts
     * dropped.
     */
    public static void splitLines(Paint paint, String text, int width, List<String> out, boolean clip) {
        if (text == null) return;
        for (String part : text.split("\n")) {
            if (clip) {
                part = part.trim();
                if (part.isEmpty()) continue;
            }
            if (width <= 0) {
                out.add(part);
                continue;
            }
            int start = 0;
            do {
                int count = paint.breakText(part, start, part.length(), true, width, null);
                int end = start + Math.max(1, count);
                if (end < part.length()) {
                    int space = part.lastIndexOf(' ', end);
                    if (space > start) end = space + 1;
                }
                out.add(part.substring(start, end).trim());
                start = end;
            } while (start < part.length());
        }
    }

    /** The lyric folder's file for this title, where the local lookup searches first. */
    public static String getLyricPath(Music music, String title) {
        if (TextUtils.isEmpty(title)) {
            title = PathUtils.getNameWithoutExtension(music.getPath());
        }
        return AudioFileUtil.lyricDir() + title.replaceAll("[\\\\/:*?\"<>|]", "_") + ".lrc";
    }

    public static boolean saveLyric(String text, String path) {
        return text != null && PathUtils.prepareFile(path, true) && IoUtils.write(text, new File(path), false);
    }

    /** .lrc files in the lyric folder and beside the audio file whose names hold its title or file name. */
    public static List<LyricFile> loadForMusic(Music music) {
        String title = music.getTitle() == null ? "" : music.getTitle().toLowerCase(Locale.ROOT);
        String name = PathUtils.getNameWithoutExtension(music.getPath()).toLowerCase(Locale.ROOT);
        List<LyricFile> list = new ArrayList<>();
        List<File> dirs = new ArrayList<>();
        dirs.add(new File(AudioFileUtil.lyricDir()));
        File parent = new File(music.getPath()).getParentFile();
        if (parent != null && !parent.equals(dirs.get(0))) dirs.add(parent);
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            if (files == null) continue;
            for (File file : files) {
                String fileName = file.getName().toLowerCase(Locale.ROOT);
                if (file.isFile() && fileName.endsWith(".lrc")
                        && (!title.isEmpty() && fileName.contains(title) || !name.isEmpty() && fileName.contains(name))) {
                    list.add(new LyricFile(file));
                }
            }
        }
        return list;
    }

    /** Every non-empty .lrc file the media store knows. */
    public static List<LyricFile> loadAll(Context context) {
        List<LyricFile> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.MediaColumns.DATA},
                    MediaStore.MediaColumns.SIZE + " > 0 and " + MediaStore.MediaColumns.DATA + " like ?",
                    new String[]{"%.lrc"}, null);
            while (cursor != null && cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                if (file.exists()) list.add(new LyricFile(file));
            }
        } catch (Exception e) {
            Logger.error("LyricLoader", e);
        } finally {
            IoUtils.close(cursor);
        }
        return list;
    }
}
