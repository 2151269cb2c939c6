/*
 * Builds the confirmation, rename and choice dialogs for the video screens. Each method fills a
 * card or list config from ConfigFactory with string resources, attaches a listener that does the
 * work only when the user confirms or picks an entry, and hands the config to DialogBuilder or
 * ListDialogBuilder. Deleting, hiding and renaming are passed on to MediaRepository,
 * AudioController and HiddenMediaManager. After a duplicate deletion, the listener also calls
 * removeItem when the host is a VideoActivityFilterDuplicate. The three settings lists preselect
 * the current AppSettings value, store the tapped position back, and ask VideoSettingsActivity to
 * refresh its summary text.
 */
package app.video.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import audio.mediaplayer.ipod.musicplayer.R;

import app.hide.HiddenMediaManager;
import app.hide.VideoFileUtils;
import app.player.AudioController;
import app.player.MediaItemUtils;
import app.ui.util.ConfigFactory;
import playlist2.MediaPlaybackInfo;
import ui.ThemeTinter;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.VideoActivityFilterDuplicate;
import com.prisario.video.activity.VideoSettingsActivity;

import dialog.DialogBuilder;
import dialog.DialogManager;
import dialog.ListDialogBuilder;
import data.MediaRepository;
import settings.AppSettings;
import media.MediaDbUtils;
import app.theme.ThemeManager;
import util.EditTextUtils;
import util.KeyboardUtil;
import util.PathUtils;
import util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Video page dialog helpers.
 */
public class VideoDialogs {

    /**
     * Deletes every item in the list once the user confirms, then drops the same items from the
     * player queue and sends a list-changed notice. The lambda holds the caller's list reference,
     * so the list's contents at confirm time are what get deleted.
     */
    public static void confirmDeleteDuplicates(Activity activity, List<MediaItem> mediaItems) {
        DialogBuilder.CardConfig cardConfig = ConfigFactory.createCardOptions(activity);
        cardConfig.title = activity.getString(R.string.video_delete_duplicate_files_dialog_title);
        cardConfig.message = activity.getString(R.string.video_delete_duplicate_mul_dialog_msg);
        cardConfig.positiveText = activity.getString(R.string.ok);
        cardConfig.negativeText = activity.getString(R.string.cancel);
        cardConfig.positiveListener = (dialog, which) -> {
            MediaRepository.deleteMedia(mediaItems, false);
            AudioController.getInstance().removeFromQueue(mediaItems);
            AudioController.getInstance().notifyMusicListChanged();
            // removeItem(null, true) is reached only on the duplicate filter screen. On any other
            // host the dialog deletes the items and dismisses.
            if (activity instanceof VideoActivityFilterDuplicate) {
                ((VideoActivityFilterDuplicate) activity).removeItem(null, true);
            }
            dialog.dismiss();
        };
        DialogBuilder.show(activity, cardConfig);
    }

    /**
     * Keeps the first item of a duplicate group and deletes the rest. Example: for a group A, B,
     * C, the delete list becomes B, C and A stays on disk. A group of one deletes nothing but
     * still reaches removeItem.
     */
    public static void confirmDeleteDuplicateSingle(Activity activity, MediaPlaybackInfo mediaPlaybackInfo) {
        DialogBuilder.CardConfig cardConfig = ConfigFactory.createCardOptions(activity);
        cardConfig.title = activity.getString(R.string.video_delete_duplicate_files_dialog_title);
        cardConfig.message = activity.getString(R.string.video_delete_duplicate_single_files_dialog_msg);
        cardConfig.positiveText = activity.getString(R.string.ok);
        cardConfig.negativeText = activity.getString(R.string.cancel);
        cardConfig.positiveListener = (dialog, which) -> {
            List<MediaItem> mediaItems = new ArrayList<>();
            if (!mediaPlaybackInfo.getItems().isEmpty()) {
                // This removes from the info's own list, so removeFromQueue and the later code see the
                // group without its first item. An empty group deletes nothing.
                mediaPlaybackInfo.getItems().remove(0);
                mediaItems.addAll(mediaPlaybackInfo.getItems());
            }
            MediaRepository.deleteMedia(mediaItems, false);
            // The queue removal gets the info's own list, which by now holds the same items as
            // mediaItems.
            AudioController.getInstance().removeFromQueue(mediaPlaybackInfo.getItems());
            AudioController.getInstance().notifyMusicListChanged();
            // removeItem gets the group's item with false, unlike the null, true call made after
            // the bulk delete.
            if (activity instanceof VideoActivityFilterDuplicate) {
                ((VideoActivityFilterDuplicate) activity).removeItem(mediaPlaybackInfo.getItem(), false);
            }
            dialog.dismiss();
        };
        DialogBuilder.show(activity, cardConfig);
    }

