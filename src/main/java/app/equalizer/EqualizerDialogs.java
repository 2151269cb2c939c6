/*
 * Shows the dialogs that save, pick, rename and delete equalizer effects, and the one that picks a
 * reverb preset. Each method builds a config from DialogStyles, attaches listeners and passes it
 * to DialogBuilder or ListDialogBuilder. The listeners read and write effects through
 * MusicDatabase and push the chosen effect or reverb into the shared EqualizerDataHelper
 * singleton. Save and rename run the same checks in the same order: the name must be non-empty and
 * must not already be stored before anything is written.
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

import androidx.fragment.app.Fragment;

import app.database.MusicDatabase;
import app.fragment.EqualizerFragment;
import app.ui.util.HighlightUtils;
import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EqualizerEffect;

import dialog.DialogBuilder;
import dialog.DialogBuilder.CardConfig;
import dialog.DialogManager;
import dialog.ListDialogBuilder;
import dialog.ListDialogBuilder.ListConfig;

import util.EditTextUtils;
import util.KeyboardUtil;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EqualizerDialogs {

    /**
     * Saves the helper's current effect under a new name. The object is captured when the dialog
     * opens, and on OK that same object gets the typed name and is then inserted and applied.
     */
    public static void showNewEffectDialog(final Activity activity) {
        final EqualizerEffect effect = EqualizerDataHelper.getInstance().getEqualizerEffect();
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        DialogStyles.styleEditText(editText);
        List<EqualizerEffect> list = MusicDatabase.getInstance().getAllEffects();
        List<String> nameList = new ArrayList<>(list.size());
        for (EqualizerEffect savedEffect : list) {
            nameList.add(savedEffect.name);
        }
        // Proposes the first free default name. If the prefix followed by 1 and by 2 are both
        // stored, the loop stops at 3 and the field starts with the prefix and 3. The text is
        // fully selected so typing replaces it.
        String newEffect = activity.getString(R.string.equalizer_new_effect) + " ";
        int index = 1;
        while (nameList.contains(newEffect + index)) {
            index++;
        }
        editText.setText(newEffect + index);
        Editable editable = editText.getText();
        Selection.selectAll(editable);
        // The keyboard opened here is hidden again by the dismiss listener set below.
        KeyboardUtil.showKeyboard(editText, activity);
        EditTextUtils.setMaxLength(editText, 50);
        final CardConfig config = DialogStyles.createBaseDialog(activity);
        config.title = activity.getString(R.string.save);
        config.contentView = editText;
        config.softInputMode = 37;
        OnClickListener positiveListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An empty or taken name only shows a toast. dismiss is called only after both
                // checks pass. The name is then set on the effect, the row inserted and the effect
                // applied, in that order.
                String newName = EditTextUtils.getText(editText, false);
                if (HighlightUtils.isEmpty(newName)) {
                    ToastUtils.showToast(activity, R.string.equalizer_edit_input_error);
                } else if (MusicDatabase.getInstance().hasEffect(newName)) {
                    ToastUtils.showToast(activity, R.string.name_exist);
                } else {
                    dialog.dismiss();
                    effect.name = newName;
                    MusicDatabase.getInstance().insertEffect(effect);
                    EqualizerDataHelper.getInstance().applyEqualizerEffect(effect);
                    ToastUtils.showToast(activity, R.string.save_success);
                }
            }
        };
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
     * Lists every stored effect by name and finds the row whose name equals the current effect's
     * name. If several rows share that name, the last one wins. With no match, selected stays -1
     * and row 0 is highlighted through the Math.max below.
     */
    public static void showEffectPicker(final Activity activity) {
        final ArrayList<EqualizerEffect> list = MusicDatabase.getInstance().getAllEffects();
        List<String> nameList = new ArrayList<>(list.size());
        String currentName = EqualizerDataHelper.getInstance().getEqualizerEffect().name;
        int selected = -1;
        for (int i = 0; i < list.size(); i++) {
            nameList.add(list.get(i).name);
            if (currentName != null && currentName.equals(list.get(i).name)) {
                selected = i;
            }
        }
        final ListConfig config = DialogStyles.createInputDialog(activity, activity.getString(R.string.equalizer_effect_msg), nameList);
        // Final copy so the listener can read the matched row, or -1 with no match. Tapping the
        // matched row only closes the dialog and does not reapply.
        final int matchedRow = selected;
        config.onItemClickListener = new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DialogManager.dismiss(activity, config);
                if (position != matchedRow) {
                    // The tapped row indexes the same list the names were built from, so position
                    // maps directly to its effect.
                    EqualizerDataHelper.getInstance().applyEqualizerEffect(list.get(position));
                }
            }
        };
        config.selectedIndex = Math.max(selected, 0);
        ListDialogBuilder.show(activity, config);
    }

    /**
     * Reverb presets are offset by one against list rows: row 0 stands for preset -1. So preset 2
     * highlights row 3, and tapping row 0 stores -1. updateReverbText receives the row position
     * rather than the stored preset, and it runs only when the activity's first fragment is an
     * EqualizerFragment.
     */
    public static void showReverbPicker(final ActivityEqualizer activity) {
        List<String> list = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
        final ListConfig config = DialogStyles.createInputDialog(activity, activity.getString(R.string.equalizer_reverb_msg), list);
        config.selectedIndex = EqualizerDataHelper.getInstance().getReverbPreset() + 1;
        config.onItemClickListener = new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DialogManager.dismiss(activity, config);
                EqualizerDataHelper.getInstance().setReverbPreset(position - 1);
                Fragment fragment = activity.getFragmentAt(0);
                if (fragment instanceof EqualizerFragment) {
                    ((EqualizerFragment) fragment).updateReverbText(position);
                }
            }
        };
        ListDialogBuilder.show(activity, config);
    }

    /**
     * Row 0 is always rename. Row 1, delete, exists only when delete is true, so position 1 can
     * only be tapped in that case.
     */
    public static void showEffectEditMenu(final Activity activity, final EqualizerEffect effect, boolean delete) {
        List<String> list = new ArrayList<>(2);
        list.add(activity.getString(R.string.rename));
        if (delete) {
            list.add(activity.getString(R.string.delete));
        }
        final ListConfig config = DialogStyles.createInputDialog(activity, activity.getString(R.string.equalizer_edit), list);
        config.onItemClickListener = new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DialogManager.dismiss(activity, config);
                if (position == 0) {
                    showRenameDialog(activity, effect);
                } else if (position == 1) {
                    MusicDatabase.getInstance().deleteEffect(effect);
                    ToastUtils.showToast(activity, R.string.delete_success);
                    // Deleting the active effect, matched by preset id, applies
                    // MusicDatabase.getEffect(1) in its place so the helper does not keep the
                    // removed effect as current.
                    if (EqualizerDataHelper.getInstance().getEqualizerEffect().getPresetId() == effect.getPresetId()) {
                        EqualizerDataHelper.getInstance().applyEqualizerEffect(MusicDatabase.getInstance().getEffect(1));
                    }
                }
            }
        };
        ListDialogBuilder.show(activity, config);
    }

    /**
     * Renames an effect in place. The field starts with the current name, fully selected. After
     * the same empty and duplicate checks as saving, the object is renamed and updated in the
     * database. It is reapplied only if it is the active effect by preset id, so the helper sees
     * the new name.
     */
    public static void showRenameDialog(final Activity activity, final EqualizerEffect effect) {
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        DialogStyles.styleEditText(editText);
        editText.setText(effect.name);
        editText.selectAll();
        KeyboardUtil.showKeyboard(editText, activity);
        EditTextUtils.setMaxLength(editText, 50);
        final CardConfig config = DialogStyles.createBaseDialog(activity);
        config.title = activity.getString(R.string.rename);
        config.contentView = editText;
        config.softInputMode = 37;
        OnClickListener positiveListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String newName = EditTextUtils.getText(editText, false);
                if (HighlightUtils.isEmpty(newName)) {
                    ToastUtils.showToast(activity, R.string.equalizer_edit_input_error);
                } else if (MusicDatabase.getInstance().hasEffect(newName)) {
                    ToastUtils.showToast(activity, R.string.name_exist);
                } else {
                    dialog.dismiss();
                    effect.name = newName;
                    MusicDatabase.getInstance().updateEffect(effect);
                    if (EqualizerDataHelper.getInstance().getEqualizerEffect().getPresetId() == effect.getPresetId()) {
                        EqualizerDataHelper.getInstance().applyEqualizerEffect(effect);
                    }
                    ToastUtils.showToast(activity, R.string.rename_success);
                }
            }
        };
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
