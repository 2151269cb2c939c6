/*
 * Wraps one MediaMetadataRetriever behind a single lock and reuses it while requests name the same
 * path, opening a new one when the path changes. frameAt and scaledFrameAt fetch the sync frame
 * closest to a position, and extractInfo reads size, duration and rotation as ints. All three
 * return null or zeros instead of throwing when opening or decoding fails. release closes the
 * retriever, so the next call opens a fresh one.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.prisario.mediaplayer.entity.MediaItem;

import media.MediaMetadataUtils;

import util.Logger;
import util.StringUtils;

public class VideoFrameParser {

    /**
     * The retriever and dataSource are read and written only while holding lock.
     */
    private MediaMetadataRetriever retriever;
    private String dataSource;

    private final Object lock = new Object();

    // 数据源不变时复用同一个retriever
    private MediaMetadataRetriever openRetriever(MediaItem item) {
        synchronized (lock) {
            if (retriever == null || !StringUtils.equals(item.getPath(), dataSource)) {
                // The old retriever is closed before a new one is created. release locks the same
                // monitor, which is allowed because Java monitors are reentrant.
                release();
                try {
                    // The path is recorded before setDataSource runs. If setDataSource throws, the
                    // new retriever stays assigned under that path, so later calls for the same
                    // path reuse it and their own catch blocks absorb the failures.
                    dataSource = item.getPath();
                    retriever = new MediaMetadataRetriever();
                    MediaMetadataUtils.setDataSource(retriever, item);
                } catch (Exception | OutOfMemoryError e) {
                    Logger.error("VideoFrameParser", e);
                }
            }
            return retriever;
        }
    }

    public Bitmap frameAt(MediaItem item, int second) {
        synchronized (lock) {
            MediaMetadataRetriever retriever = openRetriever(item);
            if (retriever == null) return null;
            try {
                // getFrameAtTime takes microseconds, so second 3 becomes 3000001.
                // OPTION_CLOSEST_SYNC returns the nearest key frame, not the exact frame.
                return retriever.getFrameAtTime(second * 1000L + 1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception | OutOfMemoryError e) {
                Logger.error("VideoFrameParser", e);
            }
            return null;
        }
    }

    public Bitmap scaledFrameAt(MediaItem item, int second, int dstWidth, int dstHeight) {
        synchronized (lock) {
            MediaMetadataRetriever retriever = openRetriever(item);
            if (retriever == null) return null;
            try {
                Bitmap bitmap;
                // getScaledFrameAtTime exists only from API 27 (O_MR1). Older devices get a
                // full-size frame, and callers must scale it when drawing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    bitmap = retriever.getScaledFrameAtTime(second * 1000L + 1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, dstWidth, dstHeight);
                } else {
                    bitmap = retriever.getFrameAtTime(second * 1000L + 1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
                return bitmap;
            } catch (Exception | OutOfMemoryError e) {
                Logger.error("VideoFrameParser", e);
            }
            return null;
        }
    }

    public int[] extractInfo(MediaItem item) {
        synchronized (lock) {
            MediaMetadataRetriever retriever = openRetriever(item);
            String width = null;
            String height = null;
            String duration = null;
            String rotate = null;
            if (retriever != null) {
                try {
                    width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    rotate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                } catch (Exception e) {
                    Logger.error("VideoFrameParser", e);
                }
            }
            return new int[]{
                    StringUtils.parseInt(width, 0),
                    StringUtils.parseInt(height, 0),
                    StringUtils.parseInt(duration, 0),
                    StringUtils.parseInt(rotate, 0),
            };
        }
    }

    public void release() {
        synchronized (lock) {
            try {
                if (retriever != null) retriever.release();
            } catch (Exception e) {
                Logger.error("VideoFrameParser", e);
            } finally {
                // The field is cleared in finally, so even a failed release forces the next call
                // to open a new retriever.
                retriever = null;
            }
        }
    }
}