    /**
     * mediaType is passed through unchanged to HiddenMediaManager.unhideMedia.
     */
    public static void confirmUnhideMedia(Activity activity, ArrayList<MediaItem> videos, int mediaType) {
        // Nothing is unhidden until OK is pressed. The whole list is handed to HiddenMediaManager
        // together with the activity.
        DialogBuilder.CardConfig cardConfig = ConfigFactory.createCardOptions(activity);
        cardConfig.title = activity.getString(R.string.video_unhide_media_dialog_title);
        cardConfig.message = activity.getString(R.string.video_unhide_media_dialog_msg);
        cardConfig.positiveText = activity.getString(R.string.ok);
        cardConfig.negativeText = activity.getString(R.string.cancel);
        cardConfig.positiveListener = (dialog, which) -> {
            HiddenMediaManager.unhideMedia(activity, videos, mediaType);
            dialog.dismiss();
        };
        DialogBuilder.show(activity, cardConfig);
    }

    /**
     * Hides the whole list with false as the last hideMedia argument. confirmHideItem instead
     * passes its caller's enableAddLockFile flag.
     */
    public static void confirmHideMedia(Activity activity, ArrayList<MediaItem> videos, int mediaType) {
        DialogBuilder.CardConfig cardConfig = ConfigFactory.createCardOptions(activity);
        cardConfig.title = activity.getString(R.string.video_hide_media_dialog_title);
        cardConfig.message = activity.getString(R.string.video_hide_media_dialog_msg);
        cardConfig.positiveText = activity.getString(R.string.ok);
        cardConfig.negativeText = activity.getString(R.string.cancel);
        cardConfig.positiveListener = (dialog, which) -> {
            HiddenMediaManager.hideMedia(activity, videos, mediaType, false);
            dialog.dismiss();
        };
        DialogBuilder.show(activity, cardConfig);
    }

