package helper;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;

import subtitle.SubtitleFormats;
import util.PathUtils;

/**
 * Finds a video's own subtitle file.
 */
public class SubtitleHelper {

    /**
     * A video with no subtitle chosen takes a subtitle file that lies beside it under the same
     * name, if there is one.
     */
    public static void prepare(MediaItem item) {
        if (item == null || item.getPath() == null || item.getSubtitlePath() != null) {
            return;
        }
        String base = PathUtils.getParentPath(item.getPath()) + File.separator
                + PathUtils.getNameWithoutExtension(item.getPath());
        for (String extension : SubtitleFormats.getExtensions(true)) {
            File file = new File(base + extension);
            if (file.isFile()) {
                item.setSubtitlePath(file.getAbsolutePath());
                return;
            }
        }
    }
}
