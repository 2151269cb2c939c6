/*
 * Decides whether an effect group has any effect switched on. It returns true as soon as one
 * enable flag is set or the reverb index lies in 0..5, and false otherwise.
 */
package app.equalizer;

import com.prisario.music.entity.EffectGroup;

public class EffectGroupUtils {

    public static boolean isSystemGroup(EffectGroup effectGroup) {
        if (effectGroup.isEqualizerEnabled()) {
            return true;
        }
        // Reverb has no flag of its own. The -1 that resetGroupFlags sets counts as off, and so
        // does any index above 5.
        if (effectGroup.getReverbIndex() >= 0 && effectGroup.getReverbIndex() <= 5) {
            return true;
        }
        if (effectGroup.isRotateEnabled()) {
            return true;
        }
        if (effectGroup.isReverseEnabled()) {
            return true;
        }
        if (effectGroup.isBalanceEnabled()) {
            return true;
        }
        if (effectGroup.isSampleRateEnabled()) {
            return true;
        }
        if (effectGroup.isTempoEnabled()) {
            return true;
        }
        if (effectGroup.isSoundChangerEnabled()) {
            return true;
        }
        return false;
    }
}
