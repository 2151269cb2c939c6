/*
 * Controls one BASS_FX distortion effect on a single BASS channel through shared static state.
 * setParams and setPreset write into holder.params and call apply. apply attaches the effect if it
 * is enabled and a channel is set, reads the live parameters back and writes only on a difference,
 * or removes the effect when it is disabled. setChannel always removes the effect from the
 * previous channel first, so handle never refers to an effect on a channel other than the stored
 * one.
 */
package app.audio.effect;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import app.player2.BassErrors;

public class Distortion {

  private static final EffectHolder<BASS_FX.BASS_BFX_DISTORTION> holder =
      new EffectHolder<BASS_FX.BASS_BFX_DISTORTION>(new BASS_FX.BASS_BFX_DISTORTION());

  static {
    // All mixes start at 0 with volume 1, and these values stay in force until setParams or
    // setPreset runs.
    holder.params.fDrive = 0.0F;
    holder.params.fDryMix = 0.0F;
    holder.params.fWetMix = 0.0F;
    holder.params.fFeedback = 0.0F;
    holder.params.fVolume = 1.0F;
    holder.params.lChannel = -1;
  }

  private static boolean enabled;
  private static int channel;

  /**
   * Compares the five float fields with Float.compare, so NaN matches NaN and 0.0 differs from
   * -0.0, and then compares lChannel.
   */
  private static boolean paramsEqual(BASS_FX.BASS_BFX_DISTORTION a, Object b) {
    if (a == b) {
      return true;
    }
    if (b == null || a.getClass() != b.getClass()) {
      return false;
    }

    BASS_FX.BASS_BFX_DISTORTION distortion = (BASS_FX.BASS_BFX_DISTORTION) b;
    if (Float.compare(distortion.fDrive, a.fDrive) != 0) {
      return false;
    }
    if (Float.compare(distortion.fDryMix, a.fDryMix) != 0) {
      return false;
    }
    if (Float.compare(distortion.fWetMix, a.fWetMix) != 0) {
      return false;
    }
    if (Float.compare(distortion.fFeedback, a.fFeedback) != 0) {
      return false;
    }
    if (Float.compare(distortion.fVolume, a.fVolume) != 0) {
      return false;
    }

    return a.lChannel == distortion.lChannel;
  }

  public static void setParams(
      float drive, float dryMix, float wetMix, float feedback, float volume) {
    holder.params.fDrive = drive;
    holder.params.fDryMix = dryMix;
    holder.params.fWetMix = wetMix;
    holder.params.fFeedback = feedback;
    holder.params.fVolume = volume;
    apply(enabled);
  }

  /**
   * Indexes 0 to 3 load fixed values and are checked in the order 2, 3, 1, 0; anything else
   * disables the effect. setParams runs before setEnabled(true), so an effect that is already on
   * is updated in place, and one that is off gets attached with the new values.
   */
  public static void setPreset(int preset) {
    if (preset == 2) {
      setParams(1.0F, 0.0F, 1.0F, 0.0F, 1.0F);
    } else if (preset == 3) {
      setParams(5.0F, 0.0F, 1.0F, 0.1F, 1.0F);
    } else if (preset == 1) {
      setParams(0.2F, 1.0F, 1.0F, 0.1F, 1.0F);
    } else if (preset == 0) {
      setParams(0.0F, -2.95F, -0.05F, -0.18F, 0.25F);
    } else {
      setEnabled(false);
      return;
    }
    setEnabled(true);
  }

  public static void setEnabled(boolean enabled) {
    if (Distortion.enabled == enabled) {
      return;
    }

    Distortion.enabled = enabled;
    apply(enabled);
  }

  public static void setChannel(int channel) {
    apply(false);
    Distortion.channel = channel;
    if (enabled && channel != 0) {
      apply(true);
    }
  }

  private static void apply(boolean enabled) {
    if (enabled) {
      if (channel == 0) {
        return;
      }
      // A failed attach yields 0, so handle stays 0 and the next enabled apply tries again.
      if (holder.handle == 0) {
        holder.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_DISTORTION, 0);
        BassErrors.logLastError("BDistortion setFX");
      }
      if (holder.handle != 0) {
        BASS_FX.BASS_BFX_DISTORTION distortion = new BASS_FX.BASS_BFX_DISTORTION();
        BASS.BASS_FXGetParameters(holder.handle, distortion);
        BassErrors.logLastError("BDistortion getDistortion");
        if (!paramsEqual(distortion, holder.params)) {
          BASS.BASS_FXSetParameters(holder.handle, holder.params);
          BassErrors.logLastError("BDistortion setDistortion");
        }
      }
    } else if (holder.handle != 0) {
      BASS.BASS_ChannelRemoveFX(channel, holder.handle);
      BassErrors.logLastError("BDistortion removeFx");
      holder.handle = 0;
    }
  }
}
