/*
 * Offers rename and delete actions for one lyric file passed in the arguments. Tapping either
 * button dismisses this dialog and opens a card dialog built from ConfigFactory options through
 * DialogBuilder. Delete asks for confirmation, hands the file to LyricLoader.loadLyricFile, and on
 * a positive result updates LyricPlayer with a null path. It then refreshes any lyric list or
 * lyric browser screen among AudioController's listeners. Rename collects a new base name and
 * passes the work to RenameClickListener, RenameResultCallback and RenameRefreshTask in turn.
 */
package dialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.filebrowser.LyricLoader;
import app.theme.TagThemeApplier;
import app.ui.util.ConfigFactory;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import dialog.DialogBuilder;

import dialog.ColorThemedDialog;
import dialog.MusicListener;

import task.OperationData;
import file.operation.FileOperation;
import file.operation.FileOperationRunner;

import lyric.LyricPlayer;

import theme.Theme;
import app.theme.ThemeManager;

import util.DrawableUtil;
import util.EditTextUtils;
import util.KeyboardUtil;
import util.Logger;
import util.PathUtils;
import util.ToastUtils;
import util.ViewUtils;

import java.util.List;

public class LyricEditDialog extends ColorThemedDialog implements View.OnClickListener {

    /**
     * Package-private and set in createContentView. The delete refresh runnable reads the field,
     * not the method parameter.
     */
    LyricFile lyricFile;

    public static LyricEditDialog newInstance(LyricFile file) {
        LyricEditDialog dialog = new LyricEditDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", file);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void showDeleteConfirm(LyricFile lyricFile) {
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(this.activity);
        config.title = this.activity.getString(R.string.delete);
        // The confirmation message is formatted with the file's display name.
        config.message = this.activity.getString(R.string.delete_file_tip, new Object[]{lyricFile.getName()});
        config.positiveText = this.activity.getString(R.string.ok);
        config.negativeText = this.activity.getString(R.string.cancel);
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Closes the confirmation before the file operation starts.
                dialogInterface.dismiss();
                LyricLoader.loadLyricFile(lyricFile, new FileOperationRunner.OperationListener() {
                    @Override
                    public void onFinished(List<FileOperation<? extends OperationData>> list, int operationCode) {
                        if (Logger.debug) {
                            Log.e("DevTag", "onResult :" + operationCode + " succeed:" + list.size());
                        }
                        // Only a positive operation code counts as success. Zero or a negative
                        // code produces no toast and no refresh.
                        if (operationCode > 0) {
                            // The old path is paired with null, and the Runnable passed as
                            // callback shows the toast and refreshes the screens.
                            LyricPlayer.updateLyricFilePath(lyricFile.getPath(), null, new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(LyricEditDialog.this.activity, R.string.delete_success);
                                    // ActivityLyricList swaps the old path for null and
                                    // ActivityLrcBrowser reloads. Null entries and other listener
                                    // types are skipped.
                                    for (MusicListener listener : AudioController.getInstance().getListeners()) {
                                        if (listener != null) {
                                            if (listener instanceof ActivityLyricList) {
                                                ((ActivityLyricList) listener).replaceLyricPath(LyricEditDialog.this.lyricFile.getPath(), null);
                                            } else if (listener instanceof ActivityLrcBrowser) {
                                                ((ActivityLrcBrowser) listener).reload();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        DialogBuilder.show(this.activity, config);
    }

    private void showRenameDialog(LyricFile lyricFile) {
        EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, TagThemeApplier.instance, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtils.setMaxLength(editText, 120);
        // Prefills the base name without its extension and selects it all, so typing replaces it.
        // RenameClickListener adds ".lrc" back.
        editText.setText(PathUtils.getNameWithoutExtension(lyricFile.getPath()));
        Selection.selectAll(editText.getText());
        // The keyboard opened here is hidden by the dismiss listener below, however the card
        // closes.
        KeyboardUtil.showSoftInput(editText, this.activity);
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(this.activity);
        config.title = this.activity.getString(R.string.rename);
        config.contentView = editText;
        config.softInputMode = 37;
        // The OK button goes to RenameClickListener, which receives this dialog, the field and the
        // file.
        DialogInterface.OnClickListener clickListener = new RenameClickListener(this, editText, lyricFile);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        };
        // Both button labels are upper-cased.
        config.positiveText = this.activity.getString(R.string.ok).toUpperCase();
        config.positiveListener = clickListener;
        config.negativeText = this.activity.getString(R.string.cancel).toUpperCase();
        config.negativeListener = cancelListener;
        config.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtil.hideSoftInput(editText, LyricEditDialog.this.activity);
            }
        };
        DialogBuilder.show(this.activity, config);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        if (getArguments() != null) {
            // The field stays null when no arguments were set.
            this.lyricFile = getArguments().getParcelable("LyricFile");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogTextButton".equals(tag)) {
            ((TextView) view).setTextColor(theme.getDialogButtonTextColor());
            // The button background is a state drawable with color 0 normally and the theme's
            // pressed color when pressed.
            ViewUtils.setBackground(view, DrawableUtil.createStateDrawable(0, theme.getDialogButtonPressedColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        // Dismisses first so only the follow-up card is shown. The lyricFile field stays readable
        // after dismissal.
        dismiss();
        if (view.getId() == R.id.lyric_rename) {
            showRenameDialog(this.lyricFile);
        } else if (view.getId() == R.id.lyric_delete) {
            showDeleteConfirm(this.lyricFile);
        }
    }

}
