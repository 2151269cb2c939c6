/*
 * Builds and shows the naming and confirmation dialogs for effect groups. Each method starts from
 * DialogStyles.createBaseDialog, fills in a title, a message or an inflated input field,
 * upper-cased OK and Cancel labels and their listeners, then hands the config to
 * DialogBuilder.show. The save and rename dialogs check the typed name on OK and call
 * EqualizerDataHelper only when it passes. The delete and modify dialogs call it right after
 * confirmation. Database writes, change events and the toasts about the stored group all come from
 * EqualizerDataHelper.
 */
package app.equalizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.Selection;
import android.widget.EditText;

import audio.mediaplayer.ipod.musicplayer.R;

import dialog.DialogBuilder;
import dialog.DialogBuilder.CardConfig;
import dialog.DialogManager;
import app.database.MusicDatabase;
import app.ui.util.HighlightUtils;

import com.prisario.music.entity.EffectGroup;

import util.EditTextUtils;
import util.KeyboardUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectDialogs {

    public static void showNewEffectDialog(final Activity activity) {
        // Inflated with no parent, so it carries no parent layout params until the dialog uses it
        // as contentView.
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        DialogStyles.styleEditText(editText);
        MusicDatabase database = MusicDatabase.getInstance();
        List<EffectGroup> groups = database.getEffectGroups(true);
        // Collects the names of the groups from getEffectGroups(true), so that a default name none
        // of them uses can be picked.
        List<String> names = new ArrayList<>(groups.size());
        for (EffectGroup group : groups) {
            names.add(group.getName());
        }
        String namePrefix = activity.getString(R.string.equalizer_new_effect) + " ";
        // Picks the smallest free serial from 1 up, comparing exact strings. If prefix+"1" and
        // prefix+"2" exist, the loop stops at 3. If only prefix+"2" exists, it stops at 1.
        int serial = 1;
        while (names.contains(namePrefix + serial)) {
            serial++;
        }
        editText.setText(namePrefix + serial);
        // Selecting the suggested name lets the first keystroke replace it; the keyboard is
        // requested before the dialog is even built.
        Selection.selectAll(editText.getText());
        KeyboardUtil.showKeyboard(editText, activity);
        EditTextUtils.setMaxLength(editText, 120);
        final CardConfig configOptions = DialogStyles.createBaseDialog(activity);
        configOptions.title = activity.getString(R.string.save);
        configOptions.contentView = editText;
        // Same soft-input mode value as the rename dialog, so both input dialogs treat the
        // keyboard alike.
        configOptions.softInputMode = 37;
        final OnClickListener positiveListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtils.getText(editText, false);
                // Checks run in order: a name HighlightUtils rejects gets the input-error toast,
                // then a name already in the database gets the name-exists toast. Neither failure
                // branch calls dismiss.
                if (HighlightUtils.isInvalidName(name)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error);
                } else if (MusicDatabase.getInstance().hasEffectGroup(name)) {
                    ToastUtils.show(activity, R.string.name_exist);
                } else {
                    // Dismissed before saving because saveNewGroup, on success, calls
                    // onBackPressed and starts ActivityEffectGroup from this same activity.
                    dialog.dismiss();
                    EqualizerDataHelper.getInstance().saveNewGroup(activity, name);
                }
            }
        };
        final OnClickListener negativeListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closes through DialogManager using the config, which is why configOptions is
                // final for this inner class.
                DialogManager.dismiss(activity, configOptions);
            }
        };
        configOptions.positiveText = activity.getString(R.string.ok).toUpperCase();
        configOptions.positiveListener = positiveListener;
        configOptions.negativeText = activity.getString(R.string.cancel).toUpperCase();
        configOptions.negativeListener = negativeListener;
        // Hides the keyboard however the dialog closes (OK, Cancel or back), since a dismiss
        // listener runs for each of these.
        configOptions.dismissListener = new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(editText, activity);
            }
        };
        DialogBuilder.show(activity, configOptions);
    }

    public static void showDeleteEffectDialog(final Activity activity, final EffectGroup group) {
        final CardConfig configOptions = DialogStyles.createBaseDialog(activity);
        configOptions.title = activity.getString(R.string.delete);
        // The group name is formatted into the tip string so the user sees which group will be
        // removed.
        configOptions.message = activity.getString(R.string.delete_file_tip, group.getName());
        OnClickListener positiveListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // deleteGroup shows its own success or failure toast and, if this group is the
                // live one, turns the live settings into the custom group.
                EqualizerDataHelper.getInstance().deleteGroup(activity, group);
            }
        };
        OnClickListener negativeListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        configOptions.positiveText = activity.getString(R.string.ok).toUpperCase();
        configOptions.positiveListener = positiveListener;
        configOptions.negativeText = activity.getString(R.string.cancel).toUpperCase();
        configOptions.negativeListener = negativeListener;
        DialogBuilder.show(activity, configOptions);
    }

    public static void showRenameEffectDialog(final Activity activity, final EffectGroup group) {
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        DialogStyles.styleEditText(editText);
        EditTextUtils.setMaxLength(editText, 120);
        editText.setText(group.getName());
        editText.selectAll();
        KeyboardUtil.showKeyboard(editText, activity);
        final CardConfig configOptions = DialogStyles.createBaseDialog(activity);
        configOptions.title = activity.getString(R.string.rename);
        configOptions.contentView = editText;
        configOptions.softInputMode = 37;
        OnClickListener positiveListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtils.getText(editText, false);
                // Same validation and toasts as the save dialog, applied to the typed name.
                if (HighlightUtils.isInvalidName(name)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error);
                } else if (MusicDatabase.getInstance().hasEffectGroup(name)) {
                    ToastUtils.show(activity, R.string.name_exist);
                } else {
                    dialog.dismiss();
                    // renameGroup writes the name to the database and, if this group is the live
                    // one, updates the live settings' name too.
                    EqualizerDataHelper.getInstance().renameGroup(activity, group, name);
                }
            }
        };
        OnClickListener negativeListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        configOptions.positiveText = activity.getString(R.string.ok).toUpperCase();
        configOptions.positiveListener = positiveListener;
        configOptions.negativeText = activity.getString(R.string.cancel).toUpperCase();
        configOptions.negativeListener = negativeListener;
        configOptions.dismissListener = new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(editText, activity);
            }
        };
        DialogBuilder.show(activity, configOptions);
    }

    /**
     * Confirms overwriting the chosen saved group with the live settings; updateGroup keeps the
     * chosen group's id and name and copies everything else from the current group.
     */
    public static void showModifyEffectDialog(final Activity activity, final EffectGroup group) {
        final CardConfig configOptions = DialogStyles.createBaseDialog(activity);
        configOptions.title = activity.getString(R.string.modify_effect_title);
        configOptions.message = activity.getString(R.string.modify_effect_message);
        OnClickListener positiveListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EqualizerDataHelper.getInstance().updateGroup(activity, group);
            }
        };
        OnClickListener negativeListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismiss(activity, configOptions);
            }
        };
        configOptions.positiveText = activity.getString(R.string.ok).toUpperCase();
        configOptions.positiveListener = positiveListener;
        configOptions.negativeText = activity.getString(R.string.cancel).toUpperCase();
        configOptions.negativeListener = negativeListener;
        DialogBuilder.show(activity, configOptions);
    }
}