    /**
     * Renames a folder in place: only the last path segment changes. Example: parent/Trip with the
     * name Holiday becomes parent/Holiday.
     */
    public static void showRenameFolderDialog(Activity activity, MediaSet mediaSet) {
        View inputView = LayoutInflater.from(activity).inflate(R.layout.video_layout_rename_folder, null);
        DialogBuilder.CardConfig configs = ConfigFactory.createCardOptions(activity);
        configs.contentView = inputView;
        configs.title = activity.getString(R.string.rename);
        configs.positiveText = activity.getString(R.string.ok);
        configs.negativeText = activity.getString(R.string.cancel);
        configs.softInputMode = 37;
        AppCompatEditText editText = inputView.findViewById(R.id.create_folder_et);
        // The field starts with the current folder name, and select-all on focus means typing
        // replaces it.
        editText.setText(mediaSet.getName());
        ThemeManager.getInstance().applyTheme(editText, ThemeTinter.instance, "TAG_DIALOG_EDIT_TEXT");
        MediaDbUtils.applyNameFilter(editText, activity);
        editText.setSelectAllOnFocus(true);
        KeyboardUtil.showKeyboard(editText, activity);
        configs.positiveListener = (dialog, which) -> {
            String name = EditTextUtils.getText(editText, false);
            // A rejected entry shows a toast and returns without dismissing, so the dialog stays
            // open for another try. The existing-name check below works the same way.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(activity, R.string.video_folder_name_null);
                return;
            }
            String oldPath = mediaSet.getPath();
            String newPath = new File(oldPath).getParent() + File.separator + name;
            // An existing target is refused before HiddenMediaManager.batchRenameMedia is called.
            if (new File(newPath).exists()) {
                ToastUtils.show(activity, R.string.name_exist);
                return;
            }
            // The rename runs, and the dialog closes, only after both checks pass.
            HiddenMediaManager.batchRenameMedia(activity, oldPath, newPath);
            dialog.dismiss();
        };
        DialogBuilder.show(activity, configs);
    }

    /**
     * The stored resume mode is simply the tapped position, 0 to 2. The order of the three strings
     * therefore defines what each stored value means, and the stored value serves as the
     * preselected index.
     */
    public static void showResumePlayDialog(VideoSettingsActivity activity) {
        ListDialogBuilder.ListConfig configs = ConfigFactory.createPlayerOptions(activity);
        configs.title = activity.getString(R.string.video_setting_resume_play);
        List<String> list = new ArrayList<>(3);
        list.add(activity.getString(R.string.video_setting_resume_play_sub1));
        list.add(activity.getString(R.string.video_setting_resume_play_sub2));
        list.add(activity.getString(R.string.video_setting_resume_play_sub3));
        configs.selectedIndex = AppSettings.getInstance().getResumePlayMode();
        configs.items = list;
        configs.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Open dialogs are dismissed first. The new mode is then saved before the activity
                // rereads it for its summary text.
                DialogManager.dismissAll();
                AppSettings.getInstance().setResumePlayMode(position);
                activity.refreshResumePlayText();
            }
        };
        ListDialogBuilder.show(activity, configs);
    }

    /**
     * Works like showResumePlayDialog: positions 0 to 2 of these strings are the stored
     * orientation values, and refreshScreenText runs after saving.
     */
    public static void showOrientationDialog(VideoSettingsActivity activity) {
        ListDialogBuilder.ListConfig configs = ConfigFactory.createPlayerOptions(activity);
        configs.title = activity.getString(R.string.video_settings_screen_orientation);
        List<String> list = new ArrayList<>(3);
        list.add(activity.getString(R.string.video_settings_screen_orientation_case1));
        list.add(activity.getString(R.string.video_settings_screen_orientation_case2));
        list.add(activity.getString(R.string.video_settings_screen_orientation_case3));
        configs.selectedIndex = AppSettings.getInstance().getScreenOrientation();
        configs.items = list;
        configs.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogManager.dismissAll();
                AppSettings.getInstance().setScreenOrientation(position);
                activity.refreshScreenText();
            }
        };
        ListDialogBuilder.show(activity, configs);
    }

    /**
     * The five entries map positions 0 to 4 directly to the stored size filter value. After
     * saving, a toast tells the user which threshold applies.
     */
    public static void showVideoSizeDialog(VideoSettingsActivity activity) {
        ListDialogBuilder.ListConfig configs = ConfigFactory.createPlayerOptions(activity);
        configs.title = activity.getString(R.string.video_settings_video_size);
        List<String> list = new ArrayList<>(5);
        list.add(activity.getString(R.string.video_settings_video_size_case1));
        list.add(activity.getString(R.string.video_settings_video_size_case2));
        list.add(activity.getString(R.string.video_settings_video_size_case3));
        list.add(activity.getString(R.string.video_settings_video_size_case4));
        list.add(activity.getString(R.string.video_settings_video_size_case5));
        configs.selectedIndex = AppSettings.getInstance().getVideoSizeFilter();
        configs.items = list;
        configs.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogManager.dismissAll();
                AppSettings.getInstance().setVideoSizeFilter(position);
                activity.refreshVideoSizeText(false);
                // Position 0 has its own message. Positions 1 to 4 fill one format string with 5M,
                // 10M, 20M or 30M, so picking the third entry (position 2) shows the toast with
                // 10M.
                if (position == 0) {
                    ToastUtils.show(activity, R.string.video_settings_video_size_toast0);
                } else if (position == 1) {
                    ToastUtils.showText(activity, activity.getString(R.string.video_settings_video_size_toast1, "5M"));
                } else if (position == 2) {
                    ToastUtils.showText(activity, activity.getString(R.string.video_settings_video_size_toast1, "10M"));
                } else if (position == 3) {
                    ToastUtils.showText(activity, activity.getString(R.string.video_settings_video_size_toast1, "20M"));
                } else if (position == 4) {
                    ToastUtils.showText(activity, activity.getString(R.string.video_settings_video_size_toast1, "30M"));
                }
            }
        };
        ListDialogBuilder.show(activity, configs);
    }


    public static void confirmHideItem(Activity activity, MediaItem item, int mediaType, boolean enableAddLockFile) {
        DialogBuilder.CardConfig cardConfig = ConfigFactory.createCardOptions(activity);
        cardConfig.title = activity.getString(R.string.video_hide_media_dialog_title);
        cardConfig.message = activity.getString(R.string.video_hide_media_dialog_msg);
        cardConfig.positiveText = activity.getString(R.string.ok);
        cardConfig.negativeText = activity.getString(R.string.cancel);
        cardConfig.positiveListener = (dialog, which) -> {

            // The single item is wrapped into a list so the same hideMedia entry point serves one
            // item and many.
            HiddenMediaManager.hideMedia(activity, MediaItemUtils.toList(item), mediaType, enableAddLockFile);
            dialog.dismiss();
        };
        DialogBuilder.show(activity, cardConfig);
    }


    /**
     * Only the base name is edited. The original directory is kept, and the extension returned by
     * PathUtils.getExtension(path, true) is appended directly after the typed name.
     */
    public static void showRenameVideoDialog(Activity activity, MediaItem item) {
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(activity);
        config.title = activity.getString(R.string.video_rename);
        View inputView = LayoutInflater.from(activity).inflate(R.layout.video_dialog_video_rename, null);
        EditText editText = inputView.findViewById(R.id.video_rename_edit);
        ThemeManager.getInstance().applyTheme(editText, ThemeTinter.instance, "TAG_DIALOG_EDIT_TEXT");
        VideoFileUtils.setupRenameInput(editText, activity);
        config.contentView = inputView;
        editText.setSelectAllOnFocus(true);
        KeyboardUtil.showKeyboard(editText, activity);
        // These values are computed once when the dialog opens, so the listener always compares
        // against the original name.
        String filePath = item.getPath();
        String dir = new File(filePath).getParent();
        String name = PathUtils.getNameWithoutExtension(filePath);
        String suffix = PathUtils.getExtension(filePath, true);
        editText.setText(name);
        config.positiveText = activity.getString(R.string.confirm);
        config.negativeText = activity.getString(R.string.cancel);
        config.softInputMode = 37;
        config.positiveListener = (dialog, which) -> {
            String rename = EditTextUtils.getText(editText, false);
            if (TextUtils.isEmpty(rename)) {
                ToastUtils.show(activity, R.string.video_input_error);
                return;
            }
            String renamePath = dir + File.separator + rename + suffix;
            // An existing file at the target path is refused, unless it is the video itself under
            // its unchanged name.
            if (!name.equals(rename) && new File(renamePath).exists()) {
                ToastUtils.show(activity, R.string.video_name_exist);
                return;
            }
            // An unchanged name is reported as a success without touching the file.
            if (name.equals(rename)) {
                KeyboardUtil.hideKeyboard(editText, activity);
                ToastUtils.show(activity, R.string.video_rename_success);
                dialog.dismiss();
                return;
            }
            // The keyboard is hidden before renaming and dismissing, the same as on the
            // unchanged-name path.
            KeyboardUtil.hideKeyboard(editText, activity);
            HiddenMediaManager.renameMedia(activity, item, renamePath);
            dialog.dismiss();
        };
        DialogBuilder.show(activity, config);
    }

}
