/*
 * Attaches a BASS_FX volume effect to one channel and keeps its gain in step with setVolume, which
 * maps 0..1 to a gain of 1..4. The holder's handle is 0 while no effect is attached:
 * applyVolume(true) attaches the effect on demand and pushes parameters only when they differ from
 * those read back, and applyVolume(false) removes the effect and clears the handle. setChannel
 * removes the effect from the old channel before it switches.
 */
package app.audio.effect;

import android.util.Log;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import app.player2.BassErrors;
import util.Logger;

public class VolumeEffect {

    private static boolean enabled;
    private static int channel;
    private static final EffectHolder<BASS_FX.BASS_BFX_VOLUME> volumeHolder = new EffectHolder<>(new BASS_FX.BASS_BFX_VOLUME());

    static {
        // -1: all channels
        volumeHolder.params.lChannel = -1;
        volumeHolder.params.fVolume = 1f;
    }

    /**
     * Two parameter sets match when they are the same object, or when both are this class with
     * equal fVolume (by Float.compare) and equal lChannel.
     */
    private static boolean sameParams(BASS_FX.BASS_BFX_VOLUME volume, Object params) {
        if (volume == params) {
            return true;
        }
        if (params == null || volume.getClass() != params.getClass()) {
            return false;
        }
        BASS_FX.BASS_BFX_VOLUME b = (BASS_FX.BASS_BFX_VOLUME) params;
        if (Float.compare(b.fVolume, volume.fVolume) != 0) {
            return false;
        }
        if (volume.lChannel != b.lChannel) {
            return false;
        }
        return true;
    }

    public static void setEnabled(boolean enabled) {
        if (VolumeEffect.enabled != enabled) {
            VolumeEffect.enabled = enabled;
            applyVolume(enabled);
        }
    }

    public static void setChannel(int channel) {
        applyVolume(false);
        VolumeEffect.channel = channel;
        if (enabled && channel != 0) {
            applyVolume(true);
        }
    }

    public static void setVolume(float vol) {
        // For example, vol 0 gives 1, vol 0.5 gives 2.5 and vol 1 gives 4. While disabled, only
        // the value is stored, because applyVolume(false) then has no handle to remove.
        volumeHolder.params.fVolume = vol * 3 + 1;
        applyVolume(enabled);
    }

    private static void applyVolume(boolean on) {
        if (on) {
            // With no channel nothing is attached, so the handle stays 0 and a later call can try
            // again.
            if (channel == 0) {
                return;
            }

            if (volumeHolder.handle == 0) {
                volumeHolder.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_VOLUME, 0);
                BassErrors.logLastError("BVolume setFX");
            }
            // If BASS_ChannelSetFX returned 0, no parameters are sent, and the next enabled call
            // retries the attach.
            if (volumeHolder.handle != 0) {
                BASS_FX.BASS_BFX_VOLUME volume = new BASS_FX.BASS_BFX_VOLUME();
                BASS.BASS_FXGetParameters(volumeHolder.handle, volume);
                if (Logger.enabled) {
                    Log.i("BVolume", "old volume = " + volume.fVolume);
                    Log.i("BVolume", "Now volume = " + volumeHolder.params.fVolume);
                }
                BassErrors.logLastError("BVolume getVolume");
                if (!sameParams(volume, volumeHolder.params)) {
                    BASS.BASS_FXSetParameters(volumeHolder.handle, volumeHolder.params);
                    BassErrors.logLastError("BVolume setVolume");
                }
            }
        } else {
            if (volumeHolder.handle != 0) {
                // This uses the current channel field; in setChannel it still holds the old
                // channel because this runs before the reassignment.
                BASS.BASS_ChannelRemoveFX(channel, volumeHolder.handle);

                BassErrors.logLastError("BVolume removeFx");
                // Clearing the handle makes the next enable attach a new effect instead of reusing
                // a removed one.
                volumeHolder.handle = 0;
            }
        }
    }
}
