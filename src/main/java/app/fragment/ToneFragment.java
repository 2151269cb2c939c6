/*
 * Sound controls shown inside ActivityEqualizer: tempo and pitch seek bars, balance and loudness
 * rotary bars, a system-volume seek bar and an amplifier seek bar, with SelectBox toggles that
 * enable the paired controls. User changes are written to EqualizerDataHelper or AudioHelper.
 * onEffectGroupChanged and onVolumeChanged push stored state back into the views. initViews wires
 * the listeners and loads the initial values, then registers with the event bus and the volume
 * listeners; onDestroyView undoes both registrations. While a seek bar or rotary bar is dragged,
 * the enclosing scroll view and the activity's ViewPager are told not to intercept touches.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.TempoEffect;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.equalizer.EqualizerDataHelper;
import app.equalizer.EqualizerPopup;

import app.playback.AudioHelper;

import dialog.MusicPopupDialog;

import events.EffectGroupChangedEvent;

import theme.Theme;

import util.ViewUtils;

import bus.EventBus;

import bus.Subscribe;

public class ToneFragment extends MusicPopupDialog implements SelectBox.OnSelectChangedListener, RotateStepBar.OnRotateChangedListener, SeekBar.OnSeekBarChangeListener, AudioHelper.VolumeListener {
    private SelectBox tempoBox;
    private SeekBar tempoSeek;
    private SeekBar pitchSeek;
    private SelectBox balanceBox;
    private RotateStepBar balanceRotate;
    private SelectBox simpleRateBox;
    private RotateStepBar simpleRateRotate;
    private View tempoTextParent;
    private EqualizerPopup tempoTextHelper;
    private SeekBar volumeSeek;
    private SelectBox amplifierBox;
    private SeekBar amplifierSeek;
    private NestedScrollView scrollView;

    /**
     * Locks or unlocks both scrolling parents together; the cast requires this fragment to be
     * hosted by ActivityEqualizer.
     */
    private void setDisallowInterceptTouch(boolean disallow) {
        scrollView.requestDisallowInterceptTouchEvent(disallow);
        ((ActivityEqualizer) activity).getViewPager().requestDisallowInterceptTouchEvent(disallow);
    }

    public static ToneFragment newInstance() {
        return new ToneFragment();
    }

    @Override
    public void onRotateChanged(RotateStepBar rotateBar, int progress) {
        // Progress is stored as a fraction of the bar's max; e.g. 30 of 100 stores 0.3.
        float fraction = (float) progress / rotateBar.getMax();
        if (rotateBar == balanceRotate) {
            EqualizerDataHelper.getInstance().setBalance(fraction);
        } else if (rotateBar == simpleRateRotate) {
            EqualizerDataHelper.getInstance().setLoudnessGain(fraction);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tone;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only these four seek bars took the touch lock in onStartTrackingTouch, so only they release
        // it.
        if (seekBar == tempoSeek || seekBar == pitchSeek || seekBar == volumeSeek || seekBar == amplifierSeek) {
            setDisallowInterceptTouch(false);
        }
    }

    @Override
    public void applyTheme(Theme theme) {

    }

    @Override
    public boolean applyTheme(Theme theme, Object type, View element) {
        return super.applyTheme(theme, type, element);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Takes the touch lock for the four seek bars; onStopTrackingTouch releases it for the
        // same four.
        if (seekBar == tempoSeek || seekBar == pitchSeek || seekBar == volumeSeek || seekBar == amplifierSeek) {
            setDisallowInterceptTouch(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged fromUser are stored, as a fraction of the bar's max; e.g. volume
        // progress 6 with a max of 15 stores a ratio of 0.4.
        if (fromUser) {
            float fraction = (float) progress / seekBar.getMax();
            if (seekBar == tempoSeek) {
                // Tempo and pitch are saved together, so each bar writes its own value and keeps
                // the other value from the current effect.
                TempoEffect effect = EqualizerDataHelper.getInstance().getTempoEffect();
                EqualizerDataHelper.getInstance().setTempoEffect(activity, fraction, effect.getPitch());
            } else if (seekBar == pitchSeek) {
                TempoEffect effect = EqualizerDataHelper.getInstance().getTempoEffect();
                EqualizerDataHelper.getInstance().setTempoEffect(activity, effect.getTempo(), fraction);
            } else if (seekBar == volumeSeek) {
                AudioHelper.getInstance().setVolumeRatio(fraction);
            } else if (seekBar == amplifierSeek) {
                EqualizerDataHelper.getInstance().setVolume(fraction, true);
            }
        }
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        scrollView = (NestedScrollView) rootView;
        tempoTextParent = rootView.findViewById(R.id.tempo_text_parent);
        tempoTextHelper = new EqualizerPopup(activity, tempoTextParent);

        tempoBox = rootView.findViewById(R.id.tempo_box);
        tempoBox.setOnSelectChangedListener(this);

        tempoSeek = rootView.findViewById(R.id.equalizer_tempo);
        tempoSeek.setOnSeekBarChangeListener(this);
        pitchSeek = rootView.findViewById(R.id.equalizer_pitch);
        pitchSeek.setOnSeekBarChangeListener(this);

        balanceBox = rootView.findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        balanceRotate = rootView.findViewById(R.id.equalizer_balance_rotate);
        balanceRotate.setOnRotateChangedListener(this);

        simpleRateBox = rootView.findViewById(R.id.equalizer_simple_rate_box);
        simpleRateBox.setOnSelectChangedListener(this);
        simpleRateRotate = rootView.findViewById(R.id.equalizer_simple_rate_rotate);
        simpleRateRotate.setOnRotateChangedListener(this);

        volumeSeek = rootView.findViewById(R.id.equalizer_volume);
        volumeSeek.setOnSeekBarChangeListener(this);
        // The volume max is the device's maximum volume, so progress counts volume steps. It is
        // set here, before the progress below is scaled against it.
        volumeSeek.setMax(AudioHelper.getInstance().getMaxVolume());

        amplifierBox = rootView.findViewById(R.id.equalizer_amplifier_box);
        amplifierBox.setOnSelectChangedListener(this);
        amplifierSeek = rootView.findViewById(R.id.equalizer_amplifier_seek);
        amplifierSeek.setOnSeekBarChangeListener(this);

        // The amplifier state is loaded only here; onEffectGroupChanged never touches these two
        // views.
        amplifierBox.setSelected(EqualizerDataHelper.getInstance().isVolumeAdjustEnabled());
        amplifierSeek.setProgress((int) (EqualizerDataHelper.getInstance().getVolume() * amplifierSeek.getMax()), true);
        volumeSeek.setProgress((int) (AudioHelper.getInstance().getVolumeRatio() * volumeSeek.getMax()), true);

        // Runs the FLAG_GROUP path once to load the initial state before registering for later
        // events.
        onEffectGroupChanged(new EffectGroupChangedEvent(EffectGroupChangedEvent.FLAG_GROUP));
        EventBus.getDefault().register(this);
        AudioHelper.getInstance().addVolumeListener(this);
    }

    @Override
    public void onVolumeChanged() {
        // Skipped while the volume bar is pressed, so outside volume changes do not move it under
        // the user's finger.
        if (!volumeSeek.isPressed()) {
            volumeSeek.setProgress((int) (AudioHelper.getInstance().getVolumeRatio() * volumeSeek.getMax()), false);
        }
    }

    /**
     * selected enables or disables the paired control. A setting is only written when fromUser
     * is true. The mapping is tempoBox to virtualizer, balanceBox to balance, simpleRateBox to
     * loudness and amplifierBox to volume.
     */
    @Override
    public void onSelectionChanged(SelectBox box, boolean fromUser, boolean selected) {
        if (box == tempoBox) {
            // Enabling and visibility follow selected whatever the value of fromUser.
            ViewUtils.setVisible(tempoTextParent, selected);
            tempoSeek.setEnabled(selected);
            pitchSeek.setEnabled(selected);
            if (fromUser) {
                EqualizerDataHelper.getInstance().setVirtualizerOn(selected);
            }
        } else if (box == balanceBox) {
            balanceRotate.setEnabled(selected);
            if (fromUser) {
                EqualizerDataHelper.getInstance().setBalanceEnabled(selected);
            }
        } else if (box == simpleRateBox) {
            simpleRateRotate.setEnabled(selected);
            if (fromUser) {
                EqualizerDataHelper.getInstance().setLoudnessOn(selected);
            }
        } else if (box == amplifierBox) {
            amplifierSeek.setEnabled(selected);
            if (fromUser) {
                EqualizerDataHelper.getInstance().setVolumeOn(selected, true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes both registrations from initViews before the views are released, so bus events
        // and volume callbacks stop reaching this fragment.
        EventBus.getDefault().unregister(this);
        AudioHelper.getInstance().removeVolumeListener(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupChangedEvent event) {
        // A group change reloads both rotary bars and three toggles. When the effect group is
        // disabled, all three toggles are cleared whatever the stored flags say.
        if (event.isGroupChanged()) {
            balanceRotate.setProgress((int) (EqualizerDataHelper.getInstance().getPreamp() * balanceRotate.getMax()));
            simpleRateRotate.setProgress((int) (EqualizerDataHelper.getInstance().getLoudnessGain() * simpleRateRotate.getMax()));
            if (EqualizerDataHelper.getInstance().isEffectGroupEnabled()) {
                tempoBox.setSelected(EqualizerDataHelper.getInstance().isLoudnessOn());
                balanceBox.setSelected(EqualizerDataHelper.getInstance().isLoudnessEnabled());
                simpleRateBox.setSelected(EqualizerDataHelper.getInstance().isVirtualizerOn());
            } else {
                tempoBox.setSelected(false);
                balanceBox.setSelected(false);
                simpleRateBox.setSelected(false);
            }
        }
        // The tempo text and the tempo and pitch bars refresh on a group change or a tempo change.
        if (event.isGroupChanged() || event.isTempoChanged()) {
            TempoEffect effect = EqualizerDataHelper.getInstance().getTempoEffect();
            tempoTextHelper.setCurrentEffect(effect);
            // Inside this block, the seek bars are reset unless the event is FLAG_TEMPO alone and
            // the effect id is 1.
            if (event.isGroupChanged() || (!event.isTempoChanged() || effect.getId() != 1)) {
                tempoSeek.setProgress((int) (effect.getTempo() * tempoSeek.getMax()), true);
                pitchSeek.setProgress((int) (effect.getPitch() * pitchSeek.getMax()), true);
            }
        }
    }

    @Override
    public void onRotateTouch(RotateStepBar view, boolean start) {
        // The touch lock lasts from the start of a rotary touch until it ends.
        setDisallowInterceptTouch(start);
    }
}
