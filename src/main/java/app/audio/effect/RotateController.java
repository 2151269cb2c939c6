/*
 * Applies a BASS_FX rotate effect to a single channel, where the only adjustable value is the rate
 * passed to setRate. The rate and the native handle live in a static slot. setEnabled, setChannel
 * and setRate all route through applyRotate. applyRotate attaches the effect lazily, writes the
 * rate only when it differs from what BASS reports, or detaches the effect.
 */
package app.audio.effect;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import app.player2.BassErrors;

public class RotateController {
    private static final EffectHolder<BASS_FX.BASS_BFX_ROTATE> rotateSlot = new EffectHolder<>(new BASS_FX.BASS_BFX_ROTATE());

    /**
     * A value of 0 means no channel, and applyRotate(true) returns early while it is 0.
     */
    private static int channel;

    private static boolean enabled;

    static {
        // -1 targets all channels, and paramsEqual compares it too.
        rotateSlot.params.lChannel = -1;
    }

    /**
     * The effect counts as unchanged only when both the rate and lChannel match the read-back.
     */
    private static boolean paramsEqual(BASS_FX.BASS_BFX_ROTATE a, Object b) {
        if (a == b)
            return true;
        if (b == null || a.getClass() != b.getClass())
            return false;

        BASS_FX.BASS_BFX_ROTATE r = (BASS_FX.BASS_BFX_ROTATE) b;

        if (Float.compare(r.fRate, a.fRate) != 0)
            return false;
        return a.lChannel == r.lChannel;
    }

    public static void setEnabled(boolean enabled) {
        if (RotateController.enabled != enabled) {
            RotateController.enabled = enabled;
            applyRotate(enabled);
        }
    }
    public static void setChannel(int channel) {
        // Detaches from the old channel first, because removal passes the stored channel field.
        applyRotate(false);
        RotateController.channel = channel;
        if (enabled && channel != 0)
            applyRotate(true);
    }

    public static void setRate(float rate) {
        // The rate is kept even while disabled or with no channel, and it is sent once the effect
        // is attached.
        rotateSlot.params.fRate = rate;
        applyRotate(enabled);
    }

    private static void applyRotate(boolean enable) {
        if (enable) {
            if (RotateController.channel == 0)
                return;

            EffectHolder<BASS_FX.BASS_BFX_ROTATE> effect = rotateSlot;
            if (effect.handle == 0) {
                // A failed attach leaves the handle at 0, so the next enable tries again.
                effect.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_ROTATE, 0);
                BassErrors.logLastError("BRotate setRotateFX");
            }

            if (effect.handle != 0) {
                BASS_FX.BASS_BFX_ROTATE bfx = new BASS_FX.BASS_BFX_ROTATE();

                BASS.BASS_FXGetParameters(effect.handle, bfx);
                BassErrors.logLastError("BRotate getRate");

                if (!paramsEqual(bfx, effect.params)) {
                    // apply the new settings
                    BASS.BASS_FXSetParameters(effect.handle, effect.params);
                    BassErrors.logLastError("BRotate setAutoWah");
                }
            }
        } else {
            EffectHolder<BASS_FX.BASS_BFX_ROTATE> effect = rotateSlot;
            if (effect.handle != 0) {
                BASS.BASS_ChannelRemoveFX(channel, effect.handle);
                BassErrors.logLastError("BRotate removeFx");
                // Reset so that re-enabling attaches a new effect.
                effect.handle = 0;
            }
        }
    }
}
