/*
 * Asks the user for a file name for a cut copy of a video and reports the chosen target path to a
 * listener. onCreateView reads the MediaItem passed through newInstance and splits its path into a
 * base name and an extension. It then pre-fills the field with a free name that uniqueName finds
 * inside HideVideoConstants.VIDEO_CUT_DIR. onClick checks the edited name against that same
 * directory and extension before dismissing, so the listener set with setListener is only called
 * with a path that did not exist at confirm time.
 */
package app.video.dialog;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;

import com.prisario.base.activity.BaseDialogFragment;
import app.hide.HideVideoConstants;
import media.MediaDbUtils;
import theme.Theme;
import app.theme.ThemeManager;
import util.KeyboardUtil;
import util.PathUtils;
import util.ToastUtils;

import java.io.File;

public class CutVideoDialog extends BaseDialogFragment implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Name of the source video without its extension; set only when a MediaItem argument is
     * present.
     */
    private String baseName;
    /**
     * Extension taken from the source path and appended to every candidate name, so the cut file
     * keeps the source's extension; stays null when no MediaItem was passed.
     */
    private String extension;
    private EditText nameEdit;
    /**
     * Receives the target path on confirm; may be null, in which case confirming only dismisses.
     */
    private OnNameConfirmListener listener;
    private MediaItem media;

    // Sets or bumps the "_<index>" suffix until no file with that name exists in the cut directory.
    private String uniqueName(String name, int index) {
        // Example with source "clip": uniqueName("Cut_clip", 1) tries "Cut_clip_1"; if that file
        // exists it recurses with "Cut_clip_1" and 2, the substring strips the old "_1", and
        // "Cut_clip_2" is tried next.
        String baseName = name;
        // Only index 1 keeps the name whole; later calls receive the suffix added by the previous
        // call and cut it off at the last underscore.
        if (index != 1) {
            baseName = name.substring(0, name.lastIndexOf("_"));
        }
        baseName = baseName + "_" + index;
        String path = HideVideoConstants.VIDEO_CUT_DIR + File.separator + baseName + extension;
        if (new File(path).exists()) {
            return uniqueName(baseName, index + 1);
        }
        return baseName;
    }

    public static CutVideoDialog newInstance(MediaItem mediaItem) {
        CutVideoDialog cutVideoDialog = new CutVideoDialog();
        Bundle args = new Bundle();
        args.putParcelable("video", mediaItem);
        cutVideoDialog.setArguments(args);
        return cutVideoDialog;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Only views tagged "dialogView" are recolored here; every view, tagged or not, still goes
        // on to the base class handler.
        if ("dialogView".equals(tag)) {
            // EditText is itself a TextView, so it is excluded here to reach its own branch below.
            if (view instanceof TextView && !(view instanceof EditText)) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getAccentColor());
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(theme.getTextColor());
                editText.setHighlightColor(theme.getSecondaryTextColor());
                editText.setHintTextColor(theme.getSecondaryTextColor());
            }
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_cancel:
                dismiss();
                break;
            case R.id.delete_confirm:
                // Surrounding spaces are trimmed, so a name made only of spaces counts as empty.
                String newName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtils.show(activity, R.string.input_error);
                    return;
                }
                // The path is rebuilt from the typed name plus the source extension, in the same
                // directory uniqueName searched.
                String path = HideVideoConstants.VIDEO_CUT_DIR + File.separator + newName + this.extension;
                // A free name dismisses and hands the path to the listener; an existing file
                // leaves the dialog open with a toast so the user can change the name.
                if (!new File(path).exists()) {
                    dismiss();
                    if (this.listener != null) {
                        this.listener.onConfirm(path);
                        return;
                    }
                    return;
                }
                ToastUtils.show(activity, R.string.name_exist);
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.media = getArguments().getParcelable("video");
        View root = inflater.inflate(R.layout.video_dialog_cut_video, parent, false);
        this.nameEdit = root.findViewById(R.id.edit);
        this.nameEdit.setOnFocusChangeListener(this);
        MediaDbUtils.setupEditText(this.nameEdit, this.activity);
        root.findViewById(R.id.delete_cancel).setOnClickListener(this);
        root.findViewById(R.id.delete_confirm).setOnClickListener(this);
        // Without a media argument the field stays empty and extension stays null.
        if (this.media != null) {
            this.baseName = PathUtils.getNameWithoutExtension(this.media.getPath());
            this.extension = PathUtils.getExtension(this.media.getPath(), true);
            this.nameEdit.setText(uniqueName("Cut_" + this.baseName, 1));
            this.nameEdit.setSelectAllOnFocus(true);
            // The keyboard opens right away, and with select-all on focus, typing replaces the
            // suggested name.
            KeyboardUtil.showKeyboard(this.nameEdit, this.activity);
        }
        ThemeManager.getInstance().applyTheme(root);
        return root;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A new drawable is loaded on each focus change; while focused it gets a
        // LightingColorFilter that multiplies by the accent color and adds 1, and unfocused the
        // filter is cleared.
        Drawable editDrawable = this.activity.getResources().getDrawable(R.drawable.dialog_edit_selector);
        editDrawable.setColorFilter(hasFocus ? new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 1) : null);
        this.nameEdit.setBackgroundDrawable(editDrawable);
    }

    public void setListener(OnNameConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnNameConfirmListener {
        void onConfirm(String path);
    }
}
