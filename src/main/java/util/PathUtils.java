package util;

import android.content.Context;
import android.os.Environment;

import app.ui.util.AudioFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Splitting, testing and preparing file paths.
 */
public class PathUtils {

    private PathUtils() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** The folder part of path without the trailing separator, or "" when there is none. */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index > 0 ? path.substring(0, index) : "";
    }

    /** The last segment of path. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String trimmed = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /** The last segment of path without its extension. */
    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension of the last segment, with or without its dot; "" when there is none. */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /** path with suffix put before its extension: "a/b.mp3" and "_1" give "a/b_1.mp3". */
    public static String insertSuffix(String path, String suffix) {
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf('/') + 1) {
            return path + suffix;
        }
        return path.substring(0, dot) + suffix + path.substring(dot);
    }

    /** True when path starts with any of the prefixes. */
    public static boolean matchesAny(String path, List<String> prefixes) {
        if (path == null || prefixes == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (prefix != null && !prefix.isEmpty() && path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** True when path lies in the folder that the audio editor saves to. */
    public static boolean isIncludedPath(String path) {
        return path != null && path.startsWith(AudioFileUtil.getEditorDirectory());
    }

    /**
     * Makes the folders above path, and with deleteExisting removes a file already there. Returns
     * whether the folder exists afterwards.
     */
    public static boolean prepareFile(String path, boolean deleteExisting) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (deleteExisting && file.isFile()) {
            file.delete();
        }
        return parent == null || parent.exists();
    }

    /** Deletes the file, or the folder with everything in it when recursive. */
    public static boolean delete(String path, boolean recursive) {
        return path != null && delete(new File(path), recursive);
    }

    public static boolean delete(File file) {
        return delete(file, false);
    }

    private static boolean delete(File file, boolean recursive) {
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child, true);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * The folder part of path below the external storage root, ending in "/", as MediaStore keeps
     * it; path itself when it lies elsewhere.
     */
    public static String getRelativePath(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        if (!path.startsWith(root)) {
            return path;
        }
        String parent = getParentPath(path.substring(root.length()));
        return parent.isEmpty() ? path : parent + "/";
    }

    /** path shown below its storage root, or whole when it lies elsewhere. */
    public static String formatPath(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path != null && path.startsWith(root + "/")) {
            return path.substring(root.length());
        }
        return path;
    }

    /** The root path of every mounted storage volume, the primary one first. */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                String root = index > 0 ? path.substring(0, index) : path;
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        if (paths.isEmpty()) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }
}
