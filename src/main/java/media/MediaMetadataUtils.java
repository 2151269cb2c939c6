package media;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.IOException;

import util.AppContext;

/**
 * Points the platform's players and readers at a media item: its file, or its content uri.
 */
public class MediaMetadataUtils {

    private static boolean isContentUri(MediaItem item) {
        return item.getPath() != null && item.getPath().startsWith("content://");
    }

    public static void setDataSource(MediaPlayer player, MediaItem item) throws IOException {
        if (isContentUri(item)) {
            player.setDataSource(AppContext.getInstance().getContext(), Uri.parse(item.getPath()));
        } else {
            player.setDataSource(item.getPath());
        }
    }

    public static void setDataSource(MediaMetadataRetriever retriever, MediaItem item) {
        if (isContentUri(item)) {
            retriever.setDataSource(AppContext.getInstance().getContext(), Uri.parse(item.getPath()));
        } else {
            retriever.setDataSource(item.getPath());
        }
    }

    public static void setRetrieverSource(MediaMetadataRetriever retriever, MediaItem item) {
        setDataSource(retriever, item);
    }

    /**
     * The content branch passes null for the headers map of MediaExtractor.setDataSource.
     */
    public static void setExtractorSource(MediaExtractor extractor, MediaItem item) throws IOException {
        if (isContentUri(item)) {
            extractor.setDataSource(AppContext.getInstance().getContext(), Uri.parse(item.getPath()), null);
        } else {
            extractor.setDataSource(item.getPath());
        }
    }
}
