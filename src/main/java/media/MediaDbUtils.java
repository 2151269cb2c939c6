package media;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.text.InputFilter;
import android.view.Gravity;
import android.widget.EditText;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

import data.MediaRepository;
import settings.AppSettings;
import util.DensityUtil;
import util.PathUtils;
import util.ToastUtils;

/**
 * Helpers of the video lists: names shown for items, the list an item plays in, the queue tag,
 * "new" marks, sizes, and the name field of rename dialogs.
 */
public class MediaDbUtils {
    private static final long RECENT_MS = 24L * 60 * 60 * 1000;
    private static final String ILLEGAL_NAME_CHARS = "\\/:*?\"<>|";

    /** The file name when file extensions are shown, else the title. */
    public static String getDisplayName(MediaItem item) {
        if (AppSettings.getInstance().isShowSuffix() && item.getPath() != null) {
            return PathUtils.getFileName(item.getPath());
        }
        return item.getTitle() != null ? item.getTitle() : PathUtils.getNameWithoutExtension(item.getPath());
    }

    public static String getTitle(MediaItem item) {
        return getDisplayName(item);
    }

    /** The videos of the item's folder, in the saved order; the list it is played in. */
    public static List<MediaItem> getItemsOf(MediaItem item) {
        MediaSet folder = new MediaSet(-6, PathUtils.getParentPath(item.getPath()), 0);
        folder.setPath(folder.getName());
        return MediaRepository.query(item.getMediaType(), folder, true);
    }

    public static List<MediaItem> getPlayList(MediaItem item) {
        return getItemsOf(item);
    }

    public static List<MediaItem> createPlayList(MediaItem item) {
        return getItemsOf(item);
    }

    /** The queue's name: the folder of the set, or of the item when the set names none. */
    public static String buildTag(MediaSet set, MediaItem item) {
        if (set != null && set.getId() != -6 && set.getName() != null) {
            return set.getName();
        }
        String folder = set != null && set.getName() != null ? set.getName() : PathUtils.getParentPath(item.getPath());
        return folder == null ? "" : PathUtils.getFileName(folder);
    }

    public static String createTag(MediaSet set, MediaItem item) {
        return buildTag(set, item);
    }

    public static String getPlayTag(MediaSet set, MediaItem item) {
        return buildTag(set, item);
    }

    public static boolean isRecentAdded(MediaItem item) {
        return item.getDateAdded() > System.currentTimeMillis() - RECENT_MS;
    }

    public static boolean isRecentlyAdded(MediaItem item) {
        return isRecentAdded(item);
    }

    /** How many videos of the folder set were added within the last day. */
    public static int getRecentCount(MediaSet set) {
        return MediaRepository.countAddedSince(set.getMediaType(), set.getPath(), System.currentTimeMillis() - RECENT_MS);
    }

    public static long getTotalSize(List<MediaItem> items) {
        long size = 0;
        for (MediaItem item : items) {
            size += item.getSize();
        }
        return size;
    }

    public static boolean isPrivateVideoEnabled() {
        return true;
    }

    public static boolean isSafeBoxEnabled() {
        return true;
    }

    /** Width and height of a large cover: two fifths of the screen width, at 4:3. */
    public static int[] getCoverSize(Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels * 2 / 5;
        return new int[]{width, width * 3 / 4};
    }

    /** A rounded progress bar drawable: the track in one colour, the progress in the other. */
    public static Drawable createBackgroundDrawable(int trackColor, int progressColor, int radius) {
        GradientDrawable track = new GradientDrawable();
        track.setColor(trackColor);
        track.setCornerRadius(radius);
        GradientDrawable progress = new GradientDrawable();
        progress.setColor(progressColor);
        progress.setCornerRadius(radius);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track,
                new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    public static void setCursorColor(EditText editText, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            cursor.setSize(DensityUtil.dp(editText.getContext(), 2), (int) editText.getTextSize());
            editText.setTextCursorDrawable(cursor);
        }
    }

    /** Keeps characters that a file name can't hold out of the field, with a toast that says so. */
    public static void applyNameFilter(EditText editText, final Activity activity) {
        editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (ILLEGAL_NAME_CHARS.indexOf(source.charAt(i)) >= 0) {
                    ToastUtils.show(activity, activity.getString(R.string.video_rename_input_fliter, ILLEGAL_NAME_CHARS));
                    return "";
                }
            }
            return null;
        }});
    }

    public static void setupEditText(EditText editText, Activity activity) {
        applyNameFilter(editText, activity);
    }

    /** Has MediaStore read the new file. */
    public static void addToMediaStore(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
