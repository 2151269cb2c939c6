/*
 * Drives a ten-band equalizer on one BASS channel, using one BASS_FX PEAKEQ effect per band, each
 * with its own stored settings and native handle. Callers pass raw band values, singly or as a
 * whole array. setBandGain scales each value into the stored gain and, when enabled, pushes it at
 * once. Enabling, disabling and channel changes attach or detach all ten effects together through
 * updateAllBands. Four factory methods build named EqualizerEffect presets from the gain arrays
 * declared at the end of the class.
 */
package app.audio.effect;

import android.content.Context;
import android.util.Log;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.EqualizerEffect;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import app.player2.BassErrors;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

public class EqualizerController {

    /**
     * These are labels read only by formatCenterFrequency; the filters take their centers from
     * centerFrequencies.
     */
    private static final int[] frequencies = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    private static final int[] centerFrequencies = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    /**
     * Per-band multipliers for positive values; for example, band 0 maps 1.2 to 1.2 * 4/15 = 0.32,
     * and band 6 maps 3 to 1.
     */
    private static final float[] gainScales = new float[]{
            4f / 15f, 4f / 15f, 2f / 10f, 2f / 10f, 2f / 10f, 2f / 10f, 2f / 6f, 4f / 15f, 2f / 10f, 2f / 10
    };

    /**
     * Multipliers for zero and negative values, 0.8 for every band; for example, -6.5 becomes
     * -5.2.
     */
    private static final float[] gainScalesNeg = new float[]{
            8f / 10f, 8f / 10f, 8f / 10f, 8f / 10f, 8f / 10f,
            8f / 10f, 8f / 10f, 8f / 10f, 8f / 10f, 8f / 10f
    };

    /**
     * Holds one slot per center frequency in band order, so index i is band i.
     */
    private static final List<EffectHolder<BASS_FX.BASS_BFX_PEAKEQ>> bandFilters = new ArrayList<>(centerFrequencies.length);
    static {
        bandFilters.clear();
        for (int i = 0; i < centerFrequencies.length; i++)
            bandFilters.add(new EffectHolder<>(createPeakEq(i)));
    }

    private static int channel;
    private static boolean enabled;

    /**
     * Does nothing without a channel, leaving the stored gain to be sent by a later setChannel.
     * Otherwise it always writes the parameters, with no comparison against what BASS holds.
     */
    private static void applyBandEffect(int band, EffectHolder<BASS_FX.BASS_BFX_PEAKEQ> effect) {
        if (channel == 0)
            return;

        if (effect.handle == 0) {
            effect.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_PEAKEQ, 0);
            BassErrors.logLastError("BEqualizer setBandFx " + band);
        }

