/*
 * Keeps one BASS_FX compressor attached to at most one BASS channel, using static parameters, an
 * on/off flag and a channel handle. Every setter routes through apply. apply attaches the effect
 * on demand, compares the live parameters with the stored ones and writes only on a mismatch, or
 * removes the effect and clears handle when it is disabled. setChannel removes the effect from the
 * old channel before storing the new one, and attaches again only if the effect is enabled and the
 * new channel is nonzero.
 */
package app.audio.effect;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import app.player2.BassErrors;

public class Compressor {

  private static final EffectHolder<BASS_FX.BASS_BFX_COMPRESSOR2> holder =
      new EffectHolder<BASS_FX.BASS_BFX_COMPRESSOR2>(new BASS_FX.BASS_BFX_COMPRESSOR2());

  static {
    // These are the starting values for the compressor; lChannel is set here, and setParams never
    // changes it.
    holder.params.fGain = 20.0F;
    holder.params.fThreshold = -10.0F;
    holder.params.fAttack = 50.0F;
    holder.params.fRelease = 4000.0F;
    holder.params.fRatio = 50.0F;
    holder.params.lChannel = -1;
  }

  private static boolean enabled;
  private static int channel;

  /**
   * Checks the five floats with Float.compare, so NaN equals NaN and 0.0 differs from -0.0, and
   * then checks lChannel.
   */
  private static boolean paramsEqual(BASS_FX.BASS_BFX_COMPRESSOR2 a, Object b) {
    if (a == b) {
      return true;
    }
    if (b == null || a.getClass() != b.getClass()) {
      return false;
    }

    BASS_FX.BASS_BFX_COMPRESSOR2 compressor = (BASS_FX.BASS_BFX_COMPRESSOR2) b;
    if (Float.compare(compressor.fGain, a.fGain) != 0) {
      return false;
    }
    if (Float.compare(compressor.fThreshold, a.fThreshold) != 0) {
      return false;
    }
    if (Float.compare(compressor.fAttack, a.fAttack) != 0) {
      return false;
    }
    if (Float.compare(compressor.fRelease, a.fRelease) != 0) {
      return false;
    }
    if (Float.compare(compressor.fRatio, a.fRatio) != 0) {
      return false;
    }
    return a.lChannel == compressor.lChannel;
  }

  public static void setParams(
      float gain, float threshold, float attack, float release, float ratio) {
    holder.params.fGain = gain;
    holder.params.fThreshold = threshold;
    holder.params.fAttack = attack;
    holder.params.fRelease = release;
    holder.params.fRatio = ratio;
    apply(enabled);
  }

  /**
   * Only indexes 0 and 1 are presets; any other value switches the compressor off and keeps the
   * last stored parameters.
   */
  public static void setPreset(int preset) {
    if (preset == 0) {
      setParams(10.0F, -20.0F, 500.0F, 3000.0F, 50.0F);
    } else if (preset == 1) {
      setParams(20.0F, -15.0F, 700.0F, 2000.0F, 20.0F);
    } else {
      setEnabled(false);
      return;
    }
    setEnabled(true);
  }

  public static void setEnabled(boolean enabled) {
    if (Compressor.enabled == enabled) {
      return;
    }
    Compressor.enabled = enabled;
    apply(enabled);
  }

  public static void setChannel(int channel) {
    apply(false);
    Compressor.channel = channel;
    if (enabled && channel != 0) {
      apply(true);
    }
  }

  /**
   * Called with false, it removes the effect from the current channel and clears handle. Called
   * with true while channel is 0, it does nothing, so enabling before a channel is known leaves
   * the attach to setChannel.
   */
  private static void apply(boolean enabled) {
    if (enabled) {
      if (channel == 0) {
        return;
      }
      if (holder.handle == 0) {
        holder.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_COMPRESSOR2, 0);
        BassErrors.logLastError("BCompressor setFX");
      }
      if (holder.handle != 0) {
        BASS_FX.BASS_BFX_COMPRESSOR2 compressor = new BASS_FX.BASS_BFX_COMPRESSOR2();
        BASS.BASS_FXGetParameters(holder.handle, compressor);
        BassErrors.logLastError("BCompressor getCompressor");
        if (!paramsEqual(compressor, holder.params)) {
          BASS.BASS_FXSetParameters(holder.handle, holder.params);
          BassErrors.logLastError("BCompressor setDistortion");
        }
      }
    } else if (holder.handle != 0) {
      BASS.BASS_ChannelRemoveFX(channel, holder.handle);
      BassErrors.logLastError("BCompressor removeFx");
      holder.handle = 0;
    }
  }
}
