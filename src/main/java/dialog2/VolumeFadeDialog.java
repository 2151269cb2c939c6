/*
 * Sets the fade duration in whole seconds on a seek bar whose position is the number of seconds
 * plus one. Position 0 and position 1 both mean no fade. Confirm saves the duration in
 * milliseconds to "fade_duration". It sets "gapless_playback" exactly when the duration is zero
 * and passes the value to AudioController.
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

import theme.Theme;

import dialog.ThemedBaseDialog;

public class VolumeFadeDialog extends ThemedBaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView fadeDurationText;
    private String unitText;
    private SeekBar fadeSeekBar;

    public static VolumeFadeDialog newInstance() {
        return new VolumeFadeDialog();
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
        // Position p shows p − 1 seconds, never below zero: position 4 shows "3 <unitText>".
        fadeDurationText.setText(Math.max(progress - 1, 0) + " " + unitText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_confirm) {
            dismiss();
            // Uses the same shift as the label: position 6 gives 5 × 1000 = 5000 ms.
            int fadeDuration = Math.max(fadeSeekBar.getProgress() - 1, 0) * 1000;
            MusicPreferences.getInstance().putInt("fade_duration", fadeDuration);
            MusicPreferences.getInstance().putBoolean("gapless_playback", fadeDuration == 0);
            AudioController.getInstance().setFadeDuration(fadeDuration);
        } else if (v.getId() == R.id.dialog_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_volume_fade_duration, null);
        fadeDurationText = root.findViewById(R.id.fade_duration_text);
        unitText = context.getString(R.string.seconds);
        // With gapless on the bar starts at 0 s. Otherwise it starts at the stored milliseconds
        // divided by 1000, truncated, so the 3000 default gives 3 and 2500 gives 2.
        int fadeValue = MusicPreferences.getInstance().getBoolean("gapless_playback", true) ? 0 : (MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000);
        fadeSeekBar = root.findViewById(R.id.fade_duration_seek);
        // A maximum of 13 allows up to 12 seconds.
        fadeSeekBar.setMax(13);
        fadeSeekBar.setOnSeekBarChangeListener(this);
        fadeSeekBar.setProgress(fadeValue + 1);
        root.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        root.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        return root;
    }
}
