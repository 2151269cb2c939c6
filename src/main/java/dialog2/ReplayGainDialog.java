/*
 * Lets the user set two ReplayGain preamp values, one for tracks with gain tags and one for tracks
 * without, each on a seek bar spread linearly over -15 to +15 dB. onCreateView places both bars
 * from MusicPreferences, and onProgressChanged labels each bar in dB. OK stores both values, hands
 * them to the GainController through AudioController.applyEffects and dismisses. Reset only moves
 * the bars to their midpoint and saves nothing. Cancel just dismisses.
 */
package dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.ui.util.MusicPreferences;

import com.prisario.music.view.SeekBar;

import util.DrawableUtil;

import app.progress.Interpolation;

import replaygain.GainController;

import theme.Theme;

import dialog.ThemedBaseDialog;

import java.util.HashMap;
import java.util.Map;

public class ReplayGainDialog extends ThemedBaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView withTagText;
    private TextView withoutTagText;
    private SeekBar withTagSeek;
    private SeekBar withoutTagSeek;

    /**
     * Turns bar position into decibels: progress 200 of 300 gives a fraction of 0.667 and -15 + 30
     * × 0.667 = +5 dB, and the midpoint gives 0 dB. The value is not rounded, unlike the label.
     */
    private float getGain(SeekBar seekBar) {
        return Interpolation.lerp(-15, 15, ((float) seekBar.getProgress()) / seekBar.getMax());
    }

    public static ReplayGainDialog newInstance() {
        return new ReplayGainDialog();
    }

    /**
     * Both setters are called before the results are combined, so the second preamp is applied
     * even when the first one changed.
     */
    private static boolean applyPreamp(float preampWithTag, float preampWithoutTag, GainController gainController) {
        boolean changedWithTag = gainController.setPreampWithTag(preampWithTag);
        boolean changedWithoutTag = gainController.setPreampWithoutTag(preampWithoutTag);
        return changedWithTag || changedWithoutTag;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(theme.getTrackColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float value = Interpolation.lerp(-15, 15, ((float) progress) / seekBar.getMax());
        // Rounds to one decimal for display: 4.2667 × 10 = 42.667, which rounds to 43, giving
        // "+4.3dB". Only positive values get a "+", so zero shows "0.0dB".
        value = Math.round(value * 10) / 10F;
        String gainText = (value > 0 ? "+" : "") + value + "dB";
        if (seekBar == withTagSeek) {
            withTagText.setText(gainText);
        } else if (seekBar == withoutTagSeek) {
            withoutTagText.setText(gainText);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            float preampWithTag = getGain(withTagSeek);
            float preampWithoutTag = getGain(withoutTagSeek);
            Map<String, Object> values = new HashMap<>();
            values.put("preamp_with_tag", preampWithTag);
            values.put("preamp_without_tag", preampWithoutTag);
            // Preferences are written before the effect is applied, so the stored values match
            // what the controller receives.
            MusicPreferences.getInstance().putAll(values);

            AudioController.getInstance().applyEffects(controller -> applyPreamp(preampWithTag, preampWithoutTag, controller));
            dismiss();
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_reset) {
            // Half of max maps to the middle of the -15..+15 range, which is 0 dB.
            withTagSeek.setProgress(withTagSeek.getMax() / 2);
            withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        withTagText = rootView.findViewById(R.id.with_tag_text);
        withoutTagText = rootView.findViewById(R.id.without_tag_text);
        withTagSeek = rootView.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);
        withoutTagSeek = rootView.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);
        // Maps the stored dB back to a bar fraction; the missing-value default of 0 dB lands on
        // the midpoint, and the int cast truncates.
        float fraction = Interpolation.inverseLerp(-15, 15, MusicPreferences.getInstance().getFloat("preamp_with_tag", 0f));
        withTagSeek.setProgress((int) (fraction * withTagSeek.getMax()), false);
        fraction = Interpolation.inverseLerp(-15, 15, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f));
        withoutTagSeek.setProgress((int) (fraction * withoutTagSeek.getMax()), false);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return rootView;
    }
}
