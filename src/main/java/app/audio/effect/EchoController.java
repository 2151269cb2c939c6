/*
 * Keeps one BASS_FX ECHO4 effect for a single BASS channel, with its settings held in a static
 * slot that outlives channel changes. Each setter writes into the slot and then calls applyEcho.
 * applyEcho attaches the effect on first use, rewrites the native parameters only when they
 * differ, or detaches the effect. Settings made while disabled or with no channel are kept, and
 * they are applied once the echo is enabled on a non-zero channel.
 */
package app.audio.effect;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import app.player2.BassErrors;

public class EchoController {
    /**
     * Holds the stored settings and the native handle; a handle of 0 means no effect is attached.
     */
    private static final EffectHolder<BASS_FX.BASS_BFX_ECHO4> echoSlot = new EffectHolder<>(new BASS_FX.BASS_BFX_ECHO4());

    /**
     * A value of 0 means no channel, and applyEcho(true) returns early while it is 0.
     */
    private static int channel;

    private static boolean enabled;

    static {
        // -1 applies the echo to all channels, and paramsEqual compares it with the value BASS
        // reports back.
        echoSlot.params.lChannel = -1;
    }

    /**
     * Compares the read-back with the stored settings field by field; Float.compare treats NaN as
     * equal to NaN and 0.0 as different from -0.0.
     */
    private static boolean paramsEqual(BASS_FX.BASS_BFX_ECHO4 a, Object b) {
        if (a == b)
            return true;
        if (b == null || a.getClass() != b.getClass())
            return false;

        BASS_FX.BASS_BFX_ECHO4 e4 = (BASS_FX.BASS_BFX_ECHO4) b;

        if (Float.compare(e4.fDryMix, a.fDryMix) != 0)
            return false;
        if (Float.compare(e4.fWetMix, a.fWetMix) != 0)
            return false;
        if (Float.compare(e4.fFeedback, a.fFeedback) != 0)
            return false;
        if (Float.compare(e4.fDelay, a.fDelay) != 0)
            return false;
        if (e4.bStereo != a.bStereo)
            return false;
        return a.lChannel == e4.lChannel;

    }

    public static void setDelay(float delay) {
        // Only the delay varies here; dry mix, wet mix, feedback and stereo are fixed, which
        // overwrites any earlier setEchoParams values.
        setEchoParams(0.999f, 0.999f, -0.7f, delay, true);
    }

    public static void setEchoParams(float dry, float wet, float feedback, float delay, boolean stereo) {
        BASS_FX.BASS_BFX_ECHO4 params = echoSlot.params;
        params.fDryMix = dry;
        params.fWetMix = wet;
        params.fFeedback = feedback;
        params.fDelay = delay;
        params.bStereo = stereo;
        // Stores the values first, then pushes them only if enabled; when disabled,
        // applyEcho(false) only makes sure nothing is attached.
        applyEcho(enabled);
    }

    public static void setEnabled(boolean enabled) {
        // Acts only on a real change, so repeated calls neither re-attach nor re-remove the
        // effect.
        if (EchoController.enabled != enabled) {
            EchoController.enabled = enabled;
            applyEcho(enabled);
        }
    }

    public static void setChannel(int channel) {
        // Detaches from the old channel before the field is overwritten, because removal passes
        // the stored channel.
        applyEcho(false);
        EchoController.channel = channel;

        if (EchoController.enabled && channel != 0) {
            applyEcho(true);
        }
    }

    private static void applyEcho(boolean enable) {
        if (enable) {
            if (EchoController.channel == 0)
                return;

            EffectHolder<BASS_FX.BASS_BFX_ECHO4> effect = echoSlot;
            // Attaches lazily; BASS_ChannelSetFX returns 0 on failure, and the handle then stays
            // 0, so the next enable tries again.
            if (effect.handle == 0) {
                effect.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_ECHO4, 0);
                BassErrors.logLastError("BEcho setFX");
            }

            if (effect.handle != 0) {
                BASS_FX.BASS_BFX_ECHO4 bfx = new BASS_FX.BASS_BFX_ECHO4();

                // Reads the live settings so that an apply with unchanged values skips the native
                // set call.
                BASS.BASS_FXGetParameters(effect.handle, bfx);
                BassErrors.logLastError("BEcho getEcho");
                if (!paramsEqual(bfx, effect.params)) {
                    BASS.BASS_FXSetParameters(effect.handle, effect.params);
                    BassErrors.logLastError("BEcho setEcho");
                }
            }
        } else {
            EffectHolder<BASS_FX.BASS_BFX_ECHO4> effect = echoSlot;
            if (effect.handle != 0) {
                BASS.BASS_ChannelRemoveFX(channel, effect.handle);
                BassErrors.logLastError("BEcho removeFx");
                // Reset so that a later enable attaches a fresh effect.
                effect.handle = 0;
            }
        }
    }
}
