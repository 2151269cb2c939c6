package sound;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.equalizer.Effect;

import util.ToastUtils;

/**
 * Puts an equalizer setting or a reverb into effect and has the screen show it; also saves the
 * current bands as a named setting of the user's.
 */
public class ReverbPresenter {
    private static final int MAX_NAME_LENGTH = 30;

    public interface Listener {
        void updateEffectLabel(String name, int index);

        void updateBandLevels(Effect effect);

        void updateReverbLabel(int type);
    }

    private final Activity activity;
    private Listener listener;

    public ReverbPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void applyEffect(Effect effect, boolean isUser) {
        EqualizerEngine.getInstance().setEffect(effect);
        if (listener != null) {
            listener.updateEffectLabel(effect.getPresetName(), effect.getPresetIndex());
            listener.updateBandLevels(effect);
        }
    }

    /**
     * Steps to the next reverb, after the last one back to none.
     */
    public void nextReverb() {
        int count = activity.getResources().getStringArray(R.array.video_equize_reverb).length;
        int type = (EqualizerEngine.getInstance().getReverbType() + 1) % count;
        EqualizerEngine.getInstance().setReverbType(type);
        if (listener != null) {
            listener.updateReverbLabel(type);
        }
    }

    /**
     * Asks for a name; an empty or too long name is refused with a message.
     */
    public void saveEffect() {
        final EditText input = new EditText(activity);
        input.setSingleLine();
        input.setText(R.string.equalizer_new_effect);
        input.selectAll();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.equalizer_effect_user_defined)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show(activity, R.string.video_equize_edit_input_error);
                    } else if (name.length() > MAX_NAME_LENGTH) {
                        ToastUtils.show(activity, R.string.video_input_so_long_tips);
                    } else {
                        Effect saved = EqualizerEngine.getInstance().saveEffect(name);
                        if (listener != null) {
                            listener.updateEffectLabel(saved.getPresetName(), saved.getPresetIndex());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
