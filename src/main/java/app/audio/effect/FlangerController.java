/*
 * Manages one DirectX 8 flanger effect from BASS on a single channel, with its settings held in a
 * static slot that survives channel changes. Settings come either raw through setFlangerParams or
 * from one of eight numbered presets in setPreset. setPreset also switches the effect on, or
 * switches it off for any other number. All changes go through applyFlanger, which attaches the
 * effect lazily, writes native parameters only when they differ from what BASS reports, or
 * detaches the effect. Settings given while disabled or without a channel are kept, and they are
 * applied once the effect is enabled on a non-zero channel.
 */
package app.audio.effect;

import com.un4seen.bass.BASS;

import app.player2.BassErrors;

public class FlangerController {
    /**
     * Holds the stored settings and the native handle; a handle of 0 means nothing is attached.
     */
    private static final EffectHolder<BASS.BASS_DX8_FLANGER> flangerSlot = new EffectHolder<>(new BASS.BASS_DX8_FLANGER());

    /**
     * A value of 0 means no channel, and applyFlanger(true) returns early while it is 0.
     */
    private static int channel;

    private static boolean enabled;

    static {
        // These defaults hold until a preset or setFlangerParams replaces them; fFrequency works
        // out to 0.25.
        BASS.BASS_DX8_FLANGER params = flangerSlot.params;
        params.fWetDryMix = 50.0F;
        params.fDepth = 100.0F;
        params.fFeedback = -50F;
        params.fFrequency = 1 * 0.25f;
        params.lWaveform = 1;
        params.fDelay = 2.0f;
        params.lPhase = 3;
    }

    /**
     * Compares all seven flanger fields of the read-back against the stored settings, using
     * Float.compare for the float fields.
     */
    private static boolean paramsEqual(BASS.BASS_DX8_FLANGER a, Object b) {
        if (a == b)
            return true;
        if (b == null || a.getClass() != b.getClass())
            return false;

        BASS.BASS_DX8_FLANGER dx8Flanger = (BASS.BASS_DX8_FLANGER) b;

        if (Float.compare(dx8Flanger.fWetDryMix, a.fWetDryMix) != 0)
            return false;
        if (Float.compare(dx8Flanger.fDepth, a.fDepth) != 0)
            return false;
        if (Float.compare(dx8Flanger.fFeedback, a.fFeedback) != 0)
            return false;
        if (Float.compare(dx8Flanger.fFrequency, a.fFrequency) != 0)
            return false;
        if (dx8Flanger.lWaveform != a.lWaveform)
            return false;
        if (Float.compare(dx8Flanger.fDelay, a.fDelay) != 0)
            return false;
        return dx8Flanger.lPhase == a.lPhase;
    }

    public static void setEnabled(boolean enabled) {
        // Only a real change reaches BASS, so repeated calls with the same flag do nothing.
        if (FlangerController.enabled != enabled) {
            FlangerController.enabled = enabled;
            applyFlanger(enabled);
        }
    }

    public static void setFlangerParams(float wetDryMix, float depth, float feedback, float frequency, int waveform, float delay, int lPhase) {
        BASS.BASS_DX8_FLANGER params = flangerSlot.params;
        params.fWetDryMix = wetDryMix;
        params.fDepth = depth;
        params.fFeedback = feedback;
        params.fFrequency = frequency;
        params.lWaveform = waveform;
        params.fDelay = delay;
        params.lPhase = lPhase;
        // Pushed only while enabled; otherwise the values wait in the slot until the next enable.
        applyFlanger(enabled);
    }

    /**
     * Each case from 0 to 7 fills all seven values. Any other number, including a negative one,
     * switches the flanger off and leaves the stored settings untouched.
     */
    public static void setPreset(int preset) {
        float wetDryMix = 0;
        float depth = 0;
        float feedback = 0;
        float frequency = 0;
        int waveform = 0;
        float delay = 0;
        int lPhase = 0;
        switch (preset) {
            case 0:
                wetDryMix = 95;
                depth = 55;
                feedback = -62;
                frequency = 4.5f;
                waveform = 1;
                delay = 1.7f;
                lPhase = 2;
                break;
            case 1:
                wetDryMix = 92;
                depth = 92;
                feedback = -72;
                frequency = 3.4f;
                waveform = 0;
                delay = 2.2f;
                lPhase = 0;
                break;
            case 2:
                wetDryMix = 85;
                depth = 77;
                feedback = -61;
                frequency = 7;
                waveform = 0;
                delay = 2;
                lPhase = 0;
                break;
            case 3:
                wetDryMix = 84;
                depth = 84;
                feedback = 68;
                frequency = 8.6f;
                waveform = 0;
                delay = 3.3f;
                lPhase = 2;
                break;
            case 4:
                wetDryMix = 45;
                depth = 45;
                feedback = -92;
                frequency = 2;
                waveform = 1;
                delay = 1.5f;
                lPhase = 2;
                break;
            case 5:
                wetDryMix = 92;
                depth = 92;
                feedback = -72;
                frequency = 3.4f;
                waveform = 0;
                delay = 0.5f;
                lPhase = 0;
                break;
            case 6:
                wetDryMix = 75;
                depth = 75;
                feedback = 60;
                frequency = 7.7f;
                waveform = 1;
                delay = 3;
                lPhase = 2;
                break;
            case 7:
                wetDryMix = 67;
                depth = 46;
                feedback = -75;
                frequency = 1;
                waveform = 0;
                delay = 0;
                lPhase = 0;
                break;
            default:
                setEnabled(false);
                return;
        }
        // The parameters are stored before enabling, so the first attach already carries the
        // preset. If the flanger is already enabled, setFlangerParams pushes them and
        // setEnabled(true) does nothing.
        setFlangerParams(wetDryMix, depth, feedback, frequency, waveform, delay, lPhase);
        setEnabled(true);
    }

    public static void setChannel(int channel) {
        // Detaches using the old channel before it is overwritten, because removal relies on the
        // stored channel.
        applyFlanger(false);
        FlangerController.channel = channel;

        if (enabled && channel != 0) {
            applyFlanger(true);
        }
    }

    private static void applyFlanger(boolean enable) {
        if (enable) {
            if (channel == 0)
                return;

            EffectHolder<BASS.BASS_DX8_FLANGER> effect = flangerSlot;
            if (effect.handle == 0) {
                // A return of 0 means the attach failed; the failure is logged and the attach is
                // retried on the next enable.
                effect.handle = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_FLANGER, 0);
                BassErrors.logLastError("BPhaser setFX");
            }

            if (effect.handle != 0) {
                BASS.BASS_DX8_FLANGER bfx = new BASS.BASS_DX8_FLANGER();
                // Reads back the live values so that reapplying unchanged settings costs no native
                // set call.
                BASS.BASS_FXGetParameters(effect.handle, bfx);
                BassErrors.logLastError("BPhaser getPhaser");

                if (!paramsEqual(bfx, effect.params)) {
                    BASS.BASS_FXSetParameters(effect.handle, effect.params);
                    BassErrors.logLastError("BPhaser setPhaser");
                }
            }
        } else {
            EffectHolder<BASS.BASS_DX8_FLANGER> effect = flangerSlot;
            if (effect.handle != 0) {
                BASS.BASS_ChannelRemoveFX(channel, effect.handle);
                BassErrors.logLastError("BPhaser removeFx");
                // Cleared so that a later enable attaches anew instead of reusing a handle that
                // was removed.
                effect.handle = 0;
            }
        }
    }
}
