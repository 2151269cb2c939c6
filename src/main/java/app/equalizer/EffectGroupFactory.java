package app.equalizer;

import android.content.Context;

import app.audio.effect.EqualizerController;
import app.audio.effect.TempoEffects;
import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.EffectGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the built-in effect groups with ids -1 to -6, and the all-off default they start from.
 */
public final class EffectGroupFactory {
    /**
     * Every effect switch is off and every index is -1. The presets below start from this and
     * change only the fields they set.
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
     * Ids -1 to -6 give the named presets. Any other id, including 0 or a positive one, gives the
     * default group with id, category and position all 0. Category takes a string resource and
     * position a drawable resource.
     */
    public static EffectGroup createPresetGroup(Context context, int id) {
        if (id == -1) {
            EffectGroup group = createDefaultGroup(context);
            group.setId(-1);
            group.setCategory(R.string.equalizer_effect_3d_reverse);
            group.setPosition(R.drawable.vector_sound_3d_reverse);
            group.setEqualizerEnabled(true);
            group.setEqualizer(EqualizerController.createCustomPreset(context));
            // Both 3D presets (-1 and -2) enable a custom equalizer with reverb index 100. Only -2
            // adds rotation, at 0.15.
            group.setReverbIndex(100);
            return group;
        } else if (id == -2) {
            EffectGroup group2 = createDefaultGroup(context);
            group2.setId(-2);
            group2.setCategory(R.string.equalizer_effect_3d_rotate);
            group2.setPosition(R.drawable.vector_sound_3d_rotate);
            group2.setEqualizerEnabled(true);
            group2.setEqualizer(EqualizerController.createCustomPreset(context));
            group2.setReverbIndex(100);
            group2.setRotateEnabled(true);
            group2.setRotate(0.15f);
            return group2;
        } else if (id == -3) {
            EffectGroup group3 = createDefaultGroup(context);
            group3.setId(-3);
            group3.setCategory(R.string.equalizer_effect_mega_bass);
            group3.setPosition(R.drawable.vector_sound_mega_bass);
            group3.setEqualizerEnabled(true);
            group3.setEqualizer(EqualizerController.createBassPreset(context));
            return group3;
        } else if (id == -4) {
            EffectGroup group4 = createDefaultGroup(context);
            group4.setId(-4);
            group4.setCategory(R.string.equalizer_effect_pure_voice);
            group4.setPosition(R.drawable.vector_sound_pure_voice);
            group4.setEqualizerEnabled(true);
            group4.setEqualizer(EqualizerController.createPureVoicePreset(context));
            return group4;
        } else if (id == -5) {
            EffectGroup group5 = createDefaultGroup(context);
            group5.setId(-5);
            group5.setCategory(R.string.equalizer_effect_tone_high);
            group5.setPosition(R.drawable.vector_sound_tone_high);
            group5.setTempoEnabled(true);
            group5.setTempo(TempoEffects.createEffect(context, 9));
            return group5;
        } else if (id != -6) {
            EffectGroup group6 = createDefaultGroup(context);
            group6.setId(0);
            group6.setCategory(0);
            group6.setPosition(0);
            return group6;
        } else {
            EffectGroup group7 = createDefaultGroup(context);
            group7.setId(-6);
            group7.setCategory(R.string.equalizer_effect_tone_low);
            group7.setPosition(R.drawable.vector_sound_tone_low);
            group7.setTempoEnabled(true);
            group7.setTempo(TempoEffects.createEffect(context, 5));
            return group7;
        }
    }

    /**
     * Fixed order from -1 to -6. Each call builds a new list of new groups.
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