        if (effect.handle != 0) {
            BASS.BASS_FXSetParameters(effect.handle, effect.params);
            BassErrors.logLastError("BEqualizer setBand " + band);
        }
    }

    private static BASS_FX.BASS_BFX_PEAKEQ createPeakEq(int band) {
        BASS_FX.BASS_BFX_PEAKEQ result = new BASS_FX.BASS_BFX_PEAKEQ();

        result.fBandwidth = 0f;
        // Band numbers step by two from 2: band 0 gets 2, band 9 gets 20.
        result.lBand = (band + 1) * 2;
        // the FX band(0=1st)
        result.fCenter = centerFrequencies[band % centerFrequencies.length];
        // center frequency in Hz
        result.fQ = 0.35f;
        // Q factor (0.1 < Q < 10)
        result.lChannel = -1;
        // apply to all channels
        return result;
    }

    public static String formatCenterFrequency(int band) {
        // The band wraps modulo ten. Values of 1000 and up become whole kilohertz, so 1000 gives
        // "1K" and 16000 gives "16K", while 500 stays "500".
        int value = frequencies[band % frequencies.length];
        if (value < 1000) {
            return String.valueOf(value);
        }
        return (value / 1000) + "K";
    }

    /**
     * Preset ids are 1 custom, 2 normal, 3 bass and 4 pure voice; each gets its gain array and a
     * name taken from the given Context's resources.
     */
    public static EqualizerEffect createBassPreset(Context context) {
        EqualizerEffect bass = new EqualizerEffect();
        bass.setPresetId(3);
        bass.setGains(presetBass);
        bass.name = context.getString(R.string.equalizer_bass);
        return bass;
    }

    public static EqualizerEffect createCustomPreset(Context context) {
        EqualizerEffect custom = new EqualizerEffect();
        custom.setPresetId(1);
        custom.setGains(presetCustom);
        custom.name = context.getString(R.string.custom);
        return custom;
    }

    public static EqualizerEffect createNormalPreset(Context context) {
        EqualizerEffect normal = new EqualizerEffect();
        normal.setPresetId(2);
        normal.setGains(presetNormal);
        normal.name = context.getString(R.string.equalizer_normal);
        return normal;
    }

    public static EqualizerEffect createPureVoicePreset(Context context) {
        EqualizerEffect pureVoice = new EqualizerEffect();
        pureVoice.setPresetId(4);
        pureVoice.setGains(presetPureVoice);
        pureVoice.name = context.getString(R.string.equalizer_pure_voice);
        return pureVoice;
    }

    private static void removeBandEffect(int band, EffectHolder<BASS_FX.BASS_BFX_PEAKEQ> effect) {
        if (effect.handle != 0) {
            // Removes the effect from the channel currently stored, so it must run before the
            // channel field is replaced.
            BASS.BASS_ChannelRemoveFX(channel, effect.handle);
            BassErrors.logLastError("BEqualizer removeFx " + band);
            effect.handle = 0;
        }
    }

    /**
     * adjusts the gain value of a band
     * @param band position
     * @param gain value
     */
    public static void setBandGain(int band, float gain) {
        // The filter index wraps modulo ten, but band indexes the scale arrays unreduced, so band
        // must lie between 0 and 9.
        EffectHolder<BASS_FX.BASS_BFX_PEAKEQ> effect = bandFilters.get(band % bandFilters.size());
        BASS_FX.BASS_BFX_PEAKEQ bfx = effect.params;
        // Zero takes the negative branch, which still yields a gain of 0.
        bfx.fGain = gain * (gain > 0 ? gainScales[band] : gainScalesNeg[band]);
        // When disabled, only the stored gain changes, and updateAllBands(true) sends it later.
        if (enabled) {
            applyBandEffect(band, effect);
        }
    }

    /**
     * sets all band values（bfx -> bassFx）
     * @param values A float array containing band values
     */
    public static void setBandValues(float[] values) {
        // The array must hold exactly one value per band; anything else is dropped, and it is
        // logged only when Logger.enabled is set.
        if (values == null || values.length != centerFrequencies.length) {
            if (Logger.enabled) Log.e("BEqualizer", "setBandValues error");
            return;
        }

        for (int i = 0; i < values.length; i++) {
            setBandGain(i, values[i]);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (EqualizerController.enabled != enabled) {
            EqualizerController.enabled = enabled;
            // Attaches or detaches all ten band effects in one pass.
            updateAllBands(enabled);
        }
    }

    public static void setChannel(int channel) {
        // All bands come off the old channel before the field changes, because removal passes the
        // stored channel.
        updateAllBands(false);
        EqualizerController.channel = channel;
        if (EqualizerController.enabled && channel != 0) {
            updateAllBands(true);
        }
    }

    private static void updateAllBands(boolean applyEffect) {
        for (int i = 0; i < bandFilters.size(); i++) {
            EffectHolder<BASS_FX.BASS_BFX_PEAKEQ> effect = bandFilters.get(i);
            if (applyEffect) {
                applyBandEffect(i, effect);
            } else {
                removeBandEffect(i, effect);
            }
        }
    }

    // 一些预设
    public static final float[]
            // 预设：正常
            presetNormal = new float[]{
            0.5f, 0.5f, 0.5f, 0.3f, 0.3f, 0.3f, 0.3f, 0.5f, 0.5f, 0.5f
    },

    // 预设:低音
    presetBass = new float[]{
            1.2f, 1.2f, 1.2f, 1.2f, 1.2f,
            -6.5f, -6.5f, -6.5f, -6.5f, -6.5f
    },

    // 预设 : 人声
    presetPureVoice = new float[]{
            -6.5f, -6.5f, -6.5f, -6.5f, -6.5f,
            1.2f, 1.2f, 1.2f, 1.2f, 1.2f
    },

    presetProfile1 = new float[]{
            4.5f, 0.5f, 0.5f, 1.8f, 0.5f,
            0.5f, 1.8f, 1.8f, 2.8f, 2.8f
    },

    presetProfile2 = new float[]{
            3.8f, 0.8f, 0.8f, 0.7f, 0.7f,
            0.5f, 0.5f, 0.5f, 0.7f, 0.7f
    },

    presetProfile3 = new float[]{
            0.8f, 0.5f, 0.5f, 0.5f, -1.8f,
            2.8f, 4.5f, 3.5f, 4.5f, 3.5f
    },

    presetProfile4 = new float[]{
            0.5f, 0.5f, 0.5f, 0.5f, 0.5f,
            0.5f, -5.8f, -5.8f, -5.8f, -6.3f
    },

    presetProfile5 = new float[]{
            0.5f, 0.5f, 0.5f, 2.8f, 2.8f,
            2.8f, 0.5f, 1.5f, 3.5f, 4.5f
    },

    presetProfile6 = new float[]{
            1.5f, 0.5f, 0.5f, 0.3f, 0.3f,
            2.5f, 3.5f, 3.5f, 4.5f, 4.5f
    },

    presetProfile7 = new float[]{
            1.5f, 0.5f, 0.5f, -1.5f, -1.5f,
            0.3f, 3.5f, 3.5f, 4.5f, 5.5f
    },

    presetProfile8 = new float[]{
            1.5f, 0.5f, -1.5f, 2.5f, -1.3f,
            0.5f, 0.5f, 2.5f, 4.5f, 5.5f
    },

    presetProfile9 = new float[]{
            0.8f, 0.8f, 0.5f, -1.5f, 0.8f,
            0.8f, -4.5f, 2.5f, 5.5f, 5.5f
    },

    presetCustom = new float[]{
            1.2f, 1.2f, 1.2f, 1.2f, 1.2f,
            0f, 0f, 0f, 0f, 0f
    };
}
