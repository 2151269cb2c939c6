/*
 * Adjusts playback pitch and speed with two seek bars, four speed preset chips and two reset
 * buttons. Each change path calls setVirtualizerOn(true) and then
 * EqualizerDataHelper.setTempoEffect, giving the new value for one component and the current
 * stored value of the other. Both values are stored as fractions of their seek bar range, from 0
 * to 1. onProgressChanged turns each fraction into label text, and speedToIndex keeps the chips in
 * step with the speed fraction.
 */
package dialog2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.TempoEffect;
import com.prisario.music.view.SeekBar;

import app.equalizer.EqualizerDataHelper;
import app.progress.Interpolation;

import dialog.ColorThemedDialog;

import theme.Theme;

import ui.selection.SelectionGroup;

import util.DensityUtil;
import util.DrawableUtil;
import app.ui.util.ColorUtils;
import util.FloatUtil;

public class TempoDialog extends ColorThemedDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private SeekBar pitchSeek;
    private SeekBar speedSeek;
    private TextView pitchText;
    private TextView speedText;

    private SelectionGroup speedGroup;

    /**
     * Only fractions that FloatUtil.isEqual matches to 0, 0.5, 0.75 or 1.0 map to a chip, at index
     * 0 to 3. Any other speed returns -1.
     */
    private int speedToIndex(float speed) {
        if (FloatUtil.isEqual(speed, 0.0f)) {
            return 0;
        }
        if (FloatUtil.isEqual(speed, 0.5f)) {
            return 1;
        }
        if (FloatUtil.isEqual(speed, 0.75f)) {
            return 2;
        }
        if (FloatUtil.isEqual(speed, 1.0f)) {
            return 3;
        }
        return -1;
    }

    /**
     * The inverse of speedToIndex: indexes 0, 2 and 3 give 0, 0.75 and 1.0, and index 1 or
     * anything else gives 0.5. The bar moves to max times the fraction (20 * 0.75 = 15), then the
     * effect is stored with the current pitch kept.
     */
    private boolean onSpeedItemClick(View v, int index) {
        float speed;
        if (index == 0) {
            speed = 0.0f;
        } else if (index == 2) {
            speed = 0.75f;
        } else if (index == 3) {
            speed = 1.0f;
        } else {
            speed = 0.5f;
        }
        speedSeek.setProgress((int) (speedSeek.getMax() * speed));
        TempoEffect effect = EqualizerDataHelper.getInstance().getTempoEffect();
        EqualizerDataHelper.getInstance().setVirtualizerOn(true);
        EqualizerDataHelper.getInstance().setTempoEffect(activity, speed, effect.getPitch());
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, null);
        speedGroup = new SelectionGroup();
        speedGroup.selectByIds(view, R.id.popup_text_speed_1, R.id.popup_text_speed_2, R.id.popup_text_speed_3, R.id.popup_text_speed_4);
        speedGroup.setListener((v, index) -> onSpeedItemClick(v, index));
        pitchText = view.findViewById(R.id.popup_text_pitch);
        speedText = view.findViewById(R.id.popup_text_speed);
        // initOnce runs before getTempoEffect so that the starting values are read from
        // initialized state.
        EqualizerDataHelper.getInstance().initOnce(activity);
        TempoEffect tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();
        pitchSeek = view.findViewById(R.id.popup_seek_pitch);
        // setMax must run before setProgress, because the starting progress is computed from
        // getMax; a stored pitch of 0.5 gives round(0.5 * 24) = 12. The listener is attached
        // first, so any callback from that setProgress already fills the label.
        pitchSeek.setMax(24);
        pitchSeek.setOnSeekBarChangeListener(this);
        pitchSeek.setProgress(Math.round(tempoEffect.getPitch() * pitchSeek.getMax()));
        speedSeek = view.findViewById(R.id.popup_seek_speed);
        speedSeek.setMax(20);
        speedSeek.setOnSeekBarChangeListener(this);
        speedSeek.setProgress(Math.round(tempoEffect.getTempo() * speedSeek.getMax()));
        // A chip starts selected only when the stored speed is one of the four exact preset
        // fractions.
        speedGroup.select(speedToIndex(tempoEffect.getTempo()));
        view.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        view.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        requestDisallowTouch(false);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            ((SeekBar) view).setThumbColor(theme.getTintColor());
            return true;
        }
        int selectColor;
        int unselectedColor;
        if ("speedItemText".equals(tag)) {
            ((TextView) view).setTextColor(-1);
            selectColor = theme.isNightMode() ? 0x0D000000 : 0x0DFFFFFF;
            unselectedColor = theme.isNightMode() ? 0x26000000 : 0x33FFFFFF;
            float radius = DensityUtil.dpToPx(view.getContext(), 6.0f);
            view.setBackground(ColorUtils.createStateDrawable(DrawableUtil.createGradient(selectColor, unselectedColor, radius), DrawableUtil.createGradient(theme.getTintColor(), unselectedColor, radius), null));
            return true;
        } else if (!"speedItemDes".equals(tag)) {
            return super.applyTheme(theme, tag, view);
        } else {
            TextView textview = (TextView) view;
            textview.setTextColor(theme.isNightMode() ? 0x4D000000 : 0x66FFFFFF);
            return true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        requestDisallowTouch(true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fraction progress/max drives both storage and display. Only user drags write the
        // effect; programmatic progress changes update just the label.
        float percent = (progress * 1.0f) / seekBar.getMax();
        float speed;
        int show;
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            if (fromUser) {
                TempoEffect effect = EqualizerDataHelper.getInstance().getTempoEffect();
                EqualizerDataHelper.getInstance().setVirtualizerOn(true);
                EqualizerDataHelper.getInstance().setTempoEffect(activity, effect.getTempo(), percent);
            }
            // The pitch label maps 0..1 onto -12..12. For example, progress 18 of 24 gives 0.75,
            // and 24 * 0.75 - 12 = 6. The int cast truncates toward zero.
            show = (int) ((24.0f * percent) - 12.0f);
            pitchText.setText(activity.getString(R.string.equalizer_pitch) + ":" + show);
            return;
        }
        if (fromUser) {
            // Dragging the speed bar re-syncs the chips, passing -1 for a fraction between
            // presets.
            speedGroup.select(speedToIndex(percent));
            TempoEffect effect = EqualizerDataHelper.getInstance().getTempoEffect();
            EqualizerDataHelper.getInstance().setVirtualizerOn(true);
            EqualizerDataHelper.getInstance().setTempoEffect(activity, percent, effect.getPitch());
        }
        // Fractions up to 0.5 go through Interpolation.lerp between 0.5 and 1.0 with weight
        // percent * 2. Above 0.5 the speed is simply percent * 2, so progress 15 of 20 gives 0.75
        // and a speed of 1.5.
        if (percent <= 0.5f) {
            speed = Interpolation.lerp(0.5f, 1.0f, percent * 2.0f);
        } else {
            speed = percent * 2.0f;
        }
        // Speeds below 1 keep two decimals (factor 100) and others keep one (factor 10). For
        // example, 1.5 * 10 rounds to 15, which is shown as 15 / 10 = "1.5x".
        float factor = speed < 1.0f ? 100.0f : 10.0f;
        show = Math.round(speed * factor);
        speedText.setText(activity.getString(R.string.equalizer_speed) + ":" + ((float) show / factor) + "x");
    }

    @Override
    public void onClick(View view) {
        // Each reset writes the stored value first and then moves its bar to half its range with
        // setProgressInner. The speed reset also reselects the 0.5 chip, and any other click
        // closes the dialog.
        if (view.getId() == R.id.popup_refresh_pitch) {
            TempoEffect effect = EqualizerDataHelper.getInstance().getTempoEffect();
            EqualizerDataHelper.getInstance().setVirtualizerOn(true);
            EqualizerDataHelper.getInstance().setTempoEffect(activity, effect.getTempo(), 0.5f);
            pitchSeek.setProgressInner(pitchSeek.getMax() / 2);
        } else if (view.getId() == R.id.popup_refresh_speed) {
            TempoEffect effect = EqualizerDataHelper.getInstance().getTempoEffect();
            EqualizerDataHelper.getInstance().setVirtualizerOn(true);
            EqualizerDataHelper.getInstance().setTempoEffect(activity, 0.5f, effect.getPitch());
            speedSeek.setProgressInner(speedSeek.getMax() / 2);
            speedGroup.select(speedToIndex(0.5f));
        } else {
            dismiss();
        }
    }
}
