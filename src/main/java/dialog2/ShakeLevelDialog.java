/*
 * Edits the stored shake level with a SeekBar running from 0 to MAX_STEP, inserted into the common
 * dialog layout; the message line shows the step plus one. toStep and toLevel convert between the
 * stored float and the bar step. Only OK writes the new level and notifies AudioController's
 * listeners.
 */
package dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.playback.AudioController;
import app.ui.util.MusicPreferences;
import audio.mediaplayer.ipod.musicplayer.R;
import dialog.ThemedBaseDialog;
import util.DensityUtil;

/**
 * Sets the shake sensitivity as a level from 1 to 16, stored as (level - 1) / 15; a saved change
 * is announced with a {@link ShakeHelper} event.
 */
public class ShakeLevelDialog extends ThemedBaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    static final int MAX_STEP = 15;

    private SeekBar seekBar;
    private TextView levelText;

    /** Event: the stored shake level changed. */
    public static class ShakeHelper {
    }

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    static int toStep(float level) {
        // The small offset stops truncation from losing a step to float error. Level 7/15 is
        // stored as about 0.4666667, and multiplying by 15 can come out just under 7; the offset
        // lifts it back so the cast gives 7.
        return (int) (level * MAX_STEP + 1e-4f);
    }

    /**
     * Step 0 gives 0.0 and step 15 gives 1.0, so stored levels stay within 0 to 1.
     */
    static float toLevel(int step) {
        return step / (float) MAX_STEP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        Context context = inflater.getContext();
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.shake_level);
        levelText = view.findViewById(R.id.dialog_message);
        seekBar = new SeekBar(context);
        seekBar.setMax(MAX_STEP);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(toStep(MusicPreferences.getInstance().getShakeLevel()));
        // Called by hand because setProgress does not notify when the value is unchanged. For
        // example, a stored level of 0 on a bar that starts at 0 would otherwise leave the label
        // blank.
        onProgressChanged(seekBar, seekBar.getProgress(), false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = lp.topMargin = DensityUtil.dp(context, 16);
        ((ViewGroup) view).addView(seekBar, 2, lp);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        levelText.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dialog_button_ok) {
            MusicPreferences.getInstance().setShakeLevel(toLevel(seekBar.getProgress()));
            AudioController.getInstance().notifyListeners(new ShakeHelper());
        }
    }
}
