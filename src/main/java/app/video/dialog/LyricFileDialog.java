/*
 * Offers rename and delete for one lyric or subtitle file passed in the arguments. Tapping either
 * action dismisses this dialog first, then builds a card dialog on the activity through
 * DialogBuilder. Delete asks for confirmation and then calls HiddenMediaManager.deleteLyric.
 * Rename edits the file name without its extension, rejects an empty or already-taken name, and
 * calls HiddenMediaManager.renameLyric with the new absolute path. A small immutable KeyValue pair
 * type is nested here as well.
 */
package app.video.dialog;

import android.content.DialogInterface;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;

import dialog.DialogBuilder;
import app.ui.util.ConfigFactory;
import dialog.ColorThemedDialog;
import app.hide.HiddenMediaManager;
import theme.Theme;
import app.theme.ThemeManager;
import util.DrawableUtil;
import util.EditTextUtils;
import util.KeyboardUtil;
import util.PathUtils;
import util.StringUtils;
import util.ToastUtils;
import util.ViewUtils;

import java.io.File;

/**
 * 歌词重命名、删除
 */

public class LyricFileDialog extends ColorThemedDialog implements View.OnClickListener {

    /**
     * Read from the arguments in createContentView and captured by both follow-up dialogs.
     */
    private VideoLyricFile lyricFile;

    public static LyricFileDialog newInstance(VideoLyricFile file) {
        LyricFileDialog dialog = new LyricFileDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", file);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            lyricFile = getArguments().getParcelable("LyricFile");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(lyricFile.getType() == 0 ? R.string.edit_lyric : R.string.video_edit_subtitle);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Views tagged dialogTextButton get the theme's button text color and a pressed-state
        // background. Returning true here skips super for them.
        if ("dialogTextButton".equals(tag)) {
            ((TextView) view).setTextColor(theme.getButtonTextColor());
            ViewUtils.setBackground(view, DrawableUtil.createPressedSelector(0, theme.getPressedColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first is why both follow-up dialogs are built on the activity rather than
        // inside this fragment.
        dismiss();
        if (v.getId() == R.id.lyric_rename) {
            showRenameDialog(lyricFile);
        } else if (v.getId() == R.id.lyric_delete) {
            showDeleteDialog(lyricFile);
        }

    }

    private void showDeleteDialog(final VideoLyricFile lyric) {
        ThemeManager.getInstance().getCurrentTheme();
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(activity);
        config.title = activity.getString(R.string.video_dlg_delete_file);
        config.message = activity.getString(R.string.video_dlg_delete_file_tip, lyric.getName());
        config.positiveText = activity.getString(R.string.ok);
        config.negativeText = activity.getString(R.string.cancel);
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation closes before the file is deleted.
                dialog.dismiss();
                HiddenMediaManager.deleteLyric(activity, lyric);
            }
        };
        DialogBuilder.show(activity, config);
    }

    private void showRenameDialog(final VideoLyricFile lyric) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        final EditText input = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        // A LightingColorFilter multiplies the background by the theme color and adds 1, which
        // tints the field's underline toward the theme.
        input.getBackground().setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
        input.setTextColor(theme.getTextColor());
        input.setHintTextColor(theme.getHintColor());
        input.setSelectAllOnFocus(true);
        input.setHighlightColor(theme.getThemeColor());
        // The limit applies to the name alone, because the extension is added back afterwards.
        EditTextUtils.setMaxLength(input, 120);
        // The extension is stripped for editing and added back on save: "song.lrc" shows
        // as "song".
        input.setText(PathUtils.getNameWithoutExtension(lyric.getPath()));
        // The keyboard is opened here and hidden again by the dismissListener below.
        KeyboardUtil.showKeyboard(input, activity);
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(activity);
        config.title = activity.getString(R.string.video_equize_edit_rename);
        config.contentView = input;
        config.softInputMode = 37;
        DialogInterface.OnClickListener change = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtils.getText(input, false);

                // An empty name shows a toast and skips dismiss.
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.show(activity, R.string.video_equize_edit_input_error);
                } else {
                    dialog.dismiss();
                    // The new file keeps its extension (".lrc" for lyrics) in the same parent
                    // folder. An existing file with that name blocks the rename, including the
                    // file's own current name, and by then the dialog is already closed.
                    String extension = lyric.getType() == 0 ? ".lrc" : PathUtils.getExtension(lyric.getPath(), true);
                    File file = new File(lyric.getParentPath(), name + extension);
                    if (file.exists()) {
                        ToastUtils.show(activity, R.string.name_exist);
                    } else {
                        HiddenMediaManager.renameLyric(activity, lyric, file.getAbsolutePath());
                    }
                }
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // Both button labels are shown in upper case.
        config.positiveText = activity.getString(R.string.ok).toUpperCase();
        config.positiveListener = change;
        config.negativeText = activity.getString(R.string.cancel).toUpperCase();
        config.negativeListener = cancel;

        config.dismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whether by OK, by cancel or otherwise, so the keyboard
                // never outlives the dialog.
                KeyboardUtil.hideKeyboard(input, activity);
            }
        };

        DialogBuilder.show(activity, config);
    }

    /**
     * An immutable pair of strings, set only through the constructor.
     */
    public static class KeyValue {
        private String key;
        private String value;


        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
