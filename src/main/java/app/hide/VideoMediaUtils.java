/*
 * Media helpers: highlighting a search term, checking lock settings stored in VideoPreferences,
 * checking connectivity, and comparing an item or set with the item the audio controller is
 * playing. It also shares media files and registers them with the media store. The current-item
 * checks fall back to the first item of the set with id -2 when the controller reports id -1.
 * Sharing goes through a chooser, with FileProvider content URIs on API 24 and above and file URIs
 * below.
 */
package app.hide;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.FileProvider;

import audio.mediaplayer.ipod.musicplayer.R;

import data.MediaRepository;
import app.player.AudioController;
import theme.Theme;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import util.DeviceUtils;
import util.PathUtils;
import util.StringUtils;
import util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoMediaUtils {

    /**
     * Only the first occurrence is highlighted. The content is lowercased before searching but the
     * key is not, so the key must already be lowercase. For example, content "Hello World" with
     * key "world" colors characters 6 to 11.
     */
    public static CharSequence highlightKeyword(String content, String key, int highlightColor) {
        if (StringUtils.isEmpty(key)) {
            return content;
        }

        String lowerCaseContent = content.toLowerCase();
        int index = lowerCaseContent.indexOf(key);
        if (index < 0) {
            return content;
        }

        int length = key.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(highlightColor), index, index + length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Either a pattern password or a number password that is non-empty counts as a lock.
     */
    public static boolean hasSafeLockPassword() {
        return !TextUtils.isEmpty(VideoPreferences.getInstance().getSafePatternPassword())
                || !TextUtils.isEmpty(VideoPreferences.getInstance().getSafeNumberPassword());
    }

    /**
     * Both the question and the answer must be non-empty.
     */
    public static boolean hasSecurityQuestion() {
        return !TextUtils.isEmpty(VideoPreferences.getInstance().getSecurityQuestion())
                && !TextUtils.isEmpty(VideoPreferences.getInstance().getSecurityAnswer());
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Returns true as soon as any network reports CONNECTED; a null manager or array gives
            // false.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isCurrentItem(MediaItem item) {
        MediaItem currentItem = AudioController.getInstance().getCurrentItem();
        if (currentItem.getId() == -1) {
            List<MediaItem> list = MediaRepository.getMediaItems(1, new MediaSet(-2), false);
            if (list.isEmpty()) {
                return false;
            }
            currentItem = list.get(0);
        }
        String pathA = item.getPath();
        String pathB = currentItem.getPath();
        return pathA.equals(pathB);
    }

    /**
     * Compares the set's path with the parent directory of the current item's path, so a folder
     * set matches when it holds the playing file.
     */
    public static boolean isCurrentSet(MediaSet set) {
        MediaItem currentItem;
        if (AudioController.getInstance().getCurrentItem().getId() == -1) {
            List<MediaItem> list = MediaRepository.getMediaItems(1, new MediaSet(-2), false);
            if (list.isEmpty()) {
                return false;
            }
            currentItem = list.get(0);
        } else {
            currentItem = AudioController.getInstance().getCurrentItem();
        }
        String pathB = PathUtils.getParentPath(currentItem.getPath());
        String pathA = set.getPath();
        return pathA.equals(pathB);
    }

    public static void applyTheme(Theme theme, Object tag, View view) {}

    public static void shareMediaItem(Context context, MediaItem item) {
        // A null item or empty path returns silently; any later failure shows a toast.
        if (item == null || TextUtils.isEmpty(item.getPath())) return;
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri data = null;
            if (DeviceUtils.isAtLeastN()) {
                File file = new File(item.getPath());
                data = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, data != null ? data : Uri.fromFile(new File(item.getPath())));
            // The MIME type follows the item's own audio flag.
            intent.setType(item.isAudio() ? "audio/*" : "video/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtils.showTextRes(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

    public static void shareMediaItems(Context context, List<MediaItem> items) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            boolean isAudio = true;
            for (MediaItem item : items) {
                if (isAudio && item.isVideo()) {
                    isAudio = false;
                }
                Uri uri = null;
                if (DeviceUtils.isAtLeastN()) {
                    File file = new File(item.getPath());
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                if (uri == null) {
                    uri = Uri.fromFile(new File(item.getPath()));
                }
                uriList.add(uri);
                // At most 9 URIs are shared; items after the ninth are not included.
                if (uriList.size() >= 9) {
                    break;
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            intent.setType(isAudio ? "audio/*" : "video/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtils.showTextRes(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

    public static void insertMediaAndScan(Activity activity, String title, int mediaType, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        // DATE_ADDED is stored in seconds, hence the division by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        values.put(MediaStore.MediaColumns.DATA, path);
        // Inserts a row into the external files table, then broadcasts a scan for the file at
        // path.
        Uri uri = activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        // The broadcast asks the media scanner to index the file at path after the row is
        // inserted.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        activity.sendBroadcast(scanFileIntent);
    }
}
