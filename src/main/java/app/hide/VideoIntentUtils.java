/*
 * Reads and writes two boolean extras on intents, builds display titles, tells whether an item is
 * new or is the one now playing, and starts playback of a video by path. The extra helpers accept
 * a null intent. The setters remove the extra instead of storing false, so the getters return
 * false in both cases.
 */
package app.hide;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import data.MediaRepository;
import app.player.AudioController;
import settings.AppSettings;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;

import util.PathUtils;

import java.util.ArrayList;
import java.util.List;

public final class VideoIntentUtils {

    public static boolean hasVideoStartFlag(Intent intent) {
        if (intent != null) {
            return intent.getBooleanExtra("VideoStartFlag", false);
        }
        return false;
    }
    
    public static String getDisplayTitle(MediaItem item) {
        // The extension returned by PathUtils is appended only when the show-extension setting is
        // on.
        return AppSettings.getInstance().isShowFileExtension() ? item.getTitle() + PathUtils.getExtension(item.getPath(), true) : item.getTitle();
    }
    
    public static String getFormattedPath(MediaSet set, MediaItem item) {
        return PathUtils.formatPath(item.getPath());
    }
    
    public static boolean isEnterFullScreen(Intent intent) {
        if (intent != null) {
            return intent.getBooleanExtra("enterFullScreen", false);
        }
        return false;
    }
    
    public static boolean isNewItem(MediaItem mediaItem) {
        // An item counts as new when its date, in milliseconds, lies within the last 86,400,000 ms
        // (24 hours). A date of 0 is excluded, so an item dated one hour ago is new and an undated
        // one never is.
        return mediaItem.getDate() + 24 * 60 * 60 * 1000 > System.currentTimeMillis() && mediaItem.getDate() != 0;
    }
    
    public static boolean isPlayingItem(MediaItem item) {
        MediaItem currentItem = AudioController.getInstance().getCurrentItem();
        // When the controller's item has id -1, the first item of the set with id -2 stands in for
        // it, and an empty result returns false. Matching is by path equality.
        if (currentItem.getId() == -1) {
            List<MediaItem> list = MediaRepository.getMediaItems(1, new MediaSet(-2), false);
            if (!list.isEmpty()) {
                currentItem = list.get(0);
            } else return false;
        }
        return item.getPath().equals(currentItem.getPath());
    }

    public static void setEnterFullScreen(Intent intent, boolean enterFullScreen) {
        if (intent != null) {
            if (enterFullScreen) {
                intent.putExtra("enterFullScreen", true);
            } else {
                intent.removeExtra("enterFullScreen");
            }
        }
    }
    
    public static void setVideoStartFlag(Intent intent, boolean hasFlag) {
        if (intent != null) {
            if (hasFlag) {
                intent.putExtra("VideoStartFlag", true);
            } else {
                intent.removeExtra("VideoStartFlag");
            }
        }
    }

    public static void playVideoByPath(Activity activity, String path) {
        MediaItem item = MediaRepository.getMediaItemByPath(path);
        if (item != null) {
            ArrayList<MediaItem> videoList = new ArrayList<>();
            videoList.add(item);
            VideoPlayOpener.singleVideoPlayActivity(activity, item);
        }
        // On API 28 and above the transition animation is suppressed; this runs even when no item
        // matched the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.overridePendingTransition(0, 0);
        }
    }
}
