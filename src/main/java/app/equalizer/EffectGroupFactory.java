/*
 * Builds EffectGroup objects that hold effect settings. createDefaultGroup returns a baseline with
 * every toggle off. createPresetGroup starts from that baseline for each negative id and overrides
 * only the fields its preset needs. createPresetGroups collects the six presets in a list. Each
 * call constructs a new EffectGroup.
 */
package app.equalizer;

import android.content.Context;

import app.audio.effect.EqualizerController;
import app.audio.effect.TempoEffects;
import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.EffectGroup;

import java.util.ArrayList;
import java.util.List;

public final class EffectGroupFactory {
    /**
     * Baseline for every preset. Each enabled flag is false, and each index-style field (reverb,
     * compressor, auto-wah, distortion, phaser, chorus) is -1. Rotate and reverse are 0, balance
     * and sample rate sit at 0.5, and tempo comes from TempoEffects.createEffect with 1. Id,
     * category and position are left unset for callers to fill.
     */
    public static EffectGroup createDefaultGroup(Context context) {
        EffectGroup group = new EffectGroup();
        group.setEqualizerEnabled(false);
        group.setEqualizer(EqualizerController.createNormalPreset(context));
        group.setReverbIndex(-1);
        group.setRotateEnabled(false);
        group.setRotate(0.0f);
        group.setReverseEnabled(false);
        group.setReverse(0.0f);
        group.setBalanceEnabled(false);
        group.setBalance(0.5f);
        group.setSampleRateEnabled(false);
        group.setSampleRate(0.5f);
        group.setTempoEnabled(false);
        group.setTempo(TempoEffects.createEffect(context, 1));
        group.setSoundChangerEnabled(false);
        group.setCompressorIndex(-1);
        group.setAutoWahIndex(-1);
        group.setDistortionIndex(-1);
        group.setPhaserIndex(-1);
        group.setChorusIndex(-1);
        return group;
    }

    /**
     * Ids -1 to -6 each take the baseline and set an id, a string resource as category and a
     * drawable resource as position, then apply their own overrides. Any other id, for example 0
     * or 7, returns the baseline with id, category and position all 0.
     */
    public static EffectGroup createPresetGroup(Context context, int id) {
        if (id == -1) {
            EffectGroup group = createDefaultGroup(context);
            group.setId(-1);
            group.setCategory(R.string.equalizer_effect_3d_reverse);
            group.setPosition(R.drawable.vector_sound_3d_reverse);
            group.setEqualizerEnabled(true);
            group.setEqualizer(EqualizerController.createCustomPreset(context));
            // Presets -1 and -2 both use the custom equalizer preset and reverb index 100. Preset
            // -2 also turns rotation on at 0.15.
            group.setReverbIndex(100);
            return group;
        } else if (id == -2) {
            EffectGroup group = createDefaultGroup(context);
            group.setId(-2);
            group.setCategory(R.string.equalizer_effect_3d_rotate);
            group.setPosition(R.drawable.vector_sound_3d_rotate);
            group.setEqualizerEnabled(true);
            group.setEqualizer(EqualizerController.createCustomPreset(context));
            group.setReverbIndex(100);
            group.setRotateEnabled(true);
            group.setRotate(0.15f);
            return group;
        } else if (id == -3) {
            EffectGroup group = createDefaultGroup(context);
            group.setId(-3);
            group.setCategory(R.string.equalizer_effect_mega_bass);
            group.setPosition(R.drawable.vector_sound_mega_bass);
            group.setEqualizerEnabled(true);
            group.setEqualizer(EqualizerController.createBassPreset(context));
            return group;
        } else if (id == -4) {
            EffectGroup group = createDefaultGroup(context);
            group.setId(-4);
            group.setCategory(R.string.equalizer_effect_pure_voice);
            group.setPosition(R.drawable.vector_sound_pure_voice);
            group.setEqualizerEnabled(true);
            group.setEqualizer(EqualizerController.createPureVoicePreset(context));
            return group;
        } else if (id == -5) {
            EffectGroup group = createDefaultGroup(context);
            group.setId(-5);
            group.setCategory(R.string.equalizer_effect_tone_high);
            group.setPosition(R.drawable.vector_sound_tone_high);
            // The two tone presets change only tempo: -5 uses TempoEffects effect 9 and -6 uses
            // effect 5. The equalizer stays off for both.
            group.setTempoEnabled(true);
            group.setTempo(TempoEffects.createEffect(context, 9));
            return group;
        } else if (id != -6) {
            EffectGroup group = createDefaultGroup(context);
            group.setId(0);
            group.setCategory(0);
            group.setPosition(0);
            return group;
        } else {
            EffectGroup group = createDefaultGroup(context);
            group.setId(-6);
            group.setCategory(R.string.equalizer_effect_tone_low);
            group.setPosition(R.drawable.vector_sound_tone_low);
            group.setTempoEnabled(true);
            group.setTempo(TempoEffects.createEffect(context, 5));
            return group;
        }
    }

    /**
     * List index i holds the preset with id -(i + 1), so index 0 is -1 and index 5 is -6.
     */
    public static List<EffectGroup> createPresetGroups(Context context) {
        List<EffectGroup> groups = new ArrayList<>();
        groups.add(createPresetGroup(context, -1));
        groups.add(createPresetGroup(context, -2));
        groups.add(createPresetGroup(context, -3));
        groups.add(createPresetGroup(context, -4));
        groups.add(createPresetGroup(context, -5));
        groups.add(createPresetGroup(context, -6));
        return groups;
    }
}
