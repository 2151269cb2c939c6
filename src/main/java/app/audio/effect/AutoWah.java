/*
 * Maintains one auto-wah effect from the BASS_FX add-on on one BASS channel. Its parameters,
 * on/off flag and target channel live in static state shared by every caller. The setters store
 * values into holder.params and then run apply. apply attaches the effect when it is enabled and a
 * channel is set, pushes parameters only when the live ones differ, and removes the effect when it
 * is disabled. setChannel detaches the effect from the old channel before switching, so the stored
 * handle always belongs to the current channel.
 */
package app.audio.effect;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import app.player2.BassErrors;

public class AutoWah {

  private static final EffectHolder<BASS_FX.BASS_BFX_AUTOWAH> holder =
      new EffectHolder<BASS_FX.BASS_BFX_AUTOWAH>(new BASS_FX.BASS_BFX_AUTOWAH());

  static {
    // lChannel is the only field set here; the other fields take effect only after setParams or
    // setPreset runs.
    holder.params.lChannel = -1;
  }

  private static boolean enabled;
  private static int channel;

  /**
   * Float.compare makes NaN equal to NaN but 0.0 unequal to -0.0, so a change in the sign of zero
   * still counts as a difference and triggers a write.
   */
  private static boolean paramsEqual(BASS_FX.BASS_BFX_AUTOWAH a, Object b) {
    if (a == b) {
      return true;
    }
    if (b == null || a.getClass() != b.getClass()) {
      return false;
    }

    BASS_FX.BASS_BFX_AUTOWAH autoWah = (BASS_FX.BASS_BFX_AUTOWAH) b;
    if (Float.compare(autoWah.fDryMix, a.fDryMix) != 0) {
      return false;
    }
    if (Float.compare(autoWah.fWetMix, a.fWetMix) != 0) {
      return false;
    }
    if (Float.compare(autoWah.fFeedback, a.fFeedback) != 0) {
      return false;
    }
    if (Float.compare(autoWah.fRate, a.fRate) != 0) {
      return false;
    }
    if (Float.compare(autoWah.fRange, a.fRange) != 0) {
      return false;
    }
    if (Float.compare(autoWah.fFreq, a.fFreq) != 0) {
      return false;
    }
    return a.lChannel == autoWah.lChannel;
  }

  public static void setParams(
      float dryMix, float wetMix, float feedback, float rate, float range, float freq) {
    holder.params.fDryMix = dryMix;
    holder.params.fWetMix = wetMix;
    holder.params.fFeedback = feedback;
    holder.params.fRate = rate;
    holder.params.fRange = range;
    holder.params.fFreq = freq;
    apply(enabled);
  }

  /**
   * Indexes 0 to 2 load fixed values; any other index turns the effect off and keeps the stored
   * parameters as they were.
   */
  public static void setPreset(int preset) {
    if (preset == 0) {
      setParams(0.5F, 1.5F, 0.5F, 2.0F, 4.3F, 50.0F);
    } else if (preset == 1) {
      setParams(0.5F, 1.5F, 0.5F, 5.0F, 5.3F, 50.0F);
    } else if (preset == 2) {
      setParams(0.5F, 1.5F, 0.5F, 5.0F, 4.3F, 500.0F);
    } else {
      setEnabled(false);
      return;
    }
    setEnabled(true);
  }

  public static void setEnabled(boolean enabled) {
    if (AutoWah.enabled == enabled) {
      return;
    }
    AutoWah.enabled = enabled;
    apply(enabled);
  }

  public static void setChannel(int channel) {
    apply(false);
    AutoWah.channel = channel;
    if (enabled && channel != 0) {
      apply(true);
    }
  }

  private static void apply(boolean enabled) {
    if (enabled) {
      if (channel == 0) {
        return;
      }
      // BASS_ChannelSetFX returns 0 on failure, which leaves handle at 0, so the next enabled
      // apply tries to attach again.
      if (holder.handle == 0) {
        holder.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_AUTOWAH, 0);
        BassErrors.logLastError("BAutoWah setFX");
      }
      if (holder.handle != 0) {
        BASS_FX.BASS_BFX_AUTOWAH autoWah = new BASS_FX.BASS_BFX_AUTOWAH();
        BASS.BASS_FXGetParameters(holder.handle, autoWah);
        BassErrors.logLastError("BAutoWah getAutoWah");
        if (!paramsEqual(autoWah, holder.params)) {
          BASS.BASS_FXSetParameters(holder.handle, holder.params);
          BassErrors.logLastError("BAutoWah setAutoWah");
        }
      }
    } else if (holder.handle != 0) {
      BASS.BASS_ChannelRemoveFX(channel, holder.handle);
      BassErrors.logLastError("BAutoWah removeFx");
      holder.handle = 0;
    }
  }
}
