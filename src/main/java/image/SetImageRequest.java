/*
 * Lists the folder once, at construction, and passes the path of the first matching video file to
 * ImageRequest as its model, or null when none matches.
 */
package image;

import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.util.Locale;

/**
 * The picture of a video folder: a frame of the first video directly in it.
 */
public class SetImageRequest extends ImageRequest {
    private static final String[] VIDEO_EXTENSIONS = {
            ".mp4", ".mkv", ".avi", ".3gp", ".webm", ".mov", ".flv", ".wmv", ".ts", ".m4v", ".mpg", ".mpeg"};

    public SetImageRequest(MediaSet set) {
        super(firstVideo(set == null ? null : set.getPath()));
    }

    private static String firstVideo(String folder) {
        // A null set, a missing folder or a path that is not a directory all give a null model;
        // the listFiles order is unsorted.
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files == null) return null;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            for (String ext : VIDEO_EXTENSIONS) {
                if (name.endsWith(ext) && file.isFile()) return file.getPath();
            }
        }
        return null;
    }
}
