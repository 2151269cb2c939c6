package preset;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.equalizer.Effect;

import java.util.ArrayList;
import java.util.List;

import sound.EqualizerEngine;
import util.ToastUtils;

/**
 * The drop-down list of equalizer settings: the built-in presets, then the user's saved ones. A
 * tap selects a setting; a long press on a saved one offers to delete it.
 */
public class EffectPresenter {
    /** Icons of the built-in presets, index 2 to 11. */
    public static final int[] PRESET_ICONS = {R.drawable.vector_effect_normal, R.drawable.vector_effect_classical,
            R.drawable.vector_effect_dance, R.drawable.vector_effect_flat, R.drawable.vector_effect_folk,
            R.drawable.vector_effect_heavymetal, R.drawable.vector_effect_hiphop, R.drawable.vector_effect_jazz,
            R.drawable.vector_effect_pop, R.drawable.vector_effect_rock};

    public interface Listener {
        void onEffectSelected(EffectPresenter presenter, Effect effect, boolean isUser);

        /** The current setting changed without a selection, e.g. when it was deleted. */
        void onEffectApplied(EffectPresenter presenter, Effect effect);
    }

    private final Activity activity;
    private Listener listener;
    private PopupWindow popupWindow;

    public EffectPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showPopup(View anchor) {
        final List<Effect> effects = new ArrayList<>(EqualizerEngine.getInstance().getPresets());
        effects.addAll(EqualizerEngine.getInstance().getSavedEffects());
        View content = activity.getLayoutInflater().inflate(R.layout.popup_equalizer, null);
        ListView listView = content.findViewById(R.id.popup_content);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return effects.size();
            }

            @Override
            public Effect getItem(int position) {
                return effects.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.item_equalizer_popup, parent, false);
                }
                Effect effect = getItem(position);
                int index = effect.getPresetIndex() - 2;
                ((ImageView) view.findViewById(R.id.item_equalizer_popup_icon)).setImageResource(
                        index < PRESET_ICONS.length ? PRESET_ICONS[index] : R.drawable.video_vector_effect_defined);
                TextView nameView = view.findViewById(R.id.item_equalizer_popup_name);
                nameView.setText(effect.getPresetName());
                nameView.setSelected(effect.getPresetIndex() == EqualizerEngine.getInstance().getEffect().getPresetIndex());
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                if (listener != null) {
                    Effect effect = effects.get(position);
                    listener.onEffectSelected(EffectPresenter.this, effect, effect.getPresetIndex() >= 2 + PRESET_ICONS.length);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Effect effect = effects.get(position);
                if (effect.getPresetIndex() < 2 + PRESET_ICONS.length) {
                    return false;
                }
                popupWindow.dismiss();
                confirmDelete(effect);
                return true;
            }
        });
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFF303030));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    private void confirmDelete(final Effect effect) {
        new AlertDialog.Builder(activity)
                .setTitle(effect.getPresetName())
                .setPositiveButton(R.string.video_equalizer_edit_delete, (dialog, which) -> {
                    EqualizerEngine.getInstance().deleteEffect(effect);
                    ToastUtils.show(activity, R.string.video_equize_edit_delete_success);
                    if (listener != null) {
                        listener.onEffectApplied(EffectPresenter.this, EqualizerEngine.getInstance().getEffect());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
