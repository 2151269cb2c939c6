/*
 * Shows the dialogs that save, rename and delete tempo effects. They work on TempoEffect rows
 * through MusicDatabase and on the tempo side of EqualizerDataHelper. The edit text is themed
 * through ThemeManager with the dialog edit-text tag, and the active tempo is matched by getId.
 * Save and rename check in the same order: first a non-empty name, then that no stored tempo
 * already has that name.
 */
package app.equalizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;

import app.database.MusicDatabase;
import app.theme.TagThemeApplier;
import app.ui.util.HighlightUtils;
import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.TempoEffect;

import dialog.DialogBuilder;
import dialog.DialogBuilder.CardConfig;
import dialog.DialogManager;
import dialog.ListDialogBuilder;
import dialog.ListDialogBuilder.ListConfig;

import app.theme.ThemeManager;
import util.EditTextUtils;
import util.KeyboardUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TempoDialogs {

    /**
     * Saves the helper's current tempo effect under a new name. The object is read when the dialog
     * opens, and on OK it is renamed, inserted and applied.
     */
    public static void showNewTempoDialog(final Activity activity) {
        final TempoEffect tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, TagThemeApplier.instance, "TAG_DIALOG_EDIT_TEXT");
        List<TempoEffect> list = MusicDatabase.getInstance().getAllTempos();
        List<String> nameList = new ArrayList<>(list.size());
        for (TempoEffect tempoEffect2 : list) {
            nameList.add(tempoEffect2.getName());
        }
        // Finds the first free default name among stored tempos. If the prefix with 1 is taken and
        // the prefix with 2 is not, the field starts with the prefix and 2.
        String newEffect = activity.getString(R.string.equalizer_new_effect) + " ";
        int index = 1;
        while (nameList.contains(newEffect + index)) {
            index++;
        }
        editText.setText(newEffect + index);
        Editable editable = editText.getText();
        Selection.selectAll(editable);
        KeyboardUtil.showKeyboard(editText, activity);
        EditTextUtils.setMaxLength(editText, 50);
        final CardConfig config = DialogStyles.createBaseDialog(activity);
        config.title = activity.getString(R.string.save);
        config.contentView = editText;
        OnClickListener positiveListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An empty or taken name only shows a toast, and the dialog is dismissed only on
                // success. This save path shows no success toast.
                String newName = EditTextUtils.getText(editText, false);
                if (HighlightUtils.isEmpty(newName)) {
                    ToastUtils.showToast(activity, R.string.equalizer_edit_input_error);
                } else if (MusicDatabase.getInstance().hasTempo(newName)) {
                    ToastUtils.showToast(activity, R.string.name_exist);
                } else {
                    dialog.dismiss();
                    // The name is set before the insert, so both the stored row and the applied
                    // effect carry it.
                    tempoEffect.setName(newName);
                    MusicDatabase.getInstance().insertTempo(tempoEffect);
                    EqualizerDataHelper.getInstance().applyTempoEffect(tempoEffect);
                }
            }
        };
        // Cancel closes through DialogManager using the same config the dialog was shown from. The
        // keyboard is hidden by the dismiss listener.
        OnClickListener negativeListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismiss(activity, config);
            }
        };
        config.positiveText = activity.getString(R.string.ok).toUpperCase();
        config.positiveListener = positiveListener;
        config.negativeText = activity.getString(R.string.cancel).toUpperCase();
        config.negativeListener = negativeListener;
        config.dismissListener = new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(editText, activity);
            }
        };
        DialogBuilder.show(activity, config);
    }

    /**
     * Row 0 renames. Row 1, delete, exists only when delete is true, so position 1 is reachable
     * only then.
     */
    public static void showTempoEditMenu(final Activity activity, final TempoEffect tempoEffect, boolean delete) {
        List<String> editList = new ArrayList<>(2);
        editList.add(activity.getString(R.string.rename));
        if (delete) {
            editList.add(activity.getString(R.string.delete));
        }
        final ListConfig config = DialogStyles.createInputDialog(activity, activity.getString(R.string.equalizer_edit), editList);
        config.onItemClickListener = new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DialogManager.dismiss(activity, config);
                if (position == 0) {
                    showTempoRenameDialog(activity, tempoEffect);
                } else if (position == 1) {
                    MusicDatabase.getInstance().deleteTempo(tempoEffect);
                    ToastUtils.showToast(activity, R.string.delete_success);
                    // If the deleted tempo was active, matched by id, MusicDatabase.getTempo(1) is
                    // applied in its place so the helper does not keep the removed tempo as
                    // current.
                    if (EqualizerDataHelper.getInstance().getTempoEffect().getId() == tempoEffect.getId()) {
                        EqualizerDataHelper.getInstance().applyTempoEffect(MusicDatabase.getInstance().getTempo(1));
                    }
                }
            }
        };
        ListDialogBuilder.show(activity, config);
    }

    /**
     * Renames the given tempo in place after the empty and duplicate checks and updates its row.
     * It is reapplied only when it is the active tempo by id, so the helper picks up the new name.
     */
    public static void showTempoRenameDialog(final Activity activity, final TempoEffect tempoEffect) {
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, TagThemeApplier.instance, "TAG_DIALOG_EDIT_TEXT");
        editText.setText(tempoEffect.getName());
        editText.selectAll();
        KeyboardUtil.showKeyboard(editText, activity);
        EditTextUtils.setMaxLength(editText, 50);
        final CardConfig config = DialogStyles.createBaseDialog(activity);
        config.title = activity.getString(R.string.rename);
        config.contentView = editText;
        OnClickListener positiveListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String newName = EditTextUtils.getText(editText, false);
                if (HighlightUtils.isEmpty(newName)) {
                    ToastUtils.showToast(activity, R.string.equalizer_edit_input_error);
                } else if (MusicDatabase.getInstance().hasTempo(newName)) {
                    ToastUtils.showToast(activity, R.string.name_exist);
                } else {
                    dialog.dismiss();
                    tempoEffect.setName(newName);
                    MusicDatabase.getInstance().updateTempo(tempoEffect);
                    if (EqualizerDataHelper.getInstance().getTempoEffect().getId() == tempoEffect.getId()) {
                        EqualizerDataHelper.getInstance().applyTempoEffect(tempoEffect);
                    }
                    ToastUtils.showToast(activity, R.string.rename_success);
                }
            }
        };
        // Cancel dismisses through the DialogInterface. The keyboard opened above is hidden in the
        // dismiss listener set below.
        OnClickListener negativeListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        config.positiveText = activity.getString(R.string.ok).toUpperCase();
        config.positiveListener = positiveListener;
        config.negativeText = activity.getString(R.string.cancel).toUpperCase();
        config.negativeListener = negativeListener;
        config.dismissListener = new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(editText, activity);
            }
        };
        DialogBuilder.show(activity, config);
    }
}
