package app.ui.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import util.PathUtils;

/**
 * The folders that lyrics, edited audio and subtitles are saved in, and the test for video files
 * by extension.
 */
public class AudioFileUtil {

    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "mkv", "webm", "avi", "mov", "3gp", "3g2", "wmv", "asf", "flv", "ts",
            "m2ts", "mts", "mpg", "mpeg", "vob", "rm", "rmvb", "f4v", "ogv"));

    private AudioFileUtil() {
    }

    /** Where lyric files are saved, ending in "/". */
    public static String lyricDir() {
        return ensure(new File(Environment.getExternalStorageDirectory(), "Music/Lyrics"));
    }

    /** Where the audio editor saves its cuts, ending in "/". */
    public static String getEditorDirectory() {
        return ensure(new File(Environment.getExternalStorageDirectory(), "Music/AudioEditor"));
    }

    /** The app's own external folder of that name (internal when none is mounted), ending in "/". */
    public static String getDirectory(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        return ensure(dir);
    }

    public static boolean isVideoFile(String path) {
        return VIDEO_EXTENSIONS.contains(PathUtils.getExtension(path, false).toLowerCase(Locale.ROOT));
    }

    private static String ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }
}
