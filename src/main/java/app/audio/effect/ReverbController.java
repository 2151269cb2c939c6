/*
 * Controls one BASS_FX Freeverb reverb on a single channel, keeping its settings and native handle
 * in a static slot. setPreset is the only public switch: seven numbered presets store settings and
 * enable the reverb, and any other number disables it. setReverbParams can also change the stored
 * values, pushing them only while enabled. applyReverb then attaches, updates or detaches the
 * native effect.
 */
package app.audio.effect;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import app.player2.BassErrors;

public class ReverbController {
    private static final EffectHolder<BASS_FX.BASS_BFX_FREEVERB> reverbSlot = new EffectHolder<>(new BASS_FX.BASS_BFX_FREEVERB());

    /**
     * This flag changes only through setEnabled, which only setPreset calls.
     */
    private static boolean enabled;

    /**
     * A value of 0 means no channel, and applyReverb(true) returns early while it is 0.
     */
    private static int channel;

    static {
        BASS_FX.BASS_BFX_FREEVERB params = reverbSlot.params;
        // Sets the defaults used until a preset runs; an lChannel of -1 covers all channels.
        params.lChannel = -1;
        params.lMode = 0;
        params.fDryMix = 0.9f;
        params.fWetMix = 2.5f;
        params.fRoomSize = 0.5f;
        params.fDamp = 0.5f;
        params.fWidth = 0.6f;
    }

    /**
     * Compares the dry mix, wet mix, room size, damp, width and lChannel of the read-back against
     * the stored settings.
     */
    private static boolean paramsEqual(BASS_FX.BASS_BFX_FREEVERB a, Object b) {
        if (a == b)
            return true;
        if (b == null || a.getClass() != b.getClass())
            return false;

        BASS_FX.BASS_BFX_FREEVERB fv = (BASS_FX.BASS_BFX_FREEVERB) b;

        if (Float.compare(fv.fDryMix, a.fDryMix) != 0)
            return false;
        if (Float.compare(fv.fWetMix, a.fWetMix) != 0)
            return false;
        if (Float.compare(fv.fRoomSize, a.fRoomSize) != 0)
            return false;
        if (Float.compare(fv.fDamp, a.fDamp) != 0)
            return false;
        if (Float.compare(fv.fWidth, a.fWidth) != 0)
            return false;

        return a.lChannel == fv.lChannel;
    }

    /**
     * This method is private, so callers reach it only through setPreset.
     */
    private static void setEnabled(boolean enabled) {
        if (ReverbController.enabled != enabled) {
            ReverbController.enabled = enabled;
            applyReverb(enabled);
        }
    }

    public static void setReverbParams(float dry, float wet, float size, float damp, float width) {
        BASS_FX.BASS_BFX_FREEVERB params = reverbSlot.params;
        params.fDryMix = dry;
        params.fWetMix = wet;
        params.fRoomSize = size;
        params.fDamp = damp;
        params.fWidth = width;
        applyReverb(enabled);
    }

    /**
     * Presets 0 to 5 and 100 set all five values; for example, preset 3 gives dry 0.9, wet 1.2,
     * and 0.3 for size, damp and width. The values are written before enabling, so the first
     * attach already uses them.
     */
    public static void setPreset(int preset) {
        switch (preset) {
            case 0:
                setReverbParams(1f, 2.5f, 0f, 0f, 0f);
                break;
            case 1:
                setReverbParams(0.9f, 2f, 0f, 0f, 0f);
                break;
            case 2:
                setReverbParams(0.8f, 1.2f, 0f, 0f, 0f);
                break;
            case 3:
                setReverbParams(0.9f, 1.2f, 0.3f, 0.3f, 0.3f);
                break;
            case 4:
                setReverbParams(0.8f, 1.5f, 0.5f, 0.5f, 0.5f);
                break;
            case 5:
                setReverbParams(0.7f, 2f, 0.7f, 0.7f, 0.7f);
                break;
            case 100:
                setReverbParams(1f, 2.5f, 0.6f, 0.6f, 1f);
                break;
            default:
                // Unknown presets disable the reverb but keep the last stored values for the next
                // preset.
                setEnabled(false);
                return;
        }
        setEnabled(true);
    }

    public static void setChannel(int channel) {
        // Removal uses the stored channel, so it must happen before the field is replaced.
        applyReverb(false);
        ReverbController.channel = channel;

        if (enabled && channel != 0) applyReverb(true);
    }

    private static void applyReverb(boolean enable) {
        if (enable) {
            if (ReverbController.channel == 0) return;

            EffectHolder<BASS_FX.BASS_BFX_FREEVERB> effect = reverbSlot;
            if (effect.handle == 0) {
                // Returns 0 on failure; the handle then stays 0, so the next enable retries.
                effect.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_FREEVERB, 0);
                BassErrors.logLastError("BFreeVerb setFX");
            }

            if (effect.handle != 0) {
                BASS_FX.BASS_BFX_FREEVERB bfx = new BASS_FX.BASS_BFX_FREEVERB();

                // Skips the write when BASS already holds these values.
                BASS.BASS_FXGetParameters(effect.handle, bfx);
                BassErrors.logLastError("BFreeVerb getFreeVerb");

                if (!paramsEqual(bfx, effect.params)) {
                    BASS.BASS_FXSetParameters(effect.handle, effect.params);
                    BassErrors.logLastError("BFreeVerb setFreeVerb");
                }
            }
        } else {
            EffectHolder<BASS_FX.BASS_BFX_FREEVERB> effect = reverbSlot;
            if (effect.handle != 0) {
                BASS.BASS_ChannelRemoveFX(channel, effect.handle);
                BassErrors.logLastError("BFreeVerb removeFx");
                // Reset so that the next enable attaches a new effect.
                effect.handle = 0;
            }
        }
    }
}
