/*
 * Shows a confirmation dialog whose texts and action depend on the integer "mode" in its
 * arguments. The three factories here all use mode 1, which deletes one item, one set or a list.
 * Modes 2 to 5 are handled, but no factory here sets them. onCreateView calls initTexts first,
 * then fills the view and may reveal an extra layout holding a "delete file" checkbox. On OK,
 * onClick runs the action for the mode and dismisses, while cancel only dismisses. Confirming also
 * unlocks a hosting VideoPlayActivity, so onDismiss toggles playback only when the dialog closes
 * some other way while the player is still locked.
 */
package app.video.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.VideoPlayActivity;

import dialog.DialogManager;
import com.prisario.base.activity.BaseDialogFragment;
import basefragment.BaseFragment;
import data.MediaRepository;
import app.hide.HiddenMediaManager;
import app.player.AudioController;
import app.player.MediaItemUtils;
import theme.Theme;
import app.theme.ThemeManager;
import app.ui.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认删除对话框
 */
public class CommonDeleteDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Filled by initTexts. A null confirmText leaves the layout's own label on the OK button.
     */
    private String title, message, confirmText;
    /**
     * mode is re-read from the arguments in initTexts. mediaType stays -1 until initTexts reads
     * "type" for a list, or onClick takes it from the single item or the set.
     */
    private int mode, mediaType = -1;
    /**
     * When selected, its state is passed as isDelete for items that are not hidden. Its initial
     * state comes from "from_file_manager".
     */
    private ImageView deleteCheckBox;

    /**
     * A single item in mode 1. With fromFileManager true, the checkbox starts selected and the
     * extra layout is never revealed.
     */
    public static CommonDeleteDialog newInstanceForMusic(MediaItem music, boolean fromFileManager) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putBoolean("from_file_manager", fromFileManager);
        bundle.putParcelable("music", music);
        CommonDeleteDialog dialog = new CommonDeleteDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A set in mode 1. Its items are queried from MediaRepository only when OK is pressed.
     */
    public static CommonDeleteDialog newInstanceForSet(MediaSet set) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putParcelable("set", set);
        CommonDeleteDialog dialog = new CommonDeleteDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A list in mode 1. mediaType 0 selects the music wording of the message. The list needs at
     * least one element, because both onCreateView and onClick read get(0).
     */
    public static CommonDeleteDialog newInstanceForMusics(ArrayList<MediaItem> musics, int mediaType) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putParcelableArrayList("musics", musics);
        bundle.putInt("type", mediaType);
        CommonDeleteDialog dialog = new CommonDeleteDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Views tagged dialogSmallView get muted colors: translucent white on a dark theme, gray
        // or translucent black on a light one. Every path still goes on to super.applyTheme.
        if ("dialogSmallView".equals(tag)) {
            if (view instanceof TextView) {
                int color = theme.isDarkTheme() ? 0x8affffff : 0xff585858;
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                int color = theme.isDarkTheme() ? 0x4fffffff : 0x61000000;
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createStateList(color, theme.getThemeColor()));
            }
        }
        return super.applyTheme(theme, tag, view);
    }

    /**
     * Reorders the arguments for HiddenMediaManager.deleteMedia, which takes type before isAlias
     * and isDelete.
     */
    private void deleteMusics(List<MediaItem> list, boolean isDelete, boolean isAlias, int type) {
        HiddenMediaManager.deleteMedia(activity, list, type, isAlias, isDelete);
    }

    @SuppressLint("StringFormatInvalid")
    private void initTexts() {
        // Modes 3 and 4 both show the clear texts, mode 2 the exit texts, and mode 5 the
        // list-delete texts. Any other value throws, and because onCreateView calls this first, a
        // bad mode fails when the view is built.
        mode = getArguments().getInt("mode");
        if (mode == 3) {
            message = getString(R.string.clear_message);
            title = getString(R.string.clear);
            confirmText = getString(R.string.clear);
        } else if (mode == 1) {
            title = getString(R.string.video_equalizer_edit_delete);
            MediaItem music = getArguments().getParcelable("music");
            MediaSet set = getArguments().getParcelable("set");
            // The message is chosen in order of priority: single item first, then set, then the
            // list.
            if (music != null) {
                message = getString(R.string.video_dlg_delete_file_tip, music.getTitle());
            } else if (set != null) {
                message = getString(set.getMediaType() == 0 ? R.string.dlg_delete_album_tip : R.string.video_delete_video_folder_message, set.getName());
            } else {
                // Bundle.getInt returns 0 when "type" is absent, so a missing type gives the music
                // wording.
                mediaType = getArguments().getInt("type");
                message = getString(mediaType == 0 ? R.string.delete_musics : R.string.video_delete_video);
            }
        } else if (mode == 2) {
            title = getString(R.string.video_slidingmenu_exit);
            confirmText = getString(R.string.video_slidingmenu_exit);
            message = getString(R.string.scan_interrupt);
        } else if (mode == 4) {
            title = getString(R.string.clear);
            confirmText = getString(R.string.clear);
            message = getString(R.string.clear_message);
        } else if (mode == 5) {
            MediaSet set = getArguments().getParcelable("set");
            title = getString(R.string.video_equalizer_edit_delete);
            // A missing set still builds a message, with an empty name.
            message = getString(R.string.list_delete_msg, set != null ? set.getName() : "");
        } else {
            throw new IllegalArgumentException("Illegal mode : " + mode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The checkbox and its tip label both flip the selection. Returning here skips the
            // dismiss at the end.
            case R.id.dialog_commen_delete_select:
            case R.id.dialog_commen_delete_tip:
                deleteCheckBox.setSelected(!deleteCheckBox.isSelected());
                return;
            case R.id.dialog_button_cancel:
                break;
            case R.id.dialog_button_ok:
                // Clearing the lock before dismissing means onDismiss does not toggle playback
                // after a confirmed action.
                if (activity instanceof VideoPlayActivity) {
                    ((VideoPlayActivity) activity).setLocked(false);
                }
                // Mode 3 stops playback and also closes the parent fragment when that parent is a
                // BaseDialogFragment.
                if (mode == 3) {
                    AudioController.getInstance().stopPlayback();
                    Fragment fragment = getParentFragment();
                    if (fragment != null && fragment instanceof BaseDialogFragment) {
                        ((BaseDialogFragment) getParentFragment()).dismiss();
                    }
                } else if (mode == 1) {
                    MediaItem music = getArguments().getParcelable("music");
                    MediaSet set = getArguments().getParcelable("set");
                    List<MediaItem> list = getArguments().getParcelableArrayList("musics");
                    boolean delete = deleteCheckBox.isSelected();
                    // Hidden status decides the deletion path. A single item uses its own flag, a
                    // list uses only its first element's flag for every item, and the set case
                    // stays false.
                    boolean isHiddenMusic = music != null && music.isHidden();
                    if (music != null) {
                        list = new ArrayList<>(1);
                        list.add(music);
                        mediaType = music.getMediaType();
                    } else if (set == null) {
                        // In the list case, mediaType keeps the value that initTexts read from
                        // "type".
                        isHiddenMusic = list.get(0).isHidden();
                    } else {
                        list = MediaRepository.queryItems(set.getMediaType(), set, false);
                        mediaType = set.getMediaType();
                    }
                    if (list != null) {
                        // Hidden items are always passed with isDelete and isAlias true, whatever
                        // the checkbox says. Other items use the checkbox with isAlias false.
                        if (isHiddenMusic) {
                            deleteMusics(list, true, true, mediaType);
                        } else {
                            deleteMusics(list, delete, false, mediaType);
                        }
                    }
                } else if (mode == 4) {
                    MediaSet set = getArguments().getParcelable("set");
                    // With no set, modes 4 and 5 return before dismiss, so the dialog stays open.
                    if (set == null) {
                        return;
                    }
                    MediaRepository.clearSet(set);
                    AudioController.getInstance().notifyMusicListChanged();
                } else if (mode == 5) {
                    MediaSet set = getArguments().getParcelable("set");
                    if (set == null) {
                        return;
                    }
                    MediaRepository.deleteSets(MediaItemUtils.toList(set));
                    AudioController.getInstance().notifyMusicListChanged();
                } else if (mode != 2) {
                    throw new IllegalArgumentException("Illegal mode : " + mode);
                }
                break;
            default:
                // Unknown view ids return without dismissing.
                return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the texts below are set, because it fills title, message, confirmText
        // and mode.
        initTexts();
        View view = inflater.inflate(R.layout.video_dialog_commen, null);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        if (confirmText != null) {
            ((TextView) view.findViewById(R.id.dialog_button_ok)).setText(confirmText);
        }

        // This layout is only ever set to VISIBLE here. Otherwise it keeps the visibility the
        // layout gives it.
        View commenLayout = view.findViewById(R.id.dialog_commen_extra_layout);
        deleteCheckBox = commenLayout.findViewById(R.id.dialog_commen_delete_select);
        deleteCheckBox.setOnClickListener(this);
        commenLayout.findViewById(R.id.dialog_commen_delete_tip).setOnClickListener(this);

        MediaItem music = getArguments().getParcelable("music");
        List<MediaItem> musics = getArguments().getParcelableArrayList("musics");
        boolean fromFileManager = getArguments().getBoolean("from_file_manager", false);
        // Opened from the file manager, "delete file" is preselected, and the condition below
        // keeps the layout out of sight.
        deleteCheckBox.setSelected(fromFileManager);
        if (1 == mode && !fromFileManager) {
            if (music != null && !music.isHidden()) {
                commenLayout.setVisibility(View.VISIBLE);
            }
            // For a list, only the first element's hidden flag decides whether the option is
            // shown, matching onClick.
            if (musics != null && !musics.get(0).isHidden()) {
                commenLayout.setVisibility(View.VISIBLE);
            }
        }
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closes the dialogs DialogManager tracks for the activity before the view is torn down.
        DialogManager.dismissDialogs(activity);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Still locked means OK was not pressed, for example after cancel.
        if (activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isLocked()) {
            AudioController.getInstance().togglePlayPause();
        }
    }

}
